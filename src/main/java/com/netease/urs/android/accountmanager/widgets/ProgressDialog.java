/*
 * A modal progress indicator built on DialogBuilder with a custom message layout. The dialog is
 * created lazily on the first show and reused after that. onProgress shows it if it is not already
 * visible. onDone dismisses it only when the ProgressController accepts the result, and
 * setProgressToken sets the controller's mode. The message text can be changed at any time,
 * because it is set directly on the inflated view.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.am.expose.Progress;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.tools.ProgressController;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

public class ProgressDialog implements Progress{
    private Dialog dialog;
    private DialogBuilder dialogBuilder;
    private Activity activity;
    private TextView messageView;
    private ProgressController progressController=new ProgressController();
    public ProgressDialog(Activity activity) {
        this(activity,"");
    }

    public ProgressDialog(Activity activity, int messageResId) {
      this(activity, activity.getString(messageResId));
    }

    public ProgressDialog(Activity activity, String message) {
        this.activity = activity;
        // Inflated with no parent because the view is handed to the builder as the dialog's
        // content.
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_progress, null);
        messageView=(TextView)view.findViewById(R.id.tv_msg);
        messageView.setText(message);
        dialogBuilder = new DialogBuilder(activity)
                .setOnDialogEventListener(new DialogBuilder.OnDialogEvent() {
                    @Override
                    public void onCreate(DialogBuilder builder) {
                        // Removes the builder's padding around the custom layout so the inflated
                        // view fills it edge to edge.
                        builder.getCustomViewLayout().setPadding(0, 0, 0, 0);
                    }
                }).setDialogContentView(view);
    }

    public ProgressDialog setMessage(String message){
        this.messageView.setText(message);
        return this;
    }

    public ProgressDialog setMessage(int messageId){
       return setMessage(activity.getString(messageId));
    }

    public ProgressDialog setCancelable(boolean cancelable){
        dialogBuilder.setCancelable(cancelable);
        return this;
    }

    public void show(){
        // Creates the dialog once; later calls reuse it, and the isShowing check stops a repeated
        // call from showing it twice.
        if(dialog==null){
            dialog=dialogBuilder.create();
        }
        if(!dialog.isShowing()){
            dialog.show();
        }
    }

    public void dismiss(){
        // Skips dismissal when the dialog was never created, is already hidden, or the owning
        // activity is destroyed. Any exception from dismiss is logged through Tracker and not
        // rethrown.
        if(dialog!=null&&dialog.isShowing()&&!Androids.isActivityDestoryed(activity)){
            try {
                dialog.dismiss();
            }catch (Exception e){
                Tracker.logErrorMessage("ProgressDialog", "Exception occured on dismiss %s", e);
            }
        }
    }

    public boolean isShowing(){
        return dialog!=null&&dialog.isShowing();
    }


    @Override
    public void onProgress() {
        if(dialog==null||!dialog.isShowing()){
            show();
        }
    }

    @Override
    public void onDone(boolean success) {
        if(progressController.accept(success)){
            dismiss();
        }
    }

    public ProgressDialog setProgressToken(int methodToken){
        progressController.setMode(methodToken);
        return this;
    }
}
