/*
 * Hosts pages in a FragmentNav bound to R.id.layout_main. On a fresh start it launches the first
 * page, and after recreation it restores the saved tasks. Back presses close the current page's
 * last dialog before popping the page. Runtime permissions flow through
 * checkAndRequestPermissions, onRequestPermissionsResult and a denial dialog, and request code 300
 * closes the app when refused. An accelerometer listener is registered in onStart or onResume and
 * removed in onPause. A hard shake on the FmAddAccount page starts a background thread that calls
 * fetchMamAgent.
 */
package com.netease.urs.android.accountmanager.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.am.AMURSdk;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.FragmentNav;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.UpdateChecker;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.fragments.account.FmAddAccount;
import com.netease.urs.android.accountmanager.fragments.account.HKMamAgentManager;
import com.netease.urs.android.accountmanager.library.PermissionText;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.widgets.dialog.FragmentDialogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public abstract class AppActivity
        extends BaseActivity
        implements
        Const,
        SensorEventListener {

    public static final int VALUE_ONE = 1;
    public static final int VALUE_NEGATIVE_ONE = -1;

    private FragmentNav fragmentNav;

    /**
     * Sensor fields are shared by registerShakeSensor and onPause.
     */
    SensorManager sensorManager;
    Sensor accelerometer;
    /**
     * Guards against a second registration, because onStart and onResume both call
     * registerShakeSensor; onPause resets it.
     */
    boolean sensorRegistered = false;

    /**
     * Stays true while a fetch thread runs, so further shake events return early instead of
     * starting more threads.
     */
    boolean fetchingMam = false;

    public abstract Intent createDefaultIntent();

    /**
     * Opens the system details page for this app; if starting it throws, a toast tells the user to
     * go to the app management settings instead.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(272629760);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception e) {
            Androids.shortToast(getApplicationContext(), "无法打开App设置页面，请前往“设置-应用管理”进行设置");
        }
    }

    /**
     * 是否需要向用户展示权限申请说明。
     * <p>
     * 低于 Android M 时总是返回 true。
     */
    public boolean shouldShowRationale(List<String> permissions) {
        // On M and later this returns true as soon as any one permission wants a rationale, and
        // false only when none does; onRequestPermissionsResult treats that false as the case for
        // the denial dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                    return true;
            }
            return false;
        }
        return true;
    }

    @NonNull
    public FragmentNav getFragmentNav() {
        return this.fragmentNav;
    }

    @Nullable
    public AppFragment getCurrentFragment() {
        return fragmentNav == null ? null : fragmentNav.getCurrentFragment();
    }

    /**
     * If the sensor service or the accelerometer is missing, nothing is registered and the flag
     * stays false, so the next onStart or onResume tries again.
     */
    void registerShakeSensor() {
        if (sensorRegistered) return;
        sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                sensorRegistered = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppFragment currentFragment = fragmentNav.getCurrentFragment();
        if (currentFragment != null) {
            FragmentDialogManager dialogManager = currentFragment.getDialogManager();
            // An open dialog takes the back press first; the page is popped only when there is no
            // dialog manager or dismissLast reports that nothing was dismissed.
            if (null == dialogManager || !dialogManager.dismissLast()) {
                fragmentNav.popCurrent();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The navigator is created before super.onCreate so it already exists for anything the
        // base class triggers during creation.
        fragmentNav = new FragmentNav(this, R.id.layout_main);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_main);
        // On a fresh start the page class comes from the "_key_class" extra, or else from
        // createDefaultIntent, and all extras of the launching intent are copied onto it.
        if (savedInstanceState == null) {
            Class clazz = (Class) getIntent().getSerializableExtra("_key_class");
            Intent intent = null;
            if (clazz == null) {
                intent = createDefaultIntent();
            } else {
                intent = new Intent(this, clazz);
            }
            if (intent != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            fragmentNav.launchFragment(null, intent);
        } else {
            // After recreation the navigator rebuilds its saved tasks instead of launching a new
            // first page.
            fragmentNav.restoreTasks();
        }
    }

    @Override
    protected void onPause() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        // The flag is reset together with unregistering, so the next onResume registers the
        // listener again.
        sensorRegistered = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request codes 300 and 301 are handled here, and a full grant resumes the pending
        // update download.
        if (requestCode == 300 || requestCode == 301) {
            if (Androids.isAllPermissionsGranted(permissions, grantResults)) {
                UpdateChecker.getInstance().resumePendingDownload();
            } else {
                List<String> permList = Arrays.asList(permissions);
                // With no rationale to show, the denial dialog offers the settings page; otherwise
                // code 300 closes the app and code 301 does nothing more.
                if (!shouldShowRationale(permList)) {
                    showPermissionDeniedDialog(requestCode, permList);
                } else {
                    if (requestCode == 300) {
                        AppUtils.closeApp();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerShakeSensor();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        float values[] = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        final AppFragment fragment = getCurrentFragment();
        // Shakes count only while the current page is FmAddAccount.
        if (!(fragment instanceof FmAddAccount)) {
            return;
        }
        // A shake needs more than 30 on at least one axis: x=31 triggers, while x=y=z=29.9 does
        // not.
        if ((Math.abs(x) > 30.0F
                || Math.abs(y) > 30.0F
                || Math.abs(z) > 30.0F)) {
            if (fetchingMam) {
                return;
            }
            // The flag is set before the thread starts and cleared after fetchMamAgent returns, so
            // events that arrive during the fetch are ignored.
            fetchingMam = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        fetchMamAgent(AppActivity.this);
                        fetchingMam = false;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerShakeSensor();
    }

    /**
     * Builds two host authorities through AppEnv.serverAuthority and passes them, together with
     * the agent and user id from AMURSdk, to HKMamAgentManager; any Throwable is swallowed.
     */
    public void fetchMamAgent(Activity context) {
        if (context == null)
            return;
        try {
            ArrayList<String> hosts = new ArrayList<>();
            hosts.add(AppEnv.serverAuthority("api.login.example"));
            hosts.add(AppEnv.serverAuthority("api2.login.example"));
            HKMamAgentManager.launch(context, AMURSdk.getMamAgent(), AMURSdk.getMd5UserID(), hosts);
        } catch (Throwable e) {
        }
    }

    /**
     * Passes the activity itself, so the request goes through Activity.requestPermissions and the
     * result comes back to onRequestPermissionsResult here.
     */
    public void requestAppPermissions(int requestCode, String... permissions) {
        checkAndRequestPermissions(this, requestCode, permissions);
    }

    /**
     * Collects the permissions not yet granted. Before M these cannot be requested at runtime, so
     * the denial dialog is shown and -1 returned. Otherwise the missing ones are requested and 1
     * is returned, which also covers the case where every permission is already granted, so 1 does
     * not mean granted.
     */
    public int checkAndRequestPermissions(Object fragmentOrActivity, int requestCode, String[] maybeMissedPermissions) {
        List<String> permList = new ArrayList<>(maybeMissedPermissions.length);
        for (String perm : maybeMissedPermissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    permList.add(perm);
                }
            } else {
                boolean b = Androids.checkPermissions(getApplicationContext(), perm);
                if (!b) permList.add(perm);
            }
        }
        if (!Toolkits.isListEmpty(permList)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showPermissionDeniedDialog(requestCode, permList);
                return -1;
            } else {
                // The request goes through whichever object was passed, so the result callback
                // reaches that activity or support fragment; any other type sends no request.
                if (fragmentOrActivity instanceof Activity) {
                    requestPermissions(permList.toArray(new String[permList.size()]), requestCode);
                } else if (fragmentOrActivity instanceof Fragment) {
                    ((Fragment) fragmentOrActivity).requestPermissions(permList.toArray(new String[permList.size()]), requestCode);
                }
            }
        }
        return 1;
    }

    /**
     * The message lists the refused permissions through PermissionText, and the positive button
     * opens this app's settings page.
     */
    public void showPermissionDeniedDialog(final int requestCode, List<String> permList) {
        String tip = PermissionText.describePermissions(permList);
        new DialogBuilder(this)
                .setTitle(R.string.title_no_permission)
                .setMessage(getString(R.string.format_msg_grant_permission, tip))
                .addPositiveButton(
                        getString(R.string.text_go_set),
                        new DialogBuilder.OnClickListener() {
                            @Override
                            public boolean onClick(View v, DialogBuilder builder) {
                                openAppSettings();
                                return false;
                            }
                        })
                .addNegativeButton(
                        getString(R.string.cancel), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // However the dialog closes, code 300 closes the app, while other codes
                        // are handed to the current page's onRequestResult.
                        if (requestCode == 300) {
                            // force close
                            AppUtils.closeApp();
                        } else {
                            if (getFragmentNav() != null && getFragmentNav().getCurrentFragment() != null) {
                                getFragmentNav().getCurrentFragment().onRequestResult(requestCode);
                            }
                        }
                    }
                })
                .show();
    }
}
