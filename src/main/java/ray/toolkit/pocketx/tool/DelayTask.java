package ray.toolkit.pocketx.tool;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback once on the main thread after a delay. Scheduling again replaces the pending
 * run; cancel() drops it.
 */
public class DelayTask {

    private static final int WHAT = 1;

    private final Handler handler;

    public DelayTask(Handler.Callback callback) {
        this.handler = new Handler(Looper.getMainLooper(), callback);
    }

    public DelayTask schedule(long delayMillis) {
        handler.removeMessages(WHAT);
        handler.sendEmptyMessageDelayed(WHAT, delayMillis);
        return this;
    }

    public void cancel() {
        handler.removeMessages(WHAT);
    }
}
