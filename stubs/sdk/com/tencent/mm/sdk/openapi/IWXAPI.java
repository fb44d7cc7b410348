/*
 * Plain stand-in for the WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPI, with the two calls
 * this app makes. WXAPIFactory supplies the one implementation.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
