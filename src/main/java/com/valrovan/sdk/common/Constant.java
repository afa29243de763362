/*
 * Holds the SDK's user-facing message texts in mutable static fields, each chosen between Chinese
 * and English from FusionSdkContext.language. The static block fills them when Message is first
 * loaded, so they reflect whatever language was set by then. Calling init again after the language
 * changes refreshes every field.
 */
package com.valrovan.sdk.common;

public class Constant {

    /**
     * Texts shown to the user: Chinese when FusionSdkContext.language is empty or "zh...", English otherwise.
     */
    public static class Message {
        public static String NOT_INIT;
        public static String GLOBAL_NOTICE;
        public static String PAY_REQUEST_FAIL;
        public static String NO_PAYMENT;
        public static String HTTP_CONNECT_ERROR;
        public static String INIT_NO_APPSECRET;
        public static String INIT_NO_APPID;
        public static String INIT_NO_AD;
        public static String INIT_NO_ADVERSION;
        public static String INIT_NO_APPSECRET_TIPS;
        public static String INIT_NO_APPID_TIPS;
        public static String INIT_NO_AD_TIPS;
        public static String INIT_NO_ADVERSION_TIPS;

        static {
            // Runs once per class load; without it every field would stay null until init is
            // called.
            init();
        }

        public static void init() {
            String lang = FusionSdkContext.language;
            // Null also counts as Chinese, and the test is case-sensitive: "zh-CN" gives Chinese,
            // while "ZH" or "en" give English.
            boolean zh = lang == null || lang.isEmpty() || lang.startsWith("zh");
            NOT_INIT = zh ? "SDK尚未初始化" : "SDK is not initialized";
            GLOBAL_NOTICE = zh ? "公告" : "Notice";
            PAY_REQUEST_FAIL = zh ? "支付请求失败" : "Payment request failed";
            NO_PAYMENT = zh ? "没有可用的支付方式" : "No payment method available";
            HTTP_CONNECT_ERROR = zh ? "网络连接失败，请稍后重试" : "Network connection failed, please try again later";
            INIT_NO_APPSECRET = zh ? "初始化失败：缺少 ln_fusion_appkey" : "Init failed: ln_fusion_appkey is missing";
            INIT_NO_APPID = zh ? "初始化失败：缺少 ln_fusion_appid" : "Init failed: ln_fusion_appid is missing";
            INIT_NO_AD = zh ? "初始化失败：缺少 ln_fusion_ver" : "Init failed: ln_fusion_ver is missing";
            INIT_NO_ADVERSION = zh ? "初始化失败：缺少 ln_fusion_ad_ver" : "Init failed: ln_fusion_ad_ver is missing";
            // The four TIPS texts share this prefix and end with the channel.properties key that
            // the matching INIT_NO text names.
            String tip = zh ? "请在 channel.properties 中配置 " : "Please set in channel.properties: ";
            INIT_NO_APPSECRET_TIPS = tip + "ln_fusion_appkey";
            INIT_NO_APPID_TIPS = tip + "ln_fusion_appid";
            INIT_NO_AD_TIPS = tip + "ln_fusion_ver";
            INIT_NO_ADVERSION_TIPS = tip + "ln_fusion_ad_ver";
        }
    }
}
