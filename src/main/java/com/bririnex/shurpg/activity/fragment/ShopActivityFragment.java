/*
 * Base class for the shop's buy and sell tabs. onCreate takes the game state and hero.
 * onCreateView resolves the merchant from the host activity's intent, then gathers item ids from
 * both the shop stock and the hero's bag so one prepared list can display either. It binds a
 * ShopListAdapter that sends item clicks back to the subclass through the Listener methods.
 * Subclasses choose isSelling and handle the trades, then call showToast or refreshGoldDisplay to
 * redraw the list and the gold line.
 */
package com.bririnex.shurpg.activity.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririnex.shurpg.SaveActions;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.EntityId;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.ItemEntry;
import com.bririnex.shurpg.ShopItemList;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.view.ShopListAdapter;

import java.util.HashSet;

/**
 * 商店
 */
public abstract class ShopActivityFragment extends Fragment implements
		ShopListAdapter.Listener {
	/**
	 * Subclasses read these fields; shopItems is set only in onCreateView, so the trade handlers
	 * depend on the view having been built.
	 */
	protected GameState gameState;
	protected PlayerStats hero;
	protected ItemEntry shopItems;
	private ShopListAdapter listAdapter;
	private TextView goldText;
	/**
	 * A single Toast is reused, so rapid messages replace the text instead of stacking.
	 */
	private Toast toast = null;

	protected void showToast(String message) {
		if (toast != null) {
			toast.setText(message);
		} else {
			toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
		}
		toast.show();
		// Every message also refreshes the list and the gold line.
		refreshGoldDisplay();
	}

	protected abstract boolean isSelling();

	/**
	 * 刷新金币信息
	 */
	protected void refreshGoldDisplay() {

		// listAdapter is null before onCreateView runs or when it returned early; goldText is then
		// unset too, so nothing is drawn.
		if (listAdapter == null) {
			return;
		}
		listAdapter.notifyDataSetChanged();

		int gold = hero.getMoney();

		String msg = getResources().getString(R.string.shop_yourgold, gold);

		goldText.setText(msg);
	}

	@Override
	public void onCreate(Bundle savedState) {

		super.onCreate(savedState);
		CalnoroApplication.setDurationMillis(System.currentTimeMillis());

		CalnoroApplication application = CalnoroApplication.getApp(getActivity());
		if (!application.isPlayerReady())
			return;
		gameState = application.getPlayer();
		hero = gameState.renderState.stats;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without a game in play (onCreate returned early) the tab shows nothing.
		if (hero == null) {
			return null;
		}
		View layout = inflater.inflate(R.layout.shoplist, container, false);

		// 从启动意图解析商店实体
		EntityId merchant = SaveActions.resolveEntity(getActivity().getIntent(),
				gameState);

		Resources res = getResources();

		// 金币文本
		goldText = (TextView) layout.findViewById(R.id.shop_gc);

		// 商店列表
		ListView shopList = (ListView) layout.findViewById(R.id.shop_list);

		// 商店物品
		shopItems = merchant.getItemEntry(hero);

		// 收集商店与背包中的物品ID
		HashSet<Integer> itemsToLookup = gameState.display
				.collectIds(shopItems);
		HashSet<Integer> missionItems = gameState.display
				.collectIds(hero.bag);
		// The HashSet union lists an item held by both sides once; for example, a shop with {1,2}
		// and a bag with {2,3} give {1,2,3}.
		itemsToLookup.addAll(missionItems);

		// 生成列表数据
		ShopItemList preppedItems = gameState.display.buildItemList(
				itemsToLookup, res);

		// Selling lists the hero's bag, and buying lists the shop's stock.
		boolean isSelling = isSelling();

		// 绑定列表适配器
		listAdapter = new ShopListAdapter(getActivity(),
				preppedItems, gameState.display, hero,
				isSelling ? hero.bag : shopItems, this, isSelling);

		shopList.setAdapter(listAdapter);

		return layout;
	}

	@Override
	public void onStart() {

		super.onStart();
		CalnoroApplication.setDurationMillis(System.currentTimeMillis());

		// Refreshing here keeps the gold line current when the tab comes back into view.
		refreshGoldDisplay();
	}

	@Override
	public void onPause() {

		super.onPause();

		// Dropping the Toast makes the next showToast create a fresh one for the current activity.
		toast = null;
	}

}
