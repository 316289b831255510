/*
 * Test task that fires an update-check request and finishes itself straight away, to see how
 * replies reach a fragment that has already finished. The request builder is given this fragment,
 * which implements AsyncHttpCallback. onSuccess and onError forward to TestFragment and then read
 * Androids.isFragmentAlive. Pressing back sets result code 101 with no data.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.Intent;
import android.view.View;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.FragmentHttpCallback;
import com.netease.urs.android.accountmanager.OnBackPressListener;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.library.RespCheckUpdate;
import com.netease.urs.android.accountmanager.library.req.ReqCheckUpdate;
import com.netease.urs.android.accountmanager.tools.Http;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;

import ray.toolkit.pocketx.tool.Androids;

public class FMTask02 extends TestFragment implements OnBackPressListener, AsyncHttpCallback
{
    @Override
    public boolean onBackPress()
    {
        setResult(101, (Object) null);
        return false;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        new FragmentHttpCallback(this)
        {
            @Override
            public void onError(URSException e, AsyncCommsBuilder comms, int requestCode, Object http)
            {
                Object[] logArgs = {Androids.isFragmentAlive(FMTask02.this)};
            }

            @Override
            public void onSuccess(Object resp, AsyncCommsBuilder comms, int requestCode, Object http)
            {
                Object[] logArgs = {Androids.isFragmentAlive(FMTask02.this)};
                Intent intent = new Intent(getAppActivity(), FmMain.class);
            }
        };

        // Runs the request in parallel with a minimum interval of 1500 and expects the reply as
        // RespCheckUpdate. It posts a ReqCheckUpdate to the action_check_update address. A mock
        // RespCheckUpdate is supplied, while setMockEnabled(false) switches mocking off.
        Http.newAsyncBuilder(this).parallel().setMinInterval(1500).setMockEnabled(false).setMockResult(new RespCheckUpdate("1.2.7", "牛逼的更新\n非常牛逼", "http://files.example/st3/update-1.0.2-rc.apk")).setProgress(getProgress()).want(RespCheckUpdate.class).post(getString(R.string.action_check_update), new ReqCheckUpdate());
        // Finishing before the reply arrives means the callbacks can run after this fragment is
        // gone; the isFragmentAlive reads observe this case.
        finish();
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder comms, int requestCode, Object http)
    {
        super.onError(e, comms, requestCode, http);
        Object[] logArgs = {Androids.isFragmentAlive(FMTask02.this)};
    }

    @Override
    public void onSuccess(Object resp, AsyncCommsBuilder comms, int requestCode, Object http)
    {
        // Calls super first so TestFragment's own success handling still runs.
        super.onSuccess(resp, comms, requestCode, http);
        Object[] logArgs = {Androids.isFragmentAlive(FMTask02.this)};
        Intent intent = new Intent(getAppActivity(), FmMain.class);
    }
}
