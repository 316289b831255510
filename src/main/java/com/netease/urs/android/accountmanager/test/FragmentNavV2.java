/*
 * Manages one activity's fragments as numbered task stacks, kept in a SparseArray keyed by task
 * id, each list ordered from bottom to top. startFragment, popFragment and finishTask build a
 * FragmentTransaction together with a list of Op records; commitTransaction commits it and
 * applyOps then updates the stacks, fragment indices and current fragment. While the activity's
 * state is saved, transactions are queued as PendingTransaction and replayed when the event-bus
 * subscription sees OnResume. Each fragment's arguments carry its task id, intent flags, request
 * code and index, which restore reads to rebuild the stacks after the activity is recreated, and
 * which must happen before any startFragment call.
 */
package com.netease.urs.android.accountmanager.test;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.library.event.ActivityEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ray.toolkit.pocketx.tool.XTrace;

public class FragmentNavV2 {

    public static final String TAG = "FN";
    /**
     * Kinds of Op recorded next to a transaction; applyOps replays them against taskStacks after
     * the transaction is committed.
     */
    private static final int OP_ADD = 0x01;
    private static final int OP_REMOVE = 0x02;
    private static final int OP_HIDE = 0x03;
    private static final int OP_SHOW = 0x04;

    /**
     * Keys written into each fragment's arguments Bundle; they are kept in the fragment's saved
     * state, which is why restore can rebuild task membership and order from them.
     */
    private static final String ARG_REQUEST_CODE = "_arg_fragment_request_code";
    private static final String ARG_TASK_ID = "_arg_fragment_task_id_";
    private static final String ARG_FLAG = "_arg_fragment_flag_";
    private static final String ARG_INDEX = "_arg_fragment_index";

    private transient FragmentActivity activity;

    /**
     * The fragment treated as on top; set by startFragment, by OP_SHOW in applyOps and by restore,
     * and cleared by clearTasks.
     */
    private transient AppFragment current;
    private transient List<Op> pendingOps = new ArrayList<>();
    /**
     * True between OnSaveInstanceState and the next OnResume; while true, commits are deferred and
     * animations are turned off.
     */
    private boolean stateSaved;
    /**
     * Transactions deferred while state was saved, committed in queue order by
     * runPendingTransactions.
     */
    private List<PendingTransaction> pendingTransactions = new ArrayList<>();


    /**
     * SparseArray keeps keys sorted, so the last entry is always the highest task id, which this
     * class treats as the top task.
     */
    private SparseArray<List<AppFragment>> taskStacks = new SparseArray<>(3);

    private int containerId;

    /**
     * Task to finish once restore has rebuilt the stacks; -1 means none.
     */
    private int pendingTaskId = -1;
    /**
     * True from construction with saved state until restore completes; startFragment throws while
     * it is set.
     */
    private boolean restoring;

    private List<PendingAction> pendingActions;

    /**
     * Registers on the event bus so lifecycle events reach onActivityEvent, which unregisters
     * again on OnDestroy.
     */
    public FragmentNavV2(FragmentActivity activity, int containerId, Bundle savedInstanceState) {
        this.activity = activity;
        this.containerId = containerId;
        AppUtils.registerToBus(this);
        restoring = savedInstanceState != null;
        if (restoring) {
            pendingActions = new ArrayList<>();
        }
    }

    /**
     * A null fragment is a no-op, so callers can pass a missing top fragment; otherwise the hide
     * gets the page-hide exit animation and an OP_HIDE record.
     */
    private FragmentTransaction hideFragment(List<Op> ops, FragmentTransaction ft, AppFragment fragment){
        if (fragment == null) {
            return ft;
        }
        setAnimations(ft,0, R.anim.page_hide);
        ft.hide(fragment);
        ops.add(new Op(OP_HIDE, fragment));
        return ft;
    }

