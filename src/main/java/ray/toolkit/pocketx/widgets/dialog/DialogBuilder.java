package ray.toolkit.pocketx.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.widgets.dialog.DialogViewBuilder;
import com.netease.urs.android.accountmanager.widgets.dialog.declare.IDialogViewBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.R;

/**
 * Builds an android.app.Dialog on an Activity. The content (title, message, custom view and
 * buttons) is laid out by DialogViewBuilder. Every dialog made here is tracked while it shows, so
 * it can be found by its name (getDialog) and closed from anywhere (dismiss).
 */
public class DialogBuilder {

    /** Showing dialogs, oldest first. */
    private static final List<Dialog> sDialogs = new ArrayList<>();

    private final Activity activity;
    private final DialogViewBuilder viewBuilder;
    private String name;
    private boolean cancelable = true;
    private int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private DialogInterface.OnDismissListener onDismissListener;
    private OnDialogEvent onDialogEvent;
    private OnDialogCloseListener onDialogCloseListener;
    private View contentView;
    private Dialog dialog;

    public DialogBuilder(Activity activity) {
        this(activity, null);
    }

    public DialogBuilder(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
        this.viewBuilder = new DialogViewBuilder(activity);
    }

    public DialogBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        viewBuilder.setTitle(title);
        return this;
    }

    public DialogBuilder setTitle(int titleId) {
        return setTitle(activity.getString(titleId));
    }

    public DialogBuilder setMessage(String message) {
        viewBuilder.setMessage(message);
        return this;
    }

    public DialogBuilder setMessage(int messageId) {
        return setMessage(activity.getString(messageId));
    }

    public DialogBuilder setDialogContentView(int layoutId) {
        viewBuilder.setLayoutRes(layoutId);
        return this;
    }

    public DialogBuilder setDialogContentView(View view) {
        viewBuilder.setCustomView(view);
        return this;
    }

    public DialogBuilder setDialogHeight(int height) {
        this.dialogHeight = height;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public DialogBuilder setOnDialogEventListener(OnDialogEvent listener) {
        this.onDialogEvent = listener;
        return this;
    }

    public DialogBuilder setOnDialogCloseListener(OnDialogCloseListener listener) {
        this.onDialogCloseListener = listener;
        return this;
    }

    /**
     * Buttons show in the order they are added. A click closes the dialog unless the listener
     * returns true; a null listener just closes it.
     */
    public DialogBuilder addPositiveButton(String text, OnClickListener listener) {
        viewBuilder.setPositiveButton(text, new ButtonClick(listener));
        return this;
    }

    public DialogBuilder addNegativeButton(String text, OnClickListener listener) {
        viewBuilder.setNegativeButton(text, new ButtonClick(listener));
        return this;
    }

    /**
     * Looks in the dialog's content, which exists once create() has run (as in OnDialogEvent).
     */
    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    /** The frame around the custom content view. */
    public View getCustomViewLayout() {
        return findViewById(R.id.dialog_custom_layout);
    }

    /**
     * Makes the dialog once; later calls return the same one.
     */
    public Dialog create() {
        if (dialog == null) {
            contentView = viewBuilder.getContentView();
            dialog = new BuilderDialog();
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (onDialogCloseListener != null) {
                        onDialogCloseListener.onClose(DialogBuilder.this);
                    }
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(d);
                    }
                }
            });
        }
        return dialog;
    }

    public Dialog show() {
        Dialog d = create();
        d.show();
        return d;
    }

    /** The showing dialog of that name, or null. */
    public static synchronized Dialog getDialog(String name) {
        for (Dialog d : sDialogs) {
            if (name != null && name.equals(nameOf(d))) {
                return d;
            }
        }
        return null;
    }

    /**
     * Closes every showing dialog, or with all false the newest one only.
     */
    public static void dismiss(boolean all) {
        List<Dialog> targets;
        synchronized (DialogBuilder.class) {
            targets = new ArrayList<>(sDialogs);
        }
        if (!all && !targets.isEmpty()) {
            targets = targets.subList(targets.size() - 1, targets.size());
        }
        for (Dialog d : targets) {
            d.dismiss();
        }
    }

    /** Closes the showing dialogs with these names. */
    public static void dismiss(String... names) {
        List<Dialog> targets;
        synchronized (DialogBuilder.class) {
            targets = new ArrayList<>(sDialogs);
        }
        List<String> nameList = Arrays.asList(names);
        for (Dialog d : targets) {
            if (nameList.contains(nameOf(d))) {
                d.dismiss();
            }
        }
    }

    public static synchronized void put(Dialog dialog) {
        if (!sDialogs.contains(dialog)) {
            sDialogs.add(dialog);
        }
    }

    public static synchronized void remove(Dialog dialog) {
        sDialogs.remove(dialog);
    }

    private static String nameOf(Dialog dialog) {
        return dialog instanceof BuilderDialog ? ((BuilderDialog) dialog).getName() : null;
    }

    private float widthScale() {
        return Float.parseFloat(activity.getString(R.string.dialog_width_scale));
    }

    /** Registered while showing; width is a share of the screen's shorter side. */
    private class BuilderDialog extends Dialog {

        BuilderDialog() {
            super(activity, R.style.CustomDialogBaseTheme);
        }

        String getName() {
            return name;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(contentView);
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            getWindow().setLayout((int) (Math.min(dm.widthPixels, dm.heightPixels) * widthScale()), dialogHeight);
            if (onDialogEvent != null) {
                onDialogEvent.onCreate(DialogBuilder.this);
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            put(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            remove(this);
        }
    }

    private class ButtonClick implements IDialogViewBuilder.OnClickListener {
        private final OnClickListener listener;

        ButtonClick(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int onClick(IDialogViewBuilder builder, View button) {
            if (listener != null && listener.onClick(button, DialogBuilder.this)) {
                return KEEP;
            }
            dialog.dismiss();
            return DISMISS;
        }
    }

    /** Returns true to keep the dialog open after the click. */
    public interface OnClickListener {
        boolean onClick(View v, DialogBuilder builder);
    }

    /** Called when the dialog's content has been created. */
    public interface OnDialogEvent {
        void onCreate(DialogBuilder builder);
    }

    /** Called when the dialog closes, by a button, back or dismiss(). */
    public interface OnDialogCloseListener {
        void onClose(DialogBuilder builder);
    }
}
