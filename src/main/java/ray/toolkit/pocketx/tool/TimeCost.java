package ray.toolkit.pocketx.tool;

import android.util.Log;

/**
 * Measures how long a step takes on the calling thread: timestamp() starts, timeElapsed logs.
 */
public class TimeCost {

    private static final ThreadLocal<Long> sStart = new ThreadLocal<>();

    public static void timestamp() {
        sStart.set(System.currentTimeMillis());
    }

    public static long timeElapsed(String label) {
        Long start = sStart.get();
        long elapsed = start == null ? 0 : System.currentTimeMillis() - start;
        Log.d("TimeCost", label + ": " + elapsed + "ms");
        return elapsed;
    }
}
