// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, 6.8.0): WeChat Pay is billing, so this
// stand-in never takes money and answers every payment unpaid (errCode -2, user cancelled) unless a
// test calls WXAPIFactory.setNextPayResult. Written for the project; only the members the project
// uses, plus what a pay-result activity implementing IWXAPIEventHandler needs.
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request, delivered by IWXAPI.handleIntent to IWXAPIEventHandler.onResp. */
public abstract class BaseResp {
    /** ErrCode.ERR_OK when paid; ErrCode.ERR_USER_CANCEL when the user did not pay. */
    public int errCode;

    /** The request's command type, e.g. ConstantsAPI.COMMAND_PAY_BY_WX. */
    public abstract int getType();

    /** Values of errCode. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
