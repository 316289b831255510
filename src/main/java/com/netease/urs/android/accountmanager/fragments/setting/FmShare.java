/*
 * Offers two ways to recommend the app through the external app that AppUtils.isWeChatInstalled
 * checks for: a text share, and an image share to its timeline activity that first needs write
 * access to external storage. onClick checks that the app is installed and the network is up, then
 * builds an ACTION_SEND intent aimed at a named activity of that app and starts it. For the image
 * share, getShareImageUri copies the bundled asset to external storage, keeps the copy's path in
 * tmpImageFile, and onDestroy deletes it. When the permission is missing, the image share
 * continues in onRequestPermissionsResult once the user grants it.
 */
package com.netease.urs.android.accountmanager.fragments.setting;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Ciphers;
import com.netease.urs.android.accountmanager.tools.Widgets;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * Description : 推荐好友（指定某些应用）
 */

public class FmShare extends ThemeFragment implements View.OnClickListener {
    /**
     * getShareImageUri derives the on-disk file name from the md5 hex of this asset name, so the
     * copy keeps the same path across calls.
     */
    private final String SHARE_IMAGE = "img_4share.png";
    /**
     * Set only after a successful copy or reuse. It stays null if no image share ran, and
     * onDestroy then deletes nothing.
     */
    private String tmpImageFile = null;

    @Nullable
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_share, container, false);
        Androids.setOnClickListener(contentView, this, R.id.action_introduce_to_friend, R.id.action_introduce_to_friend_community);
        return contentView;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_share);
    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isWeChatInstalled(getAppContext())) {
            Androids.shortToast(getAppContext(), "您没有安装微信哦");
            return;
        }
        if (!Androids.isNetConnected(getAppContext())) {
            Widgets.showNetworkInvalidDialog(getAppActivity());
            return;
        }
        String targetUi = null;

        try {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.action_introduce_to_friend_community:
                    if (!Androids.checkPermissions(getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Request code 303 is matched in onRequestPermissionsResult, which builds
                        // the same timeline intent, so a change to one image intent has to be made
                        // in both places.
                        requestAppPermissions(303, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        /**
                         * see {@link #onRequestPermissionsResult(int, String[], int[])}
                         */
                        return;
                    } else {
                        targetUi = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
                        intent.setType("image/*");
                        intent.putExtra("Kdescription", getString(R.string.text_shares));
                        // If the copy fails, getShareImageUri returns null and that null is what
                        // goes in as the stream extra.
                        intent.putExtra(Intent.EXTRA_STREAM, getShareImageUri(SHARE_IMAGE));
                    }
                    break;
                case R.id.action_introduce_to_friend:
                    targetUi = "com.tencent.mm.ui.tools.ShareImgUI";
                    intent.setType("text/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "推荐账号卫士");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_shares));
                    break;
                default:
                    break;
            }
            // Both cases target the same app package and differ only in the activity class, MIME
            // type and extras.
            intent.setComponent(new ComponentName("com.tencent.mm", targetUi));
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Androids.shortToast(getAppContext(), "分享失败");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Copies the asset to .data/ under external storage and names the file by Ciphers.md5Hex of
     * the asset name plus ".jpg". An existing file is reused. On a copy error the error is logged,
     * the file is deleted and null is returned.
     */
    @Nullable
    private Uri getShareImageUri(String imageName) {
        File tmpFile = new File(Environment.getExternalStorageDirectory(), ".data" + File.separator + Ciphers.md5Hex(imageName) + ".jpg");
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File parent = tmpFile.getParentFile();
            // Creates the .data folder on first use. The result of mkdirs is ignored, so a failure
            // surfaces as an exception on the write below.
            if (!parent.exists() || !parent.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            // The asset is copied only when no regular file exists at the path; an existing copy
            // is reused as is.
            if (!tmpFile.isFile() || !tmpFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tmpFile.createNewFile();
                bis = new BufferedInputStream(getResources().getAssets().open(imageName));
                // Copies in 512-byte chunks until read returns -1 at the end of the asset.
                byte[] buffer = new byte[512];
                int len = -1;
                bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bis.close();
                bos.flush();
                bos.close();
            }
        } catch (Exception e) {
            Tracker.logErrorMessage("Share", "Write image to local fail:%s", e.getMessage());
            // The output stream is closed before the delete below and then set to null, so the
            // finally block has only the input stream left to close.
            Toolkits.closeIOs(bos);
            bos = null;
            //noinspection ResultOfMethodCallIgnored
            tmpFile.delete();
            return null;
        } finally {
            // Runs on both the normal path and the error path, closing whichever stream is still
            // open.
            Toolkits.closeIOs(bis, bos);
        }
        // Recorded once the file is in place, so onDestroy deletes it.
        tmpImageFile = tmpFile.getAbsolutePath();
        return AppUtils.getFileUri(getAppContext(), tmpFile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the copy made by this instance, so a later share copies the asset again.
        if (!TextUtils.isEmpty(tmpImageFile)) {
            //noinspection ResultOfMethodCallIgnored
            new File(tmpImageFile).delete();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only when all requested permissions were granted. A denial leaves the user on this
        // screen with nothing started.
        if (requestCode == 303 && Androids.isAllPermissionsGranted(permissions, grantResults)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra("Kdescription", getString(R.string.text_shares));
            intent.putExtra(Intent.EXTRA_STREAM, getShareImageUri(SHARE_IMAGE));
            intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
