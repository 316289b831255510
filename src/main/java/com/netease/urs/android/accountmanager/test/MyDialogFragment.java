/*
 * Builds numbered test dialogs whose window style and theme are chosen from the dialog's number.
 * show2 bumps a shared static counter, removes any fragment already tagged "dialog" in the same
 * transaction, and shows a new instance that carries that count in its arguments. onCreate reads
 * the number back to pick the style and theme, and onCreateView shows it as text. The dialog is a
 * platform DialogFragment, so it goes through the activity's platform FragmentManager rather than
 * the support one.
 */
package com.netease.urs.android.accountmanager.test;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MyDialogFragment extends DialogFragment
{
    /**
     * Read from the "num" argument in onCreate, which has to run before onCreateView uses it.
     */
    int dialogNumber;

    /**
     * Passes the number through the arguments Bundle rather than a field, because the framework
     * keeps the arguments when it recreates the fragment.
     */
    static MyDialogFragment newInstance(int num)
    {
        MyDialogFragment f = new MyDialogFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        dialogNumber = getArguments().getInt("num");

        int style = 0;

        // For numbers from 1 up, (num - 1) % 6 cycles through 0 to 5. For example, num 2 gives 1
        // and STYLE_NO_TITLE, num 3 gives 2 and STYLE_NO_FRAME, num 4 gives 3 and STYLE_NO_INPUT,
        // and num 8 gives 1 again; the other values keep style 0.
        switch ((dialogNumber - 1) % 6)
        {
            case 1:
            case 6:
                style = DialogFragment.STYLE_NO_TITLE;
                break;
            case 2:
            case 7:
                style = DialogFragment.STYLE_NO_FRAME;
                break;
            case 3:
                style = DialogFragment.STYLE_NO_INPUT;
                break;
        }

        // Pick a theme based on the num.
        int theme = 0;
        // Uses the same index as above: num 5 gives 4 and Theme_Holo, and num 6 gives 5 and
        // Theme_Holo_Light_Dialog. Otherwise theme stays 0, and setStyle then sets no explicit
        // theme.
        switch ((dialogNumber - 1) % 6)
        {
            case 4:
                theme = android.R.style.Theme_Holo;
                break;
            case 5:
                theme = android.R.style.Theme_Holo_Light_Dialog;
                break;
            case 6:
                theme = android.R.style.Theme_Holo_Light;
                break;
            case 7:
                theme = android.R.style.Theme_Holo_Light_Panel;
                break;
            case 8:
                theme = android.R.style.Theme_Holo_Light;
                break;
        }
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView textView = new TextView(getActivity());
        textView.setMinWidth(800);
        textView.setMaxHeight(500);
        textView.setText("Dialog #" + dialogNumber);

        return textView;
    }

    static int showCount = 0;

    // Shows a new numbered dialog using the Activity's FragmentManager.
    public static void show2(FragmentActivity activity)
    {
        // The counter is static, so the first call shows dialog 1 and numbering keeps rising
        // across calls for the life of the process.
        showCount++;
        Fragment prev = null;
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        prev = activity.getFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            // Removing the previous dialog in the same transaction replaces it instead of stacking
            // a second one under the tag.
            ft.remove(prev);
        }
        // Create and show the dialog.
        MyDialogFragment newFragment = MyDialogFragment.newInstance(showCount);
        // Putting this transaction on the back stack lets the back key reverse it, which removes
        // the new dialog and restores the removed one; show then commits the transaction.
        ft.addToBackStack(null);
        newFragment.show(ft, "dialog");
    }
}
