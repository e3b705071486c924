// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, 6.8.0): WeChat Pay is billing, so this
// stand-in never takes money and answers every payment unpaid (errCode -2, user cancelled) unless a
// test calls WXAPIFactory.setNextPayResult. Written for the project; only the members the project
// uses, plus what a pay-result activity implementing IWXAPIEventHandler needs.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** The app's handle on WeChat, from WXAPIFactory.createWXAPI. */
public interface IWXAPI {
    /** Registers the app id with WeChat; true. */
    boolean registerApp(String appId);

    /** Hands the request to WeChat: it is recorded as the pending request; true. */
    boolean sendReq(BaseReq req);

    /**
     * Delivers WeChat's answer to the pending pay request to handler.onResp as a PayResp and
     * returns true; false (and no call) when no pay request is pending or intent is null.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
