/*
 * Shows one item's details and hands the user's choice back to the screen that started it.
 * onCreate reads itemTypeID, buttonText and buttonEnabled from the launching intent, looks the
 * item up in GameState.items, and fills the title, description, category, effects and display-type
 * views, coloring the text views from the item's rarity. The close button answers RESULT_CANCELED,
 * and the optional action button answers RESULT_OK with the launching extras copied into the
 * result. Start and focus callbacks stamp CalnoroApplication.setDurationMillis and set or clear
 * flag9.
 */
package com.bririnex.shurpg.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririnex.shurpg.GameEvent;
import com.bririnex.shurpg.GameEvent.ItemRarity;
import com.bririnex.shurpg.GameState;
import com.bririnex.shurpg.PlayerStats;
import com.bririnex.shurpg.R;
import com.bririnex.shurpg.CalnoroApplication;
import com.bririnex.shurpg.view.ItemEffectsView;

import java.util.Collections;

public final class ItemInfoActivity extends Activity {
    public enum ItemAction {
        none,
        use,
        equip,
        unequip,
        buy,
        sell,
    }

    /**
     * Hero stats taken from renderState in onCreate and passed to the effects view with the item's
     * rolls.
     */
    private PlayerStats stats;

    /**
     * Maps a rarity to its localized type label. Each listed rarity has its own string, and a
     * rarity not listed returns an empty string instead of failing.
     */
    public static String getDisplayTypeName(Resources res, GameEvent info) {
        switch (info.rarity) {
            case quest: return res.getString(R.string.iteminfo_displaytypes_quest);
            case extraordinary: return res.getString(R.string.iteminfo_displaytypes_extraordinary);
            case legendary: return res.getString(R.string.iteminfo_displaytypes_legendary);
            case rare: return res.getString(R.string.iteminfo_displaytypes_rare);
            case ordinary: return res.getString(R.string.iteminfo_displaytypes_ordinary);
            case rare01: return res.getString(R.string.iteminfo_displaytypes_rare01);
            case ordinary01: return res.getString(R.string.iteminfo_displaytypes_ordinary01);
            case legendary01: return res.getString(R.string.iteminfo_displaytypes_legendary01);
            case extraordinary01: return res.getString(R.string.iteminfo_displaytypes_extraordinary01);
            case shenji: return res.getString(R.string.iteminfo_displaytypes_shenji);
            case shenji01: return res.getString(R.string.iteminfo_displaytypes_shenji01);
            case shenji02: return res.getString(R.string.iteminfo_displaytypes_shenji02);

            default: return "";
        }
    }





    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        CalnoroApplication.setDurationMillis(System.currentTimeMillis());



        CalnoroApplication app = CalnoroApplication.getApp(this);
        // Without a ready player no item can be looked up, so the screen closes at once and sets
        // no result.
        if (!app.isPlayerReady()) {
            finish();
            return;
        }

        final GameState gameState = app.getPlayer();
        app.setupWindow(this);
        stats = gameState.renderState.stats;

        final Intent incomingIntent = getIntent();
        Bundle incomingBundle = incomingIntent.getExtras();
        // Precondition: the launching intent carries extras with an itemTypeID that items.find
        // resolves, since the item is used directly below.
        String itemTypeID = incomingBundle.getString("itemTypeID");
        GameEvent item = gameState.items.find(itemTypeID);
        String buttonText = incomingBundle.getString("buttonText");
        // Bundle.getBoolean yields false when the extra is absent, so a button given only a text
        // shows disabled.
        boolean buttonEnabled = incomingBundle.getBoolean("buttonEnabled");

        setContentView(R.layout.iteminfo);

        TextView nameView = (TextView) findViewById(R.id.iteminfo_title);
        nameView.setText(item.getDisplayName(gameState.renderState.stats));