    /**
     * The OP_REMOVE record makes applyOps drop the fragment from its stack and delete the stack
     * once it is empty.
     */
    private FragmentTransaction removeFragment(List<Op> ops, FragmentTransaction ft, AppFragment fragment){
        if (fragment == null) {
            return ft;
        }
        ft.remove(fragment);
        ops.add(new Op(OP_REMOVE, fragment));
        return ft;
    }

    private void setCurrent(AppFragment fragment) {
        current = fragment;
    }

    /**
     * Starts every transaction with the page in/out animations, which setAnimations replaces with
     * none while state is saved.
     */
    private FragmentTransaction beginTransaction2() {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        setAnimations(ft,R.anim.page_in, R.anim.page_out);
        return ft;
    }

    /**
     * The new id is one past the highest existing key, so the new stack becomes the top task; for
     * example keys {0, 2} give 3, and no tasks give 0.
     */
    private List<AppFragment> createTaskStack() {
        List<AppFragment> taskStack = new ArrayList<>();
        //创建栈为空，TaskId顺增
        int nextKey = taskStacks.size() == 0 ? 0 : taskStacks.keyAt(taskStacks.size() - 1) + 1;
        taskStacks.put(nextKey, taskStack);
        return taskStack;
    }


    /**
     * Each queued transaction is committed and its ops applied in the order it was queued, then
     * the queue is emptied so nothing runs twice.
     */
    private void runPendingTransactions() {
        for (PendingTransaction transaction : pendingTransactions) {
            transaction.commit();
        }
        pendingTransactions.clear();
    }

    /**
     * Returns the highest-keyed stack, creating task 0 when there are no tasks.
     */
    private List<AppFragment> getTopTaskStack() {
        return taskStacks.size() == 0 ? createTaskStack() : taskStacks.valueAt(taskStacks.size() - 1);
    }

