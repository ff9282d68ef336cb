/*
 * Slides up a panel above the spell bar that shows the current level's damage, the next level's
 * damage and the cost of moving up, and performs the upgrade through a spell callback. show fills
 * everything through refreshLabels and animates in; the Upgrade button hands the upgrade to the
 * callback, then redraws the labels and the spell bar. refreshPrice ties the button's tint and
 * touchability to the balance and the level cap, and reruns on cash and level messages while the
 * dialog is shown. The open flag keeps repeated show or close calls from restarting the
 * animations.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Interpolation;
import com.gartevik.demolisher.actorscripts.SpellPanel.UpgradeCallback;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.util.ActorTint;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class SpellUpgradeDialog extends BaseDialog implements MessageObserver {

    private CompositeActor upgradeButton;
    private Label currentDamageLabel;
    private Label nextDamageLabel;
    private CompositeActor root;
    private Label levelLabel;
    /**
     * Only the first show stores it; later calls keep that first callback.
     */
    private UpgradeCallback spell;
    private PriceVO price;
    /**
     * Set as soon as show or close begins, so calls made during either animation are ignored.
     */
    private boolean open;
    private CompositeActor lockPanel;
    private Label lockLabel;

    public SpellUpgradeDialog(DialogManager game, CompositeActor actor) {
        super(game, actor);

        MessageDispatcher.register(this);
        animatesCamera = false;
    }

    @Override
    public void init(final CompositeActor _actor) {
        super.init(_actor);
        root = _actor;

        // Alignment 4 is Align.bottom, so the open and close scaling pivot on the bottom centre.
        _actor.setOrigin(4);

        levelLabel = root.getItem("lvl", Label.class);

        currentDamageLabel = root.getItem("currentDmg", Label.class);
        nextDamageLabel = root.getItem("nextDmg", Label.class);

        upgradeButton = root.getItem("upgradeBtn", CompositeActor.class);
        upgradeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Lock and funds are checked again here, not only through touchability, so a click
                // past the cap or without funds does nothing.
                if (!lockPanel.isVisible() && getUnderwaterGame().gameData.canAfford(price)) {
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    spell.onUpgradeResult(false);
                    // Labels are rebuilt after the callback so they show the level it leaves
                    // behind.
                    refreshLabels();
                    MessageDispatcher.getGame().getGameScreen().hud.spellBar.refresh();
                }
            }
        });
        lockPanel = root.getItem("lock", CompositeActor.class);
        lockLabel = lockPanel.getItem("text", Label.class);
    }

    private void refreshLabels() {
        // Current level index plus one. Example: index 4 shows level 5, the text offers level 6,
        // and the next damage comes from getSecondaryCost(6).
        int level = getUnderwaterGame().gameData.getCurrentLevel() + 1;

        String damage = "";
        // Saved level data gives the current damage when an entry exists; otherwise
        // getSecondaryCost(level) is shown instead.
        if (getUnderwaterGame().saveData.levels.get(getUnderwaterGame().gameData.getCurrentLevel()) != null) {
            BigNumber dmg = getUnderwaterGame().saveData.levels.get(getUnderwaterGame().gameData.getCurrentLevel()).getDamage();
            damage = dmg.toString();
        } else {
            damage = "" + UpgradeCostCalculator.getSecondaryCost(level);
        }
        BigNumber nextDmg = UpgradeCostCalculator.getSecondaryCost(level + 1);

        levelLabel.setText(MessageDispatcher.localize("$O2D_LBL_UPGRADTOLEVEL11", new Object[]{Integer.toString(level + 1)}));

        currentDamageLabel.setText(damage);
        nextDamageLabel.setText("" + nextDmg.toString());

        refreshPrice();
    }

    private void refreshPrice() {
        // The cap check runs first and sets touchability; an unaffordable price below then forces
        // it off, and an affordable one keeps it off while the lock is visible.
        refreshLevelCap();
        price = PriceVO.makeSimple(UpgradeCostCalculator.getExperience(getUnderwaterGame().gameData.getCurrentLevel() + 1));

        Label priceLabel = (Label) upgradeButton.getItem("price");
        priceLabel.setText(price.coins);
        if (getUnderwaterGame().gameData.canAfford(price)) {
            ActorTint.tintDefaultRecursive(upgradeButton);
            upgradeButton.setTouchable(lockPanel.isVisible() ? Touchable.disabled : Touchable.enabled);
        } else {
            ActorTint.tintRedRecursive(upgradeButton);
            upgradeButton.setTouchable(Touchable.disabled);
        }
    }

    private void refreshLevelCap() {
        // The cap is compared with the zero-based index: a cap of 10 locks once the index reaches
        // 10, and the warning names level 11.
        if (getUnderwaterGame().gameData.getCurrentLevel() >= getUnderwaterGame().saveData.config.levelCap) {
            lockPanel.setVisible(true);
            lockLabel.setWrap(true);
            lockLabel.setText(MessageDispatcher.localize("$CD_LEVEL_CAP_WARNING", new Object[]{getUnderwaterGame().gameData.getCurrentLevel() + 1}));
            upgradeButton.setTouchable(Touchable.disabled);
        } else {
            lockPanel.setVisible(false);
            upgradeButton.setTouchable(Touchable.enabled);
        }
    }

    public void show(UpgradeCallback upgradeCallback) {
        if (!open) {
            refreshLevelCap();
            // open is still false here, so if closing all dialogs reaches this one, its close does
            // nothing.
            getUnderwaterGame().dialogManager.closeAllDialogs();
            open = true;
            if (spell == null) {
                this.spell = upgradeCallback;
            }
            refreshLabels();

            // Cancels a running close animation, whose final step would otherwise close the base
            // dialog right after this reopening.
            actor.clearActions();
            actor.setTouchable(Touchable.enabled);
            super.open();
            game.hideOverlay();
            // slide in from below the screen to just above the spells panel
            actor.setY(-actor.getHeight());
            // Example: a spell panel at y 0 and 100 high gives a target y of 120; the move takes
            // 0.1 s while scale and alpha reach 1 within 0.25 s.
            actor.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(actor.getX(), getUnderwaterGame().getGameScreen().hud.spellBar.getPanel().getY() + getUnderwaterGame().getGameScreen().hud.spellBar.getPanel().getHeight() + 20, 0.1f, Interpolation.pow2),
                    Actions.scaleTo(1f, 1f, 0.2f),
                    Actions.sequence(Actions.delay(0.05f), Actions.alpha(1f, 0.2f))
            )));
        }
    }

    @Override
    public void close() {
        if (open) {
            open = false;
            actor.clearActions();
            // A closing dialog takes no more taps: a quick second tap on Upgrade would pay a level
            // that it no longer shows.
            actor.setTouchable(Touchable.disabled);
            // Sent as the close starts, not when the animation ends.
            MessageDispatcher.sendEmpty("SPELL_UPGRADE_DIALOG_CLOSED");
            // The base close runs last, after the longest branch: a 0.1 s delay plus a 0.2 s move,
            // 0.3 s in all.
            actor.addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(actor.getX(), -actor.getHeight(), 0.2f, Interpolation.pow2)),
                    Actions.sequence(Actions.delay(0.05f), Actions.scaleTo(0.1f, 0.1f, 0.2f)), Actions.alpha(0f, 0.18f)),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            SpellUpgradeDialog.super.close();
                        }
                    })));
        }
    }

    @Override
    public String[] getMessages() {
        return new String[]{"CASH_AMOUNT_CHANGED", "LEVEL_CHANGED"};
    }

    @Override
    public void onMessage(String type, Object data) {
        // Both messages only refresh the price and lock, and only while shown; the damage labels
        // are left as they are.
        if (type.equals("CASH_AMOUNT_CHANGED")) {
            if (shown) {
                refreshPrice();
            }
        } else if (type.equals("LEVEL_CHANGED")) {
            if (shown) {
                refreshPrice();
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
