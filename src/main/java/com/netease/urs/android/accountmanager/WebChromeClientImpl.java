/*
 * Answers WebView file-upload requests by opening a system chooser that offers camera capture and
 * gallery image pick, started from the host fragment. The page's callback, single-Uri or
 * Uri-array, is stored first, then launchChooser checks permissions and starts the chooser for
 * REQUEST_CODE_CHOOSE_FILE. deliverResult or cancelChooser later answers the stored callback and
 * clears both fields, so each stored callback is answered at most once.
 */
package com.netease.urs.android.accountmanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.urs.android.accountmanager.base.AppFragment;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 选择文件等操作
 */
public abstract class WebChromeClientImpl extends WebChromeClient {
    public static final int REQUEST_CODE_CHOOSE_FILE = 0x100;
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 0x101;
    private static final Class selfClass = WebChromeClientImpl.class;
    /**
     * Callback for the single-Uri entry points; deliverResult prefers it when both are set.
     */
    private ValueCallback<Uri> uriCallback;
    /**
     * Callback from onShowFileChooser, answered with a one-element array or null.
     */
    private ValueCallback<Uri[]> uriArrayCallback;
    private Fragment fragment;

    public WebChromeClientImpl(Fragment fragment) {
        this.fragment = fragment;
    }

    public void startFileChooser(ValueCallback<Uri> uploadFile) {
        startFileChooserWithCapture(uploadFile, null, null);
    }

    public void clearCallbacks() {
        uriCallback = null;
        uriArrayCallback = null;
    }

    /**
     * 弹出拍照或选择图片的选择器
     */
    public void launchChooser() {
        if (!Androids.isFragmentAlive(fragment)) {
            return;
        }
        String[] requiredPermission;
        // READ_EXTERNAL_STORAGE exists from API 16, so older devices are only asked for CAMERA.
        if (Build.VERSION.SDK_INT >= 16) {
            requiredPermission = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};
        } else {
            requiredPermission = new String[]{"android.permission.CAMERA"};
        }

        if (!Androids.checkPermissions(fragment.getContext(), requiredPermission)) {
            //没有相机、存储卡读取权限时，申请权限或直接取消
            if (fragment instanceof AppFragment) {
                AppFragment fm = (AppFragment) fragment;
                int idOfPermission = 0x131;
                // A -1 result cancels the upload at once; any other result leaves the callback
                // stored while the permission request is pending.
                if (fm.requestAppPermissions(idOfPermission, requiredPermission) == -1) {
                    cancelChooser();
                }
            } else {
                // Fragments that are not AppFragment cannot request permissions here, so the user
                // gets a toast and the page gets a cancellation.
                Androids.shortToast(ApplicationManager.getApplicationContext(), "该功能需要相机和储存卡权限，请先打开相机、储存卡权限后重试");
                cancelChooser();
            }
            return;
        }

        List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntents.add(captureIntent);

        final Intent photoPickerIntent;
        // Below API 23 the gallery pick is the chooser's main target and the camera an extra
        // initial option; from 23 both go in as initial options and the chooser wraps an empty
        // Intent.
        if (Build.VERSION.SDK_INT < 23) {
            photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
        } else {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            cameraIntents.add(pickIntent);
            photoPickerIntent = new Intent();
        }

        Intent chooserIntent = Intent.createChooser(photoPickerIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        // The result returns to the fragment under REQUEST_CODE_CHOOSE_FILE, not to this class.
        fragment.startActivityForResult(chooserIntent, REQUEST_CODE_CHOOSE_FILE);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * 适用于5.0以上
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        Object[] args = {(Build.VERSION.SDK_INT >= 21) ? Toolkits.concat(",",
                fileChooserParams.getAcceptTypes()) : ""};
        // Returning true tells the WebView its callback will be invoked later; each path through
        // launchChooser either keeps it stored or answers it through cancelChooser.
        uriArrayCallback = filePathCallback;
        launchChooser();
        return true;
    }

    /**
     * 无法正确选择文件类型
     */
    public void startFileChooserWithType(ValueCallback<Uri> uploadFile, String acceptType) {
        startFileChooserWithCapture(uploadFile, acceptType, null);
    }

    /**
     * 无法正确选择文件类型
     */
    public void startFileChooserWithCapture(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        Object[] args = {acceptType};
        uriCallback = uploadFile;
        launchChooser();
    }

    /**
     * A null Uri reaches the array callback as null, which the WebView takes as a cancelled
     * selection; both callbacks are cleared afterwards either way.
     */
    public void deliverResult(Uri uri) {
        if (uriCallback != null) {
            uriCallback.onReceiveValue(uri);
        } else if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue((uri == null) ? null : new Uri[]{uri});
        }

        clearCallbacks();
    }


    public void cancelChooser() {
        // Reports cancellation by delivering null to whichever callback is stored.
        deliverResult((Uri) null);
    }
}
