/*
 * Before each request except the device-query endpoint, asks the device module to fetch the device
 * id when one is registered, then passes the request on unchanged.
 */
package com.netease.urs.ext.http.interceptor;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.ServiceController;
import com.netease.urs.ext.http.XResponse;
import com.netease.urs.ext.http.chain.Chain;
import com.netease.urs.modules.device.IDeviceModule;

public class DeviceIdCheckInterceptor extends SkmInterceptor {


    public DeviceIdCheckInterceptor(IServiceKeeperMaster master) {
        super(master);
    }

    @Override
    public XResponse intercept(Chain chain) throws Exception {
        String path = chain.request().getPath();
        // The match is on the exact path, so other paths sharing this prefix still trigger the
        // fetch.
        if(!"/uns/dv/v1/dq".equals(path)) {
            IDeviceModule device = getMaster().obtainProxyOrNull(ServiceController.Service.deviceModuleSuid);
            if(device != null) {
                device.fetchDeviceId();
            }
        }
        return chain.proceed(chain.request());
    }
}
