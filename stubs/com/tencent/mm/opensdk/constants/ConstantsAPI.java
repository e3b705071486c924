// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, 6.8.0): WeChat Pay is billing, so this
// stand-in never takes money and answers every payment unpaid (errCode -2, user cancelled) unless a
// test calls WXAPIFactory.setNextPayResult. Written for the project; only the members the project
// uses, plus what a pay-result activity implementing IWXAPIEventHandler needs.
package com.tencent.mm.opensdk.constants;

/** Command types of requests and responses. */
public final class ConstantsAPI {
    /** The type of PayReq and PayResp. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
