/*
 * Drives the shop through real activities under Robolectric's paused looper. A loaded game's hero
 * screen is reached from the HUD's main button, and its shop button starts ShopActivity, whose buy
 * and sell tabs are fragments holding a list and a money label. Started activities are only
 * recorded, so each one is built from its intent, and its result is handed back to the shop by
 * hand with receiveResult. Money and bag are read from CalnoroApplication.sPlayer, the same state
 * the shop changes, which is why leave() resets that static state after every test.
 */
package com.bririnex.shurpg;

import static com.bririnex.shurpg.StartGame.frames;
import static com.bririnex.shurpg.StartGame.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bririnex.shurpg.activity.HeroinfoActivity;
import com.bririnex.shurpg.activity.ItemInfoActivity;
import com.bririnex.shurpg.activity.ShopActivity;
import com.bririnex.shurpg.activity.ShopAmountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop, opened from a loaded game by the hero screen's master button; one test per
 * job, and the refusals the jobs rest on (not enough money, an item a shop does not take).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShopTest {
    /**
     * Set by openShop; every helper that reads it needs openShop to have run first in the test.
     */
    private ShopActivity shop;

    @After
    public void leave() {
        // These statics outlive a test. Clearing the render state and merchants, ending any
        // pending battle turn and dropping the map rebuild flag keeps one test's game from
        // carrying into the next.
        CalnoroApplication.sPlayer.renderState = null;
        CalnoroApplication.sPlayer.merchants.clear();
        CalnoroApplication.sPlayer.setup.turn.pending = false;
        CalnoroApplication.sMapRebuildPending = false;
    }

    private static PlayerStats hero() {
        return CalnoroApplication.sPlayer.renderState.stats;
    }

    private static int money() {
        // Money is the bag's cap, a ProtectedInt, so a tampered amount would read 0.
        return hero().bag.cap.getValue();
    }

    /** A loaded game (left once), the hero screen from the main button, its master's shop button. */
    private Fragment openShop() {
        // The first launch runs through to destroy so that leaving writes the autosave; the second
        // launch continues from it, giving a loaded game instead of a new one.
        launch().pause().stop().destroy();
        final AndroidLauncher launcher = launch().get();
        // Three 16 ms frames let the start screen give way to the game screen before the HUD is
        // tapped.
        frames(3);
        StartGame.tapMainButton(launcher);
        // The tap only records the started intent; building HeroinfoActivity from that intent with
        // setup takes it through create, start and resume.
        final HeroinfoActivity heroScreen = Robolectric.buildActivity(HeroinfoActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((FragmentTabHost) heroScreen.findViewById(android.R.id.tabhost)).setCurrentTabByTag("qita");
        // With a paused looper, switching tabs only posts the fragment transaction; idling runs
        // it, so the "qita" fragment and its view exist before findFragmentByTag.
        idle();
        heroScreen.getSupportFragmentManager().findFragmentByTag("qita").getView().findViewById(R.id.hshop_dashi).performClick();
        // The hero screen starts the shop for a result, so the intent is taken from the for-result
        // queue.
        shop = Robolectric.buildActivity(ShopActivity.class,
                shadowOf(heroScreen).getNextStartedActivityForResult().intent).setup().get();
        return tab("buy");
    }

    private Fragment tab(final String tag) {
        ((FragmentTabHost) shop.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
        return shop.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(final Fragment tab) {
        return tab.getView().findViewById(R.id.shop_list);
    }

    private static String rows(final Fragment tab) {
        final StringBuilder text = new StringBuilder();
        // Reads the adapter's items rather than drawn rows, so every entry counts even before the
        // list is laid out; each one becomes "name ×count" plus a newline.
        for (int i = 0; i < list(tab).getAdapter().getCount(); i++) {
            final ItemEntry.Slot entry = (ItemEntry.Slot) list(tab).getAdapter().getItem(i);
            text.append(entry.item.getName()).append(" ×").append(entry.count).append('\n');
        }
        return text.toString();
    }

    private static String gold(final Fragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.shop_gc)).getText().toString();
    }

    /** Taps a button (shop_row_action or shop_row_info) of the row of the item. */
    private static void tapRow(final Fragment tab, final String item, final int button) {
        final ListView list = list(tab);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on item.tag, the id string such as xiaohuandan01, while rows() shows display
            // names.
            if (((ItemEntry.Slot) list.getAdapter().getItem(i)).item.tag.equals(item)) {
                // getView builds a fresh row for position i, so the click runs that row's own
                // listener without needing a laid-out list.
                list.getAdapter().getView(i, null, list).findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError(item + " is not listed");
    }

    /** The amount picker the tab started: amount picked, OK, its answer handed back to the shop. */
    private void pick(final int amount) {
        final Intent request = shadowOf(shop).getNextStartedActivityForResult().intent;
        final ShopAmountActivity picker = Robolectric.buildActivity(ShopAmountActivity.class, request).setup().get();
        ((SeekBar) picker.findViewById(R.id.shop_amount_bar)).setProgress(amount - 1);
        picker.findViewById(R.id.shop_amount_ok).performClick();
        // Hands the picker's result code and intent to the shop as if the picker had finished; the
        // idle that follows lets the shop update its lists and money.
        shadowOf(shop).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void theShopShowsTheMerchantsStockTheHerosBagAndTheMoney() {
        final Fragment buy = openShop();
        assertEquals("剑阁大师", ((TextView) shop.findViewById(R.id.tapheroshuxing)).getText().toString());
        // Rows follow the merchant's stock order, with the counts before any purchase.
        assertEquals("小还丹 ×20\n大还丹 ×5\n铁剑 ×2\n木盾 ×2\n", rows(buy));
        assertEquals("你的金钱：" + money(), gold(buy));
        final Fragment sell = tab("sell");
        // The sell tab lists the hero's bag. contains is used because the other bag items vary,
        // and the rows themselves are the failure message.
        assertTrue(rows(sell), rows(sell).contains("小还丹 ×3\n"));
        assertEquals("你的金钱：" + money(), gold(sell));
    }

    @Test
    public void buyingMovesTheMoneyAndTheItemAndTooLittleMoneyIsRefused() {
        final Fragment buy = openShop();
        final int money = money();
        tapRow(buy, "xiaohuandan01", R.id.shop_row_action);
        pick(2);
        assertEquals("购买成功，单价10金钱", ShadowToast.getTextOfLatestToast());
        // Two pieces at a unit price of 10 cost 20.
        assertEquals(money - 20, money());
        // The hero held 3 (the sell test lists ×3), so buying 2 gives 5, and the merchant's 20
        // become 18.
        assertEquals(5, hero().bag.count("xiaohuandan01"));
        assertTrue(rows(buy).startsWith("小还丹 ×18\n"));
        assertEquals("你的金钱：" + (money - 20), gold(buy));
        assertTrue(hero().isBalanced());

        // 大还丹 costs 40: more than the money pays for is refused and changes nothing
        ShadowToast.reset();
        tapRow(buy, "dahuandan01", R.id.shop_row_action);
        // One more than money / 40 always costs more than the money holds: with 80 money, 80 / 40
        // + 1 = 3 pieces would cost 120.
        pick(money() / 40 + 1);
        // A refused purchase shows no toast, and the reset above makes null mean that nothing was
        // bought.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(money - 20, money());
        assertEquals(0, hero().bag.count("dahuandan01"));
    }

    @Test
    public void sellingGivesThePriceBackAndAnItemAShopDoesNotTakeIsRefused() {
        openShop();
        final ChestTile token = new ChestTile();
        token.add("dqiongwu01", 1);
        // Adds one dqiongwu01 to the bag through a ChestTile before the sell tab is opened, so
        // that tab's list includes it.
        hero().bag.addItems(token);
        final Fragment sell = tab("sell");
        final int money = money();
        tapRow(sell, "xiaohuandan01", R.id.shop_row_action);
        pick(1);
        assertEquals("出售成功，单价10金钱", ShadowToast.getTextOfLatestToast());
        // Selling one at 10 raises the money by 10 and leaves 3 - 1 = 2.
        assertEquals(money + 10, money());
        assertEquals(2, hero().bag.count("xiaohuandan01"));

        // the challenge token has no price: its info screen offers no sale, and a sale is refused
        tapRow(sell, "dqiongwu01", R.id.shop_row_info);
        final Intent info = shadowOf(shop).getNextStartedActivityForResult().intent;
        final ItemInfoActivity screen = Robolectric.buildActivity(ItemInfoActivity.class, info).setup().get();
        // The button still offers a sale of at most the one piece held, but it is disabled.
        assertEquals("出售（最多1个）", ((Button) screen.findViewById(R.id.iteminfo_action)).getText().toString());
        assertFalse(screen.findViewById(R.id.iteminfo_action).isEnabled());
        ShadowToast.reset();
        tapRow(sell, "dqiongwu01", R.id.shop_row_action);
        pick(1);
        assertNull(ShadowToast.getLatestToast());
        // The token stays in the bag, and the money is still what it was after the first sale.
        assertEquals(1, hero().bag.count("dqiongwu01"));
        assertEquals(money + 10, money());
    }

    @Test
    public void theItemScreenFromTheShopOffersTheBuyAndLeadsToTheAmount() {
        final Fragment buy = openShop();
        tapRow(buy, "ironsword01", R.id.shop_row_info);
        final Intent request = shadowOf(shop).getNextStartedActivityForResult().intent;
        final ItemInfoActivity info = Robolectric.buildActivity(ItemInfoActivity.class, request).setup().get();
        assertEquals("铁剑", ((TextView) info.findViewById(R.id.iteminfo_title)).getText().toString());
        // The most that can be bought is the money divided by the sword's price of 50, rounded
        // down by integer division.
        assertEquals("购买（最多" + money() / 50 + "个）", ((Button) info.findViewById(R.id.iteminfo_action)).getText().toString());
        info.findViewById(R.id.iteminfo_action).performClick();
        // Pressing the action finishes the info screen with a result, and handing that result to
        // the shop makes the shop start the amount picker.
        shadowOf(shop).receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        idle();
        // peek leaves the intent queued, so pick below still finds it with
        // getNextStartedActivityForResult.
        final Intent amount = shadowOf(shop).peekNextStartedActivityForResult().intent;
        assertEquals(ShopAmountActivity.class.getName(), amount.getComponent().getClassName());
        // 2 matches the merchant's stock of two swords listed in the first test.
        assertEquals(2, amount.getIntExtra("maxAmount", 0));
        pick(1);
        // A count of 2 after buying one means the loaded hero already held one sword.
        assertEquals(2, hero().bag.count("ironsword01"));
    }
}
