/*
 * Plain stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXTextObject: text content of
 * a message. Data only.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
