package com.bririnex.shurpg.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririnex.shurpg.GameEvent;
import com.bririnex.shurpg.ItemEntry;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.ShopItemList;
import com.bririnex.shurpg.TileIcons;

import java.util.List;

/**
 * A shop's list (ShopActivityFragment): one row per kind of item in the bag it shows (the
 * merchant's stock, or the hero's bag when selling) with its icon, count and price, an info
 * button and the buy or sell button; the buttons go to the listener.
 */
public final class ShopListAdapter extends BaseAdapter {
    /** What the buttons of a row ask for. */
    public interface Listener {
        void onItemActionClicked(int position, GameEvent item);

        void onItemInfoRequested(int position, GameEvent item);
    }

    private final FragmentActivity activity;
    private final ShopItemList icons;
    private final TileIcons.Items display;
    private final PlayerStats hero;
    private final ItemEntry bag;
    private final Listener listener;
    private final boolean isSelling;
    private List<ItemEntry.Slot> rows;

    public ShopListAdapter(final FragmentActivity activity, final ShopItemList icons, final TileIcons.Items display,
                           final PlayerStats hero, final ItemEntry bag, final Listener listener, final boolean isSelling) {
        this.activity = activity;
        this.icons = icons;
        this.display = display;
        this.hero = hero;
        this.bag = bag;
        this.listener = listener;
        this.isSelling = isSelling;
        // The rows are a snapshot of the bag taken here. A purchase or sale shows only after
        // notifyDataSetChanged reads them again.
        this.rows = bag.entries();
    }

    /** The bag changed (a purchase or a sale): the rows are read from it again. */
    @Override
    public void notifyDataSetChanged() {
        // This must come before super: the list asks for getCount and getView again at once, and
        // would otherwise get the old rows.
        rows = bag.entries();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ItemEntry.Slot getItem(final int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is only the row's position. After the bag changes, the same id can name a
        // different item.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled row still carries the previous item's text and buttons, so every field and
        // listener below is set again on each call.
        final View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.shop_row, parent, false);
        final ItemEntry.Slot entry = rows.get(position);
        final TextView name = (TextView) row.findViewById(R.id.shop_row_name);
        name.setText(activity.getString(R.string.shop_row, entry.item.getDisplayName(hero), entry.count));
        display.applyTo(icons, name, entry.item);
        ((TextView) row.findViewById(R.id.shop_row_price)).setText(activity.getString(R.string.shop_price, entry.item.priceFor(hero)));
        final TextView action = (TextView) row.findViewById(R.id.shop_row_action);
        action.setText(isSelling ? R.string.shop_sell : R.string.shop_buy);
        // Each bind replaces both click listeners. The new ones capture this call's position and
        // entry, so a reused row never reports its former item.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onItemActionClicked(position, entry.item);
            }
        });
        row.findViewById(R.id.shop_row_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                listener.onItemInfoRequested(position, entry.item);
            }
        });
        return row;
    }
}
