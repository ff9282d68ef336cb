/*
 * Plays UI feedback effects over the game: icons that fly from a source actor to a HUD counter,
 * rising labels for gains, damage and misses, and particle bursts. The constructor registers with
 * the message dispatcher and takes the "uiEffectsContainer" item from the current scene, where
 * most labels and effects are added. Labels in showFloatingText and coin icons in showGoldGained
 * come from pools and go back to them when their action sequence ends. The other effects build new
 * actors and remove them when they finish. Several methods reassign the shared labelStyle field.
 */
package com.gartevik.demolisher;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.ui.ParticleEffectActor;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.PaletteColors;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

/**
 * A component which handles all the FX around the UI.
 * e.g.: flying resources to their final destination, displaying loot gain etc.
 */
public class FloatingTextEffects implements MessageObserver {

    /**
     * Seconds spawnBurst waits before removing the burst actor; any part of the effect still
     * running then disappears with it.
     */
    private static final float BURST_LIFETIME = 3f;

    private final MainGame context;
    private CompositeActor effectsContainer;
    private Label.LabelStyle labelStyle;
    /**
     * Scratch vector for showGoldGained; only its y is written before the camera transform.
     */
    private Vector2 tempVector = new Vector2();
    private Pool<Label> labelPool;
    private Pool<Image> iconPool;

    public FloatingTextEffects(MainGame context) {
        MessageDispatcher.register(this);
        this.context = context;
        // The scene must contain an item with this name. It is sized to the root composite and
        // made non-touchable so effects never take input from the UI beneath.
        this.effectsContainer = (CompositeActor) context.stage.currentActor
                .getItem("uiEffectsContainer");
        effectsContainer.setWidth(context.stage.currentActor.getWidth());
        effectsContainer.setHeight(context.stage.currentActor.getHeight());
        effectsContainer.setTouchable(Touchable.disabled);

        // Reset clears pending actions and detaches the label, so a freed label stops animating;
        // showFloatingText adds it back after obtaining it.
        labelPool = new Pool<Label>() {
            @Override
            protected Label newObject() {
                return createLabel("");
            }

            @Override
            protected void reset(Label object) {
                super.reset(object);
                object.clearActions();
                object.remove();
            }
        };

        // This pool only ever creates coin icons; showGoldGained is its user.
        iconPool = new Pool<Image>() {
            @Override
            protected Image newObject() {
                return createIcon("ui-main-coin-icon");
            }

            @Override
            protected void reset(Image object) {
                super.reset(object);
                object.clearActions();
                object.remove();
            }
        };

    }

    /**
     * Flies at most five coin images from the container's bottom-left corner to the cash counter,
     * each starting 0.1 s after the previous one, then raises a "+i" label. For i = 12, five coins
     * fly and the label reads "+12".
     */
    public void spawnCoins(Actor container, int i) {
        int max = i;
        if (max > 5) max = 5;

        Vector2 globalPoint = container.localToStageCoordinates(new Vector2(0, 0));
        Vector2 coinGlobalPoint = context.getGameScreen().hud.cashScript.getActor().localToStageCoordinates(new Vector2(0, 0));
        for (int j = 0; j < max; j++) {
            final Image img = new Image(context.projectManager.getTextureRegion("ui-main-coin-icon"));
            context.stage.addActor(img);
            img.setPosition(globalPoint.x, globalPoint.y);
            // Origin 1 is Align.center, so the scale action shrinks the coin about its middle.
            img.setOrigin(1);

            // Coin j waits j × 0.1 s, then shrinks to half size while moving for 0.5 s, and
            // removes itself on arrival.
            img.addAction(Actions.sequence(Actions.delay(j * 0.1f), Actions.parallel(Actions.scaleTo(0.5f, 0.5f, 0.5f),
                    Actions.moveTo(coinGlobalPoint.x, coinGlobalPoint.y, 0.5f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    img.remove();
                }
            })));
        }

