// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, 6.8.0): WeChat Pay is billing, so this
// stand-in never takes money and answers every payment unpaid (errCode -2, user cancelled) unless a
// test calls WXAPIFactory.setNextPayResult. Written for the project; only the members the project
// uses, plus what a pay-result activity implementing IWXAPIEventHandler needs.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * The stand-in WeChat behind every IWXAPI (package-private). It keeps the last request sent and
 * answers a pay request unpaid (ERR_USER_CANCEL) unless setNextPayResult said otherwise.
 */
final class StandInWXAPI implements IWXAPI {
    private static BaseReq pendingRequest;
    private static int nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;

    static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        synchronized (StandInWXAPI.class) {
            pendingRequest = req;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        PayResp resp;
        synchronized (StandInWXAPI.class) {
            if (!(pendingRequest instanceof PayReq)) {
                return false;
            }
            PayReq req = (PayReq) pendingRequest;
            pendingRequest = null;
            resp = new PayResp();
            resp.errCode = nextPayResult;
            resp.prepayId = req.prepayId;
            resp.extData = req.extData;
            nextPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;
        }
        handler.onResp(resp);
        return true;
    }
}
