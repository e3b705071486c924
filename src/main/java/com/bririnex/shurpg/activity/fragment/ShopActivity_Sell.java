/*
 * Sell tab of the shop, mirroring the buy tab but working from the hero's bag. The item action
 * opens a quantity screen (request code 9), and the info action opens the item info screen
 * (request code 3). onActivityResult routes OK results: code 3 leads back into the quantity
 * screen, and code 9 sells the chosen amount through ItemController.sell.
 */
package com.bririnex.shurpg.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bririnex.shurpg.SaveActions;
import com.bririnex.shurpg.GameEvent;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.activity.ItemInfoActivity;
import com.bririnex.shurpg.ItemController;

/**
 * 商店——卖
 */
public final class ShopActivity_Sell extends ShopActivityFragment {

	@Override
	protected boolean isSelling() {
		return true;
	}

	/**
	 * The available amount comes from the hero's bag, not the shop stock. The OK result
	 * (code 9) goes to sellItemQuantity.
	 */
	private void sellItem(GameEvent preppedItem) {

		String srcTypeId = preppedItem.tag;

		FragmentActivity parent = getActivity();
		Intent request = SaveActions.sellIntent(parent, srcTypeId,
				hero.bag.count(srcTypeId));
		int requestCode = 9;
		startActivityForResult(request, requestCode);
	}
	
	private void sellItemQuantity(GameEvent preppedItem, int amount) {

		// shopItems is passed along with the hero; when sell returns false, no toast is shown.
		if (!ItemController.sell(hero, preppedItem, shopItems, amount))
			return;

		Resources res = getResources();
		String message = res.getString(R.string.shop_item_sold,
				preppedItem.priceFor(hero));
		showToast(message);
	}

	@Override
	public void onItemActionClicked(int position, GameEvent preppedItem) {
		sellItem(preppedItem);
	}

	@Override
	public void onItemInfoRequested(int position, GameEvent preppedItem) {

		// canSell is derived from the hero and the item, whereas the buy tab derives its flag from
		// the computed count.
		int maxQuant = ItemController.maxSellable(hero, preppedItem);
		boolean canSell = ItemController.canSell(hero, preppedItem);
		Resources res = getResources();
		String btnText = res.getString(R.string.shop_sellitem, maxQuant);
		FragmentActivity parent = getActivity();
		Intent request = SaveActions.itemIntent(parent, preppedItem.tag,
				ItemInfoActivity.ItemAction.sell, btnText, canSell, null);
		int requestCode = 3;
		startActivityForResult(request, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled results return before the gold refresh.
		if (resultCode != Activity.RESULT_OK)
			return;

		Bundle extras = data.getExtras();
		String itemTypeId = extras.getString("itemTypeID");
		GameEvent gameEvent = gameState.items.find(itemTypeId);

		switch (requestCode) {

		// Code 3 comes from the info screen and opens the quantity screen for the same item.
		case 3:
			sellItem(gameEvent);
			break;

		case 9:
			int quant = extras.getInt("selectedAmount");
			sellItemQuantity(gameEvent, quant);
			break;
		}

		// Runs after either request code, so the gold line matches the hero after a sale.
		refreshGoldDisplay();
	}
}
