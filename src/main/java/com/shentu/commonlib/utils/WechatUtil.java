/*
 * Holds the WeChat app id that WXEntryActivity reads when it creates its API.
 */
package com.shentu.commonlib.utils;

public class WechatUtil {

    public static String appId;
}
