/*
 * Lists every spell in save data as a row where it can be unlocked with spell points or assigned
 * to one of four spell-bar slots. The dialog slides up from below the screen to sit on top of the
 * spell bar. Pressing a row's change button starts a pulsing highlight and arms the slot
 * listeners. Clicking a spell-bar slot then writes the spell there and saves. The list is rebuilt
 * lazily: refresh and the cash, resource and spell-point messages rebuild it at once while shown,
 * and otherwise mark needsRefresh for the next open.
 */
package com.gartevik.demolisher.ui.dialogs;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.vo.spell.SpellData;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.util.ActorTint;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class SpellTreeDialog extends BaseDialog implements MessageObserver{
    private ScrollPane spellScrollPane;
    private Table spellTable;
    private CompositeActor container;
    private Label availableText;


    /**
     * selecting arms the spell-bar slot listeners, while selectedSpell and selectedSlot hold the
     * spell and row picked through a change button.
     */
    private boolean selecting;
    private SpellData selectedSpell;
    private CompositeActor selectedSlot;
    /**
     * Guards stopHighlight, so the previous row's pulse is ended before a new row starts pulsing
     * and again on close.
     */
    private boolean highlightActive;
    /**
     * shown turns true at the start of open and false at the start of close, before the closing
     * animation ends, so repeated open or close calls are ignored.
     */
    public boolean shown;
    private boolean needsRefresh;

    public SpellTreeDialog(DialogManager dialogManager, CompositeActor dialogActor) {
        super(dialogManager, dialogActor);
        // Registers for the messages listed by getMessages from construction onward.
        MessageDispatcher.register(this);
        animatesCamera = false;
    }

    @Override
    public void init(CompositeActor dialogActor) {
        super.init(dialogActor);
        // 4 = bottom alignment
        dialogActor.setOrigin(4);
        // Makes the first open build the list and bind the slot listeners.
        needsRefresh = true;

        spellTable = new Table();
        spellTable.top();

        spellScrollPane = new ScrollPane(spellTable);

        container = (CompositeActor) dialogActor.getItem("container");
        container.addActor(spellScrollPane);
        spellScrollPane.setSize(container.getWidth(), container.getHeight());

        availableText = (Label) dialogActor.getItem("availableText");
        availableText.setText(MessageDispatcher.localize("$CD_SPELL_POINTS_AVAILABLE", new Object[]{Integer.valueOf(getUnderwaterGame().gameData.getSpellPoints())}));


    }

    /**
     * Selecting another row first stops the earlier row's pulse. It then shows highlights on the
     * spell bar and starts pulsing this row.
     */
    private void selectSlot(CompositeActor actor){
        if(highlightActive){
            stopHighlight();
        }
        selecting = true;
        selectedSlot = actor;
        getUnderwaterGame().getGameScreen().hud.spellBar.showHighlights();
        startHighlight();
        highlightActive = true;

    }

    /**
     * Each pass fades in over 0.5 s, fades out over 0.5 s, then queues itself again, giving a
     * one-second loop that ends only when stopHighlight clears the actions.
     */
    private void startHighlight(){
        ((Image) selectedSlot.getItem("highlight")).addAction(
                Actions.sequence(Actions.fadeIn(.5f),Actions.fadeOut(.5f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        startHighlight();
                    }
                })));
    }
    private void stopHighlight(){
        getUnderwaterGame().getGameScreen().hud.spellBar.hideHighlights();
        Image highlight = ((Image) selectedSlot.getItem("highlight"));
        // Clearing actions ends the loop, and alpha is then forced to 0 because the fade may have
        // stopped mid-way; the row's change button, hidden on selection, becomes visible again.
        highlight.clearActions();
        highlight.getColor().a = 0f;
        ((CompositeActor) selectedSlot.getItem("changeBtn")).setVisible(true);
        highlightActive = false;
    }

    /**
     * Adds one listener to each spell-bar slot, with bar slots 1 to 4 writing save-data slots 0 to
     * 3. Each listener does nothing unless a row is currently selecting.
     */
    private void bindSlotListeners(){
        Actor slot1 = getUnderwaterGame().getGameScreen().hud.spellBar.getSlot(1);
        Actor slot2 = getUnderwaterGame().getGameScreen().hud.spellBar.getSlot(2);
        Actor slot3 = getUnderwaterGame().getGameScreen().hud.spellBar.getSlot(3);
        Actor slot4 = getUnderwaterGame().getGameScreen().hud.spellBar.getSlot(4);



    slot1.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            if(selecting){
                MessageDispatcher.getGame().lifecycle.playSound("button_click");
                // Puts the selected spell into slot 0, and if the spell already sat in another
                // slot, moves slot 0's previous spell there. Example: slots A, B, empty, empty
                // with B selected gives id 1 and old A, so slot 0 becomes B and slot 1 becomes A.
                // If slot 0 was empty, the old slot is cleared instead.
                int id = getUnderwaterGame().gameData.getSpellSlotIndex(selectedSpell.getName());
                String old = getUnderwaterGame().gameData.getSpellSlot(0);
                getUnderwaterGame().gameData.setSlotSpell(0,selectedSpell.getName());
                if(id!=-1){
                    if(old!=null){
                        getUnderwaterGame().gameData.setSlotSpell(id,old);
                    } else {
                        getUnderwaterGame().gameData.setSlotSpell(id,null);
                    }
                }
                // Persists the assignment, redraws the bar, ends the pulse and disarms the slot
                // listeners until another change button is pressed.
                getUnderwaterGame().dataSource.save();
                getUnderwaterGame().getGameScreen().hud.spellBar.refresh();
                stopHighlight();
                selecting = false;
            }
        }
    });
        slot2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(selecting){
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    // Same swap as for the first slot, targeting save-data slot 1.
                    int id = getUnderwaterGame().gameData.getSpellSlotIndex(selectedSpell.getName());
                    String old = getUnderwaterGame().gameData.getSpellSlot(1);
                    getUnderwaterGame().gameData.setSlotSpell(1,selectedSpell.getName());
                    if(id!=-1){
                        if(old!=null){
                            getUnderwaterGame().gameData.setSlotSpell(id,old);
                        } else {
                            getUnderwaterGame().gameData.setSlotSpell(id,null);
                        }
                    }
                    getUnderwaterGame().dataSource.save();
                    getUnderwaterGame().getGameScreen().hud.spellBar.refresh();
                    stopHighlight();
                    selecting = false;
                }
            }
        });
        slot3.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(selecting){
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    // Same swap, targeting save-data slot 2.
                    int id = getUnderwaterGame().gameData.getSpellSlotIndex(selectedSpell.getName());
                    String old = getUnderwaterGame().gameData.getSpellSlot(2);
                    getUnderwaterGame().gameData.setSlotSpell(2,selectedSpell.getName());
                    if(id!=-1){
                        if(old!=null){
                            getUnderwaterGame().gameData.setSlotSpell(id,old);
                        } else {
                            getUnderwaterGame().gameData.setSlotSpell(id,null);
                        }
                    }
                    getUnderwaterGame().dataSource.save();
                    getUnderwaterGame().getGameScreen().hud.spellBar.refresh();
                    stopHighlight();
                    selecting = false;
                }
            }
        });
        slot4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if(selecting){
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    // Same swap, targeting save-data slot 3.
                    int id = getUnderwaterGame().gameData.getSpellSlotIndex(selectedSpell.getName());
                    String old = getUnderwaterGame().gameData.getSpellSlot(3);
                    getUnderwaterGame().gameData.setSlotSpell(3,selectedSpell.getName());
                    if(id!=-1){
                        if(old!=null){
                            getUnderwaterGame().gameData.setSlotSpell(id,old);
                        } else {
                            getUnderwaterGame().gameData.setSlotSpell(id,null);
                        }
                    }
                    getUnderwaterGame().dataSource.save();
                    getUnderwaterGame().getGameScreen().hud.spellBar.refresh();
                    stopHighlight();
                    selecting = false;
                }
            }
        });
    }

    /**
     * While shown, the list is rebuilt immediately. needsRefresh is set in either case, so the
     * next open rebuilds again.
     */
    public void refresh() {
        if(shown){
            rebuildList();
        }
        needsRefresh = true;
    }

    /**
     * Recreates one row per entry of spellNames, in that order, looking each spell up in the
     * spells map by its name.
     */
    private void rebuildList() {
        spellTable.clear();
        needsRefresh = false;

        for (int i = 0; i < getUnderwaterGame().saveData.spellNames.size; i++) {
            final SpellData spell = getUnderwaterGame().saveData.spells.get(getUnderwaterGame().saveData.spellNames.get(i));

            final CompositeActor row = getUnderwaterGame().stage.createActor("spellUpgradeRow");

            // Shows the lock overlay when the unlock level minus one exceeds the current level.
            // Unlock level 5 is locked at level 3 (4 > 3) but not at level 4.
            if((spell.getUnlockLevel()-1)>getUnderwaterGame().gameData.getCurrentLevel()){
                CompositeActor lock = (CompositeActor) row.getItem("lock");
                lock.setVisible(true);
                ((Label)lock.getItem("text")).setText("Unlocks on level "+spell.getUnlockLevel());
                ((Image)lock.getItem("icon")).setDrawable(new TextureRegionDrawable(getUnderwaterGame().projectManager.getTextureRegion(spell.getIcon())));
                ActorTint.tintRedRecursive(lock);
            }


            final CompositeActor unlockBtn = (CompositeActor) row.getItem("unlockBtn");
            final CompositeActor changeBtn = (CompositeActor) row.getItem("changeBtn");

            Image icon = (Image) row.getItem("icon");
            Label title = (Label) row.getItem("title");
            Label description = (Label) row.getItem("description");
            Label price = (Label) row.getItem("price");
            Label priceLabel = (Label) row.getItem("priceLbl");

            description.setWrap(true);

            icon.setDrawable(new TextureRegionDrawable(getUnderwaterGame().projectManager.getTextureRegion(spell.getIcon())));
            title.setText(spell.getTitle());
            description.setText(spell.getDesciption());
            price.setText(""+spell.getCost());

            // Unlocked spells hide the unlock button and price. For a locked spell, the button is
            // tinted red and made untouchable when spell points do not cover the cost. Otherwise
            // it gets the default tint and stays touchable.
            if(getUnderwaterGame().gameData.isSpellUnlocked(spell.getName())){
                unlockBtn.setVisible(false);
                price.setVisible(false);
                priceLabel.setVisible(false);
            } else {
                if(getUnderwaterGame().gameData.hasSpellPoints(spell.getCost())){
                    ActorTint.tintDefaultRecursive(unlockBtn);
                    unlockBtn.setTouchable(Touchable.enabled);
                } else {
                    ActorTint.tintRedRecursive(unlockBtn);
                    unlockBtn.setTouchable(Touchable.disabled);
                }
            }

            unlockBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    if (!isOver(event.getListenerActor(), x, y)) return;
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    getUnderwaterGame().gameData.unlockSpell(spell.getName());
                    unlockBtn.setVisible(false);
                    getUnderwaterGame().gameData.spendSpellPoints(spell.getCost());
                    getUnderwaterGame().dataSource.save();
                    needsRefresh = true;
                    equipSpell(spell);
                    event.stop();
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    event.stop();
                    return super.touchDown(event, x, y, pointer, button);

                }
            });

            changeBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Remembers this row's spell and arms slot selection; the button stays hidden
                    // until stopHighlight shows it again.
                    super.clicked(event, x, y);
                    MessageDispatcher.getGame().lifecycle.playSound("button_click");
                    selectedSpell = spell;
                    selectSlot(row);
                    changeBtn.setVisible(false);
                }
            });

            spellTable.add(row).padBottom(10).row();
        }
    }

    /**
     * Puts the spell into the first slot holding null or an empty string, refreshes the bar and
     * closes. With slots A, empty, C, D, the spell goes into slot 1. If every slot is filled, the
     * list is rebuilt so the row shows its unlocked state.
     */
    private void equipSpell(SpellData modSpell){
        for(int i = 0; i<getUnderwaterGame().gameData.getEquippedSpells().length; i++){
            if(getUnderwaterGame().gameData.getEquippedSpells()[i]==null || getUnderwaterGame().gameData.getEquippedSpells()[i].equals("")){
                getUnderwaterGame().gameData.setSlotSpell(i,modSpell.getName());
                getUnderwaterGame().getGameScreen().hud.spellBar.refresh();
                close();
                return;
            }
        }
        rebuildList();
    }



    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void open() {
        if(!shown){
            getUnderwaterGame().dialogManager.closeAllDialogs();
            shown = true;
            if(needsRefresh){
                rebuildList();
                bindSlotListeners();
            }
            // Clearing actions cancels a running close animation, whose final step would otherwise
            // call the base close after this open.
            actor.clearActions();
            super.open();
            game.updateOverlayZIndex();
            // Starts just below the bottom edge and moves up over 0.1 s to the top of the spell
            // bar panel. Meanwhile it scales to 1 over 0.2 s and fades to full alpha over 0.2 s
            // after a 0.05 s delay.
            actor.setY(-actor.getHeight());
            final float toY = getUnderwaterGame().getGameScreen().hud.spellBar.getPanel().getY()+getUnderwaterGame().getGameScreen().hud.spellBar.getPanel().getHeight();
            actor.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(actor.getX(), toY, 0.1f, Interpolation.pow2),Actions.scaleTo(1, 1,0.2f),Actions.sequence(Actions.delay(0.05f),Actions.alpha(1,.2f)))));
        }
    }

    @Override
    public void close() {
        if(shown){
            shown = false;
            actor.clearActions();
            // The three steps run in parallel: the move runs from 0.1 s to 0.3 s, scaling to 0.1
            // from 0.05 s to 0.25 s, and alpha reaches 0 at 0.18 s. The base close runs once the
            // longest finishes, at 0.3 s.
            actor.addAction(Actions.sequence(Actions.parallel(Actions.sequence(Actions.delay(0.1f),Actions.moveTo(actor.getX(), -actor.getHeight(), 0.2f, Interpolation.pow2)),Actions.sequence(Actions.delay(0.05f),Actions.scaleTo(0.1f,0.1f,0.2f)),Actions.alpha(0,.18f)),Actions.run(new Runnable() {
                @Override
                public void run() {
                    SpellTreeDialog.super.close();
                }
            })));
            if(highlightActive){
                stopHighlight();
            }

        }

    }

    @Override
    public String[] getMessages() {
        return new String[]{"CASH_AMOUNT_CHANGED", "RESOURCE_AMOUNT_CHANGED", "SPELL_POINT_AMOUNT_CHANGED"};
    }

    @Override
    public void onMessage(String type, Object data) {
        // All three message types trigger refresh; only a spell-point change also rewrites the
        // available-points text.
        if(type.equals("CASH_AMOUNT_CHANGED")){
           refresh();
        }
        if(type.equals("RESOURCE_AMOUNT_CHANGED")){
            refresh();
        }
        if(type.equals("SPELL_POINT_AMOUNT_CHANGED")){
            refresh();
            availableText.setText(MessageDispatcher.localize("$CD_SPELL_POINTS_AVAILABLE", new Object[]{Integer.valueOf(getUnderwaterGame().gameData.getSpellPoints())}));
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }
}
