/*
 * Lets the player pick a quantity from 1 to the given maximum for a buy or a sell, then hands the
 * request's own extras back with the chosen amount. It closes with no result set when no game is
 * loaded, the item id is unknown, or the maximum is below 1. The chosen amount lives in one field
 * that the seek bar writes and the OK button reads.
 */
package com.bririnex.shurpg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.GameEvent;
import com.bririnex.shurpg.R;

/**
 * How many of an item to buy or sell (SaveActions.buyIntent / sellIntent): the extras
 * "itemTypeID", "maxAmount" and "selling"; a bar picks 1 to maxAmount. OK hands the extras back
 * with "selectedAmount" and RESULT_OK; cancel gives RESULT_CANCELED.
 */
public final class ShopAmountActivity extends Activity {
    /**
     * The chosen amount is the bar's progress plus one, and it stays 1 until the bar first reports
     * a change.
     */
    private int amount = 1;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CalnoroApplication app = CalnoroApplication.getApp(this);
        final Intent request = getIntent();
        final int max = request.getIntExtra("maxAmount", 0);
        GameEvent item = app.isPlayerReady() ? app.getPlayer().items.find(request.getStringExtra("itemTypeID")) : null;
        if (item == null || max < 1) {
            finish();
            return;
        }
        setContentView(R.layout.shop_amount);
        ((TextView) findViewById(R.id.shop_amount_title)).setText(getString(
                request.getBooleanExtra("selling", false) ? R.string.shop_amount_sell : R.string.shop_amount_buy,
                item.getDisplayName(app.getPlayer().renderState.stats)));
        final TextView value = (TextView) findViewById(R.id.shop_amount_value);
        value.setText(getString(R.string.shop_amount, amount, max));
        SeekBar bar = (SeekBar) findViewById(R.id.shop_amount_bar);
        // The bar runs from 0 to max - 1 and the listener adds one. With max 5, progress 0..4
        // gives amounts 1..5; with max 1 the bar has a single position.
        bar.setMax(max - 1);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                amount = progress + 1;
                value.setText(getString(R.string.shop_amount, amount, max));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.shop_amount_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies every extra of the request, so the caller gets itemTypeID and selling
                // back beside selectedAmount.
                setResult(RESULT_OK, new Intent().putExtras(request).putExtra("selectedAmount", amount));
                finish();
            }
        });
        findViewById(R.id.shop_amount_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
