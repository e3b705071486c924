package com.bririnex.shurpg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.EntityId;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.SaveActions;
import com.bririnex.shurpg.activity.fragment.ShopActivity_Buy;
import com.bririnex.shurpg.activity.fragment.ShopActivity_Sell;

/**
 * A merchant's shop (the merchant SaveActions.resolveEntity finds from the intent): the merchant's
 * name over two tabs, buy (ShopActivity_Buy, the merchant's stock) and sell (ShopActivity_Sell,
 * the hero's bag). Without a game in play or a merchant it closes.
 */
public final class ShopActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CalnoroApplication app = CalnoroApplication.getApp(this);
        // resolveEntity runs only with a loaded game; with none, or no merchant, the screen
        // closes.
        EntityId merchant = app.isPlayerReady() ? SaveActions.resolveEntity(getIntent(), app.getPlayer()) : null;
        if (merchant == null) {
            finish();
            return;
        }
        app.setupWindow(this);
        setContentView(R.layout.tabbedlayout);
        ((TextView) findViewById(R.id.tapheroshuxing)).setText(merchant.getName());
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; tab contents go into realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // The tab tags are "buy" and "sell"; neither fragment gets arguments.
        tabHost.addTab(tabHost.newTabSpec("buy").setIndicator(getString(R.string.shop_buy)), ShopActivity_Buy.class, null);
        tabHost.addTab(tabHost.newTabSpec("sell").setIndicator(getString(R.string.shop_sell)), ShopActivity_Sell.class, null);
    }
}
