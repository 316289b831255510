/*
 * Robolectric tests of pocketx helpers. ViewFinder binds @ViewAttrs fields on a holder kept as the
 * row's tag, DelayTask runs a callback after a delay on the main looper, LiteJson maps fields by
 * @JsonKey both ways, and Toolkits offers string and bit helpers. The timing test moves the main
 * looper's clock by hand, so delays are checked to the millisecond.
 */
package ray.toolkit.pocketx;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ray.toolkit.pocketx.annotation.JsonKey;
import ray.toolkit.pocketx.annotation.ViewAttrs;
import ray.toolkit.pocketx.tool.DelayTask;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.ViewFinder;
import ray.toolkit.pocketx.tool.json.LiteJson;
import ray.toolkit.pocketx.tool.json.reflect.TypeToken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {

    /**
     * title is bound by id; message is bound and also gets the holder as its tag (withTag);
     * unbound has no annotation, so it stays null.
     */
    private static class Row {
        @ViewAttrs(R.id.dialog_title)
        TextView title;
        @ViewAttrs(value = R.id.dialog_message, withTag = true)
        TextView message;
        TextView unbound;
    }

    /**
     * Because it extends ViewHolder, this holder keeps the data passed to getViewHolder.
     */
    private static class DataRow extends ViewHolder {
        @ViewAttrs(R.id.dialog_title)
        TextView title;

        DataRow(View view) {
            super(view);
        }
    }

    @Test
    public void viewFinderBindsAnnotatedFieldsOnceAndKeepsTheHolderOnTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View row = LayoutInflater.from(activity).inflate(R.layout.dialog_frame, null);

        Row holder = ViewFinder.getViewHolder(row, Row.class);
        assertSame(row.findViewById(R.id.dialog_title), holder.title);
        assertSame(row.findViewById(R.id.dialog_message), holder.message);
        assertNull(holder.unbound);
        assertSame(holder, row.getTag());
        assertSame(holder, holder.message.getTag());
        // A second lookup returns the holder already stored in the row's tag rather than a new
        // one.
        assertSame(holder, ViewFinder.getViewHolder(row, Row.class));

        View other = LayoutInflater.from(activity).inflate(R.layout.dialog_frame, null);
        DataRow first = ViewFinder.getViewHolder(other, DataRow.class, "a");
        DataRow again = ViewFinder.getViewHolder(other, DataRow.class, "b");
        assertSame(first, again);
        // The same row gives back the same holder, and the later data "b" replaces "a".
        assertEquals("b", again.getData());
        assertSame(other.findViewById(R.id.dialog_title), again.title);
        assertNotSame(holder, first);
    }

    @Test
    public void delayTaskRunsOnceAfterItsDelayUnlessCancelledOrRescheduled() {
        final int[] runs = {0};
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                runs[0]++;
                return true;
            }
        };
        DelayTask task = new DelayTask(callback).schedule(2000);
        // 1999 ms is one short of the 2000 ms delay, so nothing has run yet; the next millisecond
        // makes it run exactly once.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals(0, runs[0]);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, runs[0]);

        // The second schedule replaces the first: after 2000 ms the 1000 ms run would have fired,
        // but the count stays at 1.
        task.schedule(1000).schedule(3000);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1, runs[0]);
        task.cancel();
        // Five seconds is well past the 3000 ms run, so the unchanged count shows that cancel
        // dropped it.
        ShadowLooper.getShadowMainLooper().idleFor(Duration.ofSeconds(5));
        assertEquals(1, runs[0]);
    }

    private static class Item {
        @JsonKey("item_id")
        long id;
    }

    private static class Model {
        @JsonKey("user_name")
        String name;
        int count;
        List<Item> items;
    }

    @Test
    public void liteJsonMapsFieldsByJsonKeyBothWays() {
        // count arrives as the string "3" and is still read as the int 3; the items elements
        // become Item, taken from the field's generic type.
        Model m = LiteJson.fromJson("{\"user_name\":\"ann\",\"count\":\"3\",\"items\":[{\"item_id\":7},{\"item_id\":8}]}", Model.class);
        assertEquals("ann", m.name);
        assertEquals(3, m.count);
        assertEquals(8L, m.items.get(1).id);
        String json = LiteJson.toJson(m);
        // The key order of the output is not checked, and the JSON is shown as the message if the
        // check fails.
        assertTrue(json, json.contains("\"user_name\":\"ann\"") && json.contains("\"item_id\":7"));

        // The anonymous TypeToken subclass carries List<Item>, so a top-level array can be read
        // into typed items.
        List<Item> items = LiteJson.fromJson("[{\"item_id\":5}]", new TypeToken<List<Item>>() {
        });
        assertEquals(5L, items.get(0).id);
    }

    @Test
    public void toolkitsTextRules() {
        assertEquals("a;b", Toolkits.concat(";", "a", "b"));
        assertEquals("x,y", Toolkits.concat(java.util.Arrays.asList("x", "y"), ","));
        // Only the first separator splits: "86-中国-大陆" gives "86" and "中国-大陆", and a string without
        // the separator comes back as one element.
        assertArrayEquals(new String[]{"86", "中国-大陆"}, Toolkits.spliteFirst("86-中国-大陆", "-"));
        assertArrayEquals(new String[]{"中国"}, Toolkits.spliteFirst("中国", "-"));
        // Only the host is replaced; scheme, path and query are kept.
        assertEquals("https://accounts.example/p?q=1", Toolkits.resetHost("https://old.example/p?q=1", "accounts.example"));
        // The second argument acts as a mask: 3 & 1 is 1, so true, and 2 & 1 is 0, so false.
        assertTrue(Toolkits.hasBit(3, 1) && !Toolkits.hasBit(2, 1));
    }
}
