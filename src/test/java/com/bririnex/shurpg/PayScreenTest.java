/*
 * Tests the gift-pack screen calnoro01 reached from a loaded game: openPayScreen() launches the
 * game twice, points the settings at a local PayServer, and taps the launcher's main button into
 * the hero screen and then its WeChat button into the pack screen. A pack button sends an order to
 * the server. The order in progress lives in static CalnoroApplication fields: userName names the
 * order for markPaid, userToken holds the pack code, and isDebug is set while a reported payment
 * waits for the server. WXAPIFactory.setNextPayResult decides what the pay entry activity reports,
 * and server.markPaid decides what the server confirms; in these tests a pack is granted on resume
 * only when both say paid.
 */
package com.bririnex.shurpg;

import static com.bririnex.shurpg.StartGame.frames;
import static com.bririnex.shurpg.StartGame.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.bririnex.shurpg.activity.HeroinfoActivity;
import com.bririnex.shurpg.activity.calnoro01;
import com.bririnex.shurpg.savegames.Savegames;
import com.bririnex.shurpg.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import example.shop.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The gift-pack screen, opened from a loaded game by the hero screen's WeChat button,
 * with the pay server's stand-in on 127.0.0.1 (the setting points the screen at it) and the
 * WeChat stand-in; a payment counts only when the test itself says so on both.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayScreenTest {
    /**
     * A fresh server for every test, closed again in leave().
     */
    private PayServer server;
    private AndroidLauncher launcher;
    private ActivityController<calnoro01> run;

    @Before
    public void startPayServer() throws Exception {
        server = new PayServer(0);
    }

    @After
    public void leave() {
        // The static order fields are cleared so no order carries into the next test.
        server.close();
        CalnoroApplication.isDebug = false;
        CalnoroApplication.userName = "";
        CalnoroApplication.userToken = "";
        CalnoroApplication.sPlayer.renderState = null;
        CalnoroApplication.sPlayer.setup.turn.pending = false;
        CalnoroApplication.sMapRebuildPending = false;
    }

    private static PlayerStats hero() {
        return CalnoroApplication.sPlayer.renderState.stats;
    }

    /** A loaded game (left once), the hero screen from the main button, its first WeChat button. */
    private calnoro01 openPayScreen() {
        // The first launcher is run and destroyed so the second finds a loaded game; the second is
        // the one tapped.
        launch().pause().stop().destroy();
        launcher = launch().get();
        frames(3);
        ((CalnoroApplication) launcher.getApplication()).getSettings().payServer = server.baseUrl();
        StartGame.tapMainButton(launcher);
        final HeroinfoActivity heroScreen = Robolectric.buildActivity(HeroinfoActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((FragmentTabHost) heroScreen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("qita");
        shadowOf(Looper.getMainLooper()).idle();
        heroScreen.getSupportFragmentManager().findFragmentByTag("qita").getView().findViewById(R.id.hshop_weixin).performClick();
        // The pack screen is built from the intent the hero screen started for a result.
        run = Robolectric.buildActivity(calnoro01.class, shadowOf(heroScreen).getNextStartedActivityForResult().intent).setup();
        return run.get();
    }

    /** Lets the screen's threads and messages run until the condition holds (5 s at most). */
    private static boolean waitFor(final BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 5000);
    }

    /** For what must not happen: a second is ample for a request to the server on 127.0.0.1. */
    private static boolean happens(final BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 1000);
    }

    private static boolean waitFor(final BooleanSupplier condition, final int millis) throws InterruptedException {
        // millis / 10 rounds of idling the main looper, checking, then sleeping 10 ms, so 5000
        // gives 500 checks. The result is returned, not asserted, so callers can expect either
        // outcome.
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private static boolean toast(final String text) {
        // Only the latest toast counts here, unlike ShadowToast.showedToast, which finds any toast
        // shown.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Taps the pack's button and waits until the order went to WeChat (正常调起支付). */
    private static void order(final calnoro01 screen, final int button) throws InterruptedException {
        screen.findViewById(button).performClick();
        assertTrue(waitFor(() -> toast("正常调起支付")));
    }

    /** WeChat comes back to the app with its answer to the payment (paid only when the test says so). */
    private static void weChatAnswers() {
        // The intent is empty; the answer is the result set by setNextPayResult, and without one
        // the payment is not reported as made.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup();
    }

    @Test
    public void thePayScreenShowsItsTitleDescriptionAndSixPacks() {
        final calnoro01 screen = openPayScreen();
        assertEquals("礼包商城", ((TextView) screen.findViewById(R.id.calnoro_title1)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.calnoro__description1)).getText().length() > 0);
        for (final int button : new int[] {R.id.shusanup_dalibao, R.id.shusanup_dalibaoxin, R.id.shusanup_dalibao02,
                R.id.shusanup_dalibao06, R.id.shusanup_dalibao03, R.id.shusanup_chongsheng}) {
            assertEquals(View.VISIBLE, screen.findViewById(button).getVisibility());
        }
    }

    @Test
    public void aPackButtonOrdersFromTheServerAndSendsThePayment() throws InterruptedException {
        final calnoro01 screen = openPayScreen();
        screen.findViewById(R.id.shusanup_dalibaoxin).performClick();
        // showedToast is used because 获取订单中... came first and is no longer the latest toast.
        assertTrue(waitFor(() -> ShadowToast.showedToast("正常调起支付")));
        assertTrue(ShadowToast.showedToast("获取订单中..."));
        // The pack code lands in userToken, xinlibao for this button, and the order's name in
        // userName.
        assertEquals("xinlibao", CalnoroApplication.userToken);
        assertTrue(CalnoroApplication.userName.length() > 2);
    }

    @Test
    public void aSecondTapWithinFiveSecondsIsRefused() throws InterruptedException {
        final calnoro01 screen = openPayScreen();
        screen.findViewById(R.id.shusanup_dalibao).performClick();
        // The second button comes at once, so it is refused and only the first order, yilibao,
        // goes on.
        screen.findViewById(R.id.shusanup_dalibao02).performClick();
        assertEquals("请稍后5秒再试！", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> toast("正常调起支付")));
        assertEquals("yilibao", CalnoroApplication.userToken);
    }

    @Test
    public void withTheServerDownTheScreenShowsServerError() throws InterruptedException {
        final calnoro01 screen = openPayScreen();
        // The server is closed before the tap, so the order fails and userName stays empty.
        server.close();
        screen.findViewById(R.id.shusanup_dalibao).performClick();
        assertTrue(waitFor(() -> toast("服务器错误")));
        assertEquals("", CalnoroApplication.userName);
    }

    @Test
    public void aPaymentWeChatDoesNotReportGrantsNothing() throws InterruptedException {
        final calnoro01 screen = openPayScreen();
        order(screen, R.id.shusanup_dalibaoxin);
        weChatAnswers();
        // Without ERR_OK, isDebug stays false.
        assertFalse(CalnoroApplication.isDebug);
        // even with the order paid on the server, nothing asks for it
        assertTrue(server.markPaid(CalnoroApplication.userName));
        final int pills = hero().bag.count("dahuandan01");
        // Resuming is when the screen would check an order; one second without the success toast
        // counts as none.
        run.pause().resume();
        assertFalse(happens(() -> toast("礼包购买成功")));
        assertEquals(pills, hero().bag.count("dahuandan01"));
    }

    @Test
    public void anOrderTheServerHasNotSeenPaidGrantsNothing() throws InterruptedException {
        final calnoro01 screen = openPayScreen();
        order(screen, R.id.shusanup_dalibaoxin);
        WXAPIFactory.setNextPayResult(BaseResp.ErrCode.ERR_OK);
        weChatAnswers();
        // ERR_OK sets isDebug: the reported payment now waits for the server, which was never told
        // the order is paid.
        assertTrue(CalnoroApplication.isDebug);
        final int pills = hero().bag.count("dahuandan01");
        run.pause().resume();
        assertFalse(happens(() -> toast("礼包购买成功")));
        assertEquals(pills, hero().bag.count("dahuandan01"));
        // the order still waits for the server's word
        assertTrue(CalnoroApplication.isDebug);
    }

    @Test
    public void aPaidOrderGrantsItsPackOnceAndSavesSlot0() throws InterruptedException {
        final calnoro01 screen = openPayScreen();
        order(screen, R.id.shusanup_dalibaoxin);
        WXAPIFactory.setNextPayResult(BaseResp.ErrCode.ERR_OK);
        weChatAnswers();
        assertTrue(server.markPaid(CalnoroApplication.userName));
        final int pills = hero().bag.count("dahuandan01");
        final int stones = hero().bag.count("jingshi01");
        // back on the screen twice in a row: the pack (dkduobao01) comes once
        run.pause().resume().pause().resume();
        assertTrue(waitFor(() -> toast("礼包购买成功")));
        // A further second without the count passing pills + 2 shows there was no second grant.
        assertFalse(happens(() -> hero().bag.count("dahuandan01") > pills + 2));
        assertEquals(pills + 2, hero().bag.count("dahuandan01"));
        assertTrue(hero().bag.count("jingshi01") - stones >= 1 && hero().bag.count("jingshi01") - stones <= 3);
        assertFalse(CalnoroApplication.isDebug);
        // The grant clears the order state.
        assertEquals("", CalnoroApplication.userName);
        // slot 0 holds the pack
        final int held = hero().bag.count("jingshi01");
        // The render state is dropped and slot 0 is loaded, so the jingshi01 count comes from the
        // save.
        CalnoroApplication.sPlayer.renderState = null;
        assertTrue(Savegames.load(CalnoroApplication.sPlayer, StartGame.game(launcher).components, screen, 0));
        assertEquals(held, hero().bag.count("jingshi01"));
    }

    @Test
    public void aPaidRebirthPackStartsTheHeroAgain() throws InterruptedException {
        final calnoro01 screen = openPayScreen();
        order(screen, R.id.shusanup_chongsheng);
        WXAPIFactory.setNextPayResult(BaseResp.ErrCode.ERR_OK);
        weChatAnswers();
        assertTrue(server.markPaid(CalnoroApplication.userName));
        // isUnlocked("keyjianxia05", 789) is false before the rebirth; after it, that check holds
        // and the hero is back at level 1.
        assertFalse(hero().isUnlocked("keyjianxia05", 789));
        run.pause().resume();
        assertTrue(waitFor(() -> toast("重生成功，请手动存档后重启游戏！")));
        assertTrue(hero().isUnlocked("keyjianxia05", 789));
        assertEquals(1, hero().getLevel());
    }
}
