/*
 * Shows a permission screen whose click handler checks external-storage and camera access and asks
 * for whatever is missing. The missing permissions are gathered into a list. From Android M onward
 * that list goes either to a rationale dialog or to the system request with code 101. Below M it
 * always goes to the dialog. The request result is only logged. The lifecycle overrides report
 * creation, start and stop to the monitoring agent's tracing hooks.
 */
package com.netease.urs.android.accountmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.urs.android.accountmanager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.XTrace;
import ray.toolkit.pocketx.widgets.dialog.DialogBuilder;

@Instrumented
public class PureActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Opens a trace section that the exitMethod call at the end of onCreate closes, so every
        // step in between is counted inside it.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tfm_permission);

        Androids.printDisplayInfo(getApplication());

        Androids.setOnClickListener(this, this, R.id.action);
        TraceMachine.exitMethod();
    }

    @Override
    public void onClick(View v) {
         // Every click asks for the same two permissions, and any already granted are filtered out
         // before anything is shown.
         requestNeededPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * 请求指定的权限
     */
    public void requestNeededPermissions(String ...permissions){
        List<String> refusalPermissions = new ArrayList<>(permissions.length);
        for(String permission : permissions){
            // Runtime grants exist only from M, so older devices use the toolkit's own check on
            // the application context instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if( checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                    refusalPermissions.add(permission);
                }
            }else{
                if(!Androids.checkPermissions(getApplicationContext(), permission)){
                    refusalPermissions.add(permission);
                }
            }
        }
        // When nothing is missing, the method returns without showing a dialog or making a
        // request.
        if(!Toolkits.isListEmpty(refusalPermissions)){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // The dialog wins only if every missing permission wants a rationale. With CAMERA
                // wanting one and storage not, both go to the system request instead.
                if(shouldShowAllRationales(refusalPermissions)){
                    showPermissionRationale(refusalPermissions);
                }else{
                    requestPermissions(refusalPermissions.toArray(new String[refusalPermissions.size()]), 101);
                }
            }else{
                // Before M there is no runtime request to make, so the user only sees the
                // explanation.
                showPermissionRationale(refusalPermissions);
            }
        }
    }

    /**
     * 是否需要对所有指定权限显示说明
     */
    private boolean shouldShowAllRationales(List<String> requestPermissions){
        // An empty list would return true, but the caller passes only non-empty lists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            for(String requestPermission : requestPermissions){
                if(shouldShowRequestPermissionRationale(requestPermission)){
                    continue;
                }else{
                    return false;
                }
            }
            return true;
        }else{
            return false;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result is written to the trace log only, and no branch reacts to a denial.
        XTrace.p(getClass(),"[%s]permissons:%s\ngrantResults:%s", requestCode, Toolkits.concat(";", permissions),
                Toolkits.concat(Arrays.asList(grantResults), ";"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        XTrace.p(getClass(), "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        XTrace.p(getClass(), "onPause");
    }

    private void showPermissionRationale(List<String> permissionRationales){
        // The message names the missing permissions joined by commas, and the OK button has no
        // listener attached.
        new DialogBuilder(this)
                .setMessage(String.format("我们需要%s权限", Toolkits.concat(permissionRationales, ",")))
                .addPositiveButton(getString(R.string.ok), null)
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
