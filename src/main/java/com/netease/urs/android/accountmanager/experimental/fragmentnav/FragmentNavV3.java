/*
 * Manages in-activity page navigation by keeping AppFragments in numbered task stacks and adding,
 * hiding, showing or removing them in one container view. Each navigation call builds a
 * FragmentTransaction together with a matching list of FragmentOp records. After commit, applyOps
 * replays those records onto taskStacks, so the stacks follow what was committed. Between
 * OnSaveInstanceState and OnResume, transactions are queued as PendingTransaction and committed on
 * resume. Task id, flags and index are written into each fragment's arguments, which is what lets
 * restoreState rebuild the stacks after the activity is recreated.
 */
package com.netease.urs.android.accountmanager.experimental.fragmentnav;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.AppFragment;
import com.netease.urs.android.accountmanager.AppLog;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.SuccessPageContract;
import com.netease.urs.android.accountmanager.library.event.ActivityEvent;
import com.netease.urs.android.accountmanager.tools.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.XTrace;

public class FragmentNavV3 {
  public static final String TAG = "FN";

  /**
   * Argument key for the request code; a fragment that carries it gets a result delivered to the
   * page shown after it is popped.
   */
  public static final String ARG_REQUEST_CODE = "_arg_fragment_request_code";

  /**
   * 将fragment添加到任务列表 @class FragmentNavV3$FragmentOp#type
   */
  private static final int TYPE_ADD = 1;

  /**
   * 将fragment从任务列表移除 @class FragmentNavV3$FragmentOp#type
   */
  private static final int TYPE_REMOVE = 2;

  /**
   * Hide fragment from view @class FragmentNavV3$FragmentOp#type
   */
  private static final int TYPE_HIDE = 3;

  /**
   * Show fragment in view @class FragmentNavV3$FragmentOp#type
   */
  private static final int TYPE_SHOW = 4;

  /**
   * Argument keys written into every started fragment; task id and index are the only data
   * restoreState needs to rebuild taskStacks.
   */
  private static final String ARG_TASK_ID = "_arg_fragment_task_id_";
  private static final String ARG_FLAG = "_arg_fragment_flag_";
  private static final String ARG_INDEX = "_arg_fragment_index";
  private static final String ARG_INTENT =
      "_arg_framgent_intent_" + FragmentIntent.class.getCanonicalName();

  /**
   * Owning activity; it supplies the FragmentManager for every transaction and is finished by
   * exit().
   */
  private transient FragmentActivity activity;

  /**
   * 任务ID到该任务Fragment栈的映射
   */
  private SparseArray<List<AppFragment>> taskStacks;

  // 当前活动的Fragment，需要手动维护，因为FragmentTransaction在运行时无显式转态改变。解决一些异步问题。
  private transient AppFragment currentFragment;

  private transient List<FragmentOp> pendingOps = new ArrayList<>();
  private List<PendingTransaction> pendingTransactions = new ArrayList<>();

  /**
   * View id that every added fragment is placed into.
   */
  private int containerId;

  /**
   * Task id to finish on the next restoreState; -1 means none.
   */
  private int pendingTaskId;
  /**
   * True between the activity's OnSaveInstanceState and OnResume events; while set, commits are
   * deferred and animations are dropped.
   */
  private boolean stateSaved;

  /**
   * Starts with no tasks and no pending task. The registration here is paired with
   * SessionStore.unregister when this activity's OnDestroy event arrives.
   */
  public FragmentNavV3(FragmentActivity activity, int containerId) {
    pendingTaskId = -1;
    taskStacks = new SparseArray<>(3);
    this.activity = activity;
    this.containerId = containerId;
    SessionStore.register(this);
  }

  // ---------------------------------------------------------------------
  // fragment事务
  // ---------------------------------------------------------------------
  public Activity getActivity() {
    return activity;
  }

  /**
   * Stores the code as an Intent extra; startFragmentFromIntent turns the extras into the new
   * fragment's arguments, so the code ends up under ARG_REQUEST_CODE.
   */
  public AppFragment startFragmentForResult(
      AppFragment cur, int requestCode, Intent intent) {
    intent.putExtra(ARG_REQUEST_CODE, requestCode);
    return startFragmentFromIntent(cur, intent);
  }

  public AppFragment startFragmentForResult(int requestCode, FragmentIntent intent) {
    intent.putInt(ARG_REQUEST_CODE, requestCode);
    return startFragment(intent);
  }

  /**
   * The origin is the manually tracked current fragment, so the new page joins that fragment's
   * task unless the intent asks for a new task.
   */
  public AppFragment startFragment(Intent intent) {
    return startFragmentFromIntent(getCurrentFragment(), intent);
  }

  private Class getCurrentClass() {
    return getCurrentFragment() == null ? null : getCurrentFragment().getClass();
  }

