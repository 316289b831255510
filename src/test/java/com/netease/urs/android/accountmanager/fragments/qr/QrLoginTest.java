/*
 * Runs QR login end to end against the test server. Before each test the device gets a single
 * back-facing camera, and after each test the app is torn down. openScanner opens the scan page
 * from the main screen and starts the preview by calling the surface callbacks by hand. show draws
 * a QR code into raw preview frames and feeds them to the camera's preview callback until the page
 * or the latest dialog changes. Codes come from the server's push API, and the tests check the
 * account list, the server's confirmation record or the unsupported-code dialog.
 */
package com.netease.urs.android.accountmanager.fragments.qr;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.TestSupport;
import com.netease.urs.android.accountmanager.activity.qr.CaptureInterface;
import com.netease.urs.android.accountmanager.activity.qr.camera.CameraManager;
import com.netease.urs.android.accountmanager.base.AppFragment;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.tools.db.AccountDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QR login from the main screen's scan icon: the camera is Robolectric's camera shadow, fed a frame
 * that holds a QR code the stand-in server issued; the app's own decoder reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest extends TestSupport {

    @Before
    public void deviceWithACamera() {
        // Saved accounts and AccountManager state are cleared so earlier tests' accounts don't
        // enter the login list, whose size is asserted.
        AccountDBHelper.deleteAllAccounts();
        AccountManager.release();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.clearCameraInfo();
        // Registered as id 0 after clearing, so the device has exactly one camera and it faces
        // back.
        ShadowCamera.addCameraInfo(0, back);
        // Granted in advance so opening the scanner raises no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void closeTheApp() {
        // Null when no activity was started, as in a test that fails early.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aGoodCodeIsConfirmedWithTheAccountChosenEmailAccountsFirst() throws Exception {
        // Mobile account added first and email second; the list must still put the email account,
        // type 1, at the top.
        signIn("13800000009", 2);
        signIn("reader@mail.example", 1);
        FmQRCapture capture = openScanner();
        String code = server.push.issueQrCode("mail");

        show(capture, code);
        FmQRLogin login = awaitPage(FmQRLogin.class);
        assertEquals("邮箱", text(login.getView(), R.id.tv_product_name));
        ListView accounts = login.getView().findViewById(R.id.list_account);
        // Both signed-in accounts are offered.
        assertEquals(2, accounts.getCount());
        assertEquals(1, ((Account) accounts.getItemAtPosition(0)).getAccountType());

        // Choosing the first row confirms with the email account.
        row(accounts, 0).performClick();
        // The session id is everything after "uuid=", five characters on from its start; it keys
        // the server's qrSessions record.
        String uuid = code.substring(code.indexOf("uuid=") + 5);
        await(() -> "reader@mail.example".equals(server.state.qrSessions.get(uuid).confirmedBy));
        // After the confirmation the app returns to the scan page and shows the confirmed toast.
        awaitPage(FmQRCapture.class);
        assertEquals(activity.getString(R.string.msg_login_confirmed), toast());
    }

    @Test
    public void aCodeOfAProductTheServerDoesNotKnowIsUnsupportedAndScanningGoesOn() throws Exception {
        signIn("reader@mail.example", 1);
        FmQRCapture capture = openScanner();

        show(capture, server.push.issueQrCode("game"));
        // A product the server doesn't know gives the unsupported dialog; its first button closes
        // it.
        press(awaitDialog(activity.getString(R.string.msg_unsupport_qr)), 0);
        // The scan page stays visible under the dialog.
        assertTrue(capture.isVisible());

        // the dialog gone, the next frame is read: a good code goes on to the account choice
        show(capture, server.push.issueQrCode("mail"));
        awaitPage(FmQRLogin.class);
    }

    @Test
    public void textThatIsNeitherALinkNorTheJsonFormIsUnsupported() throws Exception {
        signIn("reader@mail.example", 1);
        FmQRCapture capture = openScanner();

        // Plain text is encoded as is, so the decoder reads it but the app cannot treat it as a
        // login code.
        show(capture, "just some text");
        awaitDialog(activity.getString(R.string.msg_unsupport_qr));
        // The scanner is still the current fragment, so nothing was opened for the text.
        assertTrue(activity.getCurrentFragment() instanceof FmQRCapture);
    }

    /**
     * An account added as the add-account pages leave it: an email account signed in by the SDK
     * (whose token the SDK keeps for QR login), a mobile one with a token of its own.
     */
    private void signIn(String username, int type) {
        // Mobile accounts go through the shared three-argument signIn; only email accounts log in
        // through the SDK here.
        if (type == 2) {
            signIn(username, "pass-1234", 2);
            return;
        }
        // The account and a token mapped to it are stored on the server first, so the SDK login
        // below can succeed.
        server.state.accounts.put(username, new State.Account(username, "pass-1234"));
        server.state.tokens.put("token-" + username, username);
        // A one-slot array lets the anonymous callback write its outcome: the error code on
        // failure, the account data on success.
        Object[] result = new Object[1];
        // A bare activity to host the captcha configuration the login call needs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        URSdk.attach(App.SDK_PRODUCT, new URSAPICallback() {
            @Override
            public void onError(URSAPI api, int type, int code, int subCode, String msg, Object data, Object tag) {
                result[0] = code;
            }

            @Override
            public void onSuccess(URSAPI api, Object data, Object tag) {
                result[0] = data;
            }
        }).requestURSLogin(username, "pass-1234", new LoginOptions(),
                URSCaptchaConfiguration.createCaptchaConfigurationBuilder(new CaptchaConfiguration.Builder().timeout(5000L), host));
        // Waits for either callback. An error leaves an Integer here, and the cast below then
        // throws ClassCastException.
        await(() -> result[0] != null);
        // The token the SDK returned is stored with type 1, an email account.
        addAccount(username, ((URSMailAccount) result[0]).getToken(), 1);
    }

    /** The main screen, its scan icon, and the camera open once the preview surface exists. */
    private FmQRCapture openScanner() throws Exception {
        startMain();
        idle();
        FmMain main = (FmMain) top();
        // The scan page is reached through the main screen's menu item with the scan icon, as a
        // user would reach it.
        main.findMenuItemByIcon(R.drawable.ic_menu_scan).getView().performClick();
        FmQRCapture capture = awaitPage(FmQRCapture.class);
        SurfaceView surface = capture.getSurfaceView();
        // The fake surface holder only records callbacks, so each one is told by hand that the
        // surface exists, which is when the page opens the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Returns only once the page's camera exists and is previewing, since show feeds frames to
        // that camera.
        await(() -> camera(capture) != null && shadowOf(camera(capture)).isPreviewing());
        return capture;
    }

    /**
     * Holds a QR code of the text before the camera until the scan screen has read it, turned a quarter every
     * other frame: held still, one in a few hundred of the server's codes is never found by the decoder.
     */
    private void show(FmQRCapture capture, String text) throws Exception {
        Camera camera = camera(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is two thirds of the shorter preview side; for a 640x480 preview that is
        // 320 pixels.
        int side = Math.min(size.width, size.height) * 2 / 3;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // Each frame is sized as a 4:2:0 YUV preview: width*height luminance bytes plus half as
        // many again. Only the luminance plane is drawn on.
        byte[][] frames = new byte[2][size.width * size.height * 3 / 2];
        // 0xFF everywhere makes the background white.
        java.util.Arrays.fill(frames[0], (byte) 0xFF);
        java.util.Arrays.fill(frames[1], (byte) 0xFF);
        // Centred: for 640x480 and side 320 the code starts at column 160, row 80.
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Dark modules become 0 in the luminance plane, at row stride width.
                    frames[0][(top + y) * size.width + left + x] = 0;
                }
                // The second frame reads the matrix at (side-1-y, x), which turns the code a
                // quarter turn.
                if (code.get(side - 1 - y, x)) {
                    frames[1][(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // A counter held in an array so the lambda can advance it; its parity picks the frame.
        int[] shown = {0};
        // The page and dialog before the code is shown; a change in either one means the code was
        // read.
        AppFragment before = activity.getCurrentFragment();
        Dialog dialog = ShadowDialog.getLatestDialog();
        await(() -> {
            shadowOf(camera).invokePreviewCallback(frames[shown[0]++ % 2]);
            return activity.getCurrentFragment() != before || ShadowDialog.getLatestDialog() != dialog;
        });
    }

    private static Camera camera(FmQRCapture capture) throws Exception {
        // The camera is reached by reflection, through the page's captureInterface field and then
        // its CameraManager's camera field. If either field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field field = FmQRCapture.class.getDeclaredField("captureInterface");
        field.setAccessible(true);
        CameraManager manager = ((CaptureInterface) field.get(capture)).getCameraManager();
        Field camera = CameraManager.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(manager);
    }

    private static Dialog awaitDialog(String message) {
        // Waits until the latest dialog is showing and its message view holds exactly the given
        // text.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView text = d == null ? null : d.findViewById(R.id.dialog_message);
            return d.isShowing() && text != null && message.equals(text.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }
}
