package com.bririnex.shurpg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bririnex.shurpg.CalnoroApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a payment: WeChat starts this activity (the app's package + ".wxapi.
 * WXPayEntryActivity") when the payment that calnoro01 sent is done. A payment WeChat reports as
 * made sets CalnoroApplication.isDebug, so that calnoro01, back on the screen, asks the pay server
 * about the order (userName) and grants its pack only when the server says it is paid.
 */
public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No app id is passed; this object only handles the intent WeChat started the activity
        // with.
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
        // The activity shows nothing and closes at once, returning to the game screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest response.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a pay response reported as OK sets the flag; a cancel or failure leaves it
        // unchanged. The flag grants nothing by itself.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            CalnoroApplication.isDebug = true;
        }
    }
}
