package com.netease.urs.ext.http.interceptor;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.ServiceController;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.ext.http.XResponse;
import com.netease.urs.ext.http.chain.Chain;
import com.netease.urs.modules.device.IDeviceModule;

import java.util.Map;

public class DeviceUploadInterceptor extends SkmInterceptor {


    public DeviceUploadInterceptor(IServiceKeeperMaster master) {
        super(master);
    }

    @Override
    public XResponse intercept(Chain chain) throws Exception {
        XRequest request = chain.request();
        try {
            // An rtid field triggers a device-info report under that id before the request goes
            // on. Any failure, including a non-String rtid, is printed and never blocks the
            // request.
            Map<String, Object> fields = request.getFields();
            String rtid = (String) fields.get("rtid");
            if(rtid != null) {
                IDeviceModule deviceModule = getMaster().obtainProxyOrNull(ServiceController.Service.deviceModuleSuid);
                if (deviceModule != null) {
                    deviceModule.reportDeviceInfo(rtid);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return chain.proceed(request);
    }
}