    /**
     * Builds a multi-line text with the current fragment's class, then one line per task as
     * position#taskId=>[class names bottom to top].
     */
    private String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("[" + TAG + "]").append("***********Fragment Task Start***********\n");
        sb.append("[" + TAG + "]").append("***********Current [").append(current == null ? "NULL" : (current.getClass().getSimpleName())).append("]***********\n");
        for (int index = 0; index < taskStacks.size(); index++) {
            List<AppFragment> stack = taskStacks.valueAt(index);
            sb.append("[" + TAG + "]").append("  ").append(index).append("#").append(taskStacks.keyAt(index)).append("=>[");
            if (stack.size() == 0) {
                sb.append("######Task Is Empty######");
            }
            for (int start = 0; start < stack.size(); start++) {
                AppFragment fragment = stack.get(start);
                sb.append(start == 0 ? "" : ", ").append(fragment.getClass().getSimpleName());
            }
            sb.append("]\n");
        }
        sb.append("[" + TAG + "]").append("***********Fragment Task End***********\n");
        return sb.toString();
    }

    /**
     * clearTasks runs first so the hidden hook fires and current is cleared before the activity
     * goes away.
     */
    public void finishActivity() {
        clearTasks();
        activity.finish();
    }

    /**
     * Counts what the FragmentManager holds, not what taskStacks holds, skipping null entries; a
     * missing activity or fragment list counts as 0.
     */
    public int getFragmentCount() {
        if (activity == null) {
            return 0;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return 0;
        }
        int count = 0;
        for (Fragment item : fragments) {
            if (item != null) {
                count++;
            }
        }
        return count;
    }

    public AppFragment getCurrent() {
        return current;
    }

    /**
     * Only calls the hidden hook for each tracked fragment and clears current; the stacks
     * themselves are left as they are.
     */
    public void clearTasks() {
        for (int i = 0; i < taskStacks.size(); i++) {
            List<AppFragment> fragments = taskStacks.valueAt(i);
            if (fragments != null) {
                for (AppFragment fragment : fragments) {
                    onFragmentHidden(fragment);
                }
            }
        }
        setCurrent(null);
    }

    /**
     * Prints the dump only in offline mode and only when XTrace enables logging for this tag.
     */
    public void logTasks() {
        if (AppEnv.isOfflineMode()) {
            if (XTrace.isLogoutEnabled(10,TAG)){
                System.out.println(dump());
            }
        }
    }

    /**
     * Rebuilds taskStacks from the FragmentManager's restored fragments: each AppFragment is
     * grouped by the task id in its arguments (those without one are skipped), and each group is
     * sorted by its stored index. For example fragments (task 0, index 2), (task 0, index 1) and
     * (task 3, index 1) give task 0 = [index 1, index 2] and task 3 = [index 1], with current set
     * to the task 3 fragment. A pending task is then finished, and restoring is cleared so
     * startFragment works again.
     */
    public void restore() {
        List<Fragment> fragments = this.activity.getSupportFragmentManager().getFragments();

        SparseArray<List<AppFragment>> newTaskStacks = new SparseArray<>();

        for (Fragment fragment : fragments) {
            if (!(fragment instanceof AppFragment)) {
                continue;
            }
            AppFragment appFragment = (AppFragment)fragment;
            if (appFragment != null) {
                int taskId = getTaskId(appFragment);
                int flag = getFlags(appFragment);
                if (taskId < 0) {
                    continue;
                }
                List<AppFragment> stack = newTaskStacks.get(taskId);
                if (stack == null) {
                    stack = new ArrayList<>();
                    newTaskStacks.put(taskId, stack);
                }
                stack.add(appFragment);
            }
        }

        Comparator<AppFragment> comparator = new Comparator<AppFragment>() {
            @Override
            public int compare(AppFragment lhs, AppFragment rhs) {
                return getFragmentIndex(lhs) - getFragmentIndex(rhs);
            }
        };

        for (int i = 0; i < newTaskStacks.size(); i++) {
            Collections.sort(newTaskStacks.valueAt(i), comparator);
        }
        this.taskStacks = newTaskStacks;
        if (this.taskStacks.size() > 0) {
            // current becomes the top fragment of the highest-keyed task.
            setCurrent(getFragmentFromTop(getTaskStackFromTop(0), 0));
        }

        // The task recorded by setPendingTaskId can only be finished now that the stacks exist
        // again; pop is false, so no exit animations are chosen.
        if (pendingTaskId >= 0) {
            finishTask(pendingTaskId, false);
        }
        pendingTaskId = -1;
        restoring = false;
        logTasks();
    }

    /**
     * Events for other activities are ignored, because every navigator instance receives every
     * ActivityEvent from the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onActivityEvent(ActivityEvent activityEvent) {
        if (activityEvent.activity != activity) {
            return;
        }
        switch (activityEvent.lifecycle) {
            case OnResume:
                // stateSaved is cleared before the queue runs, so transactions started from here
                // on commit directly instead of being queued.
                stateSaved = false;
                runPendingTransactions();
                break;
            case OnSaveInstanceState:
                stateSaved = true;
                break;
            case OnDestroy:
                AppUtils.unregisterFromBus(this);
                break;
            default:
                break;
        }
    }


    /**
     * The request code goes into the intent extras, which become the new fragment's arguments;
     * when that fragment is later popped, transferRequestCode uses it to deliver the result to the
     * fragment shown next.
     */
    public AppFragment startFragmentForResult(AppFragment topFragment, int requestCode, Intent intent) {
        intent.putExtra(ARG_REQUEST_CODE, requestCode);
        return startFragment(topFragment, intent);
    }

    public boolean isCurrentAdded() {
        return current != null && current.isAdded();
    }

    private void pauseFragment(AppFragment fragment) {
        if (fragment instanceof AppFragment) {
            ((AppFragment)fragment).requestFinish();
        }
    }

    /**
     * Pops the current fragment with animation; this does nothing when there is no current
     * fragment.
     */
    public void goBack() {
        if (current != null) {
            popFragment(current, true);
        }
    }

    /**
     * Creates the fragment class named by the intent's component and pushes it onto the top
     * fragment's task, or onto a new task for FLAG_ACTIVITY_NEW_TASK or when there is no top
     * fragment. It returns null when single-top suppresses the start or the top's task no longer
     * exists, and otherwise returns the new fragment after committing or queueing the transaction.
     */
    public AppFragment startFragment(AppFragment topFragment, Intent intent) {

        if (restoring) {
            throw new RuntimeException("Can not call startFragment on restore");
        }

        ComponentName componentName = intent.getComponent();
        Class targetClass;

        // A missing component or unknown class name ends up here as null, and then in the same
        // invalid-class exception as a class that is not an AppFragment.
        try {
            targetClass = this.getClass().getClassLoader().loadClass(componentName.getClassName());
        } catch (Exception e) {
            targetClass = null;
        }
        if (targetClass == null || !AppFragment.class.isAssignableFrom(targetClass)) {
            throw new RuntimeException("The fragment cls is null or invalid:" + targetClass);
        }
        // topFragment must have arguments; every fragment started here gets a Bundle, so that
        // holds for them.
        int topFragmentFlag = topFragment == null ? 0 : topFragment.getArguments().getInt(ARG_FLAG);
        int taskId = topFragment == null ? 0 : topFragment.getArguments().getInt(ARG_TASK_ID);
        int intentFlags = intent.getFlags();
        // With FLAG_ACTIVITY_SINGLE_TOP, starting the same class as the current top does nothing
        // and returns null.
        if (hasFlag(intentFlags, Intent.FLAG_ACTIVITY_SINGLE_TOP) && topFragment != null && topFragment.getClass() == targetClass) {
            return null;
        }
        List<Op> ops = new ArrayList<>();
        AppFragment newFragment;
        try {
            // The target class needs an accessible no-argument constructor, or this fails with a
            // RuntimeException.
            newFragment = (AppFragment)targetClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can not instance fragment");
        }
        List<AppFragment> taskStack;

        if (hasFlag(intentFlags, Intent.FLAG_ACTIVITY_NEW_TASK) || topFragment == null) {
            taskStack = createTaskStack();
        } else {
            taskStack = taskStacks.get(taskId);
        }
        // A top fragment whose task has already been removed gives a null stack, which is not
        // found here, so nothing is started.
        if (taskStacks.indexOfValue(taskStack) < 0) {
            return null;
        }
        // The id is read back from the stack's key, since a newly created task's id is only known
        // after createTaskStack.
        taskId = taskStacks.keyAt(taskStacks.indexOfValue(taskStack));

        // The intent extras become the fragment's arguments; without extras a fresh Bundle is
        // used, so the keys written below always have a home.
        Bundle fragmentArguments = intent.getExtras();
        if (fragmentArguments != null && !newFragment.isAdded()) {
            newFragment.setArguments(fragmentArguments);
        }
        else {
            fragmentArguments = new Bundle();
            newFragment.setArguments(fragmentArguments);
        }

        fragmentArguments.putInt(ARG_TASK_ID, taskId);
        fragmentArguments.putInt(ARG_FLAG, intentFlags);
        System.out.println(newFragment.getArguments());
        // When staying in the same task without its own request code, the fragment inherits the
        // top's code, so a result raised further along the chain still reaches the fragment that
        // asked for it.
        if (topFragment != null
                && !hasFlag(intentFlags, Intent.FLAG_ACTIVITY_NEW_TASK)
                && !fragmentArguments.containsKey(ARG_REQUEST_CODE)) {
            Bundle topFragmentArguments = topFragment.getArguments();
            if (topFragmentArguments.containsKey(ARG_REQUEST_CODE)) {
                fragmentArguments.putInt(ARG_REQUEST_CODE, topFragmentArguments.getInt(ARG_REQUEST_CODE));
            }
        }
        FragmentTransaction ft = beginTransaction2();

        if (hasFlag(intentFlags, Intent.FLAG_ACTIVITY_NO_ANIMATION)) {
            //关闭切换动画
            setAnimations(ft,0, 0);
        }

        addFragment(ops, ft, newFragment);
        // A top fragment started with FLAG_ACTIVITY_NO_HISTORY is removed rather than hidden, so
        // going back skips it; a null top fragment makes both calls no-ops.
        if (hasFlag(topFragmentFlag, Intent.FLAG_ACTIVITY_NO_HISTORY)) {
            removeFragment(ops,ft, topFragment);
        }
        else {
            //关闭上一个Fragment
            hideFragment(ops,ft, topFragment);
        }
        // current is set even when the commit was queued, although the stacks only change once the
        // queued ops are applied.
        commitTransaction(ft,ops);
        setCurrent(newFragment);
        return newFragment;
    }

    public void finishTaskOf(AppFragment fragment, boolean animation) {
        if (fragment == null) {
            return;
        }
        // A fragment without a task id passes -1, which finishTask reports as illegal unless at
        // most one task exists.
        finishTask(getTaskId(fragment), animation);
    }

    /**
     * Returns -1 for a null fragment or when the arguments lack a task id.
     */
    public static int getTaskId(AppFragment fragment) {
        if (fragment == null) {
            return -1;
        }
        return fragment.getArguments() != null
                ? fragment.getArguments().getInt(ARG_TASK_ID, -1)
                : -1;
    }

    /**
     * Same pattern as hideFragment, with the page-show enter animation; the OP_SHOW record later
     * makes the fragment current.
     */
    private FragmentTransaction showFragment(List<Op> ops, FragmentTransaction ft, AppFragment fragment){
        if (fragment == null) {
            return ft;
        }
        setAnimations(ft, R.anim.page_show, 0);
        ft.show(fragment);
        ops.add(new Op(OP_SHOW, fragment));
        return ft;
    }

    /**
     * One empty task also counts as empty, which is the state after createTaskStack runs with
     * nothing added.
     */
    public boolean isEmpty() {
        return taskStacks.size() == 0 || (taskStacks.size() == 1 && taskStacks.valueAt(0).size() == 0);
    }

    /**
     * idx 0 is the top task and 1 the one below it; idx equal to the task count gives null, and
     * idx must not go past that.
     */
    private List<AppFragment> getTaskStackFromTop(int idx) {
        return taskStacks.size() - idx == 0 ? null : taskStacks.valueAt(taskStacks.size() - idx - 1);
    }

    /**
     * Finds the topmost fragment in the task whose canonical class name matches and removes it
     * from the stack list only, without any transaction; it returns null when nothing matches.
     */
    public AppFragment popFragmentOfClass(int taskId, Class cls) {
        if (taskId > taskStacks.size() || taskStacks.get(taskId) == null) {
            return null;
        }
        List<AppFragment> taskStack = taskStacks.get(taskId);
        AppFragment appFragment = null;

        String fragmentCls = getClassName(cls);
        for (int i = taskStack.size(); --i >= 0;) {
            AppFragment fragment = taskStack.get(i);
            if (fragment != null && fragmentCls != null && fragmentCls.equals(getClassName(fragment.getClass()))) {
                appFragment = fragment;
                break;
            }
        }
        taskStack.remove(appFragment);
        return appFragment;
    }


    /**
     * Kinds of deferred work a PendingAction can describe.
     */
    private enum Action {
        FINISH_TASK,
        FINISH_FRAGMENT;
    }

    /**
     * Returns -1 for a null fragment or when the arguments lack an index.
     */
    public static int getFragmentIndex(AppFragment appFragment) {
        return appFragment == null || appFragment.getArguments() == null
                ? -1
                : appFragment.getArguments().getInt(ARG_INDEX, -1);
    }



    /**
     * The fragment is tagged with its canonical class name in the container given to the
     * constructor.
     */
    private FragmentTransaction addFragment(List<Op> ops, FragmentTransaction ft,AppFragment fragment){
        if (fragment == null) {
            return ft;
        }
        ft.add(containerId, fragment, getClassName(fragment.getClass()));
        ops.add(new Op(OP_ADD, fragment));
        return ft;
    }

    //设置动画
    private void setAnimations(FragmentTransaction ft, int enter, int exit){
        if (stateSaved) {
            ft.setCustomAnimations(0, 0);
        }
        else {
            ft.setCustomAnimations(enter,exit);
        }
    }

    /**
     * Pairs an operation kind with its fragment so that applyOps can replay the transaction's
     * effect on the stacks.
     */
    private class Op {
        int type;
        transient AppFragment fragment;

        public Op(int type, AppFragment fragment) {
            this.type = type;
            this.fragment = fragment;
        }
    }

    /**
     * Holds a transaction deferred because state was saved, with its ops; commit does the same two
     * steps as commitTransaction's direct path.
     */
    private class PendingTransaction {
        private FragmentTransaction transaction;
        private List<Op> ops;

        public PendingTransaction(FragmentTransaction transaction, List<Op> ops) {
            this.transaction = transaction;
            this.ops = ops;
        }

        public void commit() {
            transaction.commit();
            FragmentNavV2.this.applyOps(ops);
        }
    }

    /**
     * Applies a committed transaction's ops to the stacks in recorded order. Fragments without a
     * task id are skipped, and a missing stack is logged and skipped. OP_REMOVE deletes a stack
     * once it empties, so that task id disappears, and OP_SHOW makes the fragment current.
     */
    private void applyOps(List<Op> ops) {
        if (ops == null) {
            return;
        }

        for (Op op : ops) {
            AppFragment fragment = op.fragment;
            if (fragment == null) {
                continue;
            }
            int taskId = fragment.getArguments().getInt(ARG_TASK_ID, -1);
            if (taskId == -1) {
                continue;
            }
            List<AppFragment> stack = taskStacks.get(taskId);
            if (stack == null) {
                Tracker.logError(FragmentNavV2.class, "The task list is null while applyOps[%s->taskId:%s, fragmentIndex:%s]",
                                    fragment.getClass().getSimpleName(), getTaskId(fragment), getFragmentIndex(fragment));
                taskStacks.remove(taskId);
                continue;
            }
            switch (op.type) {
                case OP_ADD:
                    int index = stack.isEmpty() ? 1 : getFragmentIndex(stack.get(stack.size() - 1)) + 1;
                    stack.add(fragment);
                    // The index is one more than the previous top's index: the first fragment of a
                    // task gets 1. restore sorts by it.
                    fragment.getArguments().putInt(ARG_INDEX, index);
                    break;
                case OP_REMOVE:
                    stack.remove(fragment);
                    if (stack.size() == 0) {
                        taskStacks.removeAt(taskStacks.indexOfValue(stack));
                    }
                    break;
                case OP_HIDE:
                    onFragmentHidden(fragment);
                    break;
                case OP_SHOW:
                    onFragmentShown(fragment);
                    setCurrent(fragment);
                    break;
                default:
                    break;
            }
        }
        pendingOps.clear();
        logTasks();
    }

    /**
     * While state is saved, the transaction and its ops are queued for the next OnResume and false
     * is returned; the stacks and fragment indices stay unchanged until then.
     */
    private boolean commitTransaction(FragmentTransaction ft,List<Op> ops){
        if (stateSaved) {
            Tracker.logErrorMessage(TAG, "Commit After Activity Saved Instance State, try commitAllowingStateLoss");
            this.pendingTransactions.add(new PendingTransaction(ft, ops));
            return false;
        }
        ft.commit();
        applyOps(ops);
        return true;
    }

    /**
     * If the departing fragment carries a request code, whether its own or inherited, the next
     * fragment receives onFragmentResult with that code and the departing fragment's result; a
     * null on either side does nothing.
     */
    private void transferRequestCode(AppFragment from, AppFragment to) {
        if (from instanceof AppFragment && to instanceof AppFragment) {
            Bundle args = from.getArguments();
            if (args != null && args.containsKey(ARG_REQUEST_CODE)) {
                to.onFragmentResult(args.getInt(ARG_REQUEST_CODE), from.getResultCode(), from.getResultData());
            }
        }
    }

    /**
     * True only with exactly one task holding exactly one fragment.
     */
    public boolean isRootOnly() {
        return taskStacks.size() == 1 && taskStacks.valueAt(0).size() == 1;
    }

    /**
     * idx 0 is the top of the stack; a null stack, or idx equal to the size, gives null.
     */
    private AppFragment getFragmentFromTop(List<AppFragment> taskStack, int idx) {
        return taskStack == null || taskStack.size() - idx == 0 ? null : taskStack.get(taskStack.size() - idx - 1);
    }

    /**
     * Returns the topmost fragment of the task with the same canonical class name, leaving the
     * stack unchanged, or null when there is none.
     */
    public AppFragment findFragment(int taskId, Class cls) {
        if (taskId > taskStacks.size() || taskStacks.get(taskId) == null) {
            return null;
        }
        List<AppFragment> taskStack = taskStacks.get(taskId);
        int position = taskStack.size() - 1;

        String fragmentCls = getClassName(cls);
        while (position >= 0) {
            AppFragment fragment = taskStack.get(position--);
            if (fragment != null && fragmentCls != null && fragmentCls.equals(getClassName(fragment.getClass()))) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Changes only the bookkeeping list; no fragment transaction is made.
     */
    public void removeFragmentFrom(int taskId, AppFragment fragment) {
        if (taskId > taskStacks.size() || taskStacks.get(taskId) == null) {
            return;
        }
        List<AppFragment> taskStack = taskStacks.get(taskId);
        taskStack.remove(fragment);
    }

    /**
     * getCanonicalName is null for anonymous and local classes, so lookups by such a class never
     * match.
     */
    public static String getClassName(Class<?> fragmentCls) {
        return fragmentCls == null ? null : fragmentCls.getCanonicalName();
    }

    /**
     * Returns -1 when the fragment has no arguments or no stored flags.
     */
    public static int getFlags(AppFragment fragment) {
        return fragment.getArguments() != null
                ? fragment.getArguments().getInt(ARG_FLAG, -1)
                : -1;
    }

    /**
     * True if any bit of flag is set in flags, which is exact for the single-bit Intent flags used
     * here.
     */
    private static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Removes every fragment of the task in one transaction and, when that task holds the current
     * fragment, shows the top of the next task. With at most one task the whole activity is
     * finished instead, and an unknown id is only logged. For example, with keys {0, 1, 2},
     * finishing task 2 shows the top of task 1, while finishing task 0 with current in it shows
     * the top of task 2.
     */
    public void finishTask(int taskId, boolean pop) {

        int size = taskStacks.size();
        if (size <= 1) {
            finishActivity();
            return;
        }
        List<AppFragment> task = taskStacks.get(taskId);
        if (task == null) {
            log("非法的TaskId:%s\n%s", taskId, dump());
            return;
        }

        FragmentTransaction ft = beginTransaction2();
        setAnimations(ft,0, 0);

        List<Op> ops = new ArrayList<>();
        AppFragment deepestFragment = null;
        AppFragment nextFragment = null;

        if (size > 0) {
            StringBuilder sb = new StringBuilder("FinishTask:");
            int position = 1;
            // With pop set, visible fragments leave with the page animations and hidden ones leave
            // without; deepestFragment ends up as the last list element, which is the task's top
            // fragment.
            for (AppFragment fragment : task) {
                if (pop) {
                    if (!fragment.isVisible()) {
                        setAnimations(ft,0, 0);
                        sb.append(fragment.getClass().getSimpleName()).append("[No Anim], ");
                    }
                    else {
                        setAnimations(ft,R.anim.page_in, R.anim.page_out);
                        sb.append(fragment.getClass().getSimpleName()).append("[Anim], ");
                    }
                }
                if (position == task.size()) {
                    deepestFragment = fragment;
                }
                removeFragment(ops, ft, fragment);
                position++;
            }
            if (size > 1) {
                // Indices are taken before the ops are applied, so the finished task is still
                // counted in taskStacks.size().
                int currentTaskId = getTaskId(current);

                int currentTaskIndex = this.taskStacks.indexOfKey(currentTaskId);
                int popTaskIndex = this.taskStacks.indexOfKey(taskId);
                if (popTaskIndex == currentTaskIndex) {
                    int nextTaskIndex = popTaskIndex == this.taskStacks.size() - 1 ? this.taskStacks.size() - 2 : this.taskStacks.size() - 1;
                    nextFragment = getFragmentFromTop(this.taskStacks.valueAt(nextTaskIndex), 0);
                    if (nextFragment != null) {
                        showFragment(ops, ft, nextFragment);
                    }
                }
            }
        }
        commitTransaction(ft,ops);
        // The result of the task's top fragment goes to the fragment now shown, as popFragment
        // does for a single fragment.
        transferRequestCode(deepestFragment, nextFragment);
        // Only when the removal left no task at all is the activity finished as well.
        if (taskStacks.size() == 0) {
            finishActivity();
        }
    }

    /**
     * Stored for restore, which finishes this task once the stacks have been rebuilt.
     */
    public void setPendingTaskId(int taskId) {
        this.pendingTaskId = taskId;
    }

    /**
     * Removes one fragment. If it is current, this shows the fragment below it in its task, or
     * else the top of the task below. For example, with task 0 = [A, B] and task 1 = [C], popping
     * C shows B. Afterwards the activity finishes when no fragments remain, or the popped
     * fragment's result goes to the shown one.
     */
    public void popFragment(AppFragment fragment, boolean pop) {
        // An OnBackPressListener that returns true consumes the back press, and nothing is popped.
        if (fragment instanceof OnBackPressListener && ((OnBackPressListener) fragment).onBackPress()) {
            return;
        }
        // Uses the FragmentManager's count, so popping the last fragment finishes the activity
        // rather than leaving an empty container.
        if (getFragmentCount() <= 1) {
            finishActivity();
            return;
        }

        FragmentTransaction ft = beginTransaction2();
        AppFragment showFragment = null;

        int taskId = getTaskId(fragment);
        int currentTaskId = getTaskId(current);
        List<AppFragment> task = taskStacks.get(taskId);
        List<Op> ops = new ArrayList<>();

        if (taskId == currentTaskId && task != null && fragment == current) {
            // The task below is found by position from the top, which assumes the current
            // fragment's task is the top task.
            showFragment = task.size() > 1 ? getFragmentFromTop(task, 1) : (taskStacks.size() > 1 ? getFragmentFromTop(getTaskStackFromTop(1), 0) : null);
            if (showFragment != null) {
                showFragment(ops, ft, showFragment);
            }
        }

        // Animation is used only when requested, when the fragment is visible, and when it is not
        // the sole root fragment.
        if (pop && fragment.isVisible() && !isRootOnly()) {
            setAnimations(ft,R.anim.page_in, R.anim.page_out);
        }
        else {
            setAnimations(ft,0, 0);
        }
        removeFragment(ops,ft,fragment);

        commitTransaction(ft,ops);

        if (isEmpty()) {
            finishActivity();
        }
        else {
            transferRequestCode(fragment, showFragment);
        }
    }

    private void onFragmentShown(AppFragment fragment) {

    }

    private void onFragmentHidden(AppFragment fragment) {

    }

    /**
     * Describes a deferred finish of a whole task or of one fragment at a given index; toString
     * shows the action, task id and index.
     */
    private class PendingAction {
        int taskId;
        Action action;

        int fragmentIndex;

        PendingAction(int taskId) {
            action = Action.FINISH_TASK;
            this.taskId = taskId;
        }

        PendingAction(int taskId, int index) {
            action = Action.FINISH_FRAGMENT;
            this.taskId = taskId;
            this.fragmentIndex = index;
        }

        @Override
        public String toString() {
            return action + " taskId:" + taskId + " fragmentIndex:" + fragmentIndex;
        }
    }

    /**
     * Messages go to Tracker's error log under the tag FragmentNav, with args used as format
     * arguments.
     */
    private void log(String msg, Object... args) {
        Tracker.logErrorMessage("FragmentNav", msg, args);
    }
}
