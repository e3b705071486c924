/*
 * Builds a panel of one text line and two buttons, hidden until a battle turn is pending, and
 * keeps it current by listening to the battle queue and the combat recorder. Every callback from
 * either source funnels into refresh, which reads the selected enemy and the hero's cell from the
 * shared game state and rewrites the text. Call attach once the panel is in the layout and detach
 * before it goes away, since both register this panel with long-lived components.
 */
package com.bririnex.shurpg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririnex.shurpg.ActionListener;
import com.bririnex.shurpg.AppComponents;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.EntityId;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.MapCell;
import com.bririnex.shurpg.Recorder;

/**
 * The battle panel of the Android game screen, shown while a battle is on: the enemy's and the
 * hero's pools, 攻击 (strike the enemy, as a tap on it does) and 撤离 (leave the battle).
 */
public class CombatView extends LinearLayout implements ActionListener, Recorder.Listener {
    private final AppComponents components;
    private final GameState gameState;
    private final TextView info;

    public CombatView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final CalnoroApplication app = CalnoroApplication.getApp(context);
        components = app.getComponents();
        gameState = app.getPlayer();
        info = new TextView(context);
        info.setTextColor(0xFFFFFFFF);
        addView(info);
        final LinearLayout buttons = new LinearLayout(context);
        final Button attack = new Button(context);
        attack.setText("攻击");
        // The attack button makes the same player action that a d-pad press makes during a battle.
        attack.setOnClickListener(v -> components.battleController.onPlayerAction(0, 0));
        buttons.addView(attack);
        final Button flee = new Button(context);
        flee.setText("撤离");
        // Passes false to escape; what that flag selects is decided by the battle controller.
        flee.setOnClickListener(v -> components.battleController.escape(false));
        buttons.addView(flee);
        addView(buttons);
        // Starts hidden so nothing shows before the first refresh from attach.
        setVisibility(GONE);
    }

    public void attach() {
        components.battleController.queue.addListener(this);
        components.combatStatManager.recorder.addListener(this);
        // Refreshes at once so a battle already under way shows without waiting for the next
        // event.
        refresh();
    }

    public void detach() {
        components.combatStatManager.recorder.removeListener(this);
        components.battleController.queue.removeListener(this);
    }

    /** Also the queue's refresh: each turn of the battle redraws the panel. */
    @Override
    public void refresh() {
        final EntityId enemy = gameState.setup.turn.selectedEnemy;
        // Hides the panel both outside a battle and when there is no hero to draw; the enemy read
        // above is used only past this check.
        if (!gameState.setup.turn.pending || gameState.renderState == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        final MapCell hero = gameState.renderState.stats;
        // With no selected enemy only the hero's line is written, e.g. "你  气血12/20  体力3  法力5".
        info.setText((enemy == null ? "" : enemy.getName() + "  气血" + enemy.hp() + "/" + enemy.maxHp() + "\n")
                + "你  气血" + hero.hp() + "/" + hero.maxHp() + "  体力" + hero.gauge.getCurrent() + "  法力" + hero.focus.getCurrent());
    }

    public CharSequence getText() {
        return info.getText();
    }

    @Override
    public void onPoolsChanged(final MapCell cell) {
        refresh();
    }

    @Override
    public void markActed(final EntityId fighter) {
        refresh();
    }

    @Override
    public void highlight(final EntityId fighter) {
        refresh();
    }

    @Override
    public void advance() {
        refresh();
    }

    @Override
    public void reset() {
        refresh();
    }

    @Override
    public void clear() {
        refresh();
    }
}
