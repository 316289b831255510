/*
 * Keeps the fragments of one activity container in numbered task stacks and moves between them
 * with FragmentTransactions. Each launch or finish builds a transaction plus a list of Op records;
 * after commit, applyOps replays those Ops to update the stacks, the per-task indices and the
 * current fragment. Lifecycle events from the event bus track whether instance state is saved:
 * while it is, transactions are queued and committed on the next resume. Task id, flags, index and
 * request code live in each fragment's arguments, so restoreTasks can rebuild the stacks from the
 * FragmentManager after recreation and results can reach the fragment revealed when one finishes.
 */
package com.netease.urs.android.accountmanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.library.event.ActivityEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.XTrace;

public class FragmentNav {
    /**
     * Fragment 操作队列
     */
    private transient List<Op> pendingOps = new ArrayList<Op>();
    /**
     * Transactions built while state is saved, committed in queue order on the next OnResume and
     * then cleared.
     */
    private List<PendingTransaction> pendingTransactions = new ArrayList<PendingTransaction>();

    /**
     * Keyed by task id. SparseArray keeps keys sorted ascending and ids are handed out in
     * increasing order, so the last entry is the newest task; each list runs from bottom to top.
     */
    private SparseArray<List<AppFragment>> taskStacks = new SparseArray<List<AppFragment>>(3);
    public static final String TAG = "FN";

    /**
     * Codes recorded with each transaction step so applyOps can mirror the step in taskStacks
     * after the commit.
     */
    private static final int OP_ADD = 1;
    private static final int OP_REMOVE = 2;
    private static final int OP_HIDE = 3;
    private static final int OP_SHOW = 4;

    /**
     * Argument keys stored in the fragment's Bundle; the request code is also written into launch
     * Intent extras, which become the arguments.
     */
    public static final String ARG_REQUEST_CODE = "_arg_fragment_request_code";
    private static final String ARG_TASK_ID = "_arg_fragment_task_id_";
    private static final String ARG_FLAG = "_arg_fragment_flag_";
    private static final String ARG_INDEX = "_arg_fragment_index";

    private transient FragmentActivity activity;
    private int containerId;

    /**
     * 当前活跃的 Fragment
     */
    private transient AppFragment currentFragment;
    /**
     * Task to finish after the next restoreTasks; -1 means none.
     */
    private int pendingTaskId = -1;
    /**
     * True between OnSaveInstanceState and OnResume; in that window commits are deferred and
     * animations are dropped.
     */
    private boolean stateSaved;

    public FragmentNav(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        // Needed for onActivityEvent to receive lifecycle events; the instance unregisters itself
        // on OnDestroy.
        AppUtils.registerToBus(this);
    }

    @NonNull
    private static Bundle getArgs(Fragment fragment) {
        // A fragment without arguments yields a fresh Bundle so reads fall back to their defaults;
        // values put into that Bundle do not reach the fragment.
        if (fragment == null || fragment.getArguments() == null) {
            return new Bundle();
        }
        return fragment.getArguments();
    }

    private static boolean hasFlag(int flag, int mask) {
        // True when any bit of mask is set in flag.
        return (flag & mask) != 0;
    }

    public static boolean hasRequestCode(AppFragment fragment) {
        return getArgs(fragment).containsKey(ARG_REQUEST_CODE);
    }

    public static int getFlags(AppFragment fragment) {
        // -1 when no flags were stored, which reads as every bit set to hasFlag.
        return getArgs(fragment).getInt(ARG_FLAG, -1);
    }

    public static int getFragmentIndex(AppFragment fragment) {
        return getArgs(fragment).getInt(ARG_INDEX, -1);
    }

    public static String classKey(Class<?> cls) {
        // Canonical name, used as the fragment tag in addFragment and as the match key when
        // finding or removing by class.
        return cls == null ? null : cls.getCanonicalName();
    }

    /**
     * -1 for a null fragment or one that has no task id in its arguments.
     */
    public static int getTaskId(AppFragment fragment) {
        if (fragment == null) {
            return -1;
        }
        return getArgs(fragment).getInt(ARG_TASK_ID, -1);
    }

