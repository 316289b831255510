/*
 * Drives QR scanning on a SurfaceView: when the surface appears it opens the shared camera, starts
 * a DecodeThread and requests preview frames that the thread's handler decodes. Results come back
 * as messages 1002 (decoded) and 1003 (failed) on this object's handler, which updates state and
 * reports to the OnCaptureEventListener. The CameraManager is static, so all instances share one
 * until releaseCamera clears it. A frame is requested only through requestDecode: after a
 * successful open, on message 1001 in SUCCESS state, or when the window becomes visible again, and
 * only while online and previewing; pause and close stop the decode thread.
 */
package com.netease.urs.android.accountmanager.activity.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.netease.urs.android.accountmanager.activity.qr.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.DelayTask;
import ray.toolkit.pocketx.tool.XTrace;

public class CaptureInterface implements SurfaceHolder.Callback, Whats{
    private CaptureViewDelegate delegate;
    private DecodeThread decodeThread;
    private Context context;
    private OnCaptureEventListener listener;
    /**
     * PREVIEW while a frame is out for decoding, SUCCESS after opening or a decoded result, DONE
     * after pause or a failed decode; visibility re-requests from SUCCESS or DONE, message 1001
     * only from SUCCESS.
     */
    private State state;

    /**
     * Set once the surface exists, so resume reopens only while there is one and surfaceCreated
     * opens only on a first creation.
     */
    private boolean hasSurface;
    /**
     * True from the open task's pre-execute until its post-execute.
     */
    private boolean opening;
    /**
     * Set only when preview has started; requestDecode needs it and openCamera skips reopening an
     * open, previewing camera.
     */
    private boolean previewing;

    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;

    @SuppressWarnings("all")
    static final Class logClass = CaptureInterface.class;

