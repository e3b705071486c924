package com.bririnex.shurpg.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririnex.shurpg.CharacterCard;
import com.bririnex.shurpg.R;

import java.util.List;

/**
 * The leaderboard's rows (userzbs): rank, name and power, and a challenge button whose
 * ChallengeClickListener knows the row. challengerCard is the card tiaozhanwj01 of the game data:
 * a challenge opponent takes its looks from it.
 */
public class RankAdapter extends BaseAdapter {
    final RankActivity activity;
    final List<userzbs> rankRows;
    final CharacterCard challengerCard;

    RankAdapter(final RankActivity activity, final List<userzbs> rankRows) {
        this.activity = activity;
        this.rankRows = rankRows;
        // Needs activity.gameState already set when the adapter is built.
        this.challengerCard = activity.gameState.cards.find("tiaozhanwj01");
    }

    @Override
    public int getCount() {
        return rankRows.size();
    }

    @Override
    public Object getItem(final int position) {
        return rankRows.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position, so it follows the sorted order, not the row.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A recycled row is reused as is; every field and the listener are set again below.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.rank_item, parent, false);
        // The shown rank is position + 1: the first row reads "1. " and the name.
        final userzbs entry = rankRows.get(position);
        ((TextView) row.findViewById(R.id.rank_name)).setText((position + 1) + ". " + entry.getusername());
        ((TextView) row.findViewById(R.id.rank_power)).setText("战力 " + entry.getkeyzhanli());
        // A fresh listener on every bind, so a recycled row never keeps an old position.
        row.findViewById(R.id.rank_challenge).setOnClickListener(new ChallengeClickListener(this, position));
        return row;
    }
}
