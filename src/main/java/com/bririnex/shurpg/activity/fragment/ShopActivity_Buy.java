/*
 * Buy tab of the shop. The item action opens a quantity screen (request code 9) capped by the
 * shop's stock, and the info action opens the item info screen (request code 3). onActivityResult
 * routes OK results: code 3 leads back into the quantity screen, and code 9 buys the chosen amount
 * through ItemController.purchase.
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
 * 商店——买
 */
public final class ShopActivity_Buy extends ShopActivityFragment {

	@Override
	protected boolean isSelling() {
		return false;
	}

	private void buyItem(GameEvent preppedItem) {

		String prepTypeId = preppedItem.tag;

		FragmentActivity parent = getActivity();
		// The shop's stock count for this tag is passed as the available amount.
		Intent request = SaveActions.buyIntent(parent, prepTypeId,
				shopItems.count(prepTypeId));
		int requestCode = 9;
		startActivityForResult(request, requestCode);
	}
	
	private void buyItemQuantity(GameEvent preppedItem, int amount) {
		
		// When purchase returns false, no toast is shown; onActivityResult still refreshes the
		// gold line.
		if (!ItemController.purchase(gameState, hero, preppedItem,
				shopItems, amount))
			return;

		Resources res = getResources();
		String message = res.getString(R.string.shop_item_bought,
				preppedItem.priceFor(hero));
		showToast(message);
	}

	@Override
	public void onItemActionClicked(int position, GameEvent preppedItem) {
		buyItem(preppedItem);
	}

	@Override
	public void onItemInfoRequested(int position, GameEvent preppedItem) {

		// The button text shows the largest affordable count, and canAfford is computed from that
		// same count.
		int maxQuant = ItemController.maxAffordable(hero, preppedItem);
		boolean canAfford = ItemController.canAfford(hero, maxQuant);
		Resources res = getResources();
		String btnText = res.getString(R.string.shop_buyitem, maxQuant);
		FragmentActivity parent = getActivity();
		Intent request = SaveActions.itemIntent(parent, preppedItem.tag,
				ItemInfoActivity.ItemAction.buy, btnText, canAfford, null);
		int requestCode = 3;
		startActivityForResult(request, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled results return before the refresh below.
		if (resultCode != Activity.RESULT_OK)
			return;

		// The result must carry "itemTypeID", which is looked up in gameState.items.
		Bundle extras = data.getExtras();
		String itemTypeId = extras.getString("itemTypeID");
		GameEvent gameEvent = gameState.items.find(itemTypeId);

		switch (requestCode) {

		case 3:
			buyItem(gameEvent);
			break;

		case 9:
			int quant = extras.getInt("selectedAmount");
			buyItemQuantity(gameEvent, quant);
			break;
		}

		// Runs after either request code, so the gold line matches the hero after a trade.
		refreshGoldDisplay();
	}
}
