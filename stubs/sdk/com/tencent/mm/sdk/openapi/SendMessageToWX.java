/*
 * Plain stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.SendMessageToWX: only the
 * nested request type this app fills in. It holds data and sends nothing itself.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req {

        /** Scene: send to a chat. */
        public static final int WXSceneSession = 0;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