        // Rarity sets the text color: each base rarity and its 01 variant share one color, the
        // three shenji rarities each get their own, and any other rarity keeps the layout color.
        // The same mapping repeats for the description, category and display-type views, so a
        // color change has to be made in all four chains.
        if (item.rarity == ItemRarity.extraordinary) {
            nameView.setTextColor(Color.parseColor("#FF0000"));
        } else if (item.rarity == ItemRarity.legendary) {
            nameView.setTextColor(Color.parseColor("#228B22"));
        } else if (item.rarity == ItemRarity.rare) {
            nameView.setTextColor(Color.parseColor("#8A2BE2"));
        } else if (item.rarity == ItemRarity.extraordinary01) {
            nameView.setTextColor(Color.parseColor("#FF0000"));
        } else if (item.rarity == ItemRarity.legendary01) {
            nameView.setTextColor(Color.parseColor("#228B22"));
        } else if (item.rarity == ItemRarity.rare01) {
            nameView.setTextColor(Color.parseColor("#8A2BE2"));
        }else if (item.rarity == ItemRarity.shenji) {
            nameView.setTextColor(Color.parseColor("#EFEF72"));
        }else if (item.rarity == ItemRarity.shenji01) {
            nameView.setTextColor(Color.parseColor("#FF6655"));
        }else if (item.rarity == ItemRarity.shenji02) {
            nameView.setTextColor(Color.parseColor("#8B008B"));
        }












        // Runs after the rarity color, so any color or style it applies to nameView takes
        // precedence.
        gameState.display.applyTo(getResources(), nameView, item);

