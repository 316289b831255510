/*
 * Scratch test fragment that collects unrelated experiments: a Parameterizable bean for parameter
 * and JSON mapping, a lock-state HTTP request, a dialog launcher, a SparseArray dump and an SDK
 * token check. onClick shows a progress dialog after the base handling. onFragmentResult
 * relaunches through TestLauncher and logs what it received. MyDialogFragment takes a number as an
 * argument, derives its style and theme from it in onCreate, and reports its timing and lifecycle
 * to the monitoring agent.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.AsyncHttpComms;
import com.netease.loginapi.INELoginAPI;
import com.netease.loginapi.URSdk;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.req.ReqQueryLockState;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;
import com.netease.urs.android.http.utils.parameter.annotation.Parameter;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import ray.toolkit.pocketx.tool.XTrace;

public class FMTask01 extends TestFragment {
    static final Class selfClass = FMTask01.class;

    //Json parser test
    class ParameterBean implements Parameterizable {
        /**
         * Nothing here assigns nested, so it is null whenever the bean is turned into parameters.
         */
        @Parameter(valueToJson = true)
        EmptyMarker nested;

        /**
         * Sent under the name intValue rather than the field name, with 10 as its value.
         */
        @Parameter("intValue")
        int value = 10;

        String greeting = "Hello";

        @Override
        public boolean addNullValue() {
            return false;
        }
    }
    class EmptyMarker {}

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // A new dialog is created and shown on every click; nothing here dismisses it.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.show();
    }

    void queryLockState() {
        // Both callbacks are empty, so the response and any error are dropped. The builder sets
        // the fragment's progress and the minimum request interval from Const before build().
        AsyncHttpComms comms = Http.create(new AsyncHttpCallback() {
            @Override
            public void onSuccess(Object bundle, AsyncCommsBuilder comms, int callbackTag, Object requestTag) {

            }

            @Override
            public void onError(URSException e, AsyncCommsBuilder comms, int callbackTag, Object requestTag) {

            }
        }).notInterruptCallback().setProgress(this.getProgress()).setMinInterval(Const.REQUEST_MIN_INTERVAL).build();

        ReqQueryLockState req = new ReqQueryLockState();
        comms.request(req);
    }

    private void showLoginDialog() {
        DialogFragment newFragment = MyDialogFragment.newInstance(1);
        // Shown through a fresh transaction under the tag dialog. Num 1 gives index 0 in onCreate,
        // so the dialog keeps STYLE_NORMAL and theme 0.
        newFragment.show(this.getFragmentManager().beginTransaction(), "dialog");
    }

    void logSparseArray(SparseArray array) {
        // Prints the index, key and value of each entry on one line, then ends the line once after
        // the loop.
        for (int i = 0; i < array.size(); i++) {
            System.out.print(i + " TTT:" + array.keyAt(i) + "=>" + array.valueAt(i) + ", ");
        }
        System.out.println();
    }

    @Override
    public void onFragmentResult(int callbackTag, int resultCode, Object request) {
        super.onFragmentResult(callbackTag, resultCode, request);
        // Runs on every fragment result, whatever the resultCode, and launches TestLauncher with
        // an empty string before logging.
        TestLauncher.launch(this.getActivity(), "");
        XTrace.p(getClass(), "onFragmentResult reqCode:%s, retCode:%s, Data:%s", callbackTag, resultCode, request);
    }

    static class LoginInvoker {
        public void login() {
            // Each call builds a new SDK client for App.SDK_PRODUCT with no callback, then
            // requests a token check.
            sdk().requestCheckToken();
        }

        INELoginAPI sdk() {
            return URSdk.customize(App.SDK_PRODUCT, null).build();
        }
    }

    @Instrumented
    public static class MyDialogFragment extends DialogFragment {
        int argNum;

        /**
         *  Create a new instance of MyDialogFragment, providing "num"
         * as an argument.
         */
        static MyDialogFragment newInstance(int num) {
            MyDialogFragment f = new MyDialogFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * When creating, retrieve this instance's num data from the arguments.
         */
        @Override public void onCreate(Bundle savedInstanceState) {
            // enterMethod and exitMethod bracket the whole body for the tracing agent, so
            // exitMethod has to stay the last statement.
            TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
            super.onCreate(savedInstanceState);
            // The argument comes from newInstance; if the fragment is created without arguments,
            // getArguments() returns null and this line throws.
            argNum = getArguments().getInt("num");

            // Pick a style based on the num.
            int style = DialogFragment.STYLE_NORMAL, theme = 0;
            // (argNum-1)%6 lies between -5 and 5, so only cases 1 to 5 can match. For example, num
            // 2 gives 1 and STYLE_NO_TITLE, num 7 wraps to 0 and keeps STYLE_NORMAL, and num 0
            // gives -1, which keeps it too.
            switch ((argNum-1)%6) {
                case 1: style = DialogFragment.STYLE_NO_TITLE; break;
                case 2: style = DialogFragment.STYLE_NO_FRAME; break;
                case 3: style = DialogFragment.STYLE_NO_INPUT; break;
                case 4: style = DialogFragment.STYLE_NORMAL; break;
                case 5: style = DialogFragment.STYLE_NORMAL; break;
                case 6: style = DialogFragment.STYLE_NO_TITLE; break;
                case 7: style = DialogFragment.STYLE_NO_FRAME; break;
                case 8: style = DialogFragment.STYLE_NORMAL; break;
            }
            // Uses the same index as the style switch: 4 selects Theme_Holo and 5 selects
            // Theme_Holo_Light_Dialog. Any other index keeps theme 0, which makes setStyle use the
            // default theme for the chosen style.
            switch ((argNum-1)%6) {
                case 4: theme = android.R.style.Theme_Holo; break;
                case 5: theme = android.R.style.Theme_Holo_Light_Dialog; break;
                case 6: case 8: theme = android.R.style.Theme_Holo_Light; break;
                case 7: theme = android.R.style.Theme_Holo_Light_Panel; break;
            }
            setStyle(style, theme);
            TraceMachine.exitMethod();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            TraceMachine.enterMethod(getClass().getName(), "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", null);
            // Inflates dialog_download without attaching it to the container; the click listener
            // set below does nothing.
            View v = inflater.inflate(R.layout.dialog_download, container, false);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            TraceMachine.exitMethod();
            return v;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Reports the start to the monitoring agent after the framework's onStart;
            // activityStopped in onStop is its pair.
            ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
        }

        @Override
        public void onStop() {
            super.onStop();
            ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
        }
    }
}
