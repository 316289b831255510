/*
 * Static helpers that share no state; each works on the context, view or activity it is given. The
 * network checks share activeNetwork, and the shake animation reuses convertDpToPixel for its
 * swing distance.
 */
package ray.toolkit.pocketx.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Android helpers for views, toasts, permissions, the keyboard and the device.
 */
public class Androids {

    /** Formats msg with args when any are given. */
    public static void shortToast(Context context, String msg, Object... args) {
        Toast.makeText(context, format(msg, args), Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String msg, Object... args) {
        Toast.makeText(context, format(msg, args), Toast.LENGTH_LONG).show();
    }

    private static String format(String msg, Object... args) {
        // Formats only when args are non-empty and msg is non-null, so shortToast(ctx, "50%")
        // shows "50%" as is instead of passing it to String.format.
        return args == null || args.length == 0 || msg == null ? msg : String.format(msg, args);
    }

    /** Inflates a row for parent without attaching it. */
    public static View inflate(Context context, int layoutId, ViewGroup parent) {
        // With attachToRoot false, parent only supplies layout params; the caller adds the view.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public static void setOnClickListener(View root, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            // Each id must exist under root, or findViewById returns null and the call throws.
            root.findViewById(id).setOnClickListener(listener);
        }
    }

    public static void setOnClickListener(Activity activity, View.OnClickListener listener, int... ids) {
        // The decor view is the root of the whole window, so ids anywhere in the activity are
        // found.
        setOnClickListener(activity.getWindow().getDecorView(), listener, ids);
    }

    /** True while the fragment is added to a running activity. */
    public static boolean isFragmentAlive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isDetached()
                && !isActivityDestoryed(fragment.getActivity());
    }

    public static boolean isActivityDestoryed(Activity activity) {
        // isDestroyed exists from API 17; below that only null and isFinishing are checked.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    public static boolean checkPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; an empty list gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllPermissionsGranted(String[] permissions, int[] grantResults) {
        // An empty result array counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels from the resources' display metrics.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static void printDisplayInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Log.d("Androids", String.format("display %sx%s px, density %s, %s dpi", dm.widthPixels,
                dm.heightPixels, dm.density, dm.densityDpi));
    }

    public static int convertDpToPixel(Context context, int dp) {
        // Rounded to the nearest pixel, e.g. 6 dp at density 2.75 is 16.5, which becomes 17.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        // Fills x then y of the view's top-left corner in screen coordinates.
        view.getLocationOnScreen(location);
        return location;
    }

    /** HTML for Html.fromHtml: text in the given colour, e.g. "#ee1919". */
    public static String colorText(String text, String color) {
        return "<font color=\"" + color + "\">" + text + "</font>";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 0: no network, 1: Wi-Fi, 2: any other network. */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // E.g. a connected mobile network gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** True in the process named after the package, not in its :remote processes. */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list, or no entry with this pid, gives false.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        // Does nothing without a focused view, since the window token comes from it.
        if (activity != null && activity.getCurrentFocus() != null) {
            hideKeyBoard(activity.getCurrentFocus());
        }
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyBoard(View view) {
        // Focuses first so the input method targets this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Shakes the view sideways; each swing lasts swingMillis. */
    public static void playShakeAnimation(View view, int swingMillis) {
        // Moves between -6 dp and +6 dp, since CycleInterpolator(3) gives three sine cycles over
        // the duration.
        TranslateAnimation shake = new TranslateAnimation(0, convertDpToPixel(view.getContext(), 6), 0, 0);
        shake.setInterpolator(new CycleInterpolator(3));
        // E.g. swingMillis 50 gives 300 ms, three cycles of 100 ms; 6L keeps the product in long.
        shake.setDuration(swingMillis * 6L);
        view.startAnimation(shake);
    }
}
