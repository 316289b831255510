/*
 * Routes token requests through the shared HTTP client. checkToken and exchangeTokenForTicket both
 * report a statistics event, reject an empty token through the callback, and otherwise post the
 * token as a JSON body through ExtensionUtil.runAfterInit. getAuthorizedTicketUrl builds on the
 * exchange: it fills in default main, error and domain values and has the returned ticket build an
 * authorised URL. getSecurityCheckUrl uses that in turn, or returns the plain welcome URL when
 * there is no token. The enable and disable hooks do nothing.
 */
package com.netease.urs.modules.login.manager.token;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.func.NFunc1;
import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.model.CheckTokenResult;
import com.netease.urs.model.Token2Ticket;
import com.netease.urs.model.URSConfig;
import com.netease.urs.modules.AbstractModuleManager;
import com.netease.urs.modules.sdklog.SDKStatisticsBuilder;
import com.netease.urs.utils.CommonUtil;
import com.netease.urs.utils.ExtensionUtil;

public class TokenManager extends AbstractModuleManager {

    public TokenManager(XHttpClient httpClient, IServiceKeeperMaster serviceKeeperMaster) {
        super(httpClient, serviceKeeperMaster);
    }

    public void checkToken(String token, final InternalCallback<CheckTokenResult> callback) {

        // The event is reported before validation, so calls rejected for an empty token are still
        // recorded.
        SDKStatisticsBuilder.create("CHECK_TOKEN_START").addParam("token", token).report(serviceKeeperMaster);

        if (CommonUtil.hasEmpty(token)) {
            // With a null callback an empty token is dropped silently, because nobody receives the
            // error.
            if (callback != null) {
                callback.deliverError(URSException.create(661010, "参数不能为空，请传入有效参数！"));
            }
            return;
        }

        // The callback is handed to runAfterInit as well as to the request, and the request itself
        // is only built inside call().
        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                XRequest request = new XRequest().setPath("/uns/sdk/tk/v1/check").putJsonBody("token", token).post();
                httpClient.execute(request, callback);
            }
        });
    }

    public void exchangeTokenForTicket(String token, final InternalCallback<Token2Ticket> callback) {

        SDKStatisticsBuilder.create("START_LOGIN").setType("Token2Ticket").addParam("token", token).report(serviceKeeperMaster);

        if (CommonUtil.hasEmpty(token)) {
            if (callback != null) {
                // This uses code 661007 instead of checkToken's 661010, so a caller can tell which
                // operation rejected the empty token.
                callback.deliverError(URSException.create(661007, "参数不能为空，请传入有效参数！"));
            }
            return;
        }

        ExtensionUtil.runAfterInit(serviceKeeperMaster, callback, new NFunc0() {
            @Override
            public void call() {
                XRequest request = new XRequest().setPath("/uns/sdk/tk/v1/exTk").putJsonBody("token", token).post();
                httpClient.execute(request, callback);
            }
        });
    }


    /**
     * Empty mainUrl, errorUrl or domain arguments are replaced with fixed defaults after a
     * successful exchange; errors from the exchange or from reading the config go straight to the
     * caller's callback.
     */
    public void getAuthorizedTicketUrl(String token, final String mainUrl, final String errorUrl, final String domain, final InternalCallback<Token2Ticket> callback) {
        try {
            // The config is read before any request is made; if getConfig throws a URSException,
            // the catch below delivers it and no exchange happens.
            final URSConfig ursConfig = ExtensionUtil.getConfig(serviceKeeperMaster);
            exchangeTokenForTicket(token, new InternalCallback<Token2Ticket>(Token2Ticket.class) {
                @Override
                public void deliverResult(int code, Token2Ticket result) {

                    final String tMainUrl;
                    if (TextUtils.isEmpty(mainUrl)) {
                        tMainUrl = "http://reg.login.example/Main.jsp";
                    } else {
                        tMainUrl = mainUrl;
                    }

                    final String tErrorUrl;
                    if (TextUtils.isEmpty(errorUrl)) {
                        tErrorUrl = "http://reg.login.example/error.jsp";
                    } else {
                        tErrorUrl = errorUrl;
                    }

                    final String tDomain;
                    if (TextUtils.isEmpty(domain)) {
                        tDomain = "login.example";
                    } else {
                        tDomain = domain;
                    }

                    // Uses the configured product id together with the resolved values, so an
                    // empty mainUrl still yields an authorised URL pointing at the default main
                    // page.
                    result.buildAuthorizedUrl(ursConfig.getProductId(), tMainUrl, tErrorUrl, tDomain);

                    // Always reports code 0, whatever code the exchange delivered.
                    callback.deliverResult(0, result);
                }

                @Override
                public void deliverError(URSException e) {
                    callback.deliverError(e);
                }
            });
        } catch (URSException e) {
            e.printStackTrace();
            callback.deliverError(e);
        }
    }

    public void getSecurityCheckUrl(final String token, final String module, @NonNull final InternalCallback<String> callback) {

        // runAfterInitWithArg supplies the id that is inserted into the welcome URL.
        ExtensionUtil.runAfterInitWithArg(serviceKeeperMaster, callback ,new NFunc1<String>() {
            @Override
            public void call(String id) {

                // Without a token no exchange is made, and the caller gets the unauthenticated
                // welcome URL at once.
                if (TextUtils.isEmpty(token)) {
                    callback.deliverResult(0, String.format("https://aq.reg.login.example/ydaq/welcome?module=%s&id=%s", module, id));
                } else {

                    // The URL is formatted the same way as the no-token case, but here it becomes
                    // the main URL of an authorised ticket URL, with the sorry page as the error
                    // URL.
                    final String encodeUrl = String.format("https://aq.reg.login.example/ydaq/welcome?module=%s&id=%s", module, id);

                    getAuthorizedTicketUrl(token, encodeUrl, "https://aq.reg.login.example/ydaq/sorry", "login.example", new InternalCallback<Token2Ticket>(Token2Ticket.class) {
                        @Override
                        public void deliverResult(int code, Token2Ticket result) {
                            // Only the authorised URL string built by getAuthorizedTicketUrl is
                            // passed back to the caller, not the whole Token2Ticket.
                            callback.deliverResult(0, result.getAuthorizedUrl());
                        }

                        @Override
                        public void deliverError(URSException e) {
                            callback.deliverError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * This manager keeps no state that needs setting up or tearing down.
     */
    @Override
    public void onEnable() {

    }

    @Override
    public void onDisable() {

    }
}