        TextView descriptionView = (TextView) findViewById(R.id.iteminfo_description);
        String descriptionText = item.getDescription();
        // Only a null description hides the view; an empty string still leaves it visible.
        if (descriptionText != null) {
            descriptionView.setText(descriptionText);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Same rarity-to-color mapping as the title, applied whether or not the description is
        // visible.
        if (item.rarity == ItemRarity.extraordinary) {
            descriptionView.setTextColor(Color.parseColor("#FF0000"));
        } else if (item.rarity == ItemRarity.legendary) {
            descriptionView.setTextColor(Color.parseColor("#228B22"));
        } else if (item.rarity == ItemRarity.rare) {
            descriptionView.setTextColor(Color.parseColor("#8A2BE2"));
        } else if (item.rarity == ItemRarity.extraordinary01) {
            descriptionView.setTextColor(Color.parseColor("#FF0000"));
        } else if (item.rarity == ItemRarity.legendary01) {
            descriptionView.setTextColor(Color.parseColor("#228B22"));
        } else if (item.rarity == ItemRarity.rare01) {
            descriptionView.setTextColor(Color.parseColor("#8A2BE2"));
        }else if (item.rarity == ItemRarity.shenji) {
            descriptionView.setTextColor(Color.parseColor("#EFEF72"));
        }else if (item.rarity == ItemRarity.shenji01) {
            descriptionView.setTextColor(Color.parseColor("#FF6655"));
        }else if (item.rarity == ItemRarity.shenji02) {
            descriptionView.setTextColor(Color.parseColor("#8B008B"));
        }






        TextView categoryView = (TextView) findViewById(R.id.iteminfo_category);
        categoryView.setText(item.category.label);

        ItemEffectsView effectsView = (ItemEffectsView) findViewById(R.id.iteminfo_effects);
        // Each optional modifier goes in as a one-element list, or as null when the item has none.
        // The four roll ranges and four roll scales are read as plain values and passed in order
        // with the rarity.
        effectsView.bind(
                item.attrs,
                (item.modifier == null) ? null : Collections.singletonList(item.modifier),
                (item.modifier2 == null) ? null : Collections.singletonList(item.modifier2),
                (item.modifier3 == null) ? null : Collections.singletonList(item.modifier3),
                item.isWeapon(),
                stats,
                item.roll1Range.getValue(), item.roll2Range.getValue(), item.roll3Range.getValue(), item.roll4Range.getValue(),
                item.roll1Scale.getValue(), item.roll2Scale.getValue(), item.roll3Scale.getValue(), item.roll4Scale.getValue(),
                item.rarity
        );
        // Category colors follow the same mapping; setting them after the effects are bound does
        // not change either view.
        if (item.rarity == ItemRarity.extraordinary) {
            categoryView.setTextColor(Color.parseColor("#FF0000"));
        } else if (item.rarity == ItemRarity.legendary) {
            categoryView.setTextColor(Color.parseColor("#228B22"));
        } else if (item.rarity == ItemRarity.rare) {
            categoryView.setTextColor(Color.parseColor("#8A2BE2"));
        } else if (item.rarity == ItemRarity.extraordinary01) {
            categoryView.setTextColor(Color.parseColor("#FF0000"));
        } else if (item.rarity == ItemRarity.legendary01) {
            categoryView.setTextColor(Color.parseColor("#228B22"));
        } else if (item.rarity == ItemRarity.rare01) {
            categoryView.setTextColor(Color.parseColor("#8A2BE2"));
        }else if (item.rarity == ItemRarity.shenji) {
            categoryView.setTextColor(Color.parseColor("#EFEF72"));
        }else if (item.rarity == ItemRarity.shenji01) {
            categoryView.setTextColor(Color.parseColor("#FF6655"));
        }else if (item.rarity == ItemRarity.shenji02) {
            categoryView.setTextColor(Color.parseColor("#8B008B"));
        }













        Button closeButton = (Button) findViewById(R.id.iteminfo_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cancel result carries no data, so the caller learns only that no action was
                // chosen.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button actionButton = (Button) findViewById(R.id.iteminfo_action);
        // The action button shows only for a non-empty buttonText. Its listener is attached either
        // way, but a hidden button gets no clicks.
        if (buttonText != null && buttonText.length() > 0) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setEnabled(buttonEnabled);
            actionButton.setText(buttonText);
        } else {
            actionButton.setVisibility(View.GONE);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent response = new Intent();
                // Copying the launching extras back lets the caller tell which item and button
                // this result answers, for example by reading itemTypeID again.
                response.putExtras(incomingIntent);
                setResult(RESULT_OK, response);
                finish();
            }
        });

        TextView displayTypeView = (TextView) findViewById(R.id.iteminfo_displaytype);
        // The type label and its color appear only when the item's type is not hidden; otherwise
        // the view is removed from the layout.
        if (!item.isTypeHidden()) {

            displayTypeView.setVisibility(View.VISIBLE);
            displayTypeView.setText(getDisplayTypeName(getResources(), item));


            // Same rarity-to-color mapping as the other three views.
            if (item.rarity == ItemRarity.extraordinary) {
                displayTypeView.setTextColor(Color.parseColor("#FF0000"));
            } else if (item.rarity == ItemRarity.legendary) {
                displayTypeView.setTextColor(Color.parseColor("#228B22"));
            } else if (item.rarity == ItemRarity.rare) {
                displayTypeView.setTextColor(Color.parseColor("#8A2BE2"));
            } else if (item.rarity == ItemRarity.extraordinary01) {
                displayTypeView.setTextColor(Color.parseColor("#FF0000"));
            } else if (item.rarity == ItemRarity.legendary01) {
                displayTypeView.setTextColor(Color.parseColor("#228B22"));
            } else if (item.rarity == ItemRarity.rare01) {
                displayTypeView.setTextColor(Color.parseColor("#8A2BE2"));
            }else if (item.rarity == ItemRarity.shenji) {
                displayTypeView.setTextColor(Color.parseColor("#EFEF72"));
            }else if (item.rarity == ItemRarity.shenji01) {
                displayTypeView.setTextColor(Color.parseColor("#FF6655"));
            }else if (item.rarity == ItemRarity.shenji02) {
                displayTypeView.setTextColor(Color.parseColor("#8B008B"));
            }







        } else {
            displayTypeView.setVisibility(View.GONE);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }






    @Override
    public void onStart(){
        super.onStart();

        // Stamps the time each time the screen becomes visible.
        CalnoroApplication.setDurationMillis(System.currentTimeMillis());

    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus gain sets flag9 and focus loss clears it, so flag9 follows whether this screen
        // holds focus. Both paths record the time.
        if (hasFocus) {

            CalnoroApplication.setDurationMillis(System.currentTimeMillis());
            CalnoroApplication.getInstance().flag9 =true;

        }else {

            CalnoroApplication.getInstance().flag9 = false;
            CalnoroApplication.setDurationMillis(System.currentTimeMillis());

        }

    }













}