    /**
     * Treats display rotation 0 or 180 as portrait and 90 or 270 as landscape; DecodeHandler uses
     * this to decide whether to rotate frames.
     */
    public static boolean isPortrait(Context context){
        WindowManager wmgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wmgr.getDefaultDisplay();
        int rotation = d.getRotation();
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    private enum State{
        /**
         * 预览已经开始
         */
        PREVIEW,
        /**
         * 解码成功
         */
        SUCCESS,
        /**
         * 解码终止，未启动
         */
        DONE,
    }

    public interface OnCaptureEventListener{
        /**
         * Codes passed to onError: camera open failures use ERR_CAMERA, failed frame decodes
         * ERR_DECODE_FAILED.
         */
        int ERR_CAMERA = 1;
        int ERR_DECODE_FAILED = 2;

        void onCameraOpening();

        void onCameraOpened(boolean ok);

        void onError(int code, CaptureException ex);

        void onPreviewStarted();

        void onResult(Result result, Bitmap barcode, float scaleFactor);
    }

    public static class CaptureException extends RuntimeException{
        private static final long serialVersionUID = 5136687565511992067L;

        public CaptureException(){
        }

        public CaptureException(String message){
            super(message);
        }

        public CaptureException(String message, Throwable cause){
            super(message, cause);
        }

        public CaptureException(Throwable cause){
            super(cause);
        }

        /**
         * Wraps any throwable as the cause so listeners receive one exception type.
         */
        public static CaptureException from(Throwable th){
            return new CaptureException(th);
        }
    }

    private class CameraOpenTask extends AsyncTask<Object, Integer, Object>{

        @Override
        protected Object doInBackground(Object... params){
            // Runs off the main thread: opens the driver, starts the decode thread, then starts
            // preview; any exception is returned rather than thrown so onPostExecute can report
            // it.
            try{
                long tms = System.currentTimeMillis();
                cameraManager.openDriver((SurfaceHolder) params[0]);
                //启动一个解码器
                decodeThread = new DecodeThread(CaptureInterface.this, decodeFormats, decodeHints, characterSet, delegate.getResultPointCallback());
                decodeThread.start();

                state = State.SUCCESS;

                tms = System.currentTimeMillis();
                // 开始预览的方法
                cameraManager.startPreview();
                previewing = true;
            } catch(Exception e){
                XTrace.pStack(CameraOpenTask.class, e);
                return e;
            }

            // Boolean true marks success; onPostExecute treats any result that is not an Exception
            // as success.
            return true;
        }

        @Override
        protected void onPostExecute(Object result){
            super.onPostExecute(result);
            // The listener gets ok=false for any returned exception; both exception branches below
            // report ERR_CAMERA, while success requests the first frame.
            opening = false;
            if(listener != null){
                listener.onCameraOpened(!(result instanceof Exception));
            }
            if(result instanceof RuntimeException){
                handleOpenError((Exception) result);
            } else if(result instanceof Exception){
                handleOpenError((Exception) result);
            } else{
                requestDecode();
            }
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            opening = true;
            if(listener != null){
                listener.onCameraOpening();
            }
        }
    }

    /**
     * Static, so the first instance creates it with its own QR config and later instances reuse it
     * until releaseCamera sets it to null.
     */
    private static CameraManager cameraManager;

    public CaptureInterface(CaptureViewDelegate delegate, OnCaptureEventListener l){
        this.delegate = delegate;
        this.context = delegate.getContext().getApplicationContext();
        this.listener = l;

        if(cameraManager == null){
            cameraManager = new CameraManager(context, delegate.getQrConfig());
        }

        // Only registers for surface callbacks; the camera opens later in surfaceCreated.
        getSurfaceHolder().addCallback(this);
    }

    private SurfaceHolder getSurfaceHolder(){
        return delegate.getSurfaceView().getHolder();
    }

    /**
     * Stops preview, asks the decode thread to quit with message 1099 and waits up to 500 ms for
     * it, then drops queued result messages so no stale result reaches the listener after pausing.
     */
    public void pause(){
        state = State.DONE;

        cameraManager.stopPreview();
        previewing = false;
        if(decodeThread != null){
            Message.obtain(decodeThread.getHandler(), 1099).sendToTarget();
            try{
                decodeThread.join(500L);
            } catch(InterruptedException ex){
            }
        }
        handler.removeMessages(1002);
        handler.removeMessages(1003);
    }

    public void requestDecode(){
        // Offline or before preview starts nothing happens; otherwise one preview frame goes to
        // the decode thread's handler as message 1010 and state becomes PREVIEW.
        if(Androids.isNetConnected(getAppContext())){
            if(previewing){
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), 1010);
                if(listener != null){
                    listener.onPreviewStarted();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder){
        // Opens only on the first creation after a destroy; hasSurface stays true until
        // surfaceDestroyed.
        if(!hasSurface){
            openCamera(holder);
        }

        hasSurface = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder){
        hasSurface = false;
    }

    public Handler getHandler(){
        return handler;
    }

    public boolean isOpening(){
        return opening;
    }

    /**
     * Drops the shared static manager so the next constructed instance creates a new one.
     */
    public void releaseCamera(){
        cameraManager = null;
    }

    /**
     * pause runs first so the decode thread is stopped before the driver closes; the callback is
     * removed only when the surface is already gone.
     */
    public void close(){
        this.pause();
        cameraManager.closeDriver();
        if(!hasSurface){
            getSurfaceHolder().removeCallback(this);
        }

        previewing = false;
    }

    /**
     * Reopens only while the surface still exists; otherwise surfaceCreated will open it when it
     * returns.
     */
    public void resume(){
        SurfaceHolder surfaceHolder = getSurfaceHolder();
        if(hasSurface){
            openCamera(surfaceHolder);
        }
    }

    public Context getAppContext(){
        return context;
    }

    public CameraManager getCameraManager(){
        return cameraManager;
    }

    /**
     * Decodes the JPEG thumbnail sent by DecodeHandler into a mutable ARGB_8888 copy; with no
     * bundle the listener gets a null bitmap and scale 1.0.
     */
    private void handleDecodeSuccess(Message msg){
        state = State.SUCCESS;

        Bundle bundle = msg.getData();
        Bitmap barcode = null;
        float scaleFactor = 1.0f;
        if(bundle != null){
            byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
            if(compressedBitmap != null){
                barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
                // Mutable copy:
                barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
            }

            scaleFactor = bundle.getFloat("barcode_scaled_factor");
        }

        if(listener != null){
            listener.onResult((Result) msg.obj, barcode, scaleFactor);
        }
    }

    /**
     * After a result or a failure, becoming visible again requests a new frame.
     */
    public void onWindowVisibilityChanged(boolean visible){
        if(visible && (state == State.DONE || state == State.SUCCESS)){
            requestDecode();
        }
    }

    /**
     * Throws without a holder. Returns silently if the camera is not allowed or already previewing;
     * otherwise the open task runs after 100 ms.
     */
    private void openCamera(final SurfaceHolder surfaceHolder){
        if(surfaceHolder == null){
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if(!delegate.isCameraAllowed()){
            return;
        }
        if(cameraManager.isOpen() && previewing){
            return;
        }
        // The open waits 100 ms on a delayed task; the AsyncTask then does the blocking open in
        // the background.
        new DelayTask(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg){
                new CameraOpenTask().execute(surfaceHolder);
                return false;
            }
        }).schedule(100L);
    }

    /**
     * Receives decode replies: 1001 re-requests a frame only in SUCCESS state, 1002 handles a
     * decoded result, 1003 a failure; other codes are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg){
            switch(msg.what){
                case 1001:
                    if(state == State.SUCCESS){
                        requestDecode();
                    }
                    break;
                case 1002:
                    handleDecodeSuccess(msg);
                    break;
                case 1003:
                    handleDecodeFailed(msg);
                    break;
                default:
                    break;

            }
            return false;
        }
    });

    /**
     * Marks DONE so a later visibility change can restart decoding, then reports
     * ERR_DECODE_FAILED.
     */
    private void handleDecodeFailed(Message msg){
        state = State.DONE;

        if(listener != null){
            listener.onError(OnCaptureEventListener.ERR_DECODE_FAILED, new CaptureException("DecodeFailed"));
        }
    }

    /**
     * Clearing previewing keeps requestDecode from asking a camera that failed to open for frames.
     */
    private void handleOpenError(Exception e){
        previewing = false;
        if(listener != null){
            listener.onError(OnCaptureEventListener.ERR_CAMERA, CaptureException.from(e));
        }
    }

    public void sendMessage(int what, Object obj){
        handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * DecodeHandler builds its replies with this, so they are delivered on this object's handler
     * rather than on the decode thread.
     */
    public Message obtainMessage(int what, Object obj){
        return handler.obtainMessage(what, obj);
    }

    interface NetworkStateChangedListener{
        void onNetworkStateChanged(boolean ok);
    }
}
