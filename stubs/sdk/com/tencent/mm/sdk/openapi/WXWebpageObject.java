/*
 * Plain stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXWebpageObject: web page
 * content of a message. Data only.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
