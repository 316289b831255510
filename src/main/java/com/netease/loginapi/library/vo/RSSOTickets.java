/*
 * Response whose message field holds an encrypted SSO ticket list. After decoding, the message is
 * decrypted with the config key and parsed into the list. The list is exposed either as objects or
 * as JSON text.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.SSOTicket;
import com.netease.loginapi.library.AccessResponse;
import com.netease.loginapi.library.ExposedDataProvider;
import com.netease.loginapi.util.CipherUtil;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.tool.json.LiteJson;
import ray.toolkit.pocketx.tool.json.reflect.TypeToken;

/**
 * 服务端SSO ticket列表响应
 */
public class RSSOTickets extends AccessResponse implements Reserved, ExposedDataProvider {

    /** 服务端ticket列表 */
    private transient List<SSOTicket> tickets;

    public List<SSOTicket> getTickets() {
        // Returns a new empty list before decoding, so callers never get null. Changes made to
        // that empty list are not kept.
        return tickets == null ? new ArrayList<SSOTicket>(0) : tickets;
    }

    @Override
    public void onResponseDecoded() throws URSException {
        // Decryption uses the key from this response's config. A decrypt or parse failure
        // propagates out of this method.
        tickets = LiteJson.fromJson(CipherUtil.decrypt(getMessage(), mConfig.getKey()),
                new TypeToken<List<SSOTicket>>() {});
    }

    @Override
    public Object getExposedData(boolean json) {
        // When json is true, the same list is returned serialized to a JSON string.
        return json ? LiteJson.toJson(getTickets()) : getTickets();
    }

}
