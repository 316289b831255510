package com.netease.urs.android.sfl;

import com.netease.loginapi.expose.OnePassLoginTicket;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.urs.android.sfl.callback.Callback;

/**
 * One-click login with the number the carrier gives for this device's SIM.
 */
public interface OnePassSdk {

    /**
     * Fetches the (masked) number of this device's SIM from the carrier.
     */
    void tryGetPhoneNumber(Callback<String> callback);

    void getOnePassLoginTicket(Callback<OnePassLoginTicket> callback);

    /**
     * Logs in with the number fetched before.
     */
    void doTicketLogin(String ticket, LoginOptions loginOptions, Callback<URSAccount> callback);
}
