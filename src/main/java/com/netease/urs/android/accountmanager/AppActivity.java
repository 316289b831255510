/*
 * Hosts a stack of AppFragment pages in one activity through a FragmentNavigator bound to
 * R.id.layout_main, and routes back presses, shake gestures and runtime permission requests for
 * them. On first creation it builds the opening page from the "_key_class" extra or from
 * getDefaultIntent and pushes it without animation. On recreation the navigator restores its saved
 * stack instead. The accelerometer listener is registered on start or resume and dropped on pause;
 * a strong shake while FmAddAccount is current sends a device report on a background thread.
 * Fragments reach the permission helpers through checkAndRequestPermissions and
 * showPermissionDeniedDialog.
 */
package com.netease.urs.android.accountmanager;

import android.app.Activity;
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.netease.urs.android.accountmanager.fragments.account.FmAddAccount;
import com.netease.urs.android.accountmanager.fragments.account.ShakeReporter;
import com.netease.urs.android.accountmanager.library.PermissionNames;
import com.netease.urs.android.accountmanager.tools.SessionStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public abstract class AppActivity extends BaseActivity implements SensorEventListener, TestCaseHost {

    private FragmentNavigator fragmentNavigator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, which may restore saved fragments, so code reaching
        // getFragmentNavigator during that call does not get null.
        fragmentNavigator = new FragmentNavigator(this, R.id.layout_main);
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists from API 21 and only takes effect once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        setContentView(R.layout.activity_main);

        // Only a fresh start pushes the first page; after recreation the else branch rebuilds from
        // saved state, so no duplicate root page is pushed.
        if (savedInstanceState == null) {
            Class<? extends AppFragment> cls = (Class<? extends AppFragment>) getIntent().getSerializableExtra("_key_class");

            Intent target;
            if (cls == null) {
                target = getDefaultIntent();
            } else {
                target = new Intent(this, cls);
            }

            // Every extra of the launching intent, "_key_class" included, is copied onto the first
            // page's intent.
            if (target != null && getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                target.putExtras(extras);
            }

            // 首个页面不使用切换动画
            target.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            fragmentNavigator.push(null, target);
        } else {
            fragmentNavigator.restore();
        }
    }

    /**
     * Must not return null, since the first-page branch of onCreate calls addFlags on the result
     * without a check.
     */
    public abstract Intent getDefaultIntent();

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so closing the activity is left to popBackStack,
        // and a press with no current fragment does nothing.
        AppFragment current = fragmentNavigator.currentFragment();
        if (current != null) {
            // 优先交给dialog处理
            if (current.getDialogManager() == null || !current.getDialogManager().handleBackPress()) {
                fragmentNavigator.popBackStack();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        registerSensor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called from both onStart and onResume; the sensorRegistered flag turns the second call
        // into a no-op, and onPause clears it so the next resume registers again.
        registerSensor();
    }

    /**
     * sensorRegistered becomes true only after a successful registerListener, so on a device
     * without an accelerometer each later start or resume looks it up again.
     */
    void registerSensor() {
        if (sensorRegistered) {
            return;
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                sensorRegistered = true;
            }
        }
    }

    @Override
    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        sensorRegistered = false;
        super.onPause();
    }

    SensorManager sensorManager;
    Sensor accelerometer;
    boolean sensorRegistered = false;

    /**
     * Keeps a second report thread from starting while one runs; set in the sensor callback and
     * cleared by the report thread after sendShakeReport returns.
     */
    boolean shakeHandling = false;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Android reports each axis in m/s², gravity included.
            float x = event.values[0];//X轴加速度
            float y = event.values[1];//Y轴加速度
            float z = event.values[2];//Z轴加速度
            // 仅在添加账号页面响应摇一摇
            if (!(getCurrentFragment() instanceof FmAddAccount)) {
                return;
            }

            // A shake counts when any single axis exceeds 30 m/s² in magnitude: x = -32.5 triggers
            // it, while a phone at rest reads about 9.8 on one axis and does not.
            if (Math.abs(x) > 30 || Math.abs(y) > 30 || Math.abs(z) > 30) {
                if (shakeHandling) {
                    return;
                }
                // 摇晃手机后，开启新线程上报设备信息
                shakeHandling = true;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Log.d("AppActivity", "onSensorChanged: 摇动");

                            sendShakeReport(AppActivity.this);

                            shakeHandling = false;
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Passes the two hosts and the values of getMamAgent and getMd5UserID to ShakeReporter.report;
     * a null activity is ignored and any Throwable from building or sending the report is
     * swallowed.
     */
    public void sendShakeReport(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            ArrayList<String> hosts = new ArrayList<>();
            hosts.add("sdk.reg.example");
            hosts.add("sdk2.reg.example");
            ShakeReporter.report(activity, com.netease.loginapi.f.getMamAgent(),
                    com.netease.loginapi.f.getMd5UserID(), hosts);
        } catch (Throwable ignored) {
        }
    }

    @NonNull
    public FragmentNavigator getFragmentNavigator() {
        return fragmentNavigator;
    }

    @Nullable
    public AppFragment getCurrentFragment() {
        return fragmentNavigator == null ? null : this.fragmentNavigator.currentFragment();
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////////// 权限申请 /////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public static final int PERMISSION_REQUESTED = 1;
    /**
     * checkAndRequestPermissions also returns PERMISSION_REQUESTED when nothing was missing;
     * PERMISSION_NOT_REQUESTED means the denied dialog was shown instead of a request.
     */
    public static final int PERMISSION_NOT_REQUESTED = -1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only codes 300 and 301 are handled; any other code gets only the superclass handling.
        switch (requestCode) {
            case 300:
            case 301: {
                // 先判断所有权限是否都已经授权，只要有一个拒绝，此处的granted结果就是PERMISSION_DENIED
                if (Androids.isAllPermissionsGranted(permissions, grantResults)) {
                    // 成功
                    PermissionHandler.getInstance().onAllGranted();
                } else {

                    // 授权失败
                    List<String> deniedPermissions = Arrays.asList(permissions);

                    // 权限被授权过，同时拒绝，不给解释
                    if (!shouldShowPermissionRationale(deniedPermissions)) {

                        // No rationale after a denial means the system will not prompt again, so
                        // the dialog offers the app settings page instead.
                        showPermissionDeniedDialog(requestCode, deniedPermissions);
                    } else {
                        // When a rationale is still possible, code 300 clears SessionStore and
                        // code 301 does nothing more.
                        if (requestCode == 300) {
                            SessionStore.clear();
                        }
                    }
                }
                break;
            }
        }
    }

    public void ensurePermissions(int requestCode, String... permissions) {
        checkAndRequestPermissions(AppActivity.this, requestCode, permissions);
    }

    /**
     * Collects the permissions not yet granted; asking for A and B with A already granted requests
     * only B. On M and later a support Fragment caller issues the request itself, so the result
     * goes to that fragment. Before M, missing permissions cannot be requested at runtime, so the
     * denied dialog is shown at once.
     */
    public int checkAndRequestPermissions(Object caller, int requestCode, String[] permissions) {
        List<String> remain = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    remain.add(permission);
                }
            } else if (!Androids.checkPermissions(getApplicationContext(), permission)) {
                remain.add(permission);
            }
        }

        if (!Toolkits.isListEmpty(remain)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (caller instanceof Activity) {
                    requestPermissions(remain.toArray(new String[remain.size()]), requestCode);
                } else if (caller instanceof Fragment) {
                    ((Fragment) caller).requestPermissions(remain.toArray(new String[remain.size()]), requestCode);
                }
            } else {
                showPermissionDeniedDialog(requestCode, remain);
                return PERMISSION_NOT_REQUESTED;
            }
        }
        return PERMISSION_REQUESTED;
    }

    /**
     * Below M this is always true, so denials there take the rationale branch of
     * onRequestPermissionsResult; on M and later an empty list gives false.
     */
    public boolean shouldShowPermissionRationale(List<String> permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * The dismiss listener runs however the dialog closes. For code 300 it clears SessionStore;
     * otherwise it calls onPermissionResult on whichever fragment is current at that moment.
     */
    public void showPermissionDeniedDialog(final int requestCode, final List<String> deniedPermissions) {

        new DialogBuilder(this).setTitle(R.string.title_no_permission)
                .setMessage(getString(R.string.format_msg_grant_permission, PermissionNames.join(deniedPermissions)))
                .addPositiveButton(getString(R.string.text_go_set), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder builder) {
                        openAppSettings();
                        return false;
                    }
                }).addNegativeButton(getString(R.string.cancel), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (requestCode == 300) {
                    SessionStore.clear();
                } else {
                    if (getFragmentNavigator() != null && getFragmentNavigator().currentFragment() != null) {
                        getFragmentNavigator().currentFragment().onPermissionResult(requestCode);
                    }
                }

            }
        }).show();
    }

    /**
     * Opens this app's details page in system settings through a package URI; if that fails, a
     * toast asks the user to go there by hand.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(272629760);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            Androids.shortToast(getApplicationContext(), "无法打开App设置页面，请前往“设置-应用管理”进行设置");
        }
    }

}
