/*
 * Downloads an update APK into the external storage download folder, shows its progress in a
 * dialog, checks that the package's signatures match the running app's, and then launches the
 * system installer. startDownload checks the network, optionally asks before using a non-Wi-Fi
 * connection, checks the storage permission, opens the progress dialog and issues an asynchronous
 * GET. FileReader streams the body to disk and posts progress and verification messages through
 * the handler. The callback then installs the file or reports cancellation or failure. The
 * volatile cancelled flag is shared by cancel(), the read loop and onSuccess. For a forced update,
 * cancelling or giving up closes the app.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.HttpCommsBuilder;
import com.netease.am.http.HttpContext;
import com.netease.am.http.ResponseReader;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.RespCheckUpdate;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.Widgets;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.AppLocalHttpError;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.rey.material.widget.ProgressView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Arrays;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.CapacityUnit;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class UpdateDownloader {
    private static String TAG = "Downloader";
    /**
     * MSG_START is posted when streaming begins, but it falls through the handler's switch without
     * effect; only progress and verifying change the dialog.
     */
    private static final int MSG_START = 0, MSG_PROGRESS = 1, MSG_VERIFYING = 2;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Written by cancel() from the dialog button and read by the read loop and onSuccess, so it is
     * volatile so the write is visible to whichever thread reads it.
     */
    private volatile boolean cancelled;

    /**
     * Built with the one-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs UpdateDownloader, and FileReader's messages are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is nulled on completion, so messages still queued after that are dropped
            // rather than touching a closed dialog.
            if (progressDialog != null) {
                switch (msg.what) {
                    case MSG_PROGRESS:
                        DownloadInfo info = (DownloadInfo) msg.obj;
                        progressDialog.updateProgress(info.progress, info.downloadedBytes, info.totalBytes, info.file);
                        break;
                    case MSG_VERIFYING:
                        progressDialog.showVerifying();
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Evaluated once when the class loads, so it reflects the storage path at that time.
     */
    private static String downloadDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/download/";

    public UpdateDownloader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Callers must have a dialog open. Clearing the field lets a later startDownload open a new
     * one and makes the handler ignore late messages.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
        progressDialog = null;
    }

    private void showSignatureInvalidDialog() {
        new DialogBuilder(activity).setTitle(R.string.title_danger)
                .setMessage(R.string.msg_signature_invalid)
                .addPositiveButton(activity.getString(R.string.close), null).show();
    }

    /**
     * Returns true only when the archive's signature array equals the installed package's array.
     * Arrays.equals requires the same length and pairwise-equal entries in the same order. An
     * archive the package manager cannot parse, or a failed lookup of the app's own package,
     * counts as a mismatch.
     */
    private boolean verifySignature(Context context, File apk) {
        PackageInfo archiveInfo = context.getPackageManager()
                .getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        Signature[] uninstalledApp = archiveInfo == null ? null : archiveInfo.signatures;
        if (uninstalledApp == null) {
            return false;
        }
        Signature[] uninstalledAppSig = null;
        try {
            uninstalledAppSig = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException ignore) {

        }
        if (uninstalledAppSig == null) {
            return false;
        }
        if (!Arrays.equals(uninstalledAppSig, uninstalledApp)) {
            return false;
        }
        return true;
    }

    private void sendMessage(int what, DownloadInfo obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Failures while building the URI or starting the activity are shown as a toast rather than
     * thrown.
     */
    private void installApk(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        try {
            Uri data = AppUtils.getFileUri(context, file);

            Intent intent;
            // From N on, the installer is given a read grant so it can open the URI. Both launch it
            // in a new task, as the context is the application's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.setDataAndType(data, "application/vnd.android.package-archive");

            context.startActivity(intent);
        } catch (Exception e) {
            Androids.shortToast(context, "无法安装更新");
        }
    }

    /**
     * Does nothing while a download dialog is still showing, so repeated taps do not start a
     * second request. A network type of 0 is treated as no connection, and any value other than 1
     * counts as not Wi-Fi. checkWifi is false only when the user has already chosen to continue on
     * mobile data.
     */
    public void startDownload(RespCheckUpdate update, boolean checkWifi) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        int network = Androids.getNetWorkType(activity);
        if (network == 0) {
            Widgets.showNetworkInvalidDialog(activity);
            return;
        } else if (checkWifi && network != 1) {
            showNotInWifi(update);
            return;
        }

        // The APK is written under external storage, so without the write permission the request
        // is never sent.
        if (!Androids.checkPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Androids.shortToast(activity, "请先打开SD卡读写权限");
            return;
        }

        // cancelled is cleared before the request is queued.
        cancelled = false;
        // The dialog exists before the request is queued, so the first progress message has a
        // target.
        progressDialog = new ProgressDialog(activity);
        String apkUrl = update.getUrl();
        Http.newAsyncBuilder(new AsyncHttpCallback() {
            private void exitApp() {
                AppUtils.closeApp();
            }

            // Closes the app when the update is forced.
            private boolean handleCancelled() {
                Androids.shortToast(ApplicationManager.getApplicationContext(), "下载已取消");
                if (update.isForceUpdate()) {
                    AppUtils.closeApp();
                    return true;
                }
                return false;
            }

            // The dialog is closed first on every path. A user cancel and a bad signature get
            // their own handling. Every other error, such as an I/O failure, a missing
            // Content-Length or an unwritable file, offers a retry dialog that shows the error
            // code.
            @Override
            public void onError(URSException e, AsyncCommsBuilder builder,
                                int requestId, Object attachment) {
                dismissProgressDialog();

                if (e instanceof AppLocalHttpError) {
                    int code = e.getCode();
                    if (code == AppLocalHttpError.UPDATE_FAILED_USER_CANCEL) {
                        handleCancelled();
                        return;
                    } else if (code == AppLocalHttpError.UPDATE_FAILED_SIGNATURE_INVALID) {
                        showSignatureInvalidDialog();
                        return;
                    }
                }

                showDownloadFailed(update, e.getCode());
            }

            @Override
            public void onSuccess(Object result, AsyncCommsBuilder builder,
                                  int requestId, Object attachment) {
                dismissProgressDialog();

                // Checked again here because cancel() can be pressed after the last chunk was
                // read, while the file is being verified. In that case the file is complete but is
                // not installed.
                if (cancelled) {
                    handleCancelled();
                    return;
                }

                Context context = ApplicationManager.getApplicationContext();
                // Only a File result is installed; any other result type is ignored without a
                // message.
                if (result instanceof File) {
                    File file = (File) result;
                    try {
                        installApk(context, file);
                        Androids.shortToast(context, "下载更新成功");
                        // For a forced update the app exits once the installer is launched.
                        if (update.isForceUpdate()) {
                            exitApp();
                        }
                    } catch (Exception e) {
                        Androids.shortToast(context, "无法安装更新");
                    }
                }
            }
        })
                .notInterruptCallback()
                .parallel()
                .setResponseReader(new FileReader())
                .want(new File(downloadDir, "urs-am-" + update.getAppVersion() + ".apk"))
                .request(HttpMethod.GET, apkUrl, null); // 存入download文件夹
    }

    /**
     * Not cancelable, so the user must pick a button. Retry passes true, so the Wi-Fi prompt can
     * appear again, and Close exits only for a forced update.
     */
    private void showDownloadFailed(final RespCheckUpdate update, int code) {
        new DialogBuilder(activity).setTitle(R.string.title_download_failed)
                .setMessage(activity.getString(R.string.msg_download_failed, code))
                .addNegativeButton(activity.getString(R.string.close),
                        new DialogBuilder.OnClickListener() {
                            @Override
                            public boolean onClick(View v, DialogBuilder dialog) {
                                if (update.isForceUpdate()) {
                                    AppUtils.closeApp();
                                }
                                return false;
                            }
                        })
                .addPositiveButton(activity.getString(R.string.text_retry),
                        new DialogBuilder.OnClickListener() {
                            @Override
                            public boolean onClick(View v, DialogBuilder dialog) {
                                startDownload(update, true);
                                return false;
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Here the negative button is "continue". It calls startDownload with false, so the Wi-Fi
     * check is not repeated. The dialog can be dismissed only when the update is optional.
     */
    private void showNotInWifi(RespCheckUpdate update) {
        new DialogBuilder(activity).setTitle(R.string.title_notice)
                .setMessage(R.string.msg_not_in_wifi)
                .addNegativeButton(activity.getString(R.string.text_continue), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder dialog) {
                        startDownload(update, false);
                        return false;
                    }
                })
                .addPositiveButton(activity.getString(R.string.text_cancel), new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder dialog) {
                        if (update.isForceUpdate()) {
                            AppUtils.closeApp();
                        }
                        return false;
                    }
                })
                .setCancelable(!update.isForceUpdate())
                .show();
    }

    /**
     * Only raises the flag. The read loop notices it at its next chunk. If the loop has already
     * ended, onSuccess notices it instead.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Streams the response body into the file that was passed to want(), checks its signature and
     * returns it as the request result. A response without Content-Length is rejected before any
     * file is touched. An existing file of the same name is deleted first, so an old or partial
     * copy is never reused. On any failure the file is deleted. The AppLocalHttpErrors thrown
     * inside the try are also caught by the generic handler, which deletes the file and passes the
     * error to URSException.from.
     */
    class FileReader implements ResponseReader {
        @Override
        public Object read(HttpContext httpContext, HttpResponse response) throws URSException {
            HttpCommsBuilder builder = httpContext.getCommsBuilder();

            response.getAllHeaders();
            Header contentLengthHeader = response.getFirstHeader("Content-Length");
            if (contentLengthHeader == null) {
                throw new AppLocalHttpError(AppLocalHttpError.UPDATE_FAILED_NO_CONTENT_LENGTH, "NO CONTENT LENGTH FOUND");
            }
            // -1 is passed as the fallback for a value that cannot be read as a number.
            long totalBytes = Toolkits.asLong(contentLengthHeader.getValue(), -1L);

            // The result symbol is the File given to want() in startDownload.
            File originFile = (File) builder.getResultSymbol();
            if (originFile != null && originFile.exists()) {
                originFile.delete();
            }
            File file = Toolkits.ensureFileExist(originFile);
            if (file == null) {
                throw new AppLocalHttpError(AppLocalHttpError.UPDATE_FAILED_CREATE_FILE, "Can not create local file");
            }

            BufferedInputStream input = null;
            BufferedOutputStream output = null;
            try {
                sendMessage(MSG_START, null);

                output = new BufferedOutputStream(new FileOutputStream(file));

                InputStream inputStream = response.getEntity();
                input = new BufferedInputStream(inputStream);

                // The body is copied in 512-byte chunks. Each chunk is one cancel check and one
                // progress message.
                byte[] buffer = new byte[512];
                int length;

                long totalRead = 0;
                while ((length = input.read(buffer)) != -1) {
                    // Checked after a read and before the write, so the chunk just read is
                    // discarded along with the file.
                    if (cancelled) {
                        file.delete();
                        throw new AppLocalHttpError(AppLocalHttpError.UPDATE_FAILED_USER_CANCEL, "user cancelled");
                    }
                    output.write(buffer, 0, length);
                    totalRead += length;

                    // A new DownloadInfo is created for each chunk, because the message is handled
                    // later on the handler's thread. For example, 262144 bytes read of 1048576
                    // gives a progress of 0.25.
                    sendMessage(MSG_PROGRESS, new DownloadInfo(
                            totalBytes, totalRead, totalRead / (float) totalBytes, file
                    ));
                }
                // Flushed before verification so the package manager parses the complete file. The
                // streams are closed only in the finally block.
                output.flush();

                sendMessage(MSG_VERIFYING, null);

                if (!verifySignature(ApplicationManager.getApplicationContext(), file)) {
                    Toolkits.Files.delete(file);
                    throw new AppLocalHttpError(AppLocalHttpError.UPDATE_FAILED_SIGNATURE_INVALID, "UPDATE_FAILED_SIGNATURE_INVALID");
                }

                return file;
            } catch (IOException e) {
                Toolkits.Files.delete(file);
                throw new AppLocalHttpError(AppLocalHttpError.UPDATE_FAILED_IO, e.getMessage());
            } catch (Exception e) {
                Toolkits.Files.delete(file);
                throw URSException.from(e);
            } finally {
                // Runs on success and on every failure. The streams may still be null if opening
                // the file failed.
                Toolkits.closeIOs(input, output);
            }
        }
    }

    /**
     * One progress snapshot sent from the read loop to the handler.
     */
    private class DownloadInfo {
        public DownloadInfo(long totalBytes, long downloadedBytes, float progress, File file) {
            this.totalBytes = totalBytes;
            this.downloadedBytes = downloadedBytes;
            this.progress = progress;
            this.file = file;
        }

        long totalBytes;
        long downloadedBytes;
        float progress;
        File file;
    }

    /**
     * Wraps a DialogBuilder dialog tagged with this class's canonical name. dismiss() closes it
     * through the static DialogBuilder.dismiss with that tag. isShowing() stays true from
     * construction until the dismiss listener sets dismissed.
     */
    private class ProgressDialog {
        private ProgressView progressView;
        private TextView promptView;
        private boolean dismissed;
        private DecimalFormat decimalFormat = new DecimalFormat("0.0");

        ProgressDialog(Activity activity) {
            new DialogBuilder(activity, ProgressDialog.class.getCanonicalName())
                    .setTitle(R.string.title_download_update)
                    .setOnDialogEventListener(new DialogBuilder.OnDialogEvent() {
                        @Override
                        public void onCreate(DialogBuilder self) {
                            progressView = (ProgressView) self.findViewById(R.id.pv_download);
                            promptView = (TextView) self.findViewById(R.id.tv_prompt);
                        }
                    })
                    .setCancelable(false)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissed = true;
                        }
                    })
                    .setDialogContentView(R.layout.dialog_download)
                    .addNegativeButton(activity.getString(R.string.cancel), new DialogBuilder.OnClickListener() {
                        @Override
                        public boolean onClick(View v, DialogBuilder self) {
                            UpdateDownloader.this.cancel();
                            return false;
                        }
                    }).show();
        }

        public boolean isShowing() {
            return !dismissed;
        }

        public void showVerifying() {
            promptView.setText("正在校验");
        }

        public void updateProgress(float progress, long downloadedBytes, long totalBytes, File file) {
            progressView.setProgress(progress);
            // Both sizes are shown with one decimal place, for example 12.34 as "12.3".
            promptView.setText(formatMb(CapacityUnit.BYTE.toMB(downloadedBytes)) +
                    "Mb/"+ formatMb(CapacityUnit.BYTE.toMB(totalBytes)) + "Mb");
        }

        public void dismiss() {
            DialogBuilder.dismiss(new String[]{ProgressDialog.class.getCanonicalName()});
        }

        private String formatMb(float size) {
            return decimalFormat.format(size);
        }
    }
}
