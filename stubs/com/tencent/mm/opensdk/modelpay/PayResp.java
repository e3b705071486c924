// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, 6.8.0): WeChat Pay is billing, so this
// stand-in never takes money and answers every payment unpaid (errCode -2, user cancelled) unless a
// test calls WXAPIFactory.setNextPayResult. Written for the project; only the members the project
// uses, plus what a pay-result activity implementing IWXAPIEventHandler needs.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** The answer to a PayReq: errCode says whether it was paid; prepayId and extData echo the request. */
public class PayResp extends BaseResp {
    public String prepayId;
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
