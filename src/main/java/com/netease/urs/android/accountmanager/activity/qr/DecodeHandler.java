/*
 * Runs on the decode thread and turns one camera preview frame at a time into a ZXing result.
 * Message 1010 carries the frame bytes with width and height in arg1 and arg2; in portrait the
 * luminance plane is rotated first, so width and height swap. A frame is answered with 1002
 * carrying the result and a JPEG thumbnail, or with 1003 when nothing is found. Message 1099 stops
 * processing and quits the looper.
 */
package com.netease.urs.android.accountmanager.activity.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Map;

final class DecodeHandler extends Handler implements Whats{
    private static final String TAG = DecodeHandler.class.getSimpleName();
    private final CaptureInterface captureInterface;
    private final MultiFormatReader reader;
    /**
     * Cleared by 1099 so messages handled after the quit request are ignored.
     */
    private boolean running = true;

    DecodeHandler(CaptureInterface captureInterface, Map<DecodeHintType, Object> hints){
        reader = new MultiFormatReader();
        // Hints are set once and reused by decodeWithState for every frame.
        reader.setHints(hints);
        this.captureInterface = captureInterface;
    }

    private void decodeFrame(byte[] frame, int frameWidth, int frameHeight){
        Result rawResult = null;
        int width, height;
        long start = System.currentTimeMillis();
        if (CaptureInterface.isPortrait(captureInterface.getAppContext())) {
            // Only the first width*height bytes, the Y plane, are moved; e.g. a 640x480 landscape
            // frame becomes 480 wide and 640 high.
            frame = rotateYuv(frame, frameWidth, frameHeight);
            width = frameHeight;
            height = frameWidth;
        } else {
            width = frameWidth;
            height = frameHeight;
        }
        PlanarYUVLuminanceSource source = captureInterface.getCameraManager().buildLuminanceSource(frame, width, height);
        if(source != null){
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try{
                // A ReaderException means no code in this frame and leaves rawResult null; reset
                // runs either way so no state carries into the next frame.
                rawResult = reader.decodeWithState(bitmap);
            } catch(ReaderException re){
            } finally{
                reader.reset();
            }
        }

        if(rawResult != null){
            String text = "Found barcode in " + (System.currentTimeMillis() - start) + " ms";

            Message message = captureInterface.obtainMessage(1002, rawResult);
            Bundle bundle = new Bundle();
            // The thumbnail comes from the same source, so it shows the rotated frame.
            putThumbnail(source, bundle);
            message.setData(bundle);
            message.sendToTarget();
        } else{
            Message message = captureInterface.obtainMessage(1003, null);
            message.sendToTarget();
        }
    }

    // Rotates the frame by 90 degrees clockwise.
    private byte[] rotateYuv(byte[] frame, int width, int height){
        byte[] result = new byte[frame.length];

        for(int y = 0; y < height; y++){
            for(int x = 0; x < width; x++){
                // Pixel (x, y) moves to row x, column height-1-y of a height-wide image; with
                // width 4 and height 3, pixel (0,0) lands at index 2 and (3,2) at index 9.
                result[x * height + height - y - 1] = frame[y * width + x];
            }
        }

        return result;
    }

    @Override
    public void handleMessage(Message message){
        if(!running){
            return;
        }
        switch(message.what){
            case 1010:
                decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case 1099:
                running = false;
                // Quits this thread's looper; running=false makes any message handled before the
                // loop stops a no-op.
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * Renders the thumbnail to ARGB pixels, stores it as JPEG at quality 50, and records thumbnail
     * width over source width as the scale, e.g. 0.5 when a 480-wide source gives a 240-wide
     * thumbnail.
     */
    private static void putThumbnail(PlanarYUVLuminanceSource source, Bundle bundle){
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        bundle.putByteArray("barcode_bitmap", out.toByteArray());
        bundle.putFloat("barcode_scaled_factor", (float) width / source.getWidth());
    }
}
