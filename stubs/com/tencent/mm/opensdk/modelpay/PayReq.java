// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, 6.8.0): WeChat Pay is billing, so this
// stand-in never takes money and answers every payment unpaid (errCode -2, user cancelled) unless a
// test calls WXAPIFactory.setNextPayResult. Written for the project; only the members the project
// uses, plus what a pay-result activity implementing IWXAPIEventHandler needs.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** A WeChat Pay request, filled from the pay server's order. */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