        labelStyle = new Label.LabelStyle();
        labelStyle.font = context.projectManager.getBitmapFont("Agency FB", 50);
        final Label label = new Label("+" + i, labelStyle);
        label.setColor(Color.GREEN);
        effectsContainer.addActor(label);
        label.setPosition(globalPoint.x + container.getWidth() / 2, globalPoint.y + container.getHeight());
        // The label rises 20 units over 0.75 s without fading, then removes itself.
        label.addAction(Actions.sequence(Actions.moveBy(0, 20, 0.75f), Actions.run(new Runnable() {
            @Override
            public void run() {
                label.remove();
            }
        })));

    }

    /**
     * Same pattern as spawnCoins, but gem icons fly to the crystals counter over 1.5 s and keep
     * their size.
     */
    public void animateReward(Actor container, int i) {
        int max = i;
        if (max > 5) max = 5;

        Vector2 globalPoint = container.localToStageCoordinates(new Vector2(0, 0));
        Vector2 coinGlobalPoint = context.getGameScreen().hud.crystalsScript.getActor().localToStageCoordinates(new Vector2(0, 0));
        for (int j = 0; j < max; j++) {
            final Image img = new Image(context.projectManager.getTextureRegion("ui-main-gem-icon"));
            context.stage.addActor(img);
            img.setPosition(globalPoint.x, globalPoint.y);
            img.setOrigin(1);

            img.addAction(Actions.sequence(Actions.delay(j * 0.1f),
                    Actions.parallel(Actions.moveTo(coinGlobalPoint.x, coinGlobalPoint.y, 1.5f)), Actions.run(new Runnable() {
                @Override
                public void run() {
                    img.remove();
                }
            })));
        }

        labelStyle = new Label.LabelStyle();
        labelStyle.font = context.projectManager.getBitmapFont("Agency FB", 50);
        final Label label = new Label("+" + i, labelStyle);
        label.setColor(Color.GREEN);
        effectsContainer.addActor(label);
        label.setPosition(globalPoint.x + container.getWidth() / 2, globalPoint.y + container.getHeight());
        label.addAction(Actions.sequence(Actions.moveBy(0, 20, 0.75f), Actions.run(new Runnable() {
            @Override
            public void run() {
                label.remove();
            }
        })));

    }

    /**
     * A new image sharing the icon's drawable flies to the warehouse button, so the original icon
     * stays where it is. It pops to 1.3× with swingOut over 0.5 s. It then shrinks to half size
     * within 0.5 s while the 1.5 s move continues.
     */
    public void animateItem(Image icon) {
        Vector2 globalPoint = icon.localToStageCoordinates(new Vector2(0, 0));

        Vector2 iconPoint = context.getGameScreen().hud.warehouseScript.getActor().localToStageCoordinates(new Vector2(0, 0));

        final Image img = new Image(icon.getDrawable());

        context.stage.addActor(img);
        img.setPosition(globalPoint.x, globalPoint.y);
        img.setOrigin(1);
        img.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.5f, Interpolation.swingOut),
                Actions.parallel(Actions.scaleTo(0.5f, 0.5f, 0.5f),
                        Actions.moveTo(iconPoint.x, iconPoint.y, 1.5f, Interpolation.swing)), Actions.run(new Runnable() {
            @Override
            public void run() {
                img.remove();
            }
        })));
    }

    /**
     * Credits the material and shows the gain as floating text at the warehouse button.
     */
    public void collect(String materialId, int count) {
        // The material is credited before the text appears. The text sits at the warehouse
        // button's bottom-left corner at scale 1.
        context.gameData.addMaterial(materialId, count);
        Vector2 point = context.getGameScreen().hud.warehouseScript.getActor().localToStageCoordinates(new Vector2(0, 0));
        showFloatingText("+" + count, Color.GREEN, point.x, point.y, 1);
    }

    /**
     * Each label gets its own style, because showFloatingText writes fontColor into the label's
     * style and a shared style would recolour other labels.
     */
    private Label createLabel(String text) {
        Label.LabelStyle labelStyle;
        labelStyle = new Label.LabelStyle();
        labelStyle.font = context.projectManager.getBitmapFont("Agency FB", 50);
        return new Label(text, labelStyle);
    }

    private Image createIcon(String region) {
        return new Image(new TextureRegion(context.projectManager.getTextureRegion(region)));
    }

    /**
     * Plays the burst particle effect over the UI at (x + offsetX, y + offsetY), scaled by
     * scalePercent / 100, at the given z index of the effects container; the actor is removed once
     * the effect has had time to finish.
     */
    public void spawnBurst(int zIndex, int scalePercent, float offsetX, float offsetY, float x, float y) {
        // scalePercent 150 gives a scale of 1.5.
        ParticleEffectActor burst = new ParticleEffectActor("ui_burst", scalePercent / 100f);
        burst.setPosition(x + offsetX, y + offsetY);
        effectsContainer.addActor(burst);
        // The z index is set after adding, since it orders the actor among its parent's children.
        burst.setZIndex(zIndex);
        burst.play();
        burst.addAction(Actions.sequence(Actions.delay(BURST_LIFETIME), Actions.removeActor()));
    }

    public void showFloatingText(String text, Color color, float x, float y, float scale) {
        final Label label = labelPool.obtain();
        label.getStyle().fontColor = color;
        label.setText(text);
        label.setFontScale(scale);

        // A width of zero means the text has not been measured yet. Forcing layout makes the
        // centring offset below use the real width.
        if (label.getGlyphLayout().width == 0) {
            label.layout();
        }
        // Shifts x by width × (1 − 1/scale) / 2. For width 100 and scale 2 the label moves 25
        // left. For scale 1 it does not move. For scale 0.8 it moves 12.5 right.
        label.setPosition(x - label.getGlyphLayout().width * (1 - 1f/scale) / 2, y);
        // Starts fully transparent so the fade-in is visible, whatever alpha the pooled label kept
        // from its last use.
        label.getColor().a = 0;

        effectsContainer.addActor(label);

        // Adds a random extra rise of 0 to 50 pixels' worth, so texts spawned at the same spot
        // spread apart.
        float value = MathUtils.random(GameContext.pixelsToWorldWidth(50));
        // The 2 s swingOut rise runs alongside a 2 s fade (0.25 in, 1 hold, 0.75 out). The label
        // is then freed, and the pool's reset detaches it.
        label.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, GameContext.pixelsToWorldHeight(75) + value, 2, Interpolation.swingOut),
                Actions.sequence(Actions.fadeIn(0.25f), Actions.delay(1f), Actions.fadeOut(0.75f))), Actions.run(new Runnable() {
            @Override
            public void run() {
                labelPool.free(label);
            }
        })));
    }

    @Override
    public String[] getMessages() {
        return new String[]{"BLOCK_DMG", "MULTIPLAYER_BLOCK_HIT"};
    }

    @Override
    public void onMessage(String msg, Object data) {
    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }

    /**
     * The ship's world y is turned into UI space by the camera transform. x is random within the
     * middle two-thirds: width 900 gives x between 150 and 750.
     */
    public void showGoldGained(int value, float shipY) {
        // get y as screen locations
        tempVector.y = shipY;
        float localY = GameContext.applyCameraTransform(tempVector).y;

        float x = context.stage.getWidth() / 2 + MathUtils.random(-context.stage.getWidth() / 3, context.stage.getWidth() / 3);

        labelStyle = new Label.LabelStyle();
        labelStyle.font = context.projectManager.getBitmapFont("Agency FB", 50);
        final Label label = new Label("+" + value, labelStyle);
        label.setColor(Color.YELLOW);
        effectsContainer.addActor(label);
        label.setPosition(x, localY + GameContext.pixelsToWorldHeight(75));

        label.addAction(Actions.sequence(
                Actions.moveBy(0, 20, 0.75f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        label.remove();
                    }
                })));

        // show icon
        final Image icon = iconPool.obtain();
        icon.setScale(0.5f);
        effectsContainer.addActor(icon);
        icon.setPosition(x, localY + GameContext.pixelsToWorldHeight(75));
        icon.setOrigin(1);
        // fadeOut(0) hides the pooled icon at once. It then rises 100 pixels' worth while fading
        // in over 0.25 s, rises 20 more while fading out, and returns to the pool.
        icon.addAction(Actions.sequence(
                Actions.fadeOut(0),
                Actions.parallel(
                        Actions.moveBy(0, GameContext.pixelsToWorldHeight(100), 0.5f),
                        Actions.fadeIn(0.25f)
                ),
                Actions.parallel(
                        Actions.moveBy(0, GameContext.pixelsToWorldHeight(20), 0.5f),
                        Actions.fadeOut(0.5f)
                ),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        iconPool.free(icon);
                    }
                })));
    }

    /**
     * Only shown in MINE fly-over mode. A negative mantissa is shown as a gain: the value is
     * negated and prefixed "+", olive for team 0. Other values get "-", white for team 0. Any
     * other team uses blue.
     */
    public void showDamage(BigNumber value, int damageTeam, float x, float y) {
        if (context.getGameScreen().mapView.getFlyOverMode() != CameraModeSystem.ViewMode.MINE) {
            return;
        }
        if (value.getMantissa() < 0) {
            Color color = damageTeam == 0 ? Color.OLIVE : Color.BLUE;
            // The obtained number is negated for display and freed once the text has been spawned.
            BigNumber tempValue = value.obtain().multiplyScalar(-1);
            showFloatingText("+" + tempValue.toString(), color, x, y, getRandomScale(tempValue));

            tempValue.free();
        } else {
            Color color = damageTeam == 0 ? Color.WHITE : Color.BLUE;
            showFloatingText("-" + value, color, x, y, getRandomScale(value));

        }
    }

    /**
     * Scale is 0.8 plus the value's progress between a third of and three times the current
     * level's secondary cost. A progress of 0.5 gives a scale of 1.3.
     */
    private float getRandomScale(BigNumber value) {
        BigNumber base = UpgradeCostCalculator.getSecondaryCost(context.gameData.getCurrentLevel());
        BigNumber min = base.obtain().multiplyScalar(1f / 3f);
        BigNumber max = base.obtain().multiplyScalar(3f);
        float v = value.progress(min, max);
        min.free();
        max.free();
        return 0.8f + v;
    }

    /**
     * The red "Miss" at scale 1 appears only while the map view's mode is MINE.
     */
    public void showBlockedHit(float x, float y) {
        if (context.getGameScreen().mapView.getMode() == CameraModeSystem.ViewMode.MINE) {
            showFloatingText("Miss", PaletteColors.RED, x, y, 1);
        }
    }
}
