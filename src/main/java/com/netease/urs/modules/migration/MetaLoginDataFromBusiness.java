package com.netease.urs.modules.migration;

/**
 * Login data the business already holds (from an older SDK), handed in through NEConfig; it wins
 * over what the data migration finds in storage.
 */
public interface MetaLoginDataFromBusiness {

    String getAppId();

    String getSSN();

    String getToken();
}