  /**
   * 比较cls是否在栈顶
   * @param cls 例如登录Page
   * @param inTask 是否只在同task中寻找
   * @return 是否在栈顶
   */
  private boolean isTopFragment(Class cls, boolean inTask) {
    if (getCurrentFragment() == null) {
      return false;
    }

    AppFragment fragment = findFragment(cls);
    // 同一任务中或者历史任务中
    if (fragment != null) {
      int taskId = getTaskId(fragment);
      int curTaskId = getTaskId(getCurrentFragment());

      if (!inTask) {
        if (getCurrentClass() == cls) {
          return true;
        }
        List<AppFragment> task = taskStacks.get(taskId);
      }
    }
    return false;
  }

  /**
   * 根据FragmentIntent创建fragment，加入对应的任务栈并执行动画
   * @param intent 目标fragment的intent
   */
  public AppFragment startFragment(@NonNull FragmentIntent intent) {
    // new fragment
    AppFragment curFragment = intent.getFragment();
    // newInstance requires a public no-argument constructor; any failure is rethrown as a
    // RuntimeException.
    Class cls = intent.getFragmentClass();
    if (cls == null || !AppFragment.class.isAssignableFrom(cls)) {
      throw new RuntimeException("The fragment cls is null or invalid:" + cls);
    }
    // getArgs gives an empty Bundle for a null origin, so with no origin both the flag and the
    // task id read as 0.
    int curFlag = getArgs(curFragment).getInt(ARG_FLAG);
    // 从当前fragment获得TaskId
    int curTaskId = getArgs(curFragment).getInt(ARG_TASK_ID);
    // 当前intent的flag
    int targetFlag = intent.getFlags();

    boolean excl = false;
    ArrayList<FragmentOp> pendingOps = new ArrayList<>();

    // 排他式启动
    if (hasFlag(targetFlag, 4194304)) {
      excl = true;
    }

    // 创建新的fragment
    AppFragment target;
    try {
      target = (AppFragment) cls.newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Can not instance fragment");
    }

    // 决定从哪个栈中拿
    List<AppFragment> targetTask = null;

    // A fragment started without an origin always opens a new task. Otherwise the origin's task is
    // looked up by id, and the lookup is null when that task is gone.
    if (hasFlag(targetFlag, Intent.FLAG_ACTIVITY_NEW_TASK) || curFragment == null) {
      // 创建新任务
      targetTask = createTask();
    } else {
      // 在当前任务栈中添加
      targetTask = taskStacks.get(curTaskId);
    }
    // indexOfValue compares by identity, so this finds the key of the chosen list. It returns null
    // without committing anything when the origin's task no longer exists.
    if (taskStacks.indexOfValue(targetTask) < 0) {
      return null;
    }
    int taskId = taskStacks.keyAt(taskStacks.indexOfValue(targetTask));
    Bundle args = intent.getArgs();
    // The target was just created and is never added yet, so the intent's Bundle is used whenever
    // it exists; a fresh one is used otherwise.
    if (args != null && !target.isAdded()) {
      target.setArguments(args);
    }else {
      args = new Bundle();
      target.setArguments(args);
    }
    // The intent itself is stored too, so the fragment's arguments carry everything it was started
    // with.
    args.putInt(ARG_TASK_ID, taskId);
    args.putInt(ARG_FLAG, targetFlag);
    args.putParcelable(ARG_INTENT, intent);

    // 新Task不传递Request Code
    if (curFragment != null) {
      // Request code inheritance within one task. Example: A starts B with code 5, then B starts C
      // with no code; C gets 5 copied from B. When C pops, its result reaches whatever page is
      // shown next with code 5.
      if (!hasFlag(targetFlag, Intent.FLAG_ACTIVITY_NEW_TASK)) {
        if (!args.containsKey(ARG_REQUEST_CODE)) {
          Bundle curFragmentArgs = getArgs(curFragment);
          if (curFragmentArgs.containsKey(ARG_REQUEST_CODE)) {
            args.putInt(ARG_REQUEST_CODE, curFragmentArgs.getInt(ARG_REQUEST_CODE));
            XTrace.p(getClass(), "传递RequestCode");
          }
        }
      }
    }

    FragmentTransaction ft = newTransaction();

    if (hasFlag(targetFlag, Intent.FLAG_ACTIVITY_NO_ANIMATION)) {
      // 不使用动画
      setAnimations(ft, 0, 0);
    }

    // Add goes first with the transaction's enter/exit animations. Each hide then sets its own
    // page_hide exit animation for the operations after it.
    addFragment(pendingOps, ft, target);
    if (hasFlag(curFlag, Intent.FLAG_ACTIVITY_NO_HISTORY)) {
      // 原页面为NO_HISTORY时直接移除原页面
      removeFragment(pendingOps, ft, curFragment);
    } else {
      // The tracked current page can differ from the origin passed in the intent; both are hidden
      // so that only the new page stays visible.
      if (currentFragment != null) {
        if (curFragment != currentFragment) {
          hideFragment(pendingOps, ft, currentFragment);
        }
      }

      hideFragment(pendingOps, ft, curFragment);
    }
    commitOrDefer(ft, pendingOps);
    // Set right away, even if the commit was deferred, so later calls see the new page as current.
    setCurrentFragment(target);
    return target;
  }

