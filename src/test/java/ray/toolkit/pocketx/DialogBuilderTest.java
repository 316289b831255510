/*
 * Robolectric tests of DialogBuilder on a live activity. They check that buttons show their text
 * and close the dialog unless their listener returns true, that a dialog given a name can be
 * looked up while it shows and dismissed by that name or all at once, and that a custom content
 * view can be reached from the create event. Views are read through the title and message ids and
 * the shared dialogButton helper, where index 0 is the first button added here.
 */
package ray.toolkit.pocketx;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

import static com.netease.urs.android.accountmanager.TestSupport.dialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {

    /**
     * JUnit builds a new test instance for each method, so each test gets its own activity;
     * setup() brings it to resumed so dialogs can attach to its window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void buttonsShowTextAndCloseUnlessTheListenerKeepsTheDialog() {
        final List<String> clicks = new ArrayList<>();
        final List<String> closes = new ArrayList<>();
        DialogBuilder builder = new DialogBuilder(activity).setTitle("T").setMessage("M")
                .addNegativeButton("keep", new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder b) {
                        clicks.add("keep");
                        // Returning true keeps the dialog showing after this click.
                        return true;
                    }
                })
                .addPositiveButton("close", new DialogBuilder.OnClickListener() {
                    @Override
                    public boolean onClick(View v, DialogBuilder b) {
                        clicks.add("close");
                        // Returning false lets the dialog close, and the close listener then
                        // fires.
                        return false;
                    }
                })
                .setOnDialogCloseListener(new DialogBuilder.OnDialogCloseListener() {
                    @Override
                    public void onClose(DialogBuilder b) {
                        closes.add("closed");
                    }
                });
        Dialog dialog = builder.show();
        assertEquals("T", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("M", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("keep", ((TextView) dialogButton(dialog, 0)).getText().toString());

        dialogButton(dialog, 0).performClick();
        assertTrue(dialog.isShowing());
        dialogButton(dialog, 1).performClick();
        // The main looper is idled before the check, so a dismissal posted to the main thread has
        // also run.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("[keep, close]", clicks.toString());
        // Both clicks are recorded, but only one close is, from the positive button.
        assertEquals("[closed]", closes.toString());
    }

    @Test
    public void namedDialogsAreFoundWhileShowingAndDismissedByNameOrAll() {
        // The positive button has a null listener, yet its click below still closes the dialog.
        Dialog named = new DialogBuilder(activity, "acc").setMessage("x").addPositiveButton("ok", null).create();
        // A dialog that is created but not shown is not yet found under its name.
        assertNull(DialogBuilder.getDialog("acc"));
        named.show();
        assertSame(named, DialogBuilder.getDialog("acc"));

        dialogButton(named, 0).performClick();
        // Closing the dialog with a button also removes its name.
        assertNull(DialogBuilder.getDialog("acc"));

        Dialog a = new DialogBuilder(activity, "a").setMessage("a").show();
        Dialog b = new DialogBuilder(activity).setMessage("b").show();
        // Dismissing by name closes only the dialog built with that name; the unnamed one stays up
        // until dismiss(true).
        DialogBuilder.dismiss("a");
        assertFalse(a.isShowing());
        assertTrue(b.isShowing());
        DialogBuilder.dismiss(true);
        assertFalse(b.isShowing());
    }

    @Test
    public void customContentIsReachableWhenCreated() {
        final TextView custom = new TextView(activity);
        // The view needs an id so it can be found by id through the builder.
        custom.setId(View.generateViewId());
        final List<View> found = new ArrayList<>();
        new DialogBuilder(activity).setDialogContentView(custom)
                .setOnDialogEventListener(new DialogBuilder.OnDialogEvent() {
                    @Override
                    public void onCreate(DialogBuilder b) {
                        // This runs during show(), with the custom view already attached, so the
                        // lookup returns the same view.
                        found.add(b.findViewById(custom.getId()));
                        found.add(b.getCustomViewLayout());
                    }
                }).show();
        assertSame(custom, found.get(0));
        // The custom layout is the container the custom view was added to, which is its direct
        // parent.
        assertSame(custom.getParent(), found.get(1));
    }
}
