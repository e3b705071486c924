/*
 * Runs after the summon counter has been saved. It checks the tapped row's attribute and skill
 * lists, then builds a challenge opponent from them. It stores that opponent through
 * CalnoroApplication static setters, together with the row's zedu quota, skills, attributes, power
 * and user id. When skills index 33 names a known card, it also builds a summoned pet whose stats
 * are scaled by the bonus level, and skills index 32 can raise that pet's strike and cast
 * multiplier. It finishes the battle controller, may send an effect and raises sMapRebuildPending.
 * On failure it shows a toast.
 */
package com.bririnex.shurpg.activity;

import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.bririnex.shurpg.ProtectedInt;
import com.bririnex.shurpg.EntityId;
import com.bririnex.shurpg.CharacterCard;
import com.bririnex.shurpg.GameEvent;
import com.bririnex.shurpg.IntPair;
import com.bririnex.shurpg.CalnoroApplication;

import java.util.List;

class SummonUpdateListener extends UpdateListener {
    /**
     * Chain back to the click. findListener.summonListener holds the row lists, and
     * summonListener.clickListener holds the adapter and the row position.
     */
    final SummonFindListener findListener;

    SummonUpdateListener(SummonFindListener summonFindListener) {
        findListener = summonFindListener;
    }

    @Override
    public void done(BmobException e) {
        ChallengeClickListener challengeClickListener = findListener.summonListener.clickListener;
        if (e == null) {
            // Must come before any indexing below. That code reads attributes up to index 17 and
            // skills indexes 32 and 33, and it parses each value as a float. If this check fails,
            // the zcishu increment has already been saved.
            if (!isWellFormed(findListener.summonListener.attributes, findListener.summonListener.skills)) {
                Toast.makeText(challengeClickListener.rankAdapter.activity, "查找失败！", Toast.LENGTH_LONG).show();
                return;
            }
            CalnoroApplication.setQuota(
                    challengeClickListener.rankAdapter.rankRows.get(challengeClickListener.position).getzedu());
            // Index 17 is optional, because validation needs only 17 entries. A list of exactly 17
            // entries gets the default 30. A value such as "45.7" is parsed and then truncated to
            // 45.
            int bonusLevel = findListener.summonListener.attributes.size() > 17 ? (int) Float.parseFloat(findListener.summonListener.attributes.get(17).toString()) : 30;
            String cardKey = findListener.summonListener.skills.get(33).toString();
            String eventKey = findListener.summonListener.skills.get(32).toString();
            // Keys of two characters or fewer skip the pet entirely. The opponent is still built
            // below.
            if (cardKey.length() > 2) {
                CharacterCard card = challengeClickListener.rankAdapter.activity.gameState.cards.find(cardKey);
                // Keys longer than 23 characters end the whole callback here, so no opponent is
                // stored either.
                if (cardKey.length() > 23) {
                    QuickDialog.DialogBuilder dialogBuilder = new QuickDialog.DialogBuilder(challengeClickListener.rankAdapter.activity);
                    dialogBuilder.setMessage("不能挑战对方，版本过低");
                    dialogBuilder.setNegativeButton("确定", new DismissDialogListener(this));
                    dialogBuilder.create().show();
                    return;
                } else if (card != null) {
                    EntityId entityId = new EntityId(card);
                    // stats are cut to 90% and then raised in proportion to the opponent's level
                    float levelBonus = ((float) bonusLevel) / 4006.0f;
                    // Agility gets only the 90% cut and no level bonus. For example, 55 becomes
                    // (int) 49.5 = 49.
                    entityId.agility = new ProtectedInt((int) (((float) entityId.agility.getValue()) * 0.9f));
                    int baseStrength = (int) (((float) entityId.atk.getValue()) * 0.9f);
                    int strength = baseStrength + ((int) (((float) entityId.atk.getValue()) * levelBonus));
                    entityId.atk = new ProtectedInt(strength);
                    int baseDefense = (int) (((float) entityId.magicAtk.getValue()) * 0.9f);
                    int defense = baseDefense + ((int) (((float) entityId.magicAtk.getValue()) * levelBonus));
                    entityId.magicAtk = new ProtectedInt(defense);
                    // strikeValue and castValue become both ends of the attack and magic ranges, so each
                    // range ends up as a single fixed value.
                    int strikeValue = ((int) (((float) entityId.strike.base.getValue()) * 0.9f)) + ((int) (((float) entityId.strike.base.getValue()) * levelBonus));
                    int castValue = ((int) (((float) entityId.cast.base.getValue()) * 0.9f)) + ((int) (((float) entityId.cast.base.getValue()) * levelBonus));
                    // The event key can replace the 0.9 factor in strike and cast. Tag 0404 uses
                    // 1.34, 0403 uses 1.2, 0402 uses 1.1 and 0401 uses 1.0. A missing item or any
                    // other tag keeps 0.9.
                    if (eventKey.length() > 2) {
                        GameEvent gameEvent = challengeClickListener.rankAdapter.activity.gameState.items.find(eventKey);
                        if (gameEvent != null) {
                            if (gameEvent.tag.equals("yufabao0404")) {
                                // Example with tag 0403, strike base 200 and bonusLevel 30: (int)
                                // 240 + (int) 1.498 gives 241.
                                strikeValue = ((int) (((float) entityId.strike.base.getValue()) * 1.34f)) + ((int) (((float) entityId.strike.base.getValue()) * levelBonus));
                                castValue = ((int) (((float) entityId.cast.base.getValue()) * 1.34f)) + ((int) (levelBonus * ((float) entityId.cast.base.getValue())));
                            } else if (gameEvent.tag.equals("yufabao0403")) {
                                strikeValue = ((int) (((float) entityId.strike.base.getValue()) * 1.2f)) + ((int) (((float) entityId.strike.base.getValue()) * levelBonus));
                                castValue = ((int) (((float) entityId.cast.base.getValue()) * 1.2f)) + ((int) (levelBonus * ((float) entityId.cast.base.getValue())));
                            } else if (gameEvent.tag.equals("yufabao0402")) {
                                strikeValue = ((int) (((float) entityId.strike.base.getValue()) * 1.1f)) + ((int) (((float) entityId.strike.base.getValue()) * levelBonus));
                                castValue = ((int) (((float) entityId.cast.base.getValue()) * 1.1f)) + ((int) (levelBonus * ((float) entityId.cast.base.getValue())));
                            } else if (gameEvent.tag.equals("yufabao0401")) {
                                strikeValue = ((int) (((float) entityId.strike.base.getValue()) * 1.0f)) + ((int) (((float) entityId.strike.base.getValue()) * levelBonus));
                                castValue = ((int) (((float) entityId.cast.base.getValue()) * 1.0f)) + ((int) (levelBonus * ((float) entityId.cast.base.getValue())));
                            }
                        }
                    }
                    entityId.strike.set(strikeValue, strikeValue);
                    entityId.cast.set(castValue, castValue);
                    // Changes the kind on the entity's stats object, not on the card that was
                    // looked up.
                    entityId.stats().kind = CharacterCard.Kind.mchongwu;
                    // The stat values are joined as decimal text, in this fixed order and with no
                    // separators, ending with the card's requiredItem. Reordering or adding a stat
                    // changes the signature string.
                    entityId.signature = "mo" + entityId.maxHp() + entityId.stamina() + entityId.hp.getValue() + entityId.atk.getValue() + entityId.strike.getValue() + entityId.def.getValue() + entityId.dodge.getValue() + entityId.agility.getValue() + entityId.armor.getValue() + entityId.mana() + entityId.mp.getValue() + entityId.magicAtk.getValue() + entityId.cast.getValue() + entityId.magicArmor.getValue() + entityId.magicStrength.getValue() + card.requiredItem.getValue();
                    // The pet is published only when the card was found and the key was at most 23
                    // characters long.
                    CalnoroApplication.setSummonedPet(entityId);
                }
            }
            challengeClickListener.rankAdapter.activity.gameState.items.find("dqiongwu01");
            if (challengeClickListener.rankAdapter.rankRows.get(challengeClickListener.position).getzedu() <= 60) {
                ChallengeClickListener challengeClickListener2 = findListener.summonListener.clickListener;
                challengeClickListener2.rankAdapter.rankRows.get(challengeClickListener2.position).getzedu();
            }
            // Used below as the card's item and as the source of its name. Because getName is
            // called on it, find must return an entry here.
            GameEvent item = challengeClickListener.rankAdapter.activity.gameState.items.find("dqiongwu01");
            // Each pair uses two adjacent attributes, 4 and 5 or 11 and 12. Each value is parsed
            // as a float and truncated, so "12.9" becomes 12.
            IntPair firstPair = new IntPair((int) Float.parseFloat(findListener.summonListener.attributes.get(4).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(5).toString()));
            IntPair secondPair = new IntPair((int) Float.parseFloat(findListener.summonListener.attributes.get(11).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(12).toString()));
            // The order is attributes 0–3, firstPair, 15, 16, 6–10, secondPair, 13, 14, and then
            // "-1". Attribute 16 is added as a float without truncation, so "3" appears as "3.0".
            String signature = "mo" + ((int) Float.parseFloat(findListener.summonListener.attributes.get(0).toString())) + ((int) Float.parseFloat(findListener.summonListener.attributes.get(1).toString())) + ((int) Float.parseFloat(findListener.summonListener.attributes.get(2).toString())) + ((int) Float.parseFloat(findListener.summonListener.attributes.get(3).toString())) + firstPair.encode() + ((int) Float.parseFloat(findListener.summonListener.attributes.get(15).toString())) + Float.parseFloat(findListener.summonListener.attributes.get(16).toString()) + ((int) Float.parseFloat(findListener.summonListener.attributes.get(6).toString())) + ((int) Float.parseFloat(findListener.summonListener.attributes.get(7).toString())) + ((int) Float.parseFloat(findListener.summonListener.attributes.get(8).toString())) + ((int) Float.parseFloat(findListener.summonListener.attributes.get(9).toString())) + ((int) Float.parseFloat(findListener.summonListener.attributes.get(10).toString())) + secondPair.encode() + ((int) Float.parseFloat(findListener.summonListener.attributes.get(13).toString())) + ((int) Float.parseFloat(findListener.summonListener.attributes.get(14).toString())) + "-1";
            // The name comes from the row's username, and the textures and frames come from the
            // adapter's challengerCard. Attribute 1 is passed before attribute 0, the reverse of
            // their order in the signature.
            CharacterCard characterCard = new CharacterCard("tiaozhanwj01", findListener.summonListener.clickListener.rankAdapter.rankRows.get(findListener.summonListener.clickListener.position).getusername(), "tiaozhanwj01", 80, item, item.getName(), CharacterCard.Kind.mtiaozhan, false, null, findListener.summonListener.clickListener.rankAdapter.challengerCard.texturePath, findListener.summonListener.clickListener.rankAdapter.challengerCard.icon, findListener.summonListener.clickListener.rankAdapter.challengerCard.idleFrames, findListener.summonListener.clickListener.rankAdapter.challengerCard.attackFrames, findListener.summonListener.clickListener.rankAdapter.challengerCard.hurtFrames, (int) Float.parseFloat(findListener.summonListener.attributes.get(1).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(0).toString()), 10, (int) Float.parseFloat(findListener.summonListener.attributes.get(2).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(3).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(15).toString()), Float.parseFloat(findListener.summonListener.attributes.get(16).toString()), firstPair, (int) Float.parseFloat(findListener.summonListener.attributes.get(6).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(7).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(8).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(9).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(10).toString()), secondPair, (int) Float.parseFloat(findListener.summonListener.attributes.get(13).toString()), (int) Float.parseFloat(findListener.summonListener.attributes.get(14).toString()), -1, -1, -1, -1, signature, null);
            // The same EntityId object is passed to both setters below.
            EntityId opponent = new EntityId(characterCard);
            CalnoroApplication.setChallengeOpponent(opponent);
            CalnoroApplication.setChallengeTarget(opponent);
            // The same level value used for the stat bonus is passed on as the bonus level.
            CalnoroApplication.setBonusLevel(bonusLevel);
            // These setters read the row again through its getters, instead of using the lists
            // that were validated above.
            CalnoroApplication.setOpponentSkills(
                    challengeClickListener.rankAdapter.rankRows.get(challengeClickListener.position).getkeyjineng());
            CalnoroApplication.setOpponentAttributes(
                    challengeClickListener.rankAdapter.rankRows.get(challengeClickListener.position).getkeyshuxing());
            // Resets the win count for the new challenge.
            CalnoroApplication.setChallengeWins(0);
            CalnoroApplication.setOpponentPower(
                    challengeClickListener.rankAdapter.rankRows.get(challengeClickListener.position).getkeyzhanli());
            CalnoroApplication.setOpponentUserId(
                    challengeClickListener.rankAdapter.rankRows.get(challengeClickListener.position).getUserid());
            CalnoroApplication.setPrimaryKey("a");
            // Called whether or not the effect below is sent.
            challengeClickListener.rankAdapter.activity.components.battleController.finish(false);
            // Rewards are added only when a challenge opponent is already set.
            if (CalnoroApplication.getChallengeOpponent() != null) {
                challengeClickListener.rankAdapter.activity.components.battleCalculator.sendEffect(
                        CalnoroApplication.getChallengeOpponent(), "food", 888, 4999);
            }
            CalnoroApplication.setLevel(CalnoroApplication.getLevel());
            Toast.makeText(challengeClickListener.rankAdapter.activity, "挑战召唤成功！", Toast.LENGTH_LONG).show();
            // Set after every other challenge value has been stored.
            CalnoroApplication.sMapRebuildPending = true;
            return;
        }
        // Covers a failed counter update. The malformed-list case shows the same text.
        Toast.makeText(challengeClickListener.rankAdapter.activity, "查找失败！", Toast.LENGTH_LONG).show();
    }

    /**
     * Requires at least 17 attributes and 34 skills, non-null skills 32 and 33, and
     * float-parseable, non-null attributes. It checks attributes 0–16, or 0–17 when there are 18
     * or more. A list of 20 attributes is therefore checked only up to index 17, and other skill
     * entries are not checked.
     */
    private static boolean isWellFormed(List attributes, List skills) {
        if (attributes == null || skills == null || attributes.size() < 17 || skills.size() < 34
                || skills.get(32) == null || skills.get(33) == null) {
            return false;
        }
        int count = Math.min(attributes.size(), 18);
        for (int index = 0; index < count; index++) {
            Object value = attributes.get(index);
            if (value == null) {
                return false;
            }
            try {
                Float.parseFloat(value.toString());
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return true;
    }
}
