/*
 * Keeps a static record of the app's activities in creation order, which one is current, and the
 * Application instance. The lifecycle methods onApplicationCreate, onActivityCreate,
 * onActivityResume and onActivityDestroy feed that state. The lookup methods and closeApp read it,
 * and quit wipes it.
 */
package ray.toolkit.pocketx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationManager {

	private static final List<Activity> sActivityHistory = new ArrayList<>();
	private static Application sApplication;
	private static Activity sCurrentActivity;

	public static int activitySize() {
		return sActivityHistory.size();
	}

	/**
	 * 查询当前活动页面
	 */
	public static synchronized List<Activity> activityStack() {
		// The wrapper is a read-only view of the live list, so later creates and destroys show
		// through it.
		return Collections.unmodifiableList(sActivityHistory);
	}
	
	/**
	 * 关闭整个程序的任务栈
	 */
	public synchronized static void closeApp() {
		// 退出程序逻辑，关闭各个界面
		for (int i = sActivityHistory.size() - 1; i >= 0; --i) {
			// Runs newest to oldest; finish() does not touch the list, entries leave only through
			// onActivityDestroy or quit.
			sActivityHistory.get(i).finish();
		}
	}

	public synchronized static <T> T find(Class<T> clazz) {
		for (Activity it : sActivityHistory) {
			// Matches the exact class only, so subclasses are skipped; the oldest match wins.
			if (it != null && it.getClass() == clazz) {
				return (T) it;
			}
		}
		return null;
	}

	public static Context getApplicationContext() {
		return sApplication;
	}

	/**
	 * 查询当前活动的界面
	 */
	public static Activity getCurrentActivity() {
		return sCurrentActivity;
	}

	public synchronized static boolean hasActivity(Class clazz) {
		for (Activity it : sActivityHistory) {
			if (it.getClass() == clazz) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAppRunning() {
		return getCurrentActivity() != null;
	}

	public synchronized static void onActivityCreate(Activity activity) {
		// Guards against a second create call adding the same activity twice.
		if (!sActivityHistory.contains(activity)) {
			sActivityHistory.add(activity);
		}
		setCurrentActivity(activity);
	}

	public synchronized static void onActivityDestroy(Activity activity) {
		sActivityHistory.remove(activity);
		// With A then B created (current B), destroying A keeps B current; destroying B clears it.
		if (sCurrentActivity == activity || sActivityHistory.size() == 0) {
			setCurrentActivity(null);
		}
	}

	public synchronized static void onActivityResume(Activity activity) {
		setCurrentActivity(activity);
	}

	public static void onApplicationCreate(Application application) {
		sApplication = application;
	}

	public synchronized static void quit() {
		// Forgets activities without finishing them, unlike closeApp.
		sActivityHistory.clear();
		sCurrentActivity = null;
	}

	static synchronized void setCurrentActivity(Activity activity) {
		sCurrentActivity = activity;
	}

}
