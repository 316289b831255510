/*
 * Groups two nested interfaces for login and SMS origin types, neither of which declares any
 * members.
 */
package com.netease.urs.constants;

public interface StatisticsConstants {

    public interface LoginType {
    }

    public interface SMSOriginType{
    }
}
