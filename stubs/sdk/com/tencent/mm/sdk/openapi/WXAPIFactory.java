/*
 * Plain stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory. Sharing goes to
 * an outside app, so the IWXAPI made here talks to no app and no network: registerApp accepts any
 * id, and sendReq only records the request in SENT (readable by anyone) and reports success.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    /** Every request sent through any IWXAPI from here, oldest first. */
    public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                synchronized (SENT) {
                    SENT.add(req);
                }
                return true;
            }
        };
    }
}
