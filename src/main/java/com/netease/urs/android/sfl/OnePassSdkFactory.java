/*
 * Caches one OnePassSdk per product key, created on first request, and pushes a config's business
 * id into the login instance registered for that product.
 */
package com.netease.urs.android.sfl;

import com.netease.loginapi.NELoginAPIFactory;
import com.netease.urs.URSInstance;
import com.netease.urs.err.URSException;

import java.util.concurrent.ConcurrentHashMap;

public class OnePassSdkFactory {

	private static final ConcurrentHashMap<String, OnePassSdk> onePassInstanceMap = new ConcurrentHashMap<>();


    /**
     * Does nothing when no instance is registered for productId; a failed update is only printed,
     * not rethrown.
     */
    public static void init(String productId, OnePassSdkConfig onePassSdkConfig) {
		URSInstance nis = NELoginAPIFactory.instances.get(productId);
		if (nis != null){
			try {
				nis.updateBusinessId(onePassSdkConfig.getBizId());
			} catch (URSException e) {
				e.printStackTrace();
			}
		}
    }

    public static OnePassSdk getInstance(String productKey) {
        OnePassSdk onePassSdk = onePassInstanceMap.get(productKey);
        // Created lazily on the first lookup; later calls with the same key return the cached
        // object.
        if (onePassSdk == null) {
            onePassSdk = new OnePassSdkImpl(productKey);
            onePassInstanceMap.put(productKey, onePassSdk);
        }
        return onePassSdk;
    }
}
