/*
 * Maps server error codes to client-facing codes per request path: each path string selects an
 * integer-to-integer table, and a code not listed for that path yields -1. Two lookups share this
 * pattern: convertPathCode reads the main path registry, and convertAltPathCode reads a second
 * registry that holds one path. All tables are static maps filled once when the class initializes
 * and only read afterwards. The same server code can translate differently, or not at all,
 * depending on the path it arrived on.
 */
package com.netease.loginapi.util;

import java.util.HashMap;

public class ServiceCodeConvert {

    // 对不同的path分别进行错误码转换

    private static final HashMap<Integer, Integer> appIniCodes = new HashMap<Integer, Integer>() {
        {
            put(14009, 445);
            put(14010, 402);
            put(14013, 444);
            put(14014, 499);
            put(15004, 401);
        }
    };

    /**
     * Per-path tables let one server code carry different meanings: 12010 gives 670 here but 669
     * in mailPwdSendCodes, and 12012 the reverse. Likewise 12051 and 12052 both collapse to 422
     * here.
     */
    private static final HashMap<Integer, Integer> mailPwdLoginCodes = new HashMap<Integer, Integer>() {
        {
            put(15004, 401);
            put(12001, 420);
            put(12002, 422);
            put(12051, 422);
            put(12052, 422);
            put(12006, 424);
            put(12004, 4301);
            put(12005, 4302);

            put(12003, 602);
            put(12025, 427);
            put(12040, 428);
            put(12012, 669);
            put(12010, 670);

            put(12036, 412);
            put(15013, 503);
            put(12009, 460);
        }
    };

    private static final HashMap<Integer, Integer> mailPwdSendCodes = new HashMap<Integer, Integer>() {
        {
            put(12020, 411);
            put(12011, 412);

            put(12032, 413);
            put(12010, 669);
            put(12012, 670);
        }
    };

    private static final HashMap<Integer, Integer> mailPwdVerifyCodes = new HashMap<Integer, Integer>() {
        {
            put(12011, 412);
            put(12021, 413);
            put(12022, 667);
            put(12050, 501);
        }
    };