  /**
   * Attaches a FragmentRecord with a fresh token to the fragment's existing arguments; the
   * arguments must be non-null here.
   */
  private void putRecord(Fragment fragment, int enterAnim, int exitAnim) {
    FragmentRecord record = new FragmentRecord(enterAnim, exitAnim);
    Bundle args = fragment.getArguments();
    args.putParcelable(FragmentRecord.KEY, record);
  }

  @Deprecated
  public AppFragment startFragmentFromIntent(AppFragment cur, Intent intent) {
    ComponentName component = intent.getComponent();
    Class cls = null;
    try {
      // A null component or an unloadable class is swallowed here and ends in the RuntimeException
      // below.
      cls = this.getClass().getClassLoader().loadClass(component.getClassName());
    } catch (Exception e) {
    }
    if (cls == null || !AppFragment.class.isAssignableFrom(cls)) {
      throw new RuntimeException("The fragment cls is null or invalid:" + cls);
    }
    // Extras become the new fragment's arguments and the Intent flags are copied, so the flag
    // checks in startFragment(FragmentIntent) apply.
    FragmentIntent to = new FragmentIntent(cur, cls, intent.getExtras());
    to.setFlags(intent.getFlags());
    return startFragment(to);
  }

  public void exit() {
    // Runs the hidden hook for every stacked fragment and clears the current page; the stacks
    // themselves are left as they are.
    finishAllTasks();
    activity.finish();
  }

  public void finishAllTasks() {
    for (int i = 0; i < taskStacks.size(); i++) {
      List<AppFragment> task = taskStacks.valueAt(i);
      if (task != null) {
        for (AppFragment fragment : task) {
          onFragmentHidden(fragment);
        }
      }
    }

    setCurrentFragment(null);
  }

  private void setCurrentFragment(AppFragment currentFragment) {
    this.currentFragment = currentFragment;
  }

  public boolean hasCurrentFragment(){
    // Requires the fragment to be attached as well, not just tracked.
    return currentFragment != null && currentFragment.isAdded();
  }

  public AppFragment getCurrentFragment() {
    return this.currentFragment;
  }

