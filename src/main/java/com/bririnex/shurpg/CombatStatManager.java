/*
 * Keeps the combat numbers of the hero, the partner and other fighters (MapCell) up to date. Timed
 * effects are Follower entries in cell.effects; they are added, stacked, reduced, ticked and
 * cleared here, and each change is reported through notifier, while changes to the gauge, guard,
 * hp and ap pools go through recorder. finishPlayerTurn and finishTurnNoSave rebuild the hero's
 * stats in a fixed order: base sync, worn items, equipment, skill and set bonuses, active effects,
 * then clamping. Many stored values carry a check string ("mo" followed by the values) or a
 * six-character MD5 prefix of the value plus "mo". A value whose check fails is skipped or
 * dropped, and the writes here recompute the check afterwards.
 */
package com.bririnex.shurpg;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds no combat numbers of its own. Every method reads and writes the MapCell or PlayerStats it
 * is given, or the hero and partner held in gameState.renderState, so one instance can serve every
 * fighter.
 */
public final class CombatStatManager {
    /**
     * Supplies the shared refresher, battleCalculator and battleController. These are used to
     * redraw a cell's owner after effects run, to start a turn while stats are rebuilt, and to
     * report a defeated partner.
     */
    private final AppComponents components;
    /**
     * Source of the hero (renderState.stats), the stored partner (renderState.partner) and the
     * card lookup (cards) from which partner values are rebuilt.
     */
    private final GameState gameState;

    /**
     * Receives every add, update, removal, tick and value change made to a cell's effects list.
     */
    public final Notifier notifier = new Notifier();
    /**
     * Receives pool changes: flush and flushGuard after gauge, focus and guard writes, and onHp or
     * onAp with the new value after hp, mp and ap writes.
     */
    public final Recorder recorder = new Recorder();
    /**
     * Used only by applyTicks and applyTicksLong to redraw the hero after energy changes. It is a
     * different object from components.refresher, which the effect code uses.
     */
    public final Refresher refresher = new Refresher();

    public CombatStatManager(AppComponents components, GameState gameState) {
        this.components = components;
        this.gameState = gameState;
    }

    /**
     * Returns the first six hex digits of the MD5 digest of text. Callers compare this with a
     * stored prefix and write it back after each change, as in md5Prefix(value + "mo").
     */
    public static String md5Prefix(String text) {
        MessageDigest digest;
        try {
            // If the platform has no MD5 algorithm, getInstance throws; the trace is printed and
            // the method returns an empty string instead of a prefix.
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Each char is narrowed to its low 8 bits. For the digits, the minus sign and the letters
        // used in this class this matches ASCII, so "12mo" becomes the four bytes 0x31 0x32 0x6D
        // 0x6F.
        char[] input = text.toCharArray();
        byte[] bytes = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            bytes[i] = (byte) input[i];
        }

        byte[] hash = digest.digest(bytes);
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < hash.length) {
            // Masking with 255 turns the signed byte into 0..255; without it a byte of -1 would
            // print as ffffffff. Values under 16 get a leading zero, so 10 becomes "0a" and each
            // byte gives exactly two digits.
            int value = hash[i] & 255;
            if (value < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(value));
            i++;
        }

