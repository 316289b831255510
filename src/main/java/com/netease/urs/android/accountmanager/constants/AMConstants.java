/*
 * Constant settings for the app: relative API paths in the nested API interface, the version name
 * and code, links and titles for service agreements, and a retry limit. Interface fields are
 * implicitly public, static and final, and these compile-time constants are copied into the
 * classes that use them, so changing one needs those classes rebuilt.
 */
package com.netease.urs.android.accountmanager.constants;

public interface AMConstants {

    interface API {
        String announcementPath = "/api/appAnnouncement";

        String bannerPath = "/api/appBanner";

        String configPath = "/api/appConfig";

    }

    String appVersion = "1.6.9";
    int appVersionCode = 22102001;
    String agreementUrlMobile = "https://help-center.example/iTerm/doc.html?id=437";
    String agreementUrlAccount = "https://help-center.example/iTerm/doc.html?id=598";
    String agreementUrlPrivacy = "https://help-center.example/iTerm/doc.html?id=541";
    String agreementUrlTelecom = "https://help-center.example/iTerm/doc.html?id=542";
    String agreementUrlGeneral = "https://help-center.example/iTerm/doc.html?id=603";
    String helpListUrl = "https://help-center.example/gj/list.html";
    /**
     * Holds the same string as agreementUrlGeneral.
     */
    String faqUrl = "https://help-center.example/iTerm/doc.html?id=603";

    String agreementTitleMobile = "《中国移动认证服务协议》";
    String agreementTitleAccount = "《天翼账号服务协议》";
    String agreementTitleUnicom = "《中国联通认证服务协议》";
    String agreementUrlMobileContract = "https://wap.cmpassport.com/resources/html/contract.html";
    String agreementUrlTelecomContent = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=";
    String agreementUrlUnicomProtocol = "https://ms.zzx9.cn/html/oauth/protocol2.html";

    int maxRetryCount = 10;
}