    /**
     * Each helper of this kind skips a null fragment without recording an Op; otherwise it changes
     * the transaction and records the matching Op.
     */
    private FragmentTransaction removeFragment(List<Op> ops, FragmentTransaction ft, AppFragment fragment) {
        if (fragment == null) return ft;
        ft.remove(fragment);
        ops.add(new Op(OP_REMOVE, fragment));
        return ft;
    }

    private void releaseFragment(AppFragment fragment) {
        if (fragment instanceof AppFragment) {
            fragment.requestFinish();
        }
    }

    private void setCurrentFragment(AppFragment fragment) {
        currentFragment = fragment;
    }

    /**
     * 开启一个默认的带有动效的 {@link FragmentTransaction}
     */
    private FragmentTransaction beginAnimatedTransaction() {
        // Starts with page_in/page_out, or with no animation when setAnimations sees saved state.
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        int in = R.anim.page_in;
        int out = R.anim.page_out;
        setAnimations(ft, in, out);
        return ft;
    }

    /**
     * The new id is one past the highest key, or 0 when no task exists. Example: keys {0, 2} give
     * a new task id 3.
     */
    private List<AppFragment> createTaskStack() {
        List<AppFragment> list = new ArrayList<AppFragment>();
        int taskId = 0;
        if (taskStacks.size() != 0) {
            taskId = taskStacks.keyAt(taskStacks.size() - 1) + 1;
        }
        taskStacks.put(taskId, list);
        return list;
    }

    private void commitPendingTransactions() {
        // Each queued transaction has its Ops applied right after its own commit, so taskStacks
        // follows the same order as the commits.
        if (!Toolkits.isListEmpty(pendingTransactions)) {
            for (PendingTransaction pending : pendingTransactions) {
                pending.commitAndApply();
            }
            pendingTransactions.clear();
        }
    }

    private List<AppFragment> getTopTaskStack() {
        List<AppFragment> list;
        if (taskStacks.size() == 0) {
            list = createTaskStack();
        } else {
            list = taskStacks.valueAt(taskStacks.size() - 1);
        }
        return list;
    }

    /**
     * Each line shows position#taskId and the task's fragments from bottom to top.
     */
    private String dumpTaskState() {
        StringBuilder sb = new StringBuilder();
        sb.append("[FN]***********Fragment Task Start***********\n");
        sb.append("[FN]***********Current [" + (currentFragment == null ? "NULL" : currentFragment.getClass().getSimpleName()) + "]***********\n");
        for (int asIndex = 0; asIndex < taskStacks.size(); asIndex++) {
            List<AppFragment> list = taskStacks.valueAt(asIndex);
            sb.append("[FN]  " + asIndex + "#" + taskStacks.keyAt(asIndex) + "=>[");
            if (list.size() == 0) {
                sb.append("######Task Is Empty######");
            }
            for (int index = 0; index < list.size(); index++) {
                AppFragment fragment = list.get(index);
                sb.append(index == 0 ? "" : ", ");
                sb.append(fragment.getClass().getSimpleName());
            }
            sb.append("]\n");
        }
        sb.append("[FN]***********Fragment Task End***********\n");
        return sb.toString();
    }