        // A 16-byte digest gives 32 hex digits, so the cut to six digits cannot run past the end.
        return buffer.toString().substring(0, 6);
    }

    /**
     * Adds a non-global effect under a "stronger wins" rule. Any existing effect with the same
     * name and a larger amount, or the same amount and at least limit turns left, keeps the new
     * one out. Weaker same-name effects are removed and a new Follower with limit turns is added.
     */
    private void applyEffect(MapCell cell, EffectSpec spec, int limit) {
        // The spec's check string is "mo" followed by amount and duration, so amount 3 and
        // duration 5 must match "mo35". A mismatch leaves the cell untouched.
        if (!("mo" + spec.amount.getValue() + spec.duration.getValue()).equals(spec.sig)) {
            return;
        }
        EffectKey key = spec.key;

        // Walks from the end so that remove(i) only shifts entries already visited; walking
        // forward would skip the entry after each removal.
        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            if (key.name.equals(effect.key.name)) {
                // With an existing amount of 5 and a spec amount of 3, the method returns at once
                // and nothing changes. Any same-name entries already removed by this loop stay
                // removed.
                if (effect.amount.getValue() > spec.amount.getValue()) {
                    return;
                }
                // On equal amounts the duration decides: existing 3 for 10 turns against limit 5
                // keeps the old entry, while existing 3 for 2 turns is removed and replaced below.
                if (effect.amount.getValue() == spec.amount.getValue() && effect.duration.getValue() >= limit) {
                    return;
                }
                cell.effects.remove(i);
                notifier.onRemove(cell, effect);
            }
            i--;
        }

        // Reached only when no same-name effect is stronger, so at most one entry per name comes
        // out of this method.
        Follower follower = spec.createFollower(limit);
        cell.effects.add(follower);
        notifier.onAdd(cell, follower);
    }

    /**
     * Lowers one stack of an effect. The match must agree on both name and duration, which lets
     * item-granted stacks (duration 5999) be told apart from timed ones of the same name.
     */
    private void reduceEffect(MapCell cell, EffectKey key, int amount, int duration) {
        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            // Only the highest-index match is touched, because the method returns after handling
            // it.
            if (key.name.equals(effect.key.name) && effect.duration.getValue() == duration) {
                // Example: a stack of 7 reduced by 3 stays as 4 and is reported as an update. A
                // stack of 3 reduced by 3 or more is removed.
                if (effect.amount.getValue() > amount) {
                    effect.amount = effect.amount.minus(amount);
                    notifier.onUpdate(cell, effect);
                } else {
                    cell.effects.remove(i);
                    notifier.onRemove(cell, effect);
                }
                return;
            }
            i--;
        }
    }

    /**
     * Removes every effect with this name whatever its amount or duration, walking backwards so
     * removals do not skip entries.
     */
    private void removeEffects(MapCell cell, String name) {
        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            if (effect.key.name.equals(name)) {
                cell.effects.remove(i);
                notifier.onRemove(cell, effect);
            }
            i--;
        }
    }

    /**
     * Fires the hook of each effect on the cell: all non-persistent effects first, then all
     * persistent ones, whatever their position in the list. The owner is redrawn once at the end
     * rather than after each effect.
     */
    private void runEffects(MapCell cell, boolean afterAction) {
        for (Follower effect : cell.effects) {
            if (!effect.key.isPersistent) {
                runEffect(cell, afterAction, effect);
            }
        }

        for (Follower effect : cell.effects) {
            if (effect.key.isPersistent) {
                runEffect(cell, afterAction, effect);
            }
        }

        // Runs even when no hook changed anything, so one call to runEffects gives exactly one
        // owner refresh.
        components.refresher.refresh(cell.owner);
    }

    /**
     * afterAction true selects the key's onStart modifier and false selects onEnd. The effect's
     * amount scales the modifier, and notifier.onChange fires only when applyModifier reports that
     * something changed.
     */
    private void runEffect(MapCell cell, boolean afterAction, Follower effect) {
        ItemEffect modifier = afterAction ? effect.key.onStart : effect.key.onEnd;
        if (applyModifier(cell, modifier, effect.amount.getValue())) {
            notifier.onChange(cell, effect);
        }
    }

    /**
     * Used when an item is taken off. If any other equipped item still supplies an effect with the
     * same name and duration, the stack is left alone, so removing one item does not strip an
     * effect another item still grants.
     */
    private void reduceEffectUnlessWorn(PlayerStats player, EffectKey key, int amount, int duration) {
        for (BuffType.Slot slot : BuffType.Slot.values()) {
            GameEvent item = player.bag.getEquipped(slot);
            if (item != null && item.attrs != null && item.attrs.effects != null) {
                for (EffectSpec spec : item.attrs.effects) {
                    // The first match on any slot ends the search; the check does not compare
                    // amounts.
                    if (spec.key.name.equals(key.name) && spec.duration.getValue() == duration) {
                        return;
                    }
                }
            }
        }
        reduceEffect(player, key, amount, duration);
    }

    /**
     * Applies one ItemEffect to a cell, scaled by amount. Returns false for a null modifier or a
     * failed check string, otherwise true if any part took effect.
     */
    private boolean applyModifier(MapCell cell, ItemEffect modifier, int amount) {
        if (modifier == null) {
            return false;
        }
        // The modifier's check string is "mo" + hpAmount + apAmount + expAmount, in that order.
        if (!("mo" + modifier.hpAmount + modifier.apAmount + modifier.expAmount).equals(modifier.sig)) {
            return false;
        }

        boolean changed = false;
        // apAmount feeds the gauge pool through tryAddGauge without stacking or overflow. The
        // floating display and the changed flag follow only if the add was accepted.
        if (modifier.apAmount != null) {
            // Example: if StatProvider.scale returns 4 for this amount and the effect's amount is
            // 3, the gauge is offered 12.
            int delta = StatProvider.scale(modifier.apAmount) * amount;
            if (tryAddGauge(cell, delta, false, false)) {
                EffectTable.EffectType type = modifier.type == null ? EffectTable.EffectType.blueSwirl : modifier.type;
                components.refresher.refresh(type, delta);
                changed = true;
            }
        }

        if (modifier.hpAmount != null) {
            int delta = StatProvider.scale(modifier.hpAmount) * amount;
            // hpAmount feeds the guard pool and, unlike the gauge above, is tried with stack set
            // to true.
            if (tryAddGuard(cell, delta, true, false)) {
                EffectTable.EffectType type = modifier.type;
                if (type == null) {
                    // With no explicit type, a gain shows blueSwirl and a loss (zero or below)
                    // shows redSplash.
                    type = delta > 0 ? EffectTable.EffectType.blueSwirl : EffectTable.EffectType.redSplash;
                }
                components.refresher.refresh(type, delta);
                changed = true;
            }
        }

        if (modifier.expAmount != null) {
            int delta = StatProvider.scale(modifier.expAmount) * amount;
            // The expAmount part goes to the player's energy through applyTicksLong, whichever cell
            // the modifier is on. It always counts as a change.
            applyTicksLong(delta);
            changed = true;
        }

        return changed;
    }

    /**
     * Applies spec only if StatProvider.roll succeeds for its chance. Player cells add an accuracy
     * value from BattleCalculator.calcHitDamage; other cells roll with 0.
     */
    private void applyIfRolled(MapCell cell, EffectSpec spec) {
        int accuracy = 0;
        if (cell.isPlayer) {
            accuracy = BattleCalculator.calcHitDamage(spec, (PlayerStats) cell);
        }
        if (!StatProvider.roll(spec.chance, accuracy)) {
            return;
        }
        applyOption(cell, spec);
    }

    /**
     * Stacks a global effect. If an entry with the same name and duration and a valid check string
     * exists, the spec's amount is added to it; otherwise a new Follower with that amount and
     * duration is added.
     */
    private void mergeEffect(MapCell cell, EffectSpec spec, int duration) {
        if (!("mo" + spec.amount.getValue() + spec.duration.getValue()).equals(spec.sig)) {
            return;
        }

        EffectKey key = spec.key;
        int amount = spec.amount.getValue();

        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            // Entries whose own check string fails are passed over, so a new entry is created
            // rather than adding to them.
            if (key.name.equals(effect.key.name)
                    && effect.duration.getValue() == duration
                    && ("mo" + effect.amount.getValue() + effect.duration.getValue()).equals(effect.sig)) {
                // Example: a stored 4 at duration 5999 plus a spec of 3 becomes 7, and the check
                // string is rewritten to "mo75999" so later checks pass.
                effect.amount = effect.amount.plus(amount);
                effect.sig = "mo" + effect.amount.getValue() + effect.duration.getValue();
                notifier.onUpdate(cell, effect);
                return;
            }
            i--;
        }

        Follower follower = new Follower(key, amount, duration);
        cell.effects.add(follower);
        notifier.onAdd(cell, follower);
    }

    /**
     * Common entry for applying a spec with a chosen duration. Instant specs clear that effect,
     * positive amounts are added by the global or local rule, and the owner is then rebuilt.
     */
    private void applyEffectSpec(MapCell cell, EffectSpec spec, int duration) {
        if (!("mo" + spec.amount.getValue() + spec.duration.getValue()).equals(spec.sig)) {
            return;
        }
        // An instant spec adds nothing; it removes every effect with the same name, whatever the
        // spec's amount.
        if (spec.isInstant()) {
            removeEffects(cell, spec.key.name);
        } else if (spec.amount.getValue() > 0) {
            // Amounts above 2990 are ignored outright, and the method returns before the owner
            // refresh.
            if (spec.amount.getValue() > 2990) {
                return;
            }
            // Global keys stack their amounts through mergeEffect; others follow the stronger-wins
            // rule of applyEffect.
            if (spec.key.isGlobal) {
                mergeEffect(cell, spec, duration);
            } else {
                applyEffect(cell, spec, duration);
            }
        }
        // Also runs for a non-instant spec with an amount of zero or less, which adds nothing but
        // still rebuilds the owner.
        refreshOwner(cell);
    }

    private void resetPlayerState(PlayerStats player) {
    }

    /**
     * Player cells get the full stat rebuild without saving. Any other cell is cast to EntityId
     * and refreshed as a partner, so a non-player cell of another type would throw
     * ClassCastException here.
     */
    private void refreshOwner(MapCell cell) {
        if (cell.isPlayer) {
            finishTurnNoSave((PlayerStats) cell);
        } else {
            refreshPartner((EntityId) cell);
        }
    }

    /**
     * Applies the activeEffect modifier of each effect whose check string passes, scaled by its
     * amount. The results are not reported to notifier.
     */
    private void applyActiveEffects(MapCell cell) {
        for (Follower effect : cell.effects) {
            if (("mo" + effect.amount.getValue() + effect.duration.getValue()).equals(effect.sig)) {
                applyModifier(cell, effect.key.activeEffect, effect.amount.getValue());
            }
        }
    }

    /**
     * Advances effects whose isDone() is true. Those on their last turn are removed, and the rest
     * lose one turn. The owner is rebuilt only if something was removed, since stats that depend
     * on effects change only then.
     */
    private void tickEffects(MapCell cell) {
        boolean removed = false;
        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            if (effect.isDone()) {
                // A duration of 1 or less means this was the last turn, so the effect is removed
                // instead of being counted down to 0.
                if (effect.duration.getValue() <= 1) {
                    cell.effects.remove(i);
                    notifier.onRemove(cell, effect);
                    removed = true;
                } else {
                    // a tampered signature drops the effect instead of ticking it
                    if (("mo" + effect.amount.getValue() + effect.duration.getValue()).equals(effect.sig)) {
                        // Example: amount 2 with 3 turns left becomes 2 turns, and the check
                        // string changes from "mo23" to "mo22".
                        effect.duration = effect.duration.minus(1);
                        effect.sig = "mo" + effect.amount.getValue() + effect.duration.getValue();
                    } else {
                        cell.effects.remove(i);
                        notifier.onRemove(cell, effect);
                        removed = true;
                    }
                    // Reached for every effect in this branch, including one just removed for a
                    // bad check string.
                    notifier.onTick(cell, effect);
                }
            }
            i--;
        }
        if (removed) {
            refreshOwner(cell);
        }
    }

    /**
     * Builds the stored partner for the hero's chosen card. The partner gets a fixed share of the
     * card's attack, strike and cast, plus a share that grows with the hero's visionRange and a
     * strike/cast multiplier picked by the item in the shenyu slot. Afterwards the partner's check
     * string is rewritten.
     */
    public void applyPartnerBonus() {
        String partnerId = gameState.renderState.stats.bag.getPartnerId();
        if (partnerId != null) {
            CharacterCard card = gameState.cards.find(partnerId);
            if (card != null) {
                // Two objects come from the same card: renderState.partner is the one that gets
                // boosted, while partner supplies the card values for the check string and for
                // every bonus computed below.
                gameState.renderState.partner = new EntityId(card);
                MapCell partner = new EntityId(card);
                gameState.renderState.partner.addTag("Partner");

                // The card's values, in this order and ending with requiredItem, must match
                // card.signature; on a mismatch no partner is kept.
                if (!("mo" + partner.maxHp() + partner.stamina() + partner.hp.getValue()
                        + partner.atk.getValue() + partner.strike.getValue() + partner.def.getValue()
                        + partner.dodge.getValue() + partner.agility.getValue() + partner.armor.getValue()
                        + partner.mana() + partner.mp.getValue() + partner.magicAtk.getValue()
                        + partner.cast.getValue() + partner.magicArmor.getValue()
                        + partner.magicStrength.getValue() + card.requiredItem.getValue()).equals(card.signature)) {
                    gameState.renderState.partner = null;
                    return;
                }

                // Example: a visionRange of 2003 gives a ratio of 0.5. If the stored visionRange
                // prefix does not match, the ratio falls to 0 and only the fixed shares below
                // apply.
                float ratio = gameState.renderState.stats.stats.visionRange.getValue() / 4006.0f;
                if (!md5Prefix(gameState.renderState.stats.stats.visionRange.getValue() + "mo")
                        .equals(gameState.renderState.stats.stats.visionRangeHash)) {
                    ratio = 0.0f;
                }

                // Each share is truncated to int separately. For an atk of 100 and a ratio of 0.5
                // that is 90 + 50, so 140 is added to the stored partner's atk.
                gameState.renderState.partner.atk = gameState.renderState.partner.atk.plus(
                        (int) (partner.atk.getValue() * 0.9f) + (int) (partner.atk.getValue() * ratio));
                gameState.renderState.partner.magicAtk = gameState.renderState.partner.magicAtk.plus(
                        (int) (partner.magicAtk.getValue() * 0.9f) + (int) (partner.magicAtk.getValue() * ratio));

                // The default multiplier for strike and cast is 0.85. The shenyu branches below
                // replace both values for four specific item tags, and any other tag keeps 0.85.
                int strike = (int) (partner.strike.getCurrent() * 0.85f)
                        + (int) (partner.strike.getCurrent() * ratio);
                int cast = (int) (partner.cast.getCurrent() * 0.85f)
                        + (int) (partner.cast.getCurrent() * ratio);

                GameEvent shenyu = gameState.renderState.stats.bag.getEquipped(BuffType.Slot.shenyu);
                if (shenyu != null) {
                    if (shenyu.tag.equals("yufabao0404")) {
                        strike = (int) (partner.strike.getCurrent() * 1.34f) + (int) (partner.strike.getCurrent() * ratio);
                        cast = (int) (partner.cast.getCurrent() * 1.34f) + (int) (partner.cast.getCurrent() * ratio);
                    } else if (shenyu.tag.equals("yufabao0403")) {
                        strike = (int) (partner.strike.getCurrent() * 1.2f) + (int) (partner.strike.getCurrent() * ratio);
                        cast = (int) (partner.cast.getCurrent() * 1.2f) + (int) (partner.cast.getCurrent() * ratio);
                    } else if (shenyu.tag.equals("yufabao0402")) {
                        strike = (int) (partner.strike.getCurrent() * 1.05f) + (int) (partner.strike.getCurrent() * ratio);
                        cast = (int) (partner.cast.getCurrent() * 1.05f) + (int) (partner.cast.getCurrent() * ratio);
                    } else if (shenyu.tag.equals("yufabao0401")) {
                        strike = (int) (partner.strike.getCurrent() * 0.95f) + (int) (partner.strike.getCurrent() * ratio);
                        cast = (int) (partner.cast.getCurrent() * 0.95f) + (int) (partner.cast.getCurrent() * ratio);
                    }
                }

                // The same amount goes to both arguments of addValue for strike and for cast.
                gameState.renderState.partner.strike.addValue(strike, strike);
                gameState.renderState.partner.cast.addValue(cast, cast);
                // The guard is refilled to its base and its check string set to the new value plus
                // "mo" before the partner's signature is rebuilt.
                Attack guard = gameState.renderState.partner.guard;
                guard.current = guard.base;
                guard.hash = gameState.renderState.partner.guard.current.getValue() + "mo";
                // The field order here differs from the card check above; later checks of this
                // signature must use this same order.
                gameState.renderState.partner.signature = "mo" + gameState.renderState.partner.atk.getValue()
                        + gameState.renderState.partner.hp.getValue()
                        + gameState.renderState.partner.agility.getValue()
                        + gameState.renderState.partner.dodge.getValue()
                        + gameState.renderState.partner.def.getValue()
                        + gameState.renderState.partner.armor.getValue()
                        + gameState.renderState.partner.magicAtk.getValue()
                        + gameState.renderState.partner.mp.getValue()
                        + gameState.renderState.partner.magicArmor.getValue()
                        + gameState.renderState.partner.magicStrength.getValue()
                        + gameState.renderState.partner.luck.getValue() + gameState.renderState.partner.stamina()
                        + gameState.renderState.partner.maxHp() + gameState.renderState.partner.mana()
                        + gameState.renderState.partner.strike.getValue()
                        + gameState.renderState.partner.cast.getValue();
            }
        } else {
            gameState.renderState.partner = null;
        }
    }

    /**
     * Adds energy and skill progress to the hero. Nothing happens for a zero amount or while the
     * application's mEnabled flag is off.
     */
    public void applyTicks(int amount) {
        if (amount == 0) {
            return;
        }
        if (!CalnoroApplication.getInstance().mEnabled) {
            return;
        }

        PlayerStats player = gameState.renderState.stats;
        // Below level 8, any amount over 2280 drops to 2200.
        if (player.level.getValue() < 8 && amount > 2280) {
            amount = 2200;
        }
        // Any amount over 4283 is replaced by a random one: nextInt(555) gives 0..554, so the
        // result is 4003..4557.
        if (amount > 4283) {
            amount = new Random().nextInt(555) + 4003;
        }
        // Nothing is granted once the skill count exceeds five times the energy cap; with a cap of
        // 10, more than 50 skills stops all gains.
        if (player.getSkillCount() > player.getEnergyCap() * 5) {
            return;
        }

        // Energy rises only if its stored prefix matches the current value, and the prefix is
        // recomputed right after. Skill progress below is added either way.
        if (md5Prefix(player.energy.getValue() + "mo").equals(player.energyHash)) {
            player.energy = player.energy.plus(amount);
            player.energyHash = md5Prefix(player.energy.getValue() + "mo");
        }

        player.skillProgress.add(amount, true);
        refresher.refresh(player);
    }

    /**
     * clampToBase reports whether the gauge had to be clamped, and only then is the change
     * recorded.
     */
    public void flushIfFull(MapCell cell) {
        if (cell.gauge.clampToBase()) {
            recorder.flush(cell);
        }
    }

    /**
     * Adds to hp with a floor of 1: hp 5 plus -10 ends at 1, not -5. A zero amount returns early
     * and records nothing.
     */
    public void addHp(MapCell cell, int amount) {
        if (amount == 0) {
            return;
        }
        cell.hp = cell.hp.plus(amount);
        if (cell.hp.getValue() <= 0) {
            cell.hp = new ProtectedInt(1);
        }
        recorder.onHp(cell, cell.hp.getValue());
    }

    /**
     * With flush true, addValue runs a second time with false. Any nonzero amount is reported to
     * recorder.flush once.
     */
    public void addGauge(MapCell cell, int amount, boolean flush) {
        if (amount == 0) {
            return;
        }
        cell.gauge.addValue(amount);
        if (flush) {
            cell.gauge.addValue(amount, false);
        }
        recorder.flush(cell);
    }

    /**
     * Applies a spec for its own duration, so the effect lasts as long as the spec says.
     */
    public void applyOption(MapCell cell, EffectSpec spec) {
        applyEffectSpec(cell, spec, spec.duration.getValue());
    }

    /**
     * Adds every bonus of a StatDelta to a cell, each scaled by multiplier: a strikeBonus of 15
     * with multiplier 2 adds 30. Pools go through the add helpers, the rest are added directly,
     * and the results are then clamped.
     */
    public void applyStatDelta(MapCell cell, StatDelta delta, int multiplier) {
        if (delta == null) {
            return;
        }
        // The 17 values in this order must match delta.sig; if not, none of the delta is applied.
        if (!("mo" + delta.guardBonus.getValue() + delta.gaugeBonus.getValue() + delta.hpBonus.getValue()
                + delta.atkBonus.getValue() + delta.agilityBonus.getValue() + delta.strikeMaxBonus.getValue()
                + delta.strikeBonus.getValue() + delta.defBonus.getValue() + delta.extraBonus.getValue()
                + delta.armorBonus.getValue() + delta.mpBonus.getValue() + delta.magicAtkBonus.getValue()
                + delta.magicArmorBonus.getValue() + delta.castMaxBonus.getValue() + delta.castBonus.getValue()
                + delta.magicStrengthBonus.getValue() + delta.focusBonus.getValue()).equals(delta.sig)) {
            return;
        }

        // Pool bonuses go through the helpers so recorder sees them; the stats after them are
        // plain additions.
        addGuard(cell, delta.guardBonus.getValue() * multiplier, false);
        addGauge(cell, delta.gaugeBonus.getValue() * multiplier, false);
        addAp(cell, delta.apBonus.getValue() * multiplier);
        addHp(cell, delta.hpBonus.getValue() * multiplier);
        cell.atk = cell.atk.plus(delta.atkBonus.getValue() * multiplier);
        cell.def = cell.def.plus(delta.defBonus.getValue() * multiplier);
        cell.strike.addValue(delta.strikeMaxBonus.getValue() * multiplier, true);
        cell.strike.addValue(delta.strikeBonus.getValue() * multiplier);
        cell.agility = cell.agility.plus(delta.agilityBonus.getValue() * multiplier);
        cell.armor = cell.armor.plus(delta.armorBonus.getValue() * multiplier);
        // Attack cannot go below 0. If strike's base turned negative, addValue(0, 0) is called on
        // it.
        if (cell.atk.getValue() < 0) {
            cell.atk = new ProtectedInt(0);
        }
        if (cell.strike.base.getValue() < 0) {
            cell.strike.addValue(0, 0);
        }

        addFocus(cell, delta.focusBonus.getValue() * multiplier, false);
        addMp(cell, delta.mpBonus.getValue() * multiplier);
        cell.magicAtk = cell.magicAtk.plus(delta.magicAtkBonus.getValue() * multiplier);
        cell.cast.addValue(delta.castMaxBonus.getValue() * multiplier, true);
        cell.cast.addValue(delta.castBonus.getValue() * multiplier);
        cell.magicArmor = cell.magicArmor.plus(delta.magicArmorBonus.getValue() * multiplier);
        cell.magicStrength = cell.magicStrength.plus(delta.magicStrengthBonus.getValue() * multiplier);
        if (cell.magicAtk.getValue() < 0) {
            cell.magicAtk = new ProtectedInt(0);
        }
        if (cell.cast.base.getValue() < 0) {
            cell.cast.addValue(0, 0);
        }

        // hp or mp at 0 or below is set to 10 after all additions.
        if (cell.hp.getValue() <= 0) {
            cell.hp = new ProtectedInt(10);
        }
        if (cell.mp.getValue() <= 0) {
            cell.mp = new ProtectedInt(10);
        }
        // Gauge and focus bases are capped at 80 after all additions; a base of 95 becomes 80.
        if (cell.gauge.base.getValue() >= 80) {
            cell.gauge.base = new ProtectedInt(80);
        }
        if (cell.focus.base.getValue() >= 80) {
            cell.focus.base = new ProtectedInt(80);
        }
    }

    /**
     * Applies an item's modifier in an exchange between cell and other. Self effects are rolled on
     * cell, other effects are rolled on other (skipped when other is null), and the direct effect
     * is applied once to cell.
     */
    public void applyItemModifier(MapCell cell, MapCell other, ItemModifier modifier) {
        if (modifier == null) {
            return;
        }
        if (modifier.selfEffects != null) {
            for (EffectSpec spec : modifier.selfEffects) {
                applyIfRolled(cell, spec);
            }
        }
        if (other != null && modifier.otherEffects != null) {
            for (EffectSpec spec : modifier.otherEffects) {
                applyIfRolled(other, spec);
            }
        }
        // The direct effect uses an amount of 1 and is followed by a refresh of the cell's owner,
        // whether or not it changed anything.
        if (modifier.effect != null) {
            applyModifier(cell, modifier.effect, 1);
            components.refresher.refresh(cell.owner);
        }
    }

    /**
     * Rebuilds a non-player fighter. recalculate runs first, then, for the tagged partner, the
     * card bonuses are added again. Active effects are applied next, and finally guard, gauge and
     * focus are clamped to their bases.
     */
    public void refreshPartner(EntityId partner) {
        partner.recalculate();
        // reapplyPartnerBonus works on gameState.renderState.partner, not on the argument, so this
        // step assumes the tagged cell is that stored partner.
        if (partner.tags().contains("Partner")) {
            reapplyPartnerBonus();
        }

        applyActiveEffects(partner);
        flushGuardIfFull(partner);
        flushIfFull(partner);
        flushFocusIfFull(partner);
    }

    /**
     * Runs a non-player fighter's effect hooks for one phase. If the fighter is dead afterwards,
     * the defeat is reported and its durations are not ticked.
     */
    void tickPartner(EntityId partner, boolean afterAction) {
        if (partner.effects.isEmpty()) {
            return;
        }
        runEffects(partner, afterAction);
        if (partner.isDead()) {
            components.battleController.onFighterDefeated(partner);
        } else {
            tickEffects(partner);
        }
    }

    /**
     * Applies the modifier of each equipped item to the hero. other is null, so only self effects
     * and the direct effect take part.
     */
    public void applyBuffs(PlayerStats player) {
        for (BuffType.Slot slot : BuffType.Slot.values()) {
            GameEvent item = player.bag.getEquipped(slot);
            if (item != null) {
                applyItemModifier(player, null, item.modifier);
            }
        }
    }

    /**
     * Raises the single stat picked by kind, adds the neigong guard bonuses, recomputes every stat
     * prefix, advances rank and level, and runs a full turn rebuild. Nothing happens if the save
     * fails its validity check.
     */
    public void applyStatKind(PlayerStats player, StatKind kind) {
        if (!player.isSaveValid()) {
            return;
        }

        int bonus = 0;
        switch (kind) {
            case health:
                // Each kind adds its StatProvider value only if that value's prefix matches the
                // fixed prefix written here. health does not change a stat directly; it sets
                // bonus, which goes to guard and maxHp below.
                if (md5Prefix(StatProvider.health.getValue() + "mo").equals("51c248")) {
                    bonus = StatProvider.health.getValue();
                }
                break;
            case attackChance:
                if (md5Prefix(StatProvider.attackChance.getValue() + "mo").equals("93dd5c")) {
                    player.stats.attackChance = player.stats.attackChance.plus(StatProvider.attackChance.getValue());
                }
                break;
            case attackDamage:
                if (md5Prefix(StatProvider.attackDamage.getValue() + "mo").equals("2fc278")) {
                    Attack attack = player.stats.damagePotential;
                    attack.base = attack.base.plus(StatProvider.attackDamage.getValue());
                    attack.current = attack.current.plus(StatProvider.attackDamage.getValue());
                }
                break;
            case blockChance:
                if (md5Prefix(StatProvider.blockChance.getValue() + "mo").equals("93dd5c")) {
                    player.stats.blockChance = player.stats.blockChance.plus(StatProvider.blockChance.getValue());
                }
                break;
            case damageResistance:
                if (md5Prefix(StatProvider.damageResistance.getValue() + "mo").equals("2fc278")) {
                    player.stats.damageResistance = player.stats.damageResistance.plus(StatProvider.damageResistance.getValue());
                }
                break;
            case mattackChance:
                if (md5Prefix(StatProvider.mattackChance.getValue() + "mo").equals("93dd5c")) {
                    player.stats.mattackChance = player.stats.mattackChance.plus(StatProvider.mattackChance.getValue());
                }
                break;
            case mattackDamage:
                if (md5Prefix(StatProvider.mattackDamage.getValue() + "mo").equals("2fc278")) {
                    Attack attack = player.stats.mdamagePotential;
                    attack.base = attack.base.plus(StatProvider.mattackDamage.getValue());
                    attack.current = attack.current.plus(StatProvider.mattackDamage.getValue());
                }
                break;
            case mblockChance:
                if (md5Prefix(StatProvider.mblockChance.getValue() + "mo").equals("93dd5c")) {
                    player.stats.mblockChance = player.stats.mblockChance.plus(StatProvider.mblockChance.getValue());
                }
                break;
            case mdamageResistance:
                if (md5Prefix(StatProvider.mdamageResistance.getValue() + "mo").equals("2fc278")) {
                    player.stats.mdamageResistance = player.stats.mdamageResistance.plus(StatProvider.mdamageResistance.getValue());
                }
                break;
            case criticalSkill:
                if (md5Prefix(StatProvider.criticalSkill.getValue() + "mo").equals("1a58cc")) {
                    player.stats.criticalSkill = player.stats.criticalSkill.plus(StatProvider.criticalSkill.getValue());
                }
                break;
            case meili:
                if (md5Prefix(StatProvider.meili.getValue() + "mo").equals("a1a4e7")) {
                    // meili raises visionRange, which applyPartnerBonus later divides by 4006 to
                    // size the partner's extra share.
                    player.stats.visionRange = player.stats.visionRange.plus(StatProvider.meili.getValue());
                }
                break;
            default:
                break;
        }

        // Each wdneigong level adds a fixed amount to bonus (40 for 01, 30 for 02), and each is
        // gated by a fixed prefix check on that constant. Example: wdneigong01 at level 2 adds 80.
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.wdneigong01, gameState) > 0
                && md5Prefix(40 + "mo").equals("93dd5c")) {
            bonus += player.getEffectiveSkillLevel(SkillTable.SkillId.wdneigong01, gameState) * 40;
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.wdneigong02, gameState) > 0
                && md5Prefix(30 + "mo").equals("1ca4b0")) {
            bonus += player.getEffectiveSkillLevel(SkillTable.SkillId.wdneigong02, gameState) * 30;
        }

        // The guard add uses flush true, so the guard receives the bonus through both addValue
        // calls; maxHp receives the same bonus once.
        addGuard(player, bonus, true);

        player.stats.maxHp = player.stats.maxHp.plus(bonus);
        // Every stat prefix is recomputed from its current value, including stats this call did
        // not change, so they all match again.
        player.stats.maxApHash = md5Prefix(player.stats.maxAp.getValue() + "mo");
        player.stats.maxHpHash = md5Prefix(player.stats.maxHp.getValue() + "mo");
        player.stats.attackCostHash = md5Prefix(player.stats.attackCost.getValue() + "mo");
        player.stats.attackChanceHash = md5Prefix(player.stats.attackChance.getValue() + "mo");
        player.stats.criticalSkillHash = md5Prefix(player.stats.criticalSkill.getValue() + "mo");
        player.stats.criticalMultiplierHash = md5Prefix(player.stats.criticalMultiplier.getValue() + "mo");
        player.stats.damagePotentialHash = md5Prefix(player.stats.damagePotential.base.getValue() + "mo");
        player.stats.blockChanceHash = md5Prefix(player.stats.blockChance.getValue() + "mo");
        player.stats.damageResistanceHash = md5Prefix(player.stats.damageResistance.getValue() + "mo");
        player.stats.speedHash = md5Prefix(player.stats.speed.getValue() + "mo");
        player.stats.maxSpHash = md5Prefix(player.stats.maxSp.getValue() + "mo");
        player.stats.mattackChanceHash = md5Prefix(player.stats.mattackChance.getValue() + "mo");
        player.stats.mdamagePotentialMaxHash = md5Prefix(player.stats.mdamagePotential.base.getValue() + "mo");
        player.stats.mblockChanceHash = md5Prefix(player.stats.mblockChance.getValue() + "mo");
        player.stats.mdamageResistanceHash = md5Prefix(player.stats.mdamageResistance.getValue() + "mo");
        player.stats.visionRangeHash = md5Prefix(player.stats.visionRange.getValue() + "mo");

        // At level 130 or more, rank rises by one on every call. Below that, it rises only when
        // isMilestoneNext is true. Either way the rank's stored prefix must match first.
        if (player.level.getValue() >= 130) {
            if (md5Prefix(player.rankLevel.getValue() + "mo").equals(player.rankHash)) {
                player.rankLevel = player.rankLevel.plus(1);
            }
        } else if (player.isMilestoneNext()
                && md5Prefix(player.rankLevel.getValue() + "mo").equals(player.rankHash)) {
            player.rankLevel = player.rankLevel.plus(1);
        }

        // Level rises by one only on a matching prefix, but both level and rank prefixes are
        // rewritten afterwards in every case.
        if (md5Prefix(player.level.getValue() + "mo").equals(player.levelHash)) {
            player.level = player.level.plus(1);
        }
        player.levelHash = md5Prefix(player.level.getValue() + "mo");
        player.rankHash = md5Prefix(player.rankLevel.getValue() + "mo");
        // Ends with the saving rebuild, which also refreshes the partner and the power score.
        finishPlayerTurn(player);
    }

    /**
     * Adds one worn item's StatDelta to the hero, like applyStatDelta, plus four refine values.
     * Each refine is one hero stat modulo a divisor, times a weight; a divisor of 0 makes that
     * refine 0 instead of dividing by zero.
     */
    public void applyEquipmentDelta(PlayerStats player, StatDelta delta, int multiplier, int attackDivisor,
            int defenseDivisor, int magicDivisor, int resistDivisor, int attackWeight, int defenseWeight,
            int magicWeight, int resistWeight) {
        if (delta == null) {
            return;
        }
        if (!("mo" + delta.guardBonus.getValue() + delta.gaugeBonus.getValue() + delta.hpBonus.getValue()
                + delta.atkBonus.getValue() + delta.agilityBonus.getValue() + delta.strikeMaxBonus.getValue()
                + delta.strikeBonus.getValue() + delta.defBonus.getValue() + delta.extraBonus.getValue()
                + delta.armorBonus.getValue() + delta.mpBonus.getValue() + delta.magicAtkBonus.getValue()
                + delta.magicArmorBonus.getValue() + delta.castMaxBonus.getValue() + delta.castBonus.getValue()
                + delta.magicStrengthBonus.getValue() + delta.focusBonus.getValue()).equals(delta.sig)) {
            return;
        }

        int attackRefine;
        if (attackDivisor != 0) {
            // % and * share precedence and group left to right. With daysElapsed 17, divisor 5 and
            // weight 3 this gives (17 % 5) * 3 = 6. Java's % keeps the dividend's sign, so a
            // negative stat gives a result of zero or below.
            attackRefine = player.daysElapsed.getValue() % attackDivisor * attackWeight;
        } else {
            attackRefine = 0;
        }
        int defenseRefine;
        if (defenseDivisor != 0) {
            defenseRefine = player.luck.getValue() % defenseDivisor * defenseWeight;
        } else {
            defenseRefine = 0;
        }
        int magicRefine;
        if (magicDivisor != 0) {
            magicRefine = player.stamina.getValue() % magicDivisor * magicWeight;
        } else {
            magicRefine = 0;
        }
        int resistRefine;
        if (resistDivisor != 0) {
            resistRefine = player.spirit.getValue() % resistDivisor * resistWeight;
        } else {
            resistRefine = 0;
        }
        // guardBase repeats the attackRefine formula, so guardRefine equals attackRefine +
        // magicRefine.
        int guardBase;
        if (attackDivisor != 0) {
            guardBase = player.daysElapsed.getValue() % attackDivisor * attackWeight;
        } else {
            guardBase = 0;
        }
        int guardRefine = magicDivisor != 0
                ? guardBase + player.stamina.getValue() % magicDivisor * magicWeight
                : guardBase;

        // The guard receives the delta's guard bonus and guardRefine in two separate adds, each
        // reported to recorder.
        addGuard(player, delta.guardBonus.getValue() * multiplier, false);
        addGuard(player, guardRefine, false);
        addGauge(player, delta.gaugeBonus.getValue() * multiplier, false);
        addAp(player, delta.apBonus.getValue() * multiplier);
        addHp(player, delta.hpBonus.getValue() * multiplier);
        player.atk = player.atk.plus(delta.atkBonus.getValue() * multiplier);
        player.def = player.def.plus(delta.defBonus.getValue() * multiplier);
        player.strike.addValue(delta.strikeMaxBonus.getValue() * multiplier, true);
        player.strike.addValue(delta.strikeBonus.getValue() * multiplier);
        player.agility = player.agility.plus(delta.agilityBonus.getValue() * multiplier);
        player.armor = player.armor.plus(delta.armorBonus.getValue() * multiplier);
        // attackRefine goes to atk and agility, defenseRefine to strike (max and current) and
        // armor; the negative-value clamps below run after these additions.
        player.atk = player.atk.plus(attackRefine);
        player.strike.addValue(defenseRefine, true);
        player.strike.addValue(defenseRefine);
        player.agility = player.agility.plus(attackRefine);
        player.armor = player.armor.plus(defenseRefine);
        if (player.atk.getValue() < 0) {
            player.atk = new ProtectedInt(0);
        }
        if (player.strike.base.getValue() < 0) {
            player.strike.addValue(0, 0);
        }

        addFocus(player, delta.focusBonus.getValue() * multiplier, false);
        addMp(player, delta.mpBonus.getValue() * multiplier);
        player.magicAtk = player.magicAtk.plus(delta.magicAtkBonus.getValue() * multiplier);
        player.cast.addValue(delta.castMaxBonus.getValue() * multiplier, true);
        player.cast.addValue(delta.castBonus.getValue() * multiplier);
        player.magicArmor = player.magicArmor.plus(delta.magicArmorBonus.getValue() * multiplier);
        player.magicStrength = player.magicStrength.plus(delta.magicStrengthBonus.getValue() * multiplier);
        // magicRefine goes to magicAtk and magicArmor, resistRefine to cast (max and current) and
        // magicStrength.
        player.magicAtk = player.magicAtk.plus(magicRefine);
        player.cast.addValue(resistRefine, true);
        player.cast.addValue(resistRefine);
        player.magicArmor = player.magicArmor.plus(magicRefine);
        player.magicStrength = player.magicStrength.plus(resistRefine);
        if (player.magicAtk.getValue() < 0) {
            player.magicAtk = new ProtectedInt(0);
        }
        if (player.cast.base.getValue() < 0) {
            player.cast.addValue(0, 0);
        }

        // The same final clamps as applyStatDelta: hp and mp at 0 or below become 10, gauge and
        // focus bases are capped at 80.
        if (player.hp.getValue() <= 0) {
            player.hp = new ProtectedInt(10);
        }
        if (player.mp.getValue() <= 0) {
            player.mp = new ProtectedInt(10);
        }
        if (player.gauge.base.getValue() >= 80) {
            player.gauge.base = new ProtectedInt(80);
        }
        if (player.focus.base.getValue() >= 80) {
            player.focus.base = new ProtectedInt(80);
        }
    }

    /**
     * Applies every effect of an item at duration 5999. removeBuffEffects and
     * reduceEffectUnlessWorn look for that same duration, so all three must agree on the value.
     */
    public void applyBuffEffects(PlayerStats player, GameEvent item) {
        EquipAttributes attributes = item.attrs;
        if (attributes == null) {
            return;
        }
        EffectSpec[] specs = attributes.effects;
        if (specs == null) {
            return;
        }
        // applyEffectSpec rebuilds the hero after each spec, so an item with three effects
        // triggers three rebuilds.
        for (EffectSpec spec : specs) {
            applyEffectSpec(player, spec, 5999);
        }
    }

    public void onEvent(PlayerStats player, PairKey key) {
    }

    /**
     * Adds the stats of every worn item (its StatDelta, with the item's rolls refined by the hero's
     * hidden seeds) to the freshly synced stats. The pet's card in the zmoka slot is not an item
     * and adds nothing here.
     */
    private void applyWornItems(PlayerStats player) {
        for (BuffType.Slot slot : BuffType.Slot.values()) {
            GameEvent item = player.bag.getEquipped(slot);
            if (item != null && item.attrs != null) {
                // The four roll pairs become divisor and weight in order: roll1 refines from
                // daysElapsed, roll2 from luck, roll3 from stamina, roll4 from spirit.
                applyEquipmentDelta(player, item.attrs.bonuses, 1, item.roll1Range.getValue(), item.roll2Range.getValue(),
                        item.roll3Range.getValue(), item.roll4Range.getValue(), item.roll1Scale.getValue(),
                        item.roll2Scale.getValue(), item.roll3Scale.getValue(), item.roll4Scale.getValue());
            }
        }
    }

    /**
     * Runs the hero's effect hooks for one phase. Only the phase with afterAction false ticks
     * durations, so each round counts every timed effect down once.
     */
    public void tickPlayer(PlayerStats player, boolean afterAction) {
        if (player.effects.isEmpty()) {
            return;
        }
        if (!afterAction) {
            resetPlayerState(player);
        }

        runEffects(player, afterAction);
        // A dead hero gets the death sound and no duration tick; the rest of the defeat is not
        // handled here.
        if (player.isDead()) {
            SoundPlayer.play("death", 1, false);
            return;
        }

        if (!afterAction) {
            tickEffects(player);
        }
    }

    /**
     * For each member, drops effects whose isDone() is true (whatever turns remain), then refills
     * the guard.
     */
    public void tickTeam(Team team) {
        for (EntityId member : team.members) {
            removeExpiring(member);
            fillGuard(member);
        }
    }

    /**
     * Ticks every fighter in every team on the field for one phase.
     */
    public void tickArena(PairKey field, boolean afterAction) {
        for (Team team : field.teams) {
            // Walks each team from the end, so if a defeat handler removes the member just ticked,
            // the members still to come keep their indices.
            int i = team.members.size() - 1;
            while (i >= 0) {
                tickPartner(team.members.get(i), afterAction);
                i--;
            }
        }
    }

    /**
     * Offers amount to the gauge; recorder hears of it only if tryAdd accepted the change.
     */
    public boolean tryAddGauge(MapCell cell, int amount, boolean stack, boolean allowOverflow) {
        boolean added = cell.gauge.tryAdd(amount, stack, allowOverflow);
        if (added) {
            recorder.flush(cell);
        }
        return added;
    }

    /**
     * Picks the one stat applyStatKind raises; meili raises visionRange and health adds to maxHp
     * and guard.
     */
    public enum StatKind {
        health,
        attackChance,
        attackDamage,
        blockChance,
        damageResistance,
        mattackChance,
        mattackDamage,
        mblockChance,
        mdamageResistance,
        criticalSkill,
        meili
    }

    /**
     * Adds the card bonuses again on top of the existing stored partner, with the same formulas as
     * applyPartnerBonus. Unlike that method, it keeps the current object and guard. It clears the
     * partner if the hero no longer names one or the card is missing or fails its check.
     */
    public void reapplyPartnerBonus() {
        if (gameState.renderState.partner == null) {
            return;
        }

        String partnerId = gameState.renderState.stats.bag.getPartnerId();
        if (partnerId == null) {
            gameState.renderState.partner = null;
            return;
        }

        CharacterCard card = gameState.cards.find(partnerId);
        if (card == null) {
            gameState.renderState.partner = null;
            return;
        }

        // A fresh object built from the card gives the unboosted values, so each bonus is sized
        // from the card and not from the already boosted partner.
        MapCell partner = new EntityId(card);
        // The tag goes on both objects; refreshPartner uses the "Partner" tag to decide whether to
        // call this method.
        gameState.renderState.partner.addTag("Partner");
        partner.addTag("Partner");

        if (!("mo" + partner.maxHp() + partner.stamina() + partner.hp.getValue()
                + partner.atk.getValue() + partner.strike.getValue() + partner.def.getValue()
                + partner.dodge.getValue() + partner.agility.getValue() + partner.armor.getValue()
                + partner.mana() + partner.mp.getValue() + partner.magicAtk.getValue()
                + partner.cast.getValue() + partner.magicArmor.getValue()
                + partner.magicStrength.getValue() + card.requiredItem.getValue()).equals(card.signature)) {
            gameState.renderState.partner = null;
            return;
        }

        // Example: a visionRange of 4006 gives a ratio of 1.0; a stored prefix that does not match
        // sets it to 0.
        float ratio = gameState.renderState.stats.stats.visionRange.getValue() / 4006.0f;
        if (!md5Prefix(gameState.renderState.stats.stats.visionRange.getValue() + "mo")
                .equals(gameState.renderState.stats.stats.visionRangeHash)) {
            ratio = 0.0f;
        }

        // These are additions to the stored partner's current values, so calling this twice
        // without a recalculate in between adds the bonus twice.
        gameState.renderState.partner.atk = gameState.renderState.partner.atk.plus(
                (int) (partner.atk.getValue() * 0.9f) + (int) (partner.atk.getValue() * ratio));
        gameState.renderState.partner.magicAtk = gameState.renderState.partner.magicAtk.plus(
                (int) (partner.magicAtk.getValue() * 0.9f) + (int) (partner.magicAtk.getValue() * ratio));

        int strike = (int) (partner.strike.getCurrent() * 0.85f)
                + (int) (partner.strike.getCurrent() * ratio);
        int cast = (int) (partner.cast.getCurrent() * 0.85f)
                + (int) (partner.cast.getCurrent() * ratio);

        GameEvent shenyu = gameState.renderState.stats.bag.getEquipped(BuffType.Slot.shenyu);
        if (shenyu != null) {
            if (shenyu.tag.equals("yufabao0404")) {
                strike = (int) (partner.strike.getCurrent() * 1.34f) + (int) (partner.strike.getCurrent() * ratio);
                cast = (int) (partner.cast.getCurrent() * 1.34f) + (int) (partner.cast.getCurrent() * ratio);
            } else if (shenyu.tag.equals("yufabao0403")) {
                strike = (int) (partner.strike.getCurrent() * 1.2f) + (int) (partner.strike.getCurrent() * ratio);
                cast = (int) (partner.cast.getCurrent() * 1.2f) + (int) (partner.cast.getCurrent() * ratio);
            } else if (shenyu.tag.equals("yufabao0402")) {
                strike = (int) (partner.strike.getCurrent() * 1.05f) + (int) (partner.strike.getCurrent() * ratio);
                cast = (int) (partner.cast.getCurrent() * 1.05f) + (int) (partner.cast.getCurrent() * ratio);
            } else if (shenyu.tag.equals("yufabao0401")) {
                strike = (int) (partner.strike.getCurrent() * 0.95f) + (int) (partner.strike.getCurrent() * ratio);
                cast = (int) (partner.cast.getCurrent() * 0.95f) + (int) (partner.cast.getCurrent() * ratio);
            }
        }

        gameState.renderState.partner.strike.addValue(strike, strike);
        gameState.renderState.partner.cast.addValue(cast, cast);
        // The signature is rebuilt in the same field order that applyPartnerBonus uses.
        gameState.renderState.partner.signature = "mo" + gameState.renderState.partner.atk.getValue()
                + gameState.renderState.partner.hp.getValue()
                + gameState.renderState.partner.agility.getValue()
                + gameState.renderState.partner.dodge.getValue()
                + gameState.renderState.partner.def.getValue()
                + gameState.renderState.partner.armor.getValue()
                + gameState.renderState.partner.magicAtk.getValue()
                + gameState.renderState.partner.mp.getValue()
                + gameState.renderState.partner.magicArmor.getValue()
                + gameState.renderState.partner.magicStrength.getValue()
                + gameState.renderState.partner.luck.getValue() + gameState.renderState.partner.stamina()
                + gameState.renderState.partner.maxHp() + gameState.renderState.partner.mana()
                + gameState.renderState.partner.strike.getValue()
                + gameState.renderState.partner.cast.getValue();
    }

    /**
     * Same flow as applyTicks with a higher ceiling: amounts over 8283 become a random 8003..8557.
     * applyModifier routes expAmount here.
     */
    public void applyTicksLong(int amount) {
        if (amount == 0) {
            return;
        }
        if (!CalnoroApplication.getInstance().mEnabled) {
            return;
        }

        PlayerStats player = gameState.renderState.stats;
        if (player.level.getValue() < 8 && amount > 2280) {
            amount = 2200;
        }
        if (amount > 8283) {
            amount = new Random().nextInt(555) + 8003;
        }
        if (player.getSkillCount() > player.getEnergyCap() * 5) {
            return;
        }

        if (md5Prefix(player.energy.getValue() + "mo").equals(player.energyHash)) {
            player.energy = player.energy.plus(amount);
            player.energyHash = md5Prefix(player.energy.getValue() + "mo");
        }

        player.skillProgress.add(amount, true);
        refresher.refresh(player);
    }

    /**
     * Records the guard only when clampToBase reports that it clamped something.
     */
    public void flushGuardIfFull(MapCell cell) {
        if (cell.guard.clampToBase()) {
            recorder.flushGuard(cell);
        }
    }

    /**
     * Guard counterpart of addGauge: flush true makes a second addValue call with false, and any
     * nonzero amount is reported through flushGuard.
     */
    public void addGuard(MapCell cell, int amount, boolean flush) {
        if (amount == 0) {
            return;
        }
        cell.guard.addValue(amount);
        if (flush) {
            cell.guard.addValue(amount, false);
        }
        recorder.flushGuard(cell);
    }

    /**
     * Adds skill and gear bonuses on top of stats already built from base, items and equipment.
     * The order matters: several later bonuses read strike, cast, armor and the other values that
     * earlier steps in this method have already raised.
     */
    public void applyStatBonuses(PlayerStats player) {
        // Flat pool skills add their level (or level times 2 or 3) to the gauge or focus base:
        // jswugong41 at level 4 adds 12 to the gauge.
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.wdneigong03, gameState) > 0) {
            addGauge(player, player.getEffectiveSkillLevel(SkillTable.SkillId.wdneigong03, gameState), false);
            addFocus(player, player.getEffectiveSkillLevel(SkillTable.SkillId.wdneigong03, gameState), false);
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.wdneigong04, gameState) > 0) {
            addGauge(player, player.getEffectiveSkillLevel(SkillTable.SkillId.wdneigong04, gameState), false);
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong01, gameState) > 0) {
            addFocus(player, player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong01, gameState), false);
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong41, gameState) > 0) {
            addGauge(player, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong41, gameState) * 3, false);
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong42, gameState) > 0) {
            addFocus(player, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong42, gameState) * 3, false);
        }
        // Ratio skills add a share of a base stat per level, truncated to int. With
        // damagePotential current 200 and jswugong01 at level 2, strike max and current each gain
        // (int)(200 * 0.3 * 2) = 120.
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong01, gameState) > 0) {
            player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.3
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong01, gameState)), true);
            player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.3
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong01, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong02, gameState) > 0) {
            player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.3
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong02, gameState)), true);
            player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.3
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong02, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong05, gameState) > 0) {
            player.atk = player.atk.plus((int) (player.stats.attackChance.getValue() * 0.3F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong05, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong06, gameState) > 0) {
            player.magicAtk = player.magicAtk.plus((int) (player.stats.mattackChance.getValue() * 0.3F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong06, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong07, gameState) > 0) {
            player.agility = player.agility.plus((int) (player.stats.blockChance.getValue() * 0.2F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong07, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong08, gameState) > 0) {
            player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * 0.2F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong08, gameState)));
        }
        // jswugong09 adds 15% of maxHp per level to the guard; maxHp 1000 at level 2 adds 300.
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong09, gameState) > 0) {
            addGuard(player, (int) (player.stats.maxHp.getValue() * 0.15F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong09, gameState)), false);
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong10, gameState) > 0) {
            player.armor = player.armor.plus((int) (player.stats.damageResistance.getValue() * 0.3F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong10, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong11, gameState) > 0) {
            player.magicStrength = player.magicStrength.plus((int) (player.stats.mdamageResistance.getValue() * 0.3F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong11, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong13, gameState) > 0) {
            player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.2
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong13, gameState)), true);
            player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.2
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong13, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong16, gameState) > 0) {
            player.atk = player.atk.plus((int) (player.stats.attackChance.getValue() * 0.3F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong16, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong17, gameState) > 0) {
            player.agility = player.agility.plus((int) (player.stats.blockChance.getValue() * 0.2F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong17, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong18, gameState) > 0) {
            addGauge(player, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong18, gameState) * 2, false);
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong19, gameState) > 0) {
            player.armor = player.armor.plus((int) (player.stats.damageResistance.getValue() * 0.2F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong19, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong21, gameState) > 0) {
            player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.2
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong21, gameState)), true);
            player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.2
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong21, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong24, gameState) > 0) {
            player.magicAtk = player.magicAtk.plus((int) (player.stats.mattackChance.getValue() * 0.3F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong24, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong25, gameState) > 0) {
            player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * 0.2F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong25, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong26, gameState) > 0) {
            addFocus(player, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong26, gameState) * 2, false);
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong27, gameState) > 0) {
            player.magicStrength = player.magicStrength.plus((int) (player.stats.mdamageResistance.getValue() * 0.2F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong27, gameState)));
        }
        // With keyjianxia02 at 400, jswugong37 lowers hp by 1 and jswugong38 lowers mp by 1; addHp
        // and addMp keep both at 1 or more.
        if (player.isUnlocked("keyjianxia02", 400)) {
            if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong37, gameState) > 0) {
                addHp(player, -1);
            }
            if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong38, gameState) > 0) {
                addMp(player, -1);
            }
        }

        // These read strike and cast current after the skill bonuses above, so they grow with
        // them.
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa02, gameState) > 0) {
            player.armor = player.armor.plus((int) (player.strike.getCurrent() * 0.1F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa02, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa03, gameState) > 0) {
            player.magicStrength = player.magicStrength.plus((int) (player.cast.getCurrent() * 0.1F
                    * player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa03, gameState)));
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong49, gameState) > 0) {
            addFocus(player, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong49, gameState) * 2, false);
        }
        if (player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong48, gameState) > 0) {
            addGauge(player, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong48, gameState) * 2, false);
        }

        // Set bonus: the first matching rule wins. More than three tier-one items gives the widest
        // bonus. Failing that, more than three tier-two gives defence shares. Failing that, more
        // than three tier-three gives guard and block, while more than three tier-four (with tier
        // three at three or fewer) gives attack shares.
        int tierOne = player.bag.countTierOne();
        float factor = 0.8F;
        if (tierOne > 3) {
            player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 0.4));
            player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 0.4));
            player.agility = player.agility.plus((int) (player.stats.blockChance.getValue() * 0.4F));
            player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * 0.4F));
            player.atk = player.atk.plus((int) (player.stats.attackChance.getValue() * 0.4F));
            player.magicAtk = player.magicAtk.plus((int) (player.stats.mattackChance.getValue() * 0.4F));
            player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.4), true);
            player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.4));
            player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.4), true);
            player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.4));
            addGuard(player, (int) (player.stats.maxHp.getValue() * 0.8F), false);
            player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 0.4));
            player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 0.4));
        } else if (player.bag.countTierTwo() > 3) {
            player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 0.3));
            player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 0.3));
            player.agility = player.agility.plus((int) (player.stats.blockChance.getValue() * 0.3F));
            player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * 0.3F));
        } else if (player.bag.countTierThree() <= 3) {
            if (player.bag.countTierFour() > 3) {
                player.atk = player.atk.plus((int) (player.stats.attackChance.getValue() * 0.3F));
                player.magicAtk = player.magicAtk.plus((int) (player.stats.mattackChance.getValue() * 0.3F));
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.3), true);
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.3));
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.3), true);
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.3));
            }
        } else {
            // Reached only when tier one and tier two have three or fewer items and tier three has
            // more than three.
            addGuard(player, (int) (player.stats.maxHp.getValue() * 0.4F), false);
            player.agility = player.agility.plus((int) (player.stats.blockChance.getValue() * 0.3F));
            player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * 0.3F));
        }

        // The shenyu item's tag is checked against four independent groups (02xx guard, 03xx
        // resistances, 06xx attack, 07xx mixed defence). A tag matches at most one entry per
        // group.
        GameEvent shenyu = player.bag.getEquipped(BuffType.Slot.shenyu);
        if (shenyu != null) {
            float value;
            if (shenyu.tag.equals("yufabao0204shenji")) {
                value = (float) player.stats.maxHp.getValue() * 5.0F;
            } else if (shenyu.tag.equals("yufabao0204")) {
                value = (float) player.stats.maxHp.getValue() * 1.8F;
            } else if (shenyu.tag.equals("yufabao0203")) {
                value = player.stats.maxHp.getValue() * 1.0F;
            } else if (shenyu.tag.equals("yufabao0202")) {
                value = player.stats.maxHp.getValue() * 0.5F;
            } else if (shenyu.tag.equals("yufabao0201")) {
                value = (float) player.stats.maxHp.getValue() * 0.25F;
            } else {
                value = 0.0f;
            }
            // With no matching 02xx tag the value stays 0, and addGuard returns early on 0.
            addGuard(player, (int) value, false);

            if (shenyu.tag.equals("yufabao0304shenji")) {
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 4.0));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 4.0));
                addGuard(player, (int) (player.stats.maxHp.getValue() * 3.0F), false);
            } else if (shenyu.tag.equals("yufabao0304")) {
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 1.5));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 1.5));
            } else if (shenyu.tag.equals("yufabao0303")) {
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 0.8));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 0.8));
            } else if (shenyu.tag.equals("yufabao0302")) {
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 0.5));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 0.5));
            } else if (shenyu.tag.equals("yufabao0301")) {
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 0.3));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 0.3));
            }

            if (shenyu.tag.equals("yufabao0604shenji")) {
                player.atk = player.atk.plus((int) (player.stats.attackChance.getValue() * 1.0F));
                player.magicAtk = player.magicAtk.plus((int) (player.stats.mattackChance.getValue() * 1.0F));
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 3.0), true);
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 3.0));
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 3.0), true);
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 3.0));
                addGuard(player, (int) (player.stats.maxHp.getValue() * 2.0F), false);
            } else if (shenyu.tag.equals("yufabao0604")) {
                player.atk = player.atk.plus((int) (player.stats.attackChance.getValue() * 0.8F));
                player.magicAtk = player.magicAtk.plus((int) (player.stats.mattackChance.getValue() * 0.8F));
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 1.5), true);
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 1.5));
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 1.5), true);
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 1.5));
            } else if (shenyu.tag.equals("yufabao0603")) {
                player.atk = player.atk.plus((int) (player.stats.attackChance.getValue() * 0.5F));
                player.magicAtk = player.magicAtk.plus((int) (player.stats.mattackChance.getValue() * 0.5F));
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.5), true);
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.5));
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.5), true);
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.5));
            } else if (shenyu.tag.equals("yufabao0602")) {
                player.atk = player.atk.plus((int) (player.stats.attackChance.getValue() * 0.3F));
                player.magicAtk = player.magicAtk.plus((int) (player.stats.mattackChance.getValue() * 0.3F));
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.3), true);
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.3));
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.3), true);
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.3));
            } else if (shenyu.tag.equals("yufabao0601")) {
                player.atk = player.atk.plus((int) (player.stats.attackChance.getValue() * 0.15F));
                player.magicAtk = player.magicAtk.plus((int) (player.stats.mattackChance.getValue() * 0.15F));
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.15), true);
                player.strike.addValue((int) (player.stats.damagePotential.getCurrent() * 0.15));
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.15), true);
                player.cast.addValue((int) (player.stats.mdamagePotential.getCurrent() * 0.15));
            }

            if (shenyu.tag.equals("yufabao0704shenji")) {
                addGuard(player, (int) (player.stats.maxHp.getValue() * 3.0F), false);
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 2.0));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 2.0));
                player.agility = player.agility.plus((int) (player.stats.blockChance.getValue() * 1.0F));
                player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * 1.0F));
            } else if (shenyu.tag.equals("yufabao0704")) {
                addGuard(player, (int) (player.stats.maxHp.getValue() * 1.2F), false);
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 1.0));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 1.0));
                player.agility = player.agility.plus((int) ((float) player.stats.blockChance.getValue() * factor));
                player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * factor));
            } else if (shenyu.tag.equals("yufabao0703")) {
                addGuard(player, (int) (player.stats.maxHp.getValue() * 0.5F), false);
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 0.5));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 0.5));
                player.agility = player.agility.plus((int) (player.stats.blockChance.getValue() * 0.5F));
                player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * 0.5F));
            } else if (shenyu.tag.equals("yufabao0702")) {
                addGuard(player, (int) (player.stats.maxHp.getValue() * 0.3F), false);
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 0.4));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 0.4));
                player.agility = player.agility.plus((int) (player.stats.blockChance.getValue() * 0.3F));
                player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * 0.3F));
            } else if (shenyu.tag.equals("yufabao0701")) {
                addGuard(player, (int) (player.stats.maxHp.getValue() * 0.15F), false);
                player.magicStrength = player.magicStrength.plus((int) ((float) player.stats.mdamageResistance.getValue() * 0.2));
                player.armor = player.armor.plus((int) ((float) player.stats.damageResistance.getValue() * 0.2));
                // factor starts at 0.8, the value yufabao0704 uses. Only yufabao0701 lowers it to
                // 0.15, just before its own two uses.
                factor = 0.15F;
                player.agility = player.agility.plus((int) ((float) player.stats.blockChance.getValue() * factor));
                player.magicArmor = player.magicArmor.plus((int) (player.stats.mblockChance.getValue() * factor));
            }
        }

        // Each owned renwu_jianwang08, up to 100, raises several stats by a small percentage of
        // their current values; 50 items add 80% of the guard base and 9% of agility.
        int counter = player.bag.count("renwu_jianwang08");
        if (counter > 100) {
            counter = 100;
        }
        if (counter > 0) {
            addGuard(player, (int) (player.guard.base.getValue() * 0.016F * counter), false);
            player.agility = player.agility.plus((int) (player.agility.getValue() * 0.0018F * counter));
            player.magicArmor = player.magicArmor.plus((int) (player.magicArmor.getValue() * 0.0018F * counter));
            player.strike.addValue((int) (player.strike.getCurrent() * 0.0018 * counter), true);
            player.strike.addValue((int) (player.strike.getCurrent() * 0.0018 * counter));
            player.cast.addValue((int) (player.cast.getCurrent() * 0.0018 * counter), true);
            player.cast.addValue((int) (player.cast.getCurrent() * 0.0018 * counter));
            player.magicStrength = player.magicStrength.plus((int) ((float) player.magicStrength.getValue() * 0.002 * counter));
            player.armor = player.armor.plus((int) ((float) player.armor.getValue() * 0.002 * counter));
            player.atk = player.atk.plus((int) (player.atk.getValue() * 0.0015F * counter));
            player.magicAtk = player.magicAtk.plus((int) (player.magicAtk.getValue() * 0.0015F * counter));
        }
    }

    /**
     * Undoes applyBuffEffects for one item: each positive, non-instant spec is lowered at duration
     * 5999. Global keys lose their stacked amount, while local keys are removed only if no other
     * worn item grants them. Unlike applying, no rebuild follows here.
     */
    public void removeBuffEffects(PlayerStats player, GameEvent item) {
        EquipAttributes attributes = item.attrs;
        if (attributes == null) {
            return;
        }
        EffectSpec[] specs = attributes.effects;
        if (specs == null) {
            return;
        }

        for (EffectSpec spec : specs) {
            if (!spec.isInstant() && spec.amount.getValue() > 0) {
                EffectKey key = spec.key;
                int amount = spec.amount.getValue();
                if (key.isGlobal) {
                    reduceEffect(player, key, amount, 5999);
                } else {
                    reduceEffectUnlessWorn(player, key, amount, 5999);
                }
            }
        }
    }

    /**
     * Shorthand for adding to the guard without stacking or overflow.
     */
    public boolean tryAddGuard(MapCell cell, int amount) {
        return tryAddGuard(cell, amount, false, false);
    }

    /**
     * Guard counterpart of tryAddGauge: recorder hears only of accepted changes.
     */
    public boolean tryAddGuard(MapCell cell, int amount, boolean stack, boolean allowOverflow) {
        boolean added = cell.guard.tryAdd(amount, stack, allowOverflow);
        if (added) {
            recorder.flushGuard(cell);
        }
        return added;
    }

    /**
     * Removes all non-persistent effects. Only player cells are rebuilt afterwards; other fighters
     * keep their stats until something else refreshes them.
     */
    public void clearEffects(MapCell cell) {
        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            if (!effect.key.isPersistent) {
                cell.effects.remove(i);
                notifier.onRemove(cell, effect);
            }
            i--;
        }

        if (cell.isPlayer) {
            finishTurnNoSave((PlayerStats) cell);
        }
    }

    /**
     * Adds to mp with a floor of 1, like addHp; a zero amount returns early and records nothing.
     */
    public void addMp(MapCell cell, int amount) {
        if (amount == 0) {
            return;
        }
        cell.mp = cell.mp.plus(amount);
        if (cell.mp.getValue() <= 0) {
            cell.mp = new ProtectedInt(1);
        }
        recorder.onHp(cell, cell.mp.getValue());
    }

    /**
     * Full rebuild of the hero after a stat change. Base values are synced first, then layers are
     * added in a fixed order. The partner is rebuilt, pools are clamped, the check string is
     * rewritten and the power score is published. Moving a step can change results, since later
     * steps read values the earlier ones set.
     */
    public void finishPlayerTurn(PlayerStats player) {
        player.syncStats();
        player.refreshSkills();
        // Worn item deltas are added before BattleCalculator's equipment stats and the skill
        // bonuses, which read the stats these deltas have raised.
        applyWornItems(player);
        BattleCalculator.applyEquipmentStats(player, gameState);
        components.battleCalculator.onTurnStart(player);
        applyStatBonuses(player);
        applyActiveEffects(player);
        TurnHooks.onPlayerTurn(player);
        // Runs after the hero's stats are final, since the partner's share depends on the hero's
        // visionRange and shenyu item.
        applyPartnerBonus();
        // Clamps guard, gauge and focus to their bases after every addition, then keeps hp and mp
        // above 2.
        flushGuardIfFull(player);
        flushIfFull(player);
        flushFocusIfFull(player);
        ensureMinimumPools(player);

        // The partner built above also has its gauge and focus clamped, but not its guard.
        EntityId partner = gameState.renderState.partner;
        if (partner != null) {
            flushIfFull(partner);
            flushFocusIfFull(gameState.renderState.partner);
        }

        // Rewritten last, so it covers the final values of this rebuild in this field order.
        player.lastSaveKey = "mo" + player.atk.getValue() + player.hp.getValue() + player.agility.getValue()
                + player.dodge.getValue() + player.def.getValue() + player.armor.getValue()
                + player.magicAtk.getValue() + player.mp.getValue() + player.magicArmor.getValue()
                + player.magicStrength.getValue() + player.luck.getValue() + player.stamina()
                + player.maxHp() + player.mana() + player.strike.getValue()
                + player.cast.getValue();
        // computePower may also grant items and end activities, so calling it is not free of
        // effects.
        CalnoroApplication.setPower(computePower(player));
    }

    /**
     * Focus counterpart of flushIfFull; a clamp is reported through recorder.flush.
     */
    public void flushFocusIfFull(MapCell cell) {
        if (cell.focus.clampToBase()) {
            recorder.flush(cell);
        }
    }

    /**
     * Adds to ap with a floor of 1, then reports the new value through recorder.onAp.
     */
    public void addAp(MapCell cell, int amount) {
        if (amount == 0) {
            return;
        }
        cell.ap = cell.ap.plus(amount);
        if (cell.ap.getValue() <= 0) {
            cell.ap = new ProtectedInt(1);
        }
        recorder.onAp(cell, cell.ap.getValue());
    }

    /**
     * Focus counterpart of addGauge, but no recorder event follows.
     */
    public void addFocus(MapCell cell, int amount, boolean flush) {
        if (amount == 0) {
            return;
        }
        cell.focus.addValue(amount);
        if (flush) {
            cell.focus.addValue(amount, false);
        }
    }

    /**
     * hp or mp at 2 or below is set to 10; 3 is left as is.
     */
    public void ensureMinimumPools(PlayerStats player) {
        if (player.hp.getValue() <= 2) {
            player.hp = new ProtectedInt(10);
        }
        if (player.mp.getValue() <= 2) {
            player.mp = new ProtectedInt(10);
        }
    }

    /**
     * Removes all non-persistent effects from a non-player fighter, then rebuilds it as a partner;
     * the cell must be an EntityId.
     */
    public void endEncounter(MapCell cell) {
        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            if (!effect.key.isPersistent) {
                cell.effects.remove(i);
                notifier.onRemove(cell, effect);
            }
            i--;
        }
        refreshPartner((EntityId) cell);
    }

    /**
     * Same rebuild as finishPlayerTurn except that it skips the partner rebuild and the power
     * score; the stored partner's gauge and focus are still clamped.
     */
    public void finishTurnNoSave(PlayerStats player) {
        player.syncStats();
        player.refreshSkills();
        applyWornItems(player);
        BattleCalculator.applyEquipmentStats(player, gameState);
        components.battleCalculator.onTurnStart(player);
        applyStatBonuses(player);
        applyActiveEffects(player);
        TurnHooks.onPlayerTurn(player);
        flushGuardIfFull(player);
        flushIfFull(player);
        flushFocusIfFull(player);
        ensureMinimumPools(player);

        EntityId partner = gameState.renderState.partner;
        if (partner != null) {
            flushIfFull(partner);
            flushFocusIfFull(gameState.renderState.partner);
        }

        player.lastSaveKey = "mo" + player.atk.getValue() + player.hp.getValue() + player.agility.getValue()
                + player.dodge.getValue() + player.def.getValue() + player.armor.getValue()
                + player.magicAtk.getValue() + player.mp.getValue() + player.magicArmor.getValue()
                + player.magicStrength.getValue() + player.luck.getValue() + player.stamina()
                + player.maxHp() + player.mana() + player.strike.getValue()
                + player.cast.getValue();
    }

    /**
     * Passes the negated amount to tryAddGuard, so a reduction of 30 is tried as adding -30 and
     * tryAdd decides whether it fits.
     */
    public boolean tryReduceGuard(MapCell cell, int amount) {
        return tryAddGuard(cell, -amount, false, false);
    }

    /**
     * Sums a capped score from energy cap, health, strength and agility with uncapped stat terms,
     * a level-rank term and skill-level bonuses. Totals above 2,900,000 are softened, and bonus
     * items are added after that.
     */
    public int computePower(PlayerStats player) {
        int total = 0;
        // Example: an energy cap of 10 gives 50,000, well under the 888,800 cap.
        int energy = player.getEnergyCap() * 5000;
        if (energy > 888800) {
            energy = 888800;
        }
        total += energy;

        int health = (int) (player.maxHp() * 3.0f);
        if (health > 1195000) {
            health = 1195000;
        }
        total += health;

        int strength = player.getStrength() * 15;
        if (strength > 298600) {
            strength = 298600;
        }
        total += strength;

        int agility = player.getAgility() * 15;
        if (agility > 198800) {
            agility = 198800;
        }
        total += agility;

        total += player.strike.getValue() * 18;
        total += player.getLuck() * 18;
        total += player.getSpirit() * 15;
        total += player.getVitality() * 15;
        total += player.cast.getValue() * 18;
        total += player.getIntellect() * 18;

        // The product is taken in ints before dividing by 200: level 50, rank 2 and strike 400
        // give 40,000 / 200 = 200.
        int power = (int) (player.getLevel() * player.getRankLevel() * player.strike.getValue() / 200.0f)
                + (int) (player.getLevel() * player.getRankLevel() * player.cast.getValue() / 200.0f);
        if (power > 898000) {
            power = 898000;
        }
        total += power;

        GameEvent weapon = player.bag.getEquipped(BuffType.Slot.weapon);
        GameEvent shield = player.bag.getEquipped(BuffType.Slot.shield);
        if (weapon == null) {
            player.bag.grantItem("ironsword01");
        }
        if (shield == null) {
            player.bag.grantItem("ironsword01");
        }

        // Collects the levels of 31 skills in a fixed order; each is scored on its own below.
        List<Object> skillLevels = new ArrayList<>();
        skillLevels.add(0, player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong03, gameState));
        skillLevels.add(1, player.getEffectiveSkillLevel(SkillTable.SkillId.ssneigong04, gameState));
        skillLevels.add(2, player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong01, gameState));
        skillLevels.add(3, player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong02, gameState));
        skillLevels.add(4, player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong03, gameState));
        skillLevels.add(5, player.getEffectiveSkillLevel(SkillTable.SkillId.mjneigong04, gameState));
        skillLevels.add(6, player.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa01, gameState));
        skillLevels.add(7, player.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa02, gameState));
        skillLevels.add(8, player.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa03, gameState));
        skillLevels.add(9, player.getEffectiveSkillLevel(SkillTable.SkillId.wdjianfa04, gameState));
        skillLevels.add(10, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong03, gameState));
        skillLevels.add(11, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong04, gameState));
        skillLevels.add(12, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong12, gameState));
        skillLevels.add(13, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong14, gameState));
        skillLevels.add(14, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong15, gameState));
        skillLevels.add(15, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong20, gameState));
        skillLevels.add(16, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong22, gameState));
        skillLevels.add(17, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong23, gameState));
        skillLevels.add(18, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong28, gameState));
        skillLevels.add(19, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong31, gameState));
        skillLevels.add(20, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong32, gameState));
        skillLevels.add(21, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong39, gameState));
        skillLevels.add(22, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong40, gameState));
        skillLevels.add(23, player.getEffectiveSkillLevel(SkillTable.SkillId.mjdaofa05, gameState));
        skillLevels.add(24, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong43, gameState));
        skillLevels.add(25, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong44, gameState));
        skillLevels.add(26, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong45, gameState));
        skillLevels.add(27, player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa04, gameState));
        skillLevels.add(28, player.getEffectiveSkillLevel(SkillTable.SkillId.ssjianfa05, gameState));
        skillLevels.add(29, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong46, gameState));
        skillLevels.add(30, player.getEffectiveSkillLevel(SkillTable.SkillId.jswugong47, gameState));

        int skillBonus = 0;
        for (int i = 0; i < skillLevels.size(); i++) {
            // Each value is read back through its text and a float parse, so any numeric type from
            // getEffectiveSkillLevel works; the fraction is dropped.
            int currentSkill = (int) Float.parseFloat(skillLevels.get(i).toString());
            // Levels 1 to 10 score 18,000 plus 10,000 per level, so level 3 scores 48,000. Levels
            // 11 and 12 score nothing, and a level above 12 calls finishAllActivities.
            if (currentSkill > 0 && currentSkill < 11) {
                skillBonus += 18000;
                skillBonus += currentSkill * 10000;
            } else if (currentSkill > 12) {
                CalnoroApplication.getInstance().finishAllActivities();
            }
        }

        total += skillBonus;

        if (player.isUnlocked("keyjianxia02", 140)) {
            total += 50000;
        }
        if (player.isUnlocked("keyjianxia02", 150)) {
            total += 100000;
        }
        // Only a fifth of the part above 2,900,000 counts: 3,400,000 becomes 2,900,000 + 100,000 =
        // 3,000,000.
        if (total > 2900000) {
            total = (int) ((total - 2900000) * 0.2) + 2900000;
        }
        // Added after the soft cap, so each bonus item adds its full 30,005.
        if (player.bag.getBonusItems() > 0) {
            total += player.bag.getBonusItems() * 30005;
        }
        return total;
    }

    /**
     * Keeps only blood-kind effects on a player cell and rebuilds the hero; the cell must be a
     * PlayerStats.
     */
    public void removeNonBlood(MapCell cell) {
        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            if (effect.key.kind != EffectKey.Kind.blood) {
                cell.effects.remove(i);
                notifier.onRemove(cell, effect);
            }
            i--;
        }

        finishTurnNoSave((PlayerStats) cell);
    }

    /**
     * Succeeds only if the gauge holds at least amount: current 5 can pay 5 but not 6. A refused
     * request changes nothing and records nothing.
     */
    public boolean tryConsumeGauge(MapCell cell, int amount) {
        if (cell.gauge.current.getValue() < amount) {
            return false;
        }
        cell.gauge.take(amount, false);
        recorder.flush(cell);
        return true;
    }

    /**
     * Same filter as removeNonBlood, but for a non-player fighter, which is then rebuilt as a
     * partner.
     */
    public void clearNonPlayer(MapCell cell) {
        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            if (effect.key.kind != EffectKey.Kind.blood) {
                cell.effects.remove(i);
                notifier.onRemove(cell, effect);
            }
            i--;
        }

        refreshPartner((EntityId) cell);
    }

    /**
     * Focus counterpart of tryConsumeGauge, but a successful take is not reported to recorder.
     */
    public boolean tryConsumeFocus(MapCell cell, int amount) {
        if (cell.focus.current.getValue() < amount) {
            return false;
        }
        cell.focus.take(amount, false);
        return true;
    }

    /**
     * Drops every effect whose isDone() is true, even with turns left, unlike tickEffects, which
     * counts such effects down. No owner rebuild follows.
     */
    public void removeExpiring(MapCell cell) {
        int i = cell.effects.size() - 1;
        while (i >= 0) {
            Follower effect = cell.effects.get(i);
            if (effect.isDone()) {
                cell.effects.remove(i);
                notifier.onRemove(cell, effect);
            }
            i--;
        }
    }

    /**
     * Refills the guard and records it; an already full guard is left alone and records nothing.
     */
    public void fillGuard(MapCell cell) {
        if (cell.guard.isFull()) {
            return;
        }
        cell.guard.fill();
        recorder.flushGuard(cell);
    }

    /**
     * Gauge counterpart of fillGuard, recorded through recorder.flush.
     */
    public void fillGauge(MapCell cell) {
        if (cell.gauge.isFull()) {
            return;
        }
        cell.gauge.fill();
        recorder.flush(cell);
    }

    /**
     * Empties the guard; a guard already at 0 records nothing.
     */
    public void drainGuard(MapCell cell) {
        if (cell.guard.current.getValue() == 0) {
            return;
        }
        cell.guard.drain();
        recorder.flushGuard(cell);
    }

    /**
     * Refills focus without a recorder event.
     */
    public void fillFocus(MapCell cell) {
        if (cell.focus.isFull()) {
            return;
        }
        cell.focus.fill();
    }

    /**
     * Sets current focus to 0 without touching its base or sending a recorder event.
     */
    public void clearFocus(MapCell cell) {
        if (cell.focus.current.getValue() == 0) {
            return;
        }
        cell.focus.current = new ProtectedInt(0);
    }

    /** Gives the cell full AP and mana: the extra round of actions that jswugong44 grants. */
    public void applyEffect(MapCell cell) {
        fillGauge(cell);
        fillFocus(cell);
    }

    /**
     * Raises the bag's cap and rewrites its prefix, so a later check of capHash matches the new
     * value.
     */
    public void addMoney(int amount) {
        BuffType bag = gameState.renderState.stats.bag;
        bag.cap = bag.cap.plus(amount);
        bag.capHash = md5Prefix(bag.cap.getValue() + "mo");
    }

    /** Brings the hero's experience toward the next level up to date, so canAdvance tells. */
    public void checkLevelUp(PlayerStats player) {
        player.refreshSkills();
    }

    /**
     * Sets the current gauge to 0 and records it; a gauge already at 0 is left alone.
     */
    public void clearGauge(MapCell cell) {
        if (cell.gauge.current.getValue() == 0) {
            return;
        }
        cell.gauge.current = new ProtectedInt(0);
        recorder.flush(cell);
    }
}
