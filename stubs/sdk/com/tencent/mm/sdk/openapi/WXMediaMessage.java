/*
 * Plain stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXMediaMessage: the message
 * fields this app sets. Data only; no checks or packing.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** Marker for the content objects a message carries (text, web page). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
