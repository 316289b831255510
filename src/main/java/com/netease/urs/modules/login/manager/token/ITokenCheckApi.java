/*
 * Declares the asynchronous token operations: checking a token, exchanging it for a ticket, and
 * building login and security-centre URLs from it. Every result comes back through a URSCallback
 * rather than a return value.
 */
package com.netease.urs.modules.login.manager.token;

import com.netease.urs.export.URSCallback;
import com.netease.urs.model.CheckTokenResult;
import com.netease.urs.model.Token2Ticket;

public interface ITokenCheckApi {

    // 检查token是否有效
    void checkToken(String token, URSCallback<CheckTokenResult> callback);

    // 使用token换取ticket
    void requestTicketByToken(String token, URSCallback<Token2Ticket> callback);

    void getWebLoginUrl(String token, String url, String id, String module, URSCallback<Token2Ticket> callback);

    void getMobileSecureCenterUrl(String token, String url, URSCallback<String> callback);
}
