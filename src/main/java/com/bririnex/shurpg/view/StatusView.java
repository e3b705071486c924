/*
 * Builds a one-line hero readout and two buttons in a row and puts that row first in this layout.
 * bind connects each button to a bar it shows or hides. start registers the view with the combat
 * recorder and the battle queue and redraws. From then on, a change to the hero's pools and every
 * queue event rebuild the same line from the game state's render state. pause removes both
 * listeners, and resume only redraws.
 */
package com.bririnex.shurpg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririnex.shurpg.ActionListener;
import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.EntityId;
import com.bririnex.shurpg.Follower;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.MapCell;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.Recorder;

/**
 * The Android game screen's status bar: the hero's level, pools and money, and the buttons that
 * show or hide the toolbox and the quick-item bar; the screen's two message lines sit under it.
 * While started it follows the hero's pools and each turn of a battle; the d-pad shows it after
 * each step.
 */
public class StatusView extends LinearLayout implements Recorder.Listener, ActionListener {
    /** One icon of the row: icon is "sheet:column" of the ui/&lt;sheet&gt;.png strip. */
    public static final class QueueEntry {
        public final String icon;
        public final Follower entry;

        public QueueEntry(final String icon, final Follower entry) {
            this.icon = icon;
            this.entry = entry;
        }
    }

    private final AppComponents components;
    private final GameState gameState;
    private final TextView heroText;
    private final Button toolboxButton;
    private final Button quickbarButton;

    public StatusView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final CalnoroApplication app = CalnoroApplication.getApp(context);
        components = app.getComponents();
        gameState = app.getPlayer();
        // The readout takes all the width the two buttons leave, through weight 1 and width 0.
        final LinearLayout row = new LinearLayout(context);
        heroText = new TextView(context);
        heroText.setTextColor(0xFFFFFFFF);
        row.addView(heroText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        toolboxButton = new Button(context);
        toolboxButton.setId(R.id.statusview_toolbox_toggle);
        toolboxButton.setText("工具");
        row.addView(toolboxButton);
        quickbarButton = new Button(context);
        quickbarButton.setId(R.id.statusview_quickbar_toggle);
        quickbarButton.setText("快捷");
        row.addView(quickbarButton);
        // Index 0 keeps this row ahead of every other child of the layout.
        addView(row, 0);
    }

    /** The two buttons each show or hide their bar. */
    public void bind(final ToolboxView toolbox, final QuickitemView quickbar) {
        // Until bind runs, neither button has a click listener, so clicks do nothing.
        toolboxButton.setOnClickListener(v -> toggle(toolbox));
        quickbarButton.setOnClickListener(v -> toggle(quickbar));
    }

    private static void toggle(final View bar) {
        // Only VISIBLE counts as shown, so an INVISIBLE bar becomes VISIBLE. GONE also frees the
        // bar's space in the layout.
        bar.setVisibility(bar.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void start() {
        components.combatStatManager.recorder.addListener(this);
        components.battleController.queue.addListener(this);
        // The redraw is needed because the listeners only fire on later changes.
        update();
    }

    public void pause() {
        components.battleController.queue.removeListener(this);
        components.combatStatManager.recorder.removeListener(this);
    }

    public void resume() {
        update();
    }

    @Override
    public void onPoolsChanged(final MapCell cell) {
        // Cells are compared by identity, so a change to a monster's pools is ignored. Before any
        // game has a render state, every change is ignored.
        if (gameState.renderState != null && cell == gameState.renderState.stats) {
            update();
        }
    }

    public void update() {
        // With no render state there is no hero, and the last text stays on screen.
        if (gameState.renderState == null) {
            return;
        }
        final PlayerStats hero = gameState.renderState.stats;
        // Each pool reads current/max, and money comes from the bag's cap value.
        heroText.setText(hero.getName() + "  等级" + hero.getLevel() + "  气血" + hero.hp() + "/" + hero.maxHp()
                + "  体力" + hero.gauge.getCurrent() + "/" + hero.stamina() + "  法力" + hero.focus.getCurrent() + "/" + hero.mana()
                + "  金钱" + hero.bag.cap.getValue());
    }

    /**
     * A queue event can follow a change to the hero's pools, so each of these callbacks redraws in
     * full.
     */
    @Override
    public void markActed(final EntityId fighter) {
        update();
    }

    @Override
    public void highlight(final EntityId fighter) {
        update();
    }

    @Override
    public void refresh() {
        update();
    }

    @Override
    public void advance() {
        update();
    }

    @Override
    public void reset() {
        update();
    }

    @Override
    public void clear() {
        update();
    }

    /**
     * Returns what update last wrote.
     */
    public CharSequence getText() {
        return heroText.getText();
    }
}
