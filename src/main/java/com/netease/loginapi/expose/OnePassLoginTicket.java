package com.netease.loginapi.expose;

/**
 * The ticket of a carrier one-tap login, handed to doTicketLogin.
 */
public interface OnePassLoginTicket {

    String getTicket();
}
