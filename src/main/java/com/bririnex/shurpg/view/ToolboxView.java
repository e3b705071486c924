/*
 * Lays out three buttons that open the hero, log and map screens, each with its click target wired
 * in the constructor. gameState is shared with those actions. refresh turns the buttons on or off
 * from the battle's pending flag.
 */
package com.bririnex.shurpg.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.GotoAction;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.SaveActions;

/**
 * The toolbox of the Android game screen: 角色 opens the hero's screen (its result, request 4,
 * brings the changed hero back), 记录 the quest log, 地图 the world map. Nothing opens during a
 * battle.
 */
public class ToolboxView extends LinearLayout {
    private final GameState gameState;
    /**
     * Holds the buttons in the order hero, log, map, so refresh can reach every one.
     */
    private final Button[] buttons;

    public ToolboxView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final CalnoroApplication app = CalnoroApplication.getApp(context);
        gameState = app.getPlayer();
        final Button hero = button(context, R.id.toolbox_hero, "角色");
        // This cast needs the view to sit in an Activity's window, and the target class is named
        // by a string.
        hero.setOnClickListener(v -> ((Activity) getContext()).startActivityForResult(
                new Intent().setClassName(getContext(), "com.bririnex.shurpg.activity.HeroinfoActivity"), 4));
        final Button log = button(context, R.id.toolbox_log, "记录");
        log.setOnClickListener(v -> SaveActions.showQuestLog(getContext(), app.getComponents(), gameState));
        final Button map = button(context, R.id.toolbox_map, "地图");
        map.setOnClickListener(v -> GotoAction.start(getContext(), gameState));
        buttons = new Button[] {hero, log, map};
    }

    /**
     * Each button is added to this layout in call order, which sets the on-screen order.
     */
    private Button button(final Context context, final int id, final String text) {
        final Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        addView(button);
        return button;
    }

    /**
     * The buttons start enabled and change state only here, so a caller must call this when a
     * battle starts or ends.
     */
    public void refresh() {
        for (final Button button : buttons) {
            button.setEnabled(!gameState.setup.turn.pending);
        }
    }
}
