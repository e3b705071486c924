/*
 * Shared base of the hero screen's tabs. onCreate caches the loaded game, its components and the
 * hero. onCreateView inflates the list and calls the subclass's show, and showRows fills it with
 * plain text rows. Without a loaded game hero stays null, so no view is made and show never runs
 * with missing state.
 */
package com.bririnex.shurpg.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.R;

import java.util.List;

/**
 * A tab of the hero screen: a list of rows about the loaded game's hero. Without a loaded game the
 * tab shows nothing.
 */
abstract class HeroinfoTab extends Fragment {
    protected GameState gameState;
    protected AppComponents components;
    protected PlayerStats hero;
    protected ListView list;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        CalnoroApplication app = CalnoroApplication.getApp(getActivity());
        if (app.isPlayerReady()) {
            gameState = app.getPlayer();
            components = app.getComponents();
            hero = gameState.renderState.stats;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning no view leaves the tab blank with list still null, which subclasses check
        // before they redraw.
        if (hero == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.heroinfo_list, container, false);
        list = (ListView) v.findViewById(R.id.heroinfo_list);
        show();
        return v;
    }

    /** Fills the list. */
    protected abstract void show();

    protected void showRows(List<String> rows) {
        // A fresh adapter replaces the old one on each call, so show can simply run again to
        // redraw.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }
}
