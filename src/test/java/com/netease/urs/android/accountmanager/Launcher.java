/*
 * Runs the app's launcher activity under Robolectric and walks it through steps given on the
 * command line. main joins the arguments and hands them over in a system property, since JUnitCore
 * builds Run itself, then exits 0 or 1 from the test's outcome. Run.run starts the launch intent
 * and, for each step, acts on a view found under topRoot (the latest showing dialog, else the
 * current activity). settle then runs the looper in 500 ms slices, replaces current with any
 * activity the app starts, and show prints and saves the screen. current moves forward with each
 * started activity, and count numbers the screens and their files.
 */
package com.netease.urs.android.accountmanager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.widgets.XEditView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app in Robolectric against the stand-in server. It builds the launcher
 * activity from the manifest, follows each activity the app starts, runs the main looper, prints each screen it
 * reaches (activity, fragments, visible texts) and saves a screenshot of it under target/screens.
 * Arguments (-Dsteps="..." on the README command) are steps taken one after another: click:ID (a view id name
 * in the top dialog or screen), tap:TEXT (the view showing that text, or its nearest clickable parent), text:ID=VALUE, back, wait:MILLIS. Without them it agrees to the privacy dialog
 * and shows the next screen.
 */
public class Launcher {

    public static void main(String[] args) {
        // Arguments are joined and later split again on whitespace, so a step's TEXT or VALUE
        // containing a space becomes separate steps.
        String steps = String.join(" ", args).trim();
        System.setProperty("launcher.steps", steps.isEmpty() ? "click:ido_tv" : steps);
        // Blocks until Run finishes; each failure's trace is printed before the exit code is
        // chosen.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run extends TestSupport {
        /**
         * Relative to the working directory; run creates it before any screenshot is written.
         */
        private final File dir = new File("target/screens");
        private final List<Object> shown = new ArrayList<>();
        private Activity current;
        /**
         * Incremented in show before use, so the first screen is 1 and files are named 01-...,
         * 02-....
         */
        private int count;

        @Test
        public void run() throws Exception {
            dir.mkdirs();
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            start(launch);
            // A step matching no prefix does nothing itself, but settle still runs after it.
            for (String step : System.getProperty("launcher.steps").split("\\s+")) {
                System.out.println("> " + step);
                View root = topRoot();
                if (step.startsWith("click:")) {
                    find(root, step.substring(6)).performClick();
                } else if (step.startsWith("tap:")) {
                    View v = viewWithText(root, step.substring(4));
                    // Climbs parents until a clickable view, stopping at the root whose parent is
                    // not a View; the last view reached is clicked even if it is not clickable.
                    while (!v.isClickable() && v.getParent() instanceof View) {
                        v = (View) v.getParent();
                    }
                    v.performClick();
                } else if (step.startsWith("text:")) {
                    // Split at the first '=' only, so "text:pwd=a=b" sets "a=b"; without '=' there
                    // is no kv[1] and the step throws.
                    String[] kv = step.substring(5).split("=", 2);
                    View field = find(root, kv[0]);
                    // An XEditView takes the value through its own setText; any other view is cast
                    // to TextView.
                    if (field instanceof XEditView) {
                        ((XEditView) field).setText(kv[1]);
                    } else {
                        ((TextView) field).setText(kv[1]);
                    }
                } else if (step.equals("back")) {
                    // back always goes to the current activity, even when a dialog is on top.
                    current.onBackPressed();
                } else if (step.startsWith("wait:")) {
                    idle(Long.parseLong(step.substring(5)));
                }
                // Settling after every step lets a step's clicks and activity starts finish before
                // the next step looks up its view.
                settle();
            }
        }

        private void start(Intent intent) throws Exception {
            // The explicit component's class name is loaded and built directly; an intent without
            // a component would fail here, which settle avoids by checking first.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
        }

        /** Runs the looper for a while, follows started activities and shows what is new. */
        private void settle() throws Exception {
            // Up to ten 500 ms idles, about five seconds in all, ending early at the first started
            // intent that names a component.
            for (int i = 0; i < 10; i++) {
                idle(500);
                Intent next = nextStarted();
                if (next != null && next.getComponent() != null) {
                    // The old screen is shown before switching; start then settles the new
                    // activity, so a chain of activity starts is followed through recursion.
                    show();
                    start(next);
                    return;
                }
            }
            show();
        }

        private View topRoot() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked; once it is dismissed the activity's window is
            // used, even if an older dialog still shows.
            if (dialog != null && dialog.isShowing()) {
                return dialog.getWindow().getDecorView();
            }
            return current.getWindow().getDecorView();
        }

        private View find(View root, String idName) {
            int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
            View v = root.findViewById(id);
            // An id name missing from the package's resources or a view not under root both end
            // here.
            if (v == null) {
                throw new IllegalStateException("no view " + idName + " on the screen");
            }
            return v;
        }

        private void show() throws Exception {
            View root = topRoot();
            StringBuilder out = new StringBuilder("== screen " + (++count) + ": " + current.getClass().getSimpleName());
            if (current instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) {
                    if (f != null && f.isVisible()) {
                        out.append(" / ").append(f.getClass().getSimpleName());
                    }
                }
            }
            // The root differs from the activity's decor view only when topRoot picked a dialog.
            if (root != current.getWindow().getDecorView()) {
                out.append(" + dialog");
            }
            System.out.println(out);
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            for (String t : texts) {
                System.out.println("   | " + t);
            }
            // Names combine the screen number and activity, e.g. screen 3 in PureActivity gives
            // 03-PureActivity.png.
            File file = new File(dir, String.format("%02d-%s.png", count, current.getClass().getSimpleName()));
            // At least 1 by 1, since createBitmap rejects a zero size, as for a view not yet laid
            // out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            // a first frame runs what advances only while drawn (a pager's scroll and the tab indicator following it)
            root.draw(new Canvas(bitmap));
            idle();
            // Cleared so the second draw does not land on top of the first frame.
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("   screenshot: " + file);
        }

        private static void texts(View v, List<String> out) {
            // An invisible or gone view is skipped with its whole subtree.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            // Empty texts are skipped, and newlines become spaces so each text prints on one line.
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString().replace('\n', ' '));
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }
    }
}
