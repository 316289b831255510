package ray.toolkit.pocketx.widgets.dialog;

import android.view.View;

/**
 * A button of the dialog frame: a view that takes a label and a click listener.
 */
public interface DialogButton {

    View view();

    void setText(CharSequence text);

    void setText(int textId);

    void setEnabled(boolean enabled);

    void setOnClickListener(View.OnClickListener listener);
}
