// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, 6.8.0): WeChat Pay is billing, so this
// stand-in never takes money and answers every payment unpaid (errCode -2, user cancelled) unless a
// test calls WXAPIFactory.setNextPayResult. Written for the project; only the members the project
// uses, plus what a pay-result activity implementing IWXAPIEventHandler needs.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

/** Creates IWXAPI handles; all of them talk to the same (process-wide) stand-in WeChat. */
public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI();
    }

    /**
     * For tests only: the errCode of the next pay answer that handleIntent delivers (0 = paid).
     * It applies once; later answers are -2 (user cancelled) again.
     */
    public static void setNextPayResult(int errCode) {
        StandInWXAPI.setNextPayResult(errCode);
    }
}