    /**
     * Matches the exact class only; subclasses do not count.
     */
    public boolean hasFragmentOfClass(Class cls) {
        for (int asIndex = 0, size = taskStacks.size(); asIndex < size; asIndex++) {
            List<AppFragment> list = taskStacks.valueAt(asIndex);
            for (AppFragment fragment : list) {
                if (fragment.getClass() == cls) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 关闭Activity，并先清理所有任务中的Fragment
     */
    public void finishActivity() {
        // clearAll resets the current fragment before the activity is finished; the task lists
        // themselves are left as they are.
        clearAll();
        activity.finish();
    }

    public Activity getActivity() {
        return activity;
    }

    public AppFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * 通知所有任务中的Fragment已隐藏，并清空当前Fragment
     */
    public void clearAll() {
        // Every fragment of every task goes through the hidden hook, then the current fragment is
        // cleared.
        for (int asIndex = 0; asIndex < taskStacks.size(); asIndex++) {
            List<AppFragment> list = taskStacks.valueAt(asIndex);
            if (list == null) {
                continue;
            }
            for (AppFragment fragment : list) {
                onFragmentHidden(fragment);
            }
        }
        setCurrentFragment(null);
    }

    public void back() {
        popCurrent();
    }

    public void logState() {
        // Prints only when AppEnv reports offline mode and XTrace allows logging for TAG.
        if (!AppEnv.isOfflineMode() || !XTrace.isLogoutEnabled(10, TAG)) return;
        System.out.println(dumpTaskState());

    }

    /**
     * 恢复Fragment任务队列
     */
    public void restoreTasks() {
        // Rebuilds the stacks from the fragments the FragmentManager holds, so it depends on task
        // id and index having survived in their arguments.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        SparseArray<List<AppFragment>> taskList = new SparseArray<List<AppFragment>>();
        // step 1:遍历Fragment并按照Task进行分类，具体到每一个任务中的排序就交给排序器了
        for (Fragment fragment : fragments) {
            if (!(fragment instanceof AppFragment)) continue;
            AppFragment appFragment = (AppFragment) fragment;
            if (appFragment == null) {
                continue;
            }
            int taskId = getTaskId(appFragment);
            int flag = getFlags(appFragment);
            // Fragments with no stored task id were not launched through this class and stay out
            // of every task.
            if (taskId < 0) continue;
            List<AppFragment> list = taskList.get(taskId);
            if (list == null) {
                list = new ArrayList<AppFragment>();
                taskList.put(taskId, list);
            }
            list.add(appFragment);
        }
        // Ascending ARG_INDEX puts each task back in bottom-to-top order, matching the 1-based
        // indices applyOps assigned on add.
        Comparator<AppFragment> comparator = new Comparator<AppFragment>() {
            @Override
            public int compare(AppFragment lhs, AppFragment rhs) {
                return getFragmentIndex(lhs) - getFragmentIndex(rhs);
            }
        };
        for (int asIndex = 0; asIndex < taskList.size(); asIndex++) {
            Collections.sort(taskList.valueAt(asIndex), comparator);
        }
        // step 2:重置任务列表
        taskStacks = taskList;
        // The current fragment becomes the top of the newest task.
        if (taskStacks.size() > 0) {
            // step 3:找到当前最顶部的任务列表
            List<AppFragment> topStack = getTaskStackFromTop(0);
            AppFragment topFragment = getFragmentFromTop(topStack, 0);
            setCurrentFragment(topFragment);
        }

        // step 4:关闭等待关闭的任务
        if (pendingTaskId >= 0) {
            finishTask(pendingTaskId, false);
        }
        pendingTaskId = -1;
        logState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public final void onActivityEvent(ActivityEvent event) {
        // The bus delivers events from every activity; only this one's lifecycle matters.
        if (event.activity != activity) {
            return;
        }
        switch (event.lifecycle) {
            case OnResume:
                // The flag is cleared first so transactions started from now on commit directly
                // instead of joining the queue.
                stateSaved = false;
                commitPendingTransactions();
                break;
            case OnSaveInstanceState:
                stateSaved = true;
                break;
            case OnDestroy:
                AppUtils.unregisterFromBus(this);
                break;
        }
    }

    /**
     * Start another fragment for a result.
     *
     * @param fragment    目标Fragment实例
     * @param requestCode Intent的请求码
     * @param intent      启动Intent
     * @return 目标Fragment实例
     */
    public AppFragment startFragmentForResult(AppFragment fragment, int requestCode, Intent intent) {
        // The extras become the target's arguments in launchFragment, and the stored code later
        // lets transferResult return the result when the target finishes.
        intent.putExtra(ARG_REQUEST_CODE, requestCode);
        return launchFragment(fragment, intent);
    }

    public boolean isCurrentAdded() {
        return currentFragment != null && currentFragment.isAdded();
    }


    private FragmentTransaction showFragment(List<Op> ops, FragmentTransaction ft, AppFragment fragment) {
        if (fragment == null) return ft;
        setAnimations(ft, R.anim.page_show, 0);
        ft.show(fragment);
        ops.add(new Op(OP_SHOW, fragment));
        return ft;
    }

    /**
     * 关闭当前Activity中最顶部的Fragment
     */
    public void popCurrent() {
        AppFragment fragment = currentFragment;
        // An OnBackPressListener returning true handles the back press itself.
        if (fragment instanceof OnBackPressListener && ((OnBackPressListener) fragment).onBackPress()) {
            return;
        }
        // Null when nothing has been launched yet; then there is nothing to pop.
        if (fragment != null) {
            finishFragment(fragment, true);
        }
    }

    public int getFragmentCount() {
        // Counts the non-null entries the FragmentManager reports; 0 when there is no activity or
        // no list.
        if (activity == null) {
            return 0;
        }
        int count = 0;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return 0;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                count++;
            }
        }
        return count;
    }

    public AppFragment startFragment(Intent intent) {
        // Launching from the current fragment keeps the new one in the current task unless the
        // Intent asks for a new task.
        return launchFragment(getCurrentFragment(), intent);
    }

    private FragmentTransaction hideFragment(List<Op> ops, FragmentTransaction ft, AppFragment fragment) {
        if (fragment == null) return ft;
        setAnimations(ft, 0, R.anim.page_hide);
        ft.hide(fragment);
        ops.add(new Op(OP_HIDE, fragment));
        return ft;
    }

    public AppFragment launchFragment(AppFragment curFragment, Intent intent) {

        ComponentName cn = intent.getComponent();
        Class dstClz = null;
        try {
            // A missing component or unknown class leaves dstClz null and ends in the
            // RuntimeException below.
            dstClz = getClass().getClassLoader().loadClass(cn.getClassName());
        } catch (Exception e) {
            //ignore
        }
        if (dstClz == null || !AppFragment.class.isAssignableFrom(dstClz)) {
            throw new RuntimeException("The fragment cls is null or invalid:" + dstClz);
        }
        // getInt defaults to 0 here, so with no current fragment both the flag and the task id
        // read as 0.
        Bundle curArgs = getArgs(curFragment);
        int curFlag = curArgs.getInt(ARG_FLAG);
        int curTaskId = curArgs.getInt(ARG_TASK_ID);

        int intentFlag = intent.getFlags();

        // 检查特殊操作

        // Single Top
        if (hasFlag(intentFlag, Intent.FLAG_ACTIVITY_SINGLE_TOP) && curFragment != null) {
            if (curFragment.getClass() == dstClz) {
                // 栈顶即是目标，不再启动
                return null;
            }
        }

        List<Op> pendingOps = new ArrayList<Op>();
        //1、构建目标Fragment
        AppFragment fmDst;
        try {
            // The target class needs an accessible no-argument constructor.
            fmDst = (AppFragment) dstClz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can not instance fragment");
        }

        //2、获取启动任务
        List<AppFragment> task;
        // A new task is created for FLAG_ACTIVITY_NEW_TASK or when there is no launching fragment;
        // otherwise the launcher's task is used.
        if (hasFlag(intentFlag, Intent.FLAG_ACTIVITY_NEW_TASK) || curFragment == null) {
            task = createTaskStack();
        } else {
            task = taskStacks.get(curTaskId);
        }
        // When the launcher's task id has no stack, get returns null, indexOfValue finds nothing,
        // and the launch returns null with no transaction.
        if (taskStacks.indexOfValue(task) < 0) {
            return null;
        }
        int newTaskId = taskStacks.keyAt(taskStacks.indexOfValue(task));
        //3、设置参数
        Bundle dstArgs = intent.getExtras();
        // The Intent's extras become the target's arguments directly; a fresh Bundle is used when
        // there are none.
        if (dstArgs == null || fmDst.isAdded()) {
            dstArgs = new Bundle();
        }

        fmDst.setArguments(dstArgs);

        // Task id and the raw Intent flags are stored so later finishes, NO_HISTORY checks and
        // restoreTasks can read them.
        dstArgs.putInt(ARG_TASK_ID, newTaskId);

        dstArgs.putInt(ARG_FLAG, intentFlag);

        // Inside the same task, a target without its own request code inherits the launcher's.
        // Example: A starts B for code 5, B starts C normally, so C also carries 5 and its result
        // goes back when it finishes.
        if (!hasFlag(intentFlag, Intent.FLAG_ACTIVITY_NEW_TASK)
                && curFragment != null && !dstArgs.containsKey(ARG_REQUEST_CODE)) {
            Bundle curFragArgs = getArgs(curFragment);
            if (curFragArgs.containsKey(ARG_REQUEST_CODE)) {
                dstArgs.putInt(ARG_REQUEST_CODE, curFragArgs.getInt(ARG_REQUEST_CODE));
            }
        }
        //4、将启动Fragment加入列表并构造事务提交
        //构造事物，并决定是否添加动画
        FragmentTransaction ft = beginAnimatedTransaction();
        // NO_ANIMATION clears the default page_in/page_out set on the new transaction.
        if (hasFlag(intentFlag, Intent.FLAG_ACTIVITY_NO_ANIMATION)) {
            setAnimations(ft, 0, 0);
        }
        //添加目标Fragment
        addFragment(pendingOps, ft, fmDst);
        //隐藏当前Fragment或者移除当前Fragment
        if (hasFlag(curFlag, Intent.FLAG_ACTIVITY_NO_HISTORY)) {
            removeFragment(pendingOps, ft, curFragment);
        } else {
            // When the launcher is not the current fragment, the current one is hidden as well.
            if (currentFragment != null && curFragment != currentFragment) {
                hideFragment(pendingOps, ft, currentFragment);
            }
            hideFragment(pendingOps, ft, curFragment);
        }

        // 提交事务
        commitOrDefer(ft, pendingOps);
        // The current fragment changes at once, even when the commit was only queued.
        setCurrentFragment(fmDst);
        return fmDst;

    }

    /**
     * 根据给定的索引获取任务链
     *
     * @param indexFromTop 从顶部开始的枚举索引
     * @return 任务链
     */
    private List<AppFragment> getTaskStackFromTop(int indexFromTop) {
        // 0 is the newest task. Example: with 3 tasks, 0 gives position 2 and 3 gives null.
        List<AppFragment> taskStack = null;
        if (taskStacks.size() - indexFromTop != 0) {
            taskStack = taskStacks.valueAt(taskStacks.size() - 1 - indexFromTop);
        }
        return taskStack;
    }

    /**
     * Removes the topmost fragment matching the class name from the task list only; no transaction
     * is made, and null is returned when nothing matches.
     */
    public AppFragment removeFragmentOfClass(int taskId, Class cls) {
        List<AppFragment> stack = taskStacks.get(taskId);
        if (stack == null) {
            return null;
        }
        AppFragment fragment = null;
        String mClsKey = classKey(cls);
        for (int index = stack.size(); --index >= 0; ) {
            AppFragment tmp = stack.get(index);
            if (tmp == null || mClsKey == null) {
                continue;
            }
            if (!mClsKey.equals(classKey(tmp.getClass()))) {
                continue;
            }
            fragment = tmp;
            break;
        }
        stack.remove(fragment);
        return fragment;
    }

    private FragmentTransaction addFragment(List<Op> ops, FragmentTransaction ft, AppFragment fragment) {
        if (fragment == null) return ft;
        // The fragment is tagged with its canonical class name.
        ft.add(containerId, fragment, classKey(fragment.getClass()));
        ops.add(new Op(OP_ADD, fragment));
        return ft;
    }

    private void setAnimations(FragmentTransaction ft, int enter, int exit) {
        // With saved state, every transaction runs without animation.
        if (stateSaved) {
            ft.setCustomAnimations(0, 0);
        } else {
            ft.setCustomAnimations(enter, exit);
        }
    }

    private void onFragmentHidden(AppFragment fragment) {

    }

    private void onFragmentShown(AppFragment fragment) {

    }

    /**
     * Mirrors the committed steps into taskStacks; it runs only after commit, so the lists always
     * match what was committed.
     */
    private void applyOps(List<Op> opList) {
        if (opList == null) {
            return;
        }
        for (Op op : opList) {
            AppFragment fragment = op.fragment;
            if (fragment == null) {
                continue;
            }
            Bundle args = getArgs(fragment);
            int taskId = args.getInt(ARG_TASK_ID, -1);
            // Fragments with no task id are not tracked and are skipped.
            if (taskId == -1) {
                continue;
            }
            List<AppFragment> task = taskStacks.get(taskId);
            if (task == null) {
                // An Op whose task has no list is logged with its class, task id and index, and is
                // skipped.
                Tracker.logError(FragmentNav.class, "The task list is null while applyOps[%s->taskId:%s, fragmentIndex:%s]", fragment.getClass().getSimpleName(), getTaskId(fragment), getFragmentIndex(fragment));
                taskStacks.remove(taskId);
                continue;
            }
            switch (op.type) {
                case OP_ADD:
                    int index = task.isEmpty() ? 1 : getFragmentIndex(task.get(task.size() - 1)) + 1;
                    task.add(fragment);

                    // The index is one more than the previous top's index, so it is 1-based: the
                    // first fragment in a task gets 1; restoreTasks sorts by it.
                    args.putInt(ARG_INDEX, index);
                    break;
                case OP_REMOVE:
                    // Removing a task's last fragment drops the whole task entry, which isEmpty
                    // and finishTask then see as one task fewer.
                    task.remove(fragment);
                    if (task.size() == 0) {
                        taskStacks.removeAt(taskStacks.indexOfValue(task));
                    }
                    break;
                case OP_SHOW:
                    onFragmentShown(fragment);
                    // A show step is what moves the current fragment to the fragment revealed by a
                    // finish.
                    setCurrentFragment(fragment);
                    break;
                case OP_HIDE:
                    onFragmentHidden(fragment);
                    break;
                default:
                    break;

            }
        }
        pendingOps.clear();
        logState();
    }

    private void log(String format, Object... params) {
        // Goes to the error log channel, not the offline dump in logState.
        Tracker.logErrorMessage("FragmentNav", format, params);
    }

    public void finishTask(int taskId, boolean animated) {
        int taskSize = taskStacks.size();
        // With one task or none, finishing a task closes the whole activity.
        if (taskSize <= 1) {
            finishActivity();
            return;
        }
        List<AppFragment> task = taskStacks.get(taskId);
        // An unknown id is logged together with the task dump and nothing changes.
        if (task == null) {
            log("非法的TaskId:%s\n%s", taskId, dumpTaskState());
            return;
        }
        // The transaction starts with no animation; only the animated branch below sets one per
        // fragment.
        FragmentTransaction ft = beginAnimatedTransaction();
        setAnimations(ft, 0, 0);
        List<Op> pendingOps = new ArrayList<Op>();
        //依次遍历栈顶元素，对其进行关闭
        AppFragment lastFragment = null;
        AppFragment newVisibleFragment = null;
        if (taskSize > 0) {
            int index = 1;
            StringBuilder sb = new StringBuilder();
            sb.append("FinishTask:");
            // setCustomAnimations applies to the steps added after it, so with animated each
            // removal gets page_in/page_out only if that fragment is visible, and none otherwise.
            for (AppFragment fm : task) {
                if (animated) {
                    if (!fm.isVisible()) {
                        setAnimations(ft, 0, 0);
                        sb.append(fm.getClass().getSimpleName() + "[No Anim], ");
                    } else {
                        setAnimations(ft, R.anim.page_in, R.anim.page_out);
                        sb.append(fm.getClass().getSimpleName() + "[Anim], ");
                    }
                }
                // The last fragment iterated is the task's top, whose result is handed on below.
                if (index++ == task.size()) {
                    lastFragment = fm;
                }
                removeFragment(pendingOps, ft, fm);
            }
            sb.toString();
            if (taskSize > 1) {
                //尝试获取上一个堆栈顶部例实例，如果存在则恢复显示
                int currentTaskPos = taskStacks.indexOfKey(getTaskId(currentFragment));
                int finishingTaskPos = taskStacks.indexOfKey(taskId);
                if (finishingTaskPos == currentTaskPos) {
                    //查找上一个
                    int prevTaskPos = finishingTaskPos == taskSize - 1 ? taskSize - 2 : taskSize - 1;
                    newVisibleFragment = getFragmentFromTop(taskStacks.valueAt(prevTaskPos), 0);
                    if (newVisibleFragment != null) {
                        showFragment(pendingOps, ft, newVisibleFragment);
                    }
                }
            }
        }
        commitOrDefer(ft, pendingOps);
        // The top fragment's result goes to the newly shown fragment when the top carries a
        // request code.
        transferResult(lastFragment, newVisibleFragment);
        // The stacks are empty here only when the Ops were applied; a queued commit leaves them
        // unchanged until resume.
        if (taskStacks.size() == 0) {
            finishActivity();
        }
    }

    /**
     * Finishes the tasks started after the fragment's task, so that its task is on top again.
     */
    public void backTo(AppFragment fragment, boolean animated) {
        int taskId = getTaskId(fragment);
        // Walks from the newest task down while its id is above the fragment's, never touching
        // position 0. Example: keys {0, 1, 3} and a fragment in task 1 finish only task 3.
        for (int i = taskStacks.size() - 1; i > 0 && taskStacks.keyAt(i) > taskId; i--) {
            finishTask(taskStacks.keyAt(i), animated);
        }
    }

    public void setPendingTaskId(int id) {
        // Read and reset by restoreTasks.
        pendingTaskId = id;
    }

    public void finishTaskOf(AppFragment fragment, boolean animated) {
        if (fragment == null) {
            // A null fragment finishes nothing.
            return;
        }
        finishTask(getTaskId(fragment), animated);
    }

    /**
     * The activity is finished instead when the FragmentManager holds at most one fragment.
     */
    public void finishFragment(AppFragment fragment, boolean animated) {
        //如果当前只有一个Fragment, 但是Activity可能有很多个
        if (getFragmentCount() <= 1) {
            //关闭Activity
            finishActivity();
            return;
        }
        FragmentTransaction ft = beginAnimatedTransaction();
        AppFragment newVisibleFragment = null;
        int taskId = getTaskId(fragment);
        int currentTaskId = getTaskId(currentFragment);
        List<AppFragment> task = taskStacks.get(taskId);
        List<Op> pendingOps = new ArrayList<Op>();
        //尝试获取上一个堆栈顶部例实例，如果存在则恢复显示
        if (taskId == currentTaskId && task != null && fragment == currentFragment) {
            if (task.size() > 1) {
                newVisibleFragment = getFragmentFromTop(task, 1);
            } else {
                //需要尝试找到其他任务
                if (taskStacks.size() > 1) {
                    int index = taskStacks.size() - 1;
                    int key;
                    // Keys are walked from the newest down, skipping the current task. Example:
                    // keys {0, 1, 2} with a single fragment in task 2 give key 1, so task 1's top
                    // is shown.
                    do {
                        key = taskStacks.keyAt(index);
                        index--;
                    } while (currentTaskId == key);
                    newVisibleFragment = getFragmentFromTop(taskStacks.get(key), 0);
                }
            }
        }
        if (newVisibleFragment != null) {
            showFragment(pendingOps, ft, newVisibleFragment);
        }

        // Animation is used only when requested, the fragment is visible and it is not the only
        // fragment.
        if (animated && fragment.isVisible() && !isSingleFragment()) {
            setAnimations(ft, R.anim.page_in, R.anim.page_out);
        } else {
            setAnimations(ft, 0, 0);
        }
        removeFragment(pendingOps, ft, fragment);
        commitOrDefer(ft, pendingOps);
        //如果已经没有页面，则直接销毁Activity
        if (isEmpty()) {
            finishActivity();
        } else {
            transferResult(fragment, newVisibleFragment);
        }
    }

    /**
     * Returns true when committed now. Queued transactions keep their Ops, which are applied only
     * when commitPendingTransactions commits them on resume.
     */
    private boolean commitOrDefer(FragmentTransaction ft, List<Op> pendingOps) {
        if (stateSaved) {// Commit after saved, prevent java.lang.IllegalStateException
            Tracker.logErrorMessage(TAG, "Commit after activity instance state saved, add to pending transaction queue");
            pendingTransactions.add(new PendingTransaction(ft, pendingOps));
            return false;
        }
        ft.commit();
        applyOps(pendingOps);
        return true;
    }

    private void transferResult(AppFragment fragment, AppFragment newVisibleFragment) {
        // Both fragments must be non-null, and only a finishing fragment that carries a request
        // code passes its result code and data to onFragmentResult.
        if (fragment instanceof AppFragment && newVisibleFragment instanceof AppFragment) {
            Bundle args = getArgs(fragment);
            if (args == null || !args.containsKey(ARG_REQUEST_CODE)) {
                return;
            }
            newVisibleFragment.onFragmentResult(args.getInt(ARG_REQUEST_CODE), fragment.getResultCode(), fragment.getResultData());
        }
    }

    /**
     * 判断是否只有一个 {@link AppFragment}
     *
     * @return 如果为{@code true}，则代表只有一个 {@link AppFragment}，否则请返回 {@code false}
     */
    public boolean isSingleFragment() {
        // True only for exactly one task that holds exactly one fragment.
        return taskStacks.size() == 1 && taskStacks.valueAt(0).size() == 1;
    }

    /**
     * 0 is the top. Example: a list of 3 with fromTop 1 returns the element at index 1; fromTop
     * equal to the size returns null.
     */
    private AppFragment getFragmentFromTop(List<AppFragment> task, int fromTop) {
        AppFragment fragment = null;
        if (task == null || task.size() - fromTop == 0) {
            return fragment;
        }
        fragment = task.get(task.size() - fromTop - 1);
        return fragment;
    }

    /**
     * Returns the topmost fragment in the task whose canonical name matches cls; null for an
     * unknown task, a null cls or no match.
     */
    public AppFragment findFragmentOfClass(int taskId, Class cls) {
        List<AppFragment> stack = taskStacks.get(taskId);
        if (stack == null) {
            return null;
        }
        // itemIndex is index - 1 taken before the decrement, so it equals the decremented index
        // and the items run from size - 1 down to 0.
        for (int index = stack.size(), itemIndex = index - 1; --index >= 0; itemIndex = index - 1) {
            AppFragment fragment = stack.get(itemIndex);
            if (fragment == null || classKey(cls) == null) {
                continue;
            }
            if (!classKey(cls).equals(classKey(fragment.getClass()))) {
                continue;
            }
            return fragment;
        }
        return null;
    }

    /**
     * Searches tasks from oldest to newest and returns the first exact class match.
     */
    public <T extends AppFragment> T findFragment(Class<T> cls) {
        for (int asIndex = 0, size = taskStacks.size(); asIndex < size; asIndex++) {
            List<AppFragment> list = taskStacks.valueAt(asIndex);
            for (AppFragment fragment : list) {
                if (fragment == null) {
                    continue;
                }
                if (fragment.getClass() == cls) {
                    return (T) fragment;
                }
            }
        }
        return null;
    }

    /**
     * Edits the task list only; no transaction is made and no Op is applied.
     */
    public void removeFragmentFromTask(int taskId, AppFragment fragment) {
        List<AppFragment> stack = taskStacks.get(taskId);
        if (stack == null) {
            return;
        }
        stack.remove(fragment);
    }

    public boolean isEmpty() {
        // Empty means no tasks, or a single task with no fragments.
        return taskStacks.size() == 0 || (taskStacks.size() == 1 && taskStacks.valueAt(0).size() == 0);
    }

    /**
     * 记录未执行的转场事务
     */
    private class PendingTransaction {
        private FragmentTransaction transaction;
        private List<Op> ops;

        public PendingTransaction(FragmentTransaction ft, List<Op> stack) {
            transaction = ft;
            ops = stack;
        }

        /**
         * Ops are applied only after the delayed commit, so taskStacks changes only once the
         * transaction has really been committed.
         */
        public void commitAndApply() {
            transaction.commit();
            applyOps(ops);
        }
    }


    private class Op {
        /**
         * One of the OP_ codes; unknown values are ignored by applyOps.
         */
        int type;
        transient AppFragment fragment;

        public Op(int type, AppFragment f) {
            this.type = type;
            fragment = f;
        }
    }
}
