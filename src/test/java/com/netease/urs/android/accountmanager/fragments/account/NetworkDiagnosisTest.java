package com.netease.urs.android.accountmanager.fragments.account;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.netease.am.AMURSdk;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: shaking the add-account page opens the network diagnosis, which probes the server's hosts (the
 * server setting points them at the stand-in server) and shows what it saw, to copy.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnosisTest extends AccountPages {

    private static String echo(HKNetworkActivity page) {
        return ((TextView) page.findViewById(R.id.echo)).getText().toString();
    }

    /** Shakes the device as hard as the axis says (m/s²) and returns the diagnosis page the shake opened, if any. */
    private HKNetworkActivity shake(Sensor accelerometer, float force) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the page started before (the permission request)
        }
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, force, 9.8f}).build());
        long end = System.currentTimeMillis() + 1000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle();
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(HKNetworkActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(HKNetworkActivity.class, started).setup().get();
    }

    @Test
    public void shakingTheAddAccountPageDiagnosesTheServersHosts() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        startApp();
        // not on the add-account page, or not hard enough: nothing opens
        assertNull(shake(accelerometer, 40));
        // as FmMain.openAddAccount opens it
        open(FmAddAccount.class, new Intent().putExtra("_IK_ACCOUNT_TYPE", 1));
        assertNull(shake(accelerometer, 20));

        HKNetworkActivity page = shake(accelerometer, 40);
        String host = AppEnv.serverAuthority("api.login.example");
        await(() -> echo(page).split("HTTP 404").length == 3);
        String text = echo(page);
        assertTrue(text, text.startsWith("网络诊断id:" + AMURSdk.getMd5UserID()));
        assertTrue(text, text.contains("安卓诊断: " + host + "\n127.0.0.1\nHTTP 404"));

        page.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page.findViewById(R.id.btnClose).performClick();
        assertTrue(page.isFinishing());

        // a host that doesn't answer: the diagnosis says where it failed
        System.setProperty(AppEnv.SERVER_PROPERTY, "http://127.0.0.1:1");
        HKNetworkActivity failed = shake(accelerometer, 40);
        await(() -> echo(failed).contains("ConnectException"));
    }

    /** A diagnosis page closed while hosts remain goes no further through them. */
    @Test
    public void aDiagnosisClosedEarlyGoesNoFurther() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        startApp();
        open(FmAddAccount.class, new Intent().putExtra("_IK_ACCOUNT_TYPE", 1));
        // a host that takes the connection and answers nothing until it closes
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty(AppEnv.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            HKNetworkActivity page = shake(accelerometer, 40);
            ActivityController<HKNetworkActivity> closed = Robolectric.buildActivity(HKNetworkActivity.class).setup();
            closed.pause().stop().destroy();
            String atClose = echo(closed.get());
            silent.close();

            await(() -> echo(page).contains("Exception"));
            for (int i = 0; i < 25; i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals(atClose, echo(closed.get()));
        } finally {
            System.setProperty(AppEnv.SERVER_PROPERTY, server.url());
        }
    }
}
