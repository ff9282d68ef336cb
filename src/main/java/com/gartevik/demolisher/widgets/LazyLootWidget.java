/*
 * Shows a short rising animation for looted items each time a LAZY_LOOT_DROPPED message arrives,
 * using five reusable slots taken out of the editor layout. init must run before any message,
 * since it builds the pool and stores the root actor that showLoot and act use. Each drop type
 * takes a slot from freeItems into usedItems and animates it, and a closing action returns the
 * slot; the widget hides itself when the last slot comes back. Every frame, act pins the root's
 * vertical position to the current mine row through the camera transform.
 */
package com.gartevik.demolisher.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.LootCollection;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.UiTextureCache;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class LazyLootWidget implements MessageObserver, IActorScript {

    private MainGame game;
    private CompositeActor rootActor;
    private Vector2 targetOffset = new Vector2();
    private Vector2 currentOffset = new Vector2();
    /**
     * usedItems holds slots whose animation is still running and freeItems holds idle ones; after
     * init the five slot actors move between them and are never in both.
     */
    private Array<CompositeActor> usedItems, freeItems;

    public LazyLootWidget(MainGame game) {
        this.game = game;
        MessageDispatcher.register(this);
    }

    /**
     * Removing each slot from the layout means it is drawn only while showLoot has added it back
     * to rootActor.
     */
    private void createItemPool() {
        usedItems = new Array<CompositeActor>();
        freeItems = new Array<CompositeActor>();
        CompositeActor ci;
        for (int i = 0; i < 5; i++) { // move the 5 item slots from the layout into the pool
            ci = (CompositeActor) rootActor.getItem("item" + i);
            ci.remove();
            freeItems.add(ci);
        }
    }

    public void showLoot(LootCollection loot) {
        rootActor.setVisible(true);
        resetPosition();

        // One slot per drop type; when more types arrive than there are free slots, the extra
        // types are skipped, not queued.
        for (String s : loot.drops.keySet()) {
            final CompositeActor ci = obtainItem();
            if (ci == null) {
                continue;
            }

            ((Image) ci.getItem("img")).setDrawable(new TextureRegionDrawable(UiTextureCache.findRegion(s)));
            ((Label) ci.getItem("val")).setText("" + loot.drops.get(s).amount);

            // Random x in the middle third of the stage: with a stage 900 wide, x falls between
            // 300 and 600.
            ci.setX(game.stage.getWidth() / 3.0f + MathUtils.random(game.stage.getWidth() / 3.0f));
            ci.setY(0);
            ci.getColor().a = 0;
            rootActor.addActor(ci);

            // Fades in over 0.2s while rising four item heights over 0.5s, then fades out over 1s,
            // so a slot returns to the pool about 1.5s after it appears.
            ci.addAction(Actions.sequence(
                            Actions.parallel(
                                    Actions.fadeIn(0.2f),
                                    Actions.moveBy(0, ci.getHeight() * 4, 0.5f, Interpolation.swingOut)
                            ),
                            Actions.fadeOut(1f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Returns the slot to the pool when its action sequence ends,
                                    // and hides the whole widget once no slot is in use.
                                    ci.remove();
                                    recycleItem(ci);
                                    if (usedItems.size == 0) {
                                        rootActor.setVisible(false);
                                    }
                                }
                            })
                    )
            );
        }
    }

    /**
     * Only the target is stored here; act applies it every frame, so the loot follows the camera
     * while it animates.
     */
    private void resetPosition() {
        float y = MineLogic.getDepthY(game.getGameLogic().getCurrentRow());
        targetOffset.set(0, y);
        rootActor.setX(0);
    }

    private CompositeActor obtainItem() {
        if (freeItems.size == 0) {
            return null;
        }
        CompositeActor result = freeItems.pop();
        usedItems.add(result);
        return result;
    }

    private void recycleItem(CompositeActor item) {
        freeItems.add(item);
        usedItems.removeValue(item, true);
    }

    @Override
    public void init(CompositeActor composite) {
        rootActor = composite;
        createItemPool();
        composite.setVisible(false);
    }

    @Override
    public void act(float delta) {
        // Copying into currentOffset keeps targetOffset unchanged whatever applyCameraTransform
        // does with its argument; a lift of 120 pixels, converted to world height, is then added.
        currentOffset.set(targetOffset);
        rootActor.setY(GameContext.applyCameraTransform(currentOffset).y + GameContext.pixelsToWorldHeight(120));
    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{"LAZY_LOOT_DROPPED"};
    }

    @Override
    public void onMessage(String messageType, Object payload) {
        // The payload must be a LootCollection; any other type throws ClassCastException.
        if (messageType.equals("LAZY_LOOT_DROPPED")) showLoot((LootCollection) payload);
    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }
}