  /**
   * 某一种fragment是否还存活着
   * @param cls fragment类型
   * @return 是否存活
   */
  public boolean hasFragmentOfClass(Class cls){
    int taskSize = taskStacks.size();
    for (int i = 0; i < taskSize; i++) {
      for (AppFragment fragment : taskStacks.valueAt(i)) {
        // Matches the exact class only; subclasses do not count.
        if (fragment.getClass() == cls){
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Release fragment's resource.
   * @param fragment target
   */
  private void releaseFragment(AppFragment fragment) {
    if (fragment instanceof AppFragment) {
      ((AppFragment) fragment).markDataDirty();
    }
  }

  private FragmentTransaction addFragment(
      List<FragmentOp> pendingOps,
      FragmentTransaction transaction,
      AppFragment fragment) {
    if (fragment == null) {
      return transaction;
    }
    // The fragment is tagged with its canonical class name, the same key findFragmentInTask
    // compares.
    transaction.add(containerId, fragment, getClassName(fragment.getClass()));
    // Records the op so that applyOps can push the fragment onto its task after the commit.
    pendingOps.add(new FragmentOp(TYPE_ADD, fragment));
    return transaction;
  }

  private FragmentTransaction removeFragment(
      List<FragmentOp> pendingOps, FragmentTransaction transaction,
      AppFragment fragment) {

    if (fragment == null) {
      return transaction;
    }
    transaction.remove(fragment);
    pendingOps.add(new FragmentOp(TYPE_REMOVE, fragment));
    return transaction;
  }

  private FragmentTransaction hideFragment(
      List<FragmentOp> pendingOps, FragmentTransaction transaction,
      AppFragment fragment) {
    if (fragment == null) {
      return transaction;
    }
    // The hide gets an exit animation only; these custom animations apply to the operations added
    // after this call in the transaction.
    setAnimations(transaction, 0, R.anim.page_hide);
    transaction.hide(fragment);
    pendingOps.add(new FragmentOp(TYPE_HIDE, fragment));
    return transaction;
  }

  private FragmentTransaction showFragment(
      List<FragmentOp> pendingOps, FragmentTransaction transaction,
      AppFragment fragment) {
    if (fragment == null) {
      return transaction;
    }
    setAnimations(transaction, R.anim.page_show, 0);
    transaction.show(fragment);
    pendingOps.add(new FragmentOp(TYPE_SHOW, fragment));
    return transaction;
  }

  private void setAnimations(FragmentTransaction transaction, int enter, int exit) {
    // Transactions built after state save are committed later from OnResume, and they run without
    // any animation.
    if (stateSaved) {
      transaction.setCustomAnimations(0, 0);
    } else {
      transaction.setCustomAnimations(enter, exit);
    }
  }

  /**
   * 根据Op类型对Task栈进行操作
   * @param ops 被映射的Op操作
   */
  private void applyOps(List<FragmentOp> ops) {
    if (ops == null) {
      return;
    }

    for (FragmentOp op : ops) {
      AppFragment fragment = op.fragment;
      if (fragment == null) {
        continue;
      }
      // Fragments with no task id in their arguments are skipped, so ops on unmanaged fragments do
      // not touch the stacks.
      Bundle args = getArgs(fragment);

      int taskId = args.getInt(ARG_TASK_ID, -1);
      if (taskId == -1) {
        continue;
      }
      List<AppFragment> task = taskStacks.get(taskId);
      if (task == null) {
        AppLog.log(FragmentNavV3.class, "The task list is null " +
            "while applyOps[%s->taskId:%s, fragmentIndex:%s]",
            fragment.getClass().getSimpleName(), getTaskId(
            fragment), getIndex(fragment));
        // The removal only drops a key that already maps to nothing; the op itself is ignored.
        taskStacks.remove(taskId);
      }else {
        switch (op.type) {
          case TYPE_ADD:
            int index = task.isEmpty() ? 1 : getIndex(task.get(task.size() - 1)) + 1;
            task.add(fragment);
            // ARG_INDEX is 1-based and one more than the previous top's index; the first fragment
            // in a task gets 1. restoreState sorts by this value to rebuild the order.
            args.putInt(ARG_INDEX, index);
            // Arguments exist here, because a fragment without them would have read task id -1 and
            // been skipped above.
            putRecord(fragment, taskId, task.size());
            break;
          case TYPE_REMOVE:
            task.remove(fragment);
            // An emptied task is deleted, so taskStacks.size() counts only tasks that still hold
            // fragments.
            if (task.size() == 0) {
              taskStacks.removeAt(taskStacks.indexOfValue(task));
            }
            break;
          case TYPE_HIDE:
            onFragmentHidden(fragment);
            break;
          case TYPE_SHOW:
            onFragmentShown(fragment);
            // A shown fragment becomes current, which matters after pop and finishTask, where
            // current is not set otherwise.
            setCurrentFragment(fragment);
            break;
        }
      }
    }

    // Clear operation list.
    this.pendingOps.clear();
    dumpTasks();
  }

  private void onFragmentHidden(AppFragment fragment) {
  }

  private void onFragmentShown(AppFragment fragment) {
  }

  /**
   * Output to system out
   */
  public void dumpTasks() {
    // Prints only in debug builds when tracing is enabled at that level for TAG.
    if (AppEnv.isDebug() && XTrace.isLogoutEnabled(10, TAG)) {
      System.out.println(describeTasks());
    }
  }

  private void log(String text, Object... args) {
    AppLog.log("FragmentNav", text, args);
  }

  /**
   * One line per task, written as "[FN]  position#taskId=>[A, B]", bottom of the stack first,
   * under a header naming the current page.
   */
  private String describeTasks() {
    StringBuilder logV = new StringBuilder();
    logV.append("[FN]***********Current [").append(
        currentFragment == null ? "NULL" : currentFragment.getClass().getSimpleName()).append
        ("]***********\n");
    for (int i = 0; i < taskStacks.size(); i++) {
      List<AppFragment> task = taskStacks.valueAt(i);
      logV.append("[FN]  ").append(i).append("#").append(
          taskStacks.keyAt(i)).append("=>[");
      if (task.size() == 0) {
        logV.append("######Task Is Empty######");
      }

      for (int j = 0; j < task.size(); j++) {
        AppFragment fragment = task.get(j);

        logV.append((j == 0 ? "" : ", ")).append(fragment.getClass().getSimpleName());
      }
      logV.append("]\n");
    }
    logV.append("[FN]***********Fragment Task End***********\n");
    return logV.toString();
  }

  /**
   * Finish specified task
   * @param taskId task id
   * @param withAnim whether using animation
   */
  public void finishTask(int taskId, boolean withAnim) {
    // With zero or one task, finishing a task means closing the whole activity.
    int tasks = taskStacks.size();
    if (tasks <= 1) {
      exit();
      return;
    }
    List<AppFragment> task = taskStacks.get(taskId);
    if (task == null) {
      XTrace.p(getClass(), "非法的TaskId:%s\n%s", taskId, describeTasks());
      log("非法的TaskId:%s\n%s", taskId, describeTasks());
      return;
    }


    FragmentTransaction transaction = newTransaction();
    // Animations start off; with withAnim, each fragment then gets page_in/page_out only if it is
    // visible, so hidden pages leave without animation.
    setAnimations(transaction, 0, 0);
    List<FragmentOp> pendingOps = new ArrayList<>();
    int index = 1;

    AppFragment nextHidden = null, nextShown = null;
    if (tasks > 0) {
      StringBuilder stackDes = new StringBuilder("FinishTask:");
      for (AppFragment fragment : task) {
        if (withAnim) {
          if (!fragment.isVisible()) {
            setAnimations(transaction, 0, 0);
            stackDes.append(fragment.getClass().getSimpleName()).append("[No Anim]").append(", ");
          } else {
            setAnimations(transaction, R.anim.page_in, R.anim.page_out);
            stackDes.append(fragment.getClass().getSimpleName()).append("[Anim]").append(", ");
          }
        }
        // Every fragment in the task is removed; the last one, the top, is remembered as the page
        // whose result is passed on.
        if (index != task.size()) {
          removeFragment(pendingOps, transaction, fragment);
        } else {
          nextHidden = fragment;
          removeFragment(pendingOps, transaction, fragment);
        }

        index++;
      }
      XTrace.p(getClass(), stackDes.toString());

      // 需显示加入栈顶
      if (tasks > 1) {
        int curTaskId = getTaskId(currentFragment);

        int curCurTaskIndex = taskStacks.indexOfKey(curTaskId);
        int curTargetTaskIndex = taskStacks.indexOfKey(taskId);
        // Another task is shown only when the finished task is the current one. Example with keys
        // {0,1,2}: finishing current task 2 (position 2 = tasks-1) shows the top of key 1, and
        // finishing current task 0 shows the top of key 2.
        if (curTargetTaskIndex == curCurTaskIndex) {

          List<AppFragment> nextShowTask = null;
          if (curTargetTaskIndex == tasks - 1) {
            nextShowTask = taskStacks.valueAt(tasks - 2);
          } else {
            nextShowTask = taskStacks.valueAt(tasks - 1);
          }
          nextShown = fragmentFromTop(nextShowTask, 0);
          if (nextShown != null) {
            showFragment(pendingOps, transaction, nextShown);
          }
        }
      }

    }

    commitOrDefer(transaction, pendingOps);

    // The result is passed even if the commit was deferred. If the commit was deferred, the stacks
    // are still unchanged, so the empty check below does not fire.
    passRequestCode(nextHidden, nextShown);
    if (taskStacks.size() == 0) {
      exit();
    }
  }

  /**
   * Finish task of specified fragment
   * @param fragment pointer to the task
   * @param withAnim  whether using animation
   */
  public void finishTaskOf(AppFragment fragment, boolean withAnim) {
    if (fragment == null) {
      return;
    }
    // A null-argument fragment gives task id -1, which finishTask reports as invalid when more
    // than one task exists.
    int taskId = getTaskId(fragment);
    finishTask(taskId, withAnim);
  }

  /**
   * 在下一次还原状态时结束该task
   * @param taskId 上次应用退出时task id
   */
  public void setPendingTaskId(int taskId){
    // Consumed and reset by restoreState.
    this.pendingTaskId = taskId;
  }

  /**
   * 页面弹出
   * @param fragment 要弹出的fragment
   * @param withAnim 是否使用动画
   */
  public void popFragment(AppFragment fragment, boolean withAnim) {

    // Success pages can refuse to be popped.
    if (fragment instanceof SuccessPageContract
        && ((SuccessPageContract) fragment).isBackBlocked()) {
      return;
    }

    // Counts fragments known to the FragmentManager, not the stacks, so the last attached page
    // closes the activity.
    if (getFragmentCount() <= 1) {
      exit();
      return;
    }

    FragmentTransaction ft = newTransaction();

    AppFragment nextShown = null;
    // 恢复到当前task或者是上个task的栈顶部
    int targetTaskId = getTaskId(fragment);
    int curTaskId = getTaskId(currentFragment);
    List<AppFragment> task = taskStacks.get(targetTaskId);
    List<FragmentOp> pendingOps = new ArrayList<>();

    // A page to show is picked only when the popped fragment is the current one. It is the page
    // just below it in the same task, or, when it is alone, the top of the highest-positioned
    // other task.
    if (targetTaskId == curTaskId && task != null && fragment == currentFragment) {
      if (task.size() > 1) {
        nextShown = fragmentFromTop(task, 1);
      } else {
        AppFragment s;
        if (taskStacks.size() > 1) {
          for (int i = taskStacks.size() - 1; i >= 0; i--) {
            int taskId = taskStacks.keyAt(i);
            if (curTaskId == taskId) {
              continue;
            }
            s = fragmentFromTop(taskStacks.get(taskId), 0);
            nextShown = s;
            break;
          }
        }
      }
    }
    // The show is recorded before the animation is reset below, so the shown page keeps page_show
    // while the removal uses the animation chosen next.
    if (nextShown != null) {
      showFragment(pendingOps, ft, nextShown);
    }

    if (withAnim && fragment.isVisible() && !isSingleFragment()) {
      setAnimations(ft, R.anim.page_in, R.anim.page_out);
    } else {
      setAnimations(ft, 0, 0);
    }
    removeFragment(pendingOps, ft, fragment);

    commitOrDefer(ft, pendingOps);

    // When the stacks hold nothing, the activity closes; otherwise the popped page's result goes
    // to the page now shown.
    if (isStackEmpty()) {
      exit();
    } else {
      passRequestCode(fragment, nextShown);
    }
  }

  /**
   * Returns true when committed now. When state is saved, the transaction and its ops are queued
   * and applyOps waits for OnResume.
   */
  private boolean commitOrDefer(
      FragmentTransaction transaction, List<FragmentOp> pendingOps) {
    if (stateSaved) {
      AppLog.log(TAG, "Commit after activity instance state saved, add to pending transaction queue");
      pendingTransactions.add(new PendingTransaction(transaction, pendingOps));
      return false;
    }
    transaction.commit();
    applyOps(pendingOps);
    return true;
  }

  /**
   * Pass request code to prev fragment
   * @param fragment fragment that has result code told by its container
   * @param callback fragment that wait for result code
   */
  private void passRequestCode(AppFragment fragment, AppFragment callback) {
    // Both must be non-null, because instanceof is false for null. The callback is invoked only
    // when the finished page carries a request code, using that page's result code and data.
    if (fragment instanceof AppFragment && callback instanceof AppFragment) {
      Bundle args = getArgs(fragment);
      if (args != null) {
        if (args.containsKey(ARG_REQUEST_CODE)) {
          ((AppFragment) callback).onFragmentResult(
              args.getInt(ARG_REQUEST_CODE), fragment.getResultCode(),
                  fragment.getResultData());
        }
      }
    }
  }

  public void handleBack() {
    if (currentFragment != null) {
      popFragment(currentFragment, true);
    }
  }

  public void onBackPressed() {
    handleBack();
  }

  /**
   * @return 当前是否仅剩一个Fragment
   */
  public boolean isSingleFragment() {
    // True only for exactly one task holding exactly one fragment.
    return taskStacks.size() == 1 && taskStacks.valueAt(0).size() == 1;
  }

  public boolean isStackEmpty() {
    // Also true for a single task left empty by direct list removals.
    return taskStacks.size() == 0
        || taskStacks.size() == 1 && taskStacks.valueAt(0).size() == 0;
  }

  public static boolean hasRequestCode(AppFragment fragment) {
    return getArgs(fragment).containsKey(ARG_REQUEST_CODE);
  }

  private FragmentTransaction newTransaction() {
    // Each transaction starts with page_in/page_out, or with no animation while state is saved.
    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    setAnimations(ft, R.anim.page_in, R.anim.page_out);
    return ft;
  }

  private List<AppFragment> currentTask() {
    // SparseArray keeps keys sorted, so the last entry is the task with the highest id; a task is
    // created when none exist.
    return taskStacks.size() == 0
        ? createTask()
        : taskStacks.valueAt(taskStacks.size() - 1);
  }

  private List<AppFragment> createTask() {
    ArrayList<AppFragment> task = new ArrayList<>();
    // The new id is one above the highest key, or 0 when there are none. Example: keys {0,2} give
    // 3, so the newest task is always the last entry.
    int last = taskStacks.size();
    int n;
    if (last == 0) {
      n = 0;
    } else {
      n = taskStacks.keyAt(taskStacks.size() - 1) + 1;
    }
    taskStacks.put(n, task);
    return task;
  }

  /**
   * 从顶端获取栈内Fragment
   * @param task task
   * @param n 顶端第n项
   * @return fragment，没有则返回null
   */
  private AppFragment fragmentFromTop(List<AppFragment> task, int n) {

    // n counts down from the top, with 0 as the top. Example: size 3 and n=1 returns index 1. It
    // returns null when size equals n, and this includes an empty task with n=0.
    return task == null || task.size() - n == 0 ? null : task.get(task.size() - n - 1);
  }

  /**
   * 从顶端获取task
   * @param n 顶端第n项
   * @return 某个Task，没有则null
   */
  private List<AppFragment> taskFromTop(int n) {

    // Same counting over tasks by key order; n=0 is the highest task id.
    return taskStacks.size() - n == 0
        ? null
        : taskStacks.valueAt(taskStacks.size() - 1 - n);
  }

  /**
   * 从任务链顶端开始查找指定类型的fragment
   * @param taskId 限定任务链id内查找
   * @param cls 要查找的类型
   * @return fragment
   */
  public AppFragment findFragmentInTask(int taskId, Class cls) {
    List<AppFragment> task = taskStacks.get(taskId);
    if (task == null) {
      return null;
    }
    // Canonical names are compared, and they are null for anonymous and local classes, so such
    // classes never match. The search runs from the top of the stack down.
    String clsName = getClassName(cls);
    int index = task.size() - 1;
    while (index >= 0) {
      AppFragment fragment = task.get(index--);
      if (fragment != null
          && clsName != null
          && clsName.equals(FragmentNavV3.getClassName(fragment.getClass()))) {
        return fragment;
      }
    }
    return null;
  }

  /**
   * 从当前的Activity中寻找第一个该类型的Fragment
   * @param clazz 目标Fragment
   * @param <T> 目标/目标的子类
   * @return 第一个，不存在则null
   */
  public <T extends AppFragment> T findFragment(Class<T> clazz) {
    int taskSize = taskStacks.size();

    for (int i = 0; i < taskSize; i++) {
      // Tasks are scanned in ascending id and each from bottom to top, so the oldest exact-class
      // match wins.
      for (AppFragment fragment : taskStacks.valueAt(i)) {
        if (fragment != null && fragment.getClass() == clazz) {
          return (T) fragment;
        }
      }
    }
    return null;
  }

  /**
   * 从当前的task栈中移除（不做commit，仅仅改变栈结构）。
   * @param taskId 限定任务链id内查找
   * @param cls 要查找的类型
   * @return fragment 如果目标不存在，返回null
   */
  public AppFragment removeFragmentFromTask(int taskId, Class cls) {
    List<AppFragment> task = taskStacks.get(taskId);
    if (task == null) {
      return null;
    }
    AppFragment candidate = null;

    String clsName = getClassName(cls);
    for (int i = task.size(); --i >= 0; ) {
      AppFragment fragment = task.get(i);
      if (fragment != null
          && clsName != null
          && clsName.equals(FragmentNavV3.getClassName(fragment.getClass()))) {
        candidate = fragment;
        break;
      }
    }
    // When nothing matches, the candidate is null and the list is left unchanged. An emptied task
    // is not removed from taskStacks.
    task.remove(candidate);
    return candidate;
  }

  public void removeFromTask(int taskId, AppFragment fragment) {
    List<AppFragment> task = taskStacks.get(taskId);
    if (task == null) {
      return;
    }
    // Changes only the stack list; no transaction is made, and an emptied task stays registered.
    task.remove(fragment);
  }

  public int getFragmentCount() {
    if (activity == null) {
      return 0;
    }
    // Includes every attached fragment, even those not tracked in any task, and skips null
    // entries.
    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
    if (fragments == null) {
      return 0;
    }
    int count = 0;
    for (Fragment fragment : fragments) {
      if (fragment != null) {
        count++;
      }
    }
    return count;
  }

  public static String getClassName(Class<?> cls) {
    return cls == null ? null : cls.getCanonicalName();
  }

  /**
   * 根据fragment参数中的taskId和index还原任务栈结构
   */
  public void restoreState() {
    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
    XTrace.p(TAG, "开始还原:%s", (fragments == null ? "null" : fragments.size()));
    SparseArray<List<AppFragment>> newCache = new SparseArray<>();

    // Fragments are grouped by the task id stored in their arguments; those with no id (-1) are
    // dropped.
    for (Object o : fragments) {

      if (o instanceof AppFragment) {

        AppFragment fragment = (AppFragment) o;
        if (fragment == null) {
          continue;
        }
        int taskId = getTaskId(fragment);
        int flag = getFlag(fragment);

        if (taskId >= 0) {
          List<AppFragment> taskList = newCache.get(taskId);
          if (taskList == null) {
            taskList = new ArrayList<>();
            newCache.put(taskId, taskList);
          }
          taskList.add(fragment);
        }
      }

    }

    Comparator<AppFragment> sort = new Comparator<AppFragment>() {
      @Override
      public int compare(AppFragment o1, AppFragment o2) {
        return compareByIndex(o1, o2);
      }

      /**
       * 按index升序
       */
      public int compareByIndex(AppFragment o1, AppFragment o2) {
        // Sorting by ascending ARG_INDEX puts each list back into bottom-to-top order.
        return getIndex(o1) - getIndex(o2);
      }
    };
    for (int i = 0; i < newCache.size(); i++) {
      Collections.sort(newCache.valueAt(i), sort);
    }
    this.taskStacks = newCache;
    if (taskStacks.size() > 0) {
      // The top of the highest task id becomes current.
      setCurrentFragment(fragmentFromTop(taskFromTop(0), 0));
    }
    if(this.pendingTaskId >= 0){
      // Runs after the stacks are rebuilt, because finishTask looks the task up in taskStacks.
      this.finishTask(pendingTaskId, false);
    }
    this.pendingTaskId = -1;
    dumpTasks();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onActivityEvent(ActivityEvent event){
    // 忽略其他页面
    if (event.activity != activity){
      return;
    }
    switch (event.type){
      case OnDestroy:
        SessionStore.unregister(this);
        break;
      case OnResume:
        // The flag is cleared before flushing, so any navigation triggered while the queue is
        // committed is committed immediately.
        stateSaved = false;
        commitPending();
        break;
      case OnSaveInstanceState:
        stateSaved = true;
        break;
    }
  }

  private void commitPending() {
    if (!Toolkits.isListEmpty(pendingTransactions)){
      XTrace.p(TAG, "Commit pending transactions");
      // Queued transactions are committed in the order they were deferred, each followed by its
      // own ops, so the stacks follow the same order.
      for (PendingTransaction transaction : pendingTransactions) {
        transaction.commit();
      }
      pendingTransactions.clear();
    }
  }

  static class IdGenerator{
    private static long lastTimeMillis;
    private static int sameTimeCount;

    public static synchronized String nextId(){
      // Calls within the same millisecond get a suffix. Example: three calls at 1000 ms give
      // "1000", "1000_1" and "1000_2". synchronized keeps the counter consistent across threads.
      long timeMillis = System.currentTimeMillis();
      if (timeMillis == lastTimeMillis){
        sameTimeCount++;
      }else {
        sameTimeCount = 0;
      }
      lastTimeMillis = timeMillis;
      return formatId(timeMillis, sameTimeCount);
    }

    private static String formatId(long timeMillis, int incr) {
      if (incr == 0){
        return "" + timeMillis;
      }
      return timeMillis + "_" + incr;
    }
  }

  /**
   * Parcelable record holding a unique token and two ints, stored in fragment arguments under KEY.
   */
  static class FragmentRecord implements Parcelable {

    public static final String KEY =
        "_" + FragmentRecord.class.getCanonicalName();

    String token;
    int enterAnim;
    int exitAnim;

    public static final Creator<FragmentRecord> CREATOR =
        new Creator<FragmentRecord>() {

          @Override
          public FragmentRecord createFromParcel(Parcel src) {
            return new FragmentRecord(src);
          }

          @Override
          public FragmentRecord[] newArray(int size) {
            return new FragmentRecord[size];
          }
        };

    public FragmentRecord(int enterAnim, int exitAnim) {
      this.token = IdGenerator.nextId();
      this.enterAnim = enterAnim;
      this.exitAnim = exitAnim;
    }

    /**
     * When absent, a new record with -1,-1 and a fresh token is returned.
     */
    public static FragmentRecord fromBundle(Bundle args) {

      FragmentRecord record =
          args.getParcelable(KEY);
      return record == null ? new FragmentRecord(-1, -1) : record;
    }

    /**
     * The read order must match writeToParcel: enterAnim, then exitAnim, then token.
     */
    protected FragmentRecord(Parcel in) {
      enterAnim = in.readInt();
      exitAnim = in.readInt();
      token = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(enterAnim);
      dest.writeInt(exitAnim);
      dest.writeString(token);
    }
  }

  /**
   * -1 for a null fragment or when the id is absent.
   */
  public static int getTaskId(AppFragment fragment) {
    return fragment == null ? -1 :getArgs(fragment).getInt(ARG_TASK_ID, -1);
  }

  public static int getIndex(AppFragment fragment) {
    return getArgs(fragment).getInt(ARG_INDEX, -1);
  }

  public static int getFlag(AppFragment fragment) {
    return getArgs(fragment).getInt(ARG_FLAG, -1);
  }

  @NonNull
  private static Bundle getArgs(Fragment fragment) {
    return fragment == null || fragment.getArguments() == null ? new Bundle() : fragment
        .getArguments();
  }

  private static boolean hasFlag(int flag, int searchFlag) {
    // True if any bit of searchFlag is set in flag.
    return (flag & searchFlag) != 0;
  }

  /**
   * One stack change recorded while a transaction is built; type is one of the TYPE_ constants.
   */
  class FragmentOp {
    int type;
    transient AppFragment fragment;

    public FragmentOp(int type, AppFragment fragment) {
      this.type = type;
      this.fragment = fragment;
    }
  }

  /**
   * A transaction built while state was saved, kept with its ops so that commit and the stack
   * update still happen together.
   */
  class PendingTransaction{
    private FragmentTransaction transaction;
    private List<FragmentOp> ops;

    public PendingTransaction(
        FragmentTransaction transaction,
        List<FragmentOp> ops) {

      this.transaction = transaction;
      this.ops = ops;
    }

    public void commit(){
      transaction.commit();
      applyOps(ops);
    }

  }
}