    private static final HashMap<Integer, Integer> mobExCheckCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(15004, 401);
        }
    };

    /**
     * 15013 maps to 500 here and in several other tables, but to 503 in mailPwdLoginCodes.
     */
    private static final HashMap<Integer, Integer> mobPwdLoginCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(15004, 401);
            put(12007, 415);
            put(12017, 635);
            put(12001, 420);
            put(12013, 422);
            put(12019, 413);

            put(12008, 609);
            put(12015, 602);
            put(15013, 500);

        }
    };

    private static final HashMap<Integer, Integer> mobSmsSendCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(15004, 401);
            put(12012, 669);
            put(12010, 670);
            put(12053, 674);

            put(12011, 415);
            put(12013, 422);
            put(12015, 602);
            put(15013, 500);
            put(12020, 411);
        }
    };

    private static final HashMap<Integer, Integer> mobSmsLoginCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(15004, 401);

            put(12011, 412);
            put(12017, 635);
            put(12021, 413);
            put(12013, 422);
            put(12015, 602);
        }
    };

    private static final HashMap<Integer, Integer> mobSmsCheckCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(15004, 401);

            put(12011, 412);
            put(12017, 635);
            put(12021, 413);
            put(12013, 422);
            put(12015, 602);
            put(12022, 667);
        }
    };

    private static final HashMap<Integer, Integer> regMobSendCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(15004, 401);
            put(12012, 669);
            put(12010, 670);
            put(12053, 674);

            put(12011, 415);
            put(12039, 604);

            put(15013, 500);
            put(12020, 411);
        }
    };

    private static final HashMap<Integer, Integer> regMobRegisterCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(15004, 401);

            put(12011, 412);
            put(12017, 635);
            put(12021, 413);
            put(12039, 604);
        }
    };

    private static final HashMap<Integer, Integer> regMobUpRegisterCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(15004, 401);

            put(12011, 412);
            put(12017, 635);
            put(12021, 413);
            put(12039, 604);
            put(12022, 667);
        }
    };

    private static final HashMap<Integer, Integer> mobOcLoginCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(15004, 401);

            put(12011, 412);
            put(12017, 635);
            put(12021, 413);
            put(12039, 604);

        }
    };

    private static final HashMap<Integer, Integer> oauthLoginCodes = new HashMap<Integer, Integer>() {
        {
            put(15004, 401);
            put(12025, 427);
            put(15013, 500);
        }
    };

    private static final HashMap<Integer, Integer> tkCheckCodes = new HashMap<Integer, Integer>() {
        {
            put(12025, 427);
            put(12041, 411);
            put(12013, 422);

            put(12015, 602);
            put(12014, 605);
            put(12008, 609);

            put(12017, 635);
        }
    };

    /**
     * tkLogoutCodes and tkExchangeCodes both key on 12029 but answer 401 and 400 respectively.
     */
    private static final HashMap<Integer, Integer> tkLogoutCodes = new HashMap<Integer, Integer>() {
        {
            put(12029, 401);
        }
    };

    private static final HashMap<Integer, Integer> tkExchangeCodes = new HashMap<Integer, Integer>() {
        {
            put(12029, 400);
            put(12001, 420);
            put(12002, 422);
            put(12004, 4301);
            put(12005, 4302);
        }
    };

    /**
     * This single instance is registered under both the notify and qrnotify paths in pathCodeMaps,
     * so an entry added here applies to both.
     */
    private static final HashMap<Integer, Integer> qrNotifyCodes = new HashMap<Integer, Integer>() {
        {
            put(12043, 400);
            put(15004, 401);
            put(12001, 420);
            put(12004, 404);
            put(12045, 407);
            put(12046, 408);
            put(12002, 422);
            put(12003, 424);
            put(12047, 480);
            put(12048, 481);
            put(12049, 482);
            put(15013, 500);
            put(12015, 602);
            put(12008, 609);
        }
    };

    private static final HashMap<Integer, Integer> qrCheckCodes = new HashMap<Integer, Integer>() {
        {
            put(12043, 400);
            put(15004, 401);
            put(12044, 404);
            put(15013, 500);
        }
    };

    /**
     * Built from the table fields above, which works because static initializers run in source
     * order; moving this declaration above a table it references would store null for that path,
     * and the lookup's null check would then turn every code on that path into -1. Keys are
     * matched by exact String equality, so case or a trailing slash changes the result:
     * "/uns/sdk/tk/v1/check/" finds no table.
     */
    private static final HashMap<String, HashMap<Integer, Integer>> pathCodeMaps = new HashMap<String, HashMap<Integer, Integer>>() {
        {
            put("/uns/sdk/app/v1/ini", appIniCodes);
            put("/uns/sdk/login/mail/pwd/v1/login", mailPwdLoginCodes);
            put("/uns/sdk/login/mail/pwd/v1/send", mailPwdSendCodes);
            put("/uns/sdk/login/mail/pwd/v1/verify", mailPwdVerifyCodes);
            put("/uns/sdk/login/mob/pwd/v1/login", mobPwdLoginCodes);
            put("/uns/sdk/login/mob/ex/v1/check", mobExCheckCodes);
            put("/uns/sdk/login/mob/sms/v1/send", mobSmsSendCodes);
            put("/uns/sdk/login/mob/sms/v1/login", mobSmsLoginCodes);
            put("/uns/sdk/login/mob/sms/v1/check", mobSmsCheckCodes);
            put("/uns/sdk/reg/mob/v1/send", regMobSendCodes);
            put("/uns/sdk/reg/mob/v1/register", regMobRegisterCodes);
            put("/uns/sdk/reg/mob/v1/up/register", regMobUpRegisterCodes);
            put("/uns/sdk/login/mob/oc/v1/login", mobOcLoginCodes);
            put("/uns/sdk/login/oauth/v1/login", oauthLoginCodes);
            put("/uns/sdk/tk/v1/check", tkCheckCodes);
            put("/uns/sdk/tk/v1/loginout", tkLogoutCodes);
            put("/uns/sdk/tk/v1/exTk", tkExchangeCodes);
            put("/uns/sdk/login/qr/v1/notify", qrNotifyCodes);
            put("/uns/sdk/login/qr/v1/qrnotify", qrNotifyCodes);
            put("/uns/sdk/login/qr/v1/qrCheck", qrCheckCodes);
        }
    };

    /**
     * 按接口path转换服务端错误码, 没有对应转换时返回-1
     */
    public static int convertPathCode(String path, int serviceCode) {
        // Any exception during lookup is swallowed and the method falls through to -1, the same
        // value as a missing path or code.
        try {
            // noinspection ConstantConditions
            if (pathCodeMaps.containsKey(path)) {
                HashMap<Integer, Integer> codeMap = pathCodeMaps.get(path);
                // The null check also covers a registry entry holding null. Calling containsKey
                // before get keeps the Integer unboxing on return from ever meeting a missing key.
                if (codeMap != null && codeMap.containsKey(serviceCode)) {
                    // Example: path "/uns/sdk/tk/v1/exTk" with 12029 returns 400. The same code
                    // under "/uns/sdk/tk/v1/loginout" returns 401, and under "/uns/sdk/app/v1/ini"
                    // it is not listed, giving -1.
                    return codeMap.get(serviceCode);
                }
            }
        } catch (Exception ignore) {
        }
        // -1 never collides with a real translation because every value in the tables is positive.
        // A null path is a valid HashMap key with no entry, so it also lands here.
        return -1;
    }

    /**
     * A second table for the mail password login path whose answers differ from mailPwdLoginCodes
     * for overlapping codes: 12051 gives 201 here but 422 there, 12036 gives 201 versus 412, and
     * 12009 gives 416 versus 460. It is declared before altPathCodeMaps so that registry is built
     * with it non-null.
     */
    private static final HashMap<Integer, Integer> altLoginCodes = new HashMap<Integer, Integer>() {
        {
            put(12051, 201);
            put(12002, 202);
            put(12052, 203);
            put(12036, 201);
            put(12009, 416);
        }
    };

    private static final HashMap<String, HashMap<Integer, Integer>> altPathCodeMaps = new HashMap<String, HashMap<Integer, Integer>>() {
        {
            put("/uns/sdk/login/mail/pwd/v1/login", altLoginCodes);
        }
    };

    /**
     * 按接口path使用备用表转换服务端错误码, 没有对应转换时返回-1
     */
    public static int convertAltPathCode(String path, int serviceCode) {
        // Mirrors convertPathCode step for step but reads altPathCodeMaps, so any path other than
        // the mail password login path returns -1. For that path, the caller chooses which of the
        // two translations to use.
        try {
            // noinspection ConstantConditions
            if (altPathCodeMaps.containsKey(path)) {
                HashMap<Integer, Integer> codeMap = altPathCodeMaps.get(path);
                if (codeMap != null && codeMap.containsKey(serviceCode)) {
                    return codeMap.get(serviceCode);
                }
            }
        } catch (Exception ignore) {
        }
        return -1;
    }


}
