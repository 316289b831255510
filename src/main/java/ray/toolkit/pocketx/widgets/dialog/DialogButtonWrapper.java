package ray.toolkit.pocketx.widgets.dialog;

import android.view.View;
import android.widget.TextView;

/**
 * Makes a plain view, such as an inflated button layout, a DialogButton. The label is set only
 * when the view is a TextView.
 */
public class DialogButtonWrapper implements DialogButton {

    private final View view;

    public DialogButtonWrapper(View view) {
        this.view = view;
    }

    @Override
    public View view() {
        return view;
    }

    @Override
    public void setText(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    public void setText(int textId) {
        setText(view.getContext().getText(textId));
    }

    @Override
    public void setEnabled(boolean enabled) {
        view.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }
}
