/*
 * Shows a bar and a damage figure for the current row of the game logic. Each frame act hides the
 * root when there is no current block. Otherwise it sizes the red fill from the row's health and
 * damage and writes the damage as text. Opacity is controlled separately through dispatcher
 * messages: the bar fades in when the mode changes to MINE and fades out on other mode changes or
 * targets. refresh plays a drop-and-return animation. init must run first, because it builds the
 * fill and registers the observer.
 */
package com.gartevik.demolisher.actorscripts;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.widgets.MaskedBarActor;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scene2d.MaskedNinePatch;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class ModeProgressScript implements MessageObserver, IActorScript {

    private final MainGame game;
    private CompositeActor rootActor;
    private Image backgroundImage;
    private Label textLabel;
    private int currentIndex;
    private MaskedNinePatch fillPatch;
    private MaskedBarActor progressFill;
    private float fullWidth;
    private float ratio;
    private Vector2 tempVector = new Vector2();
    private Label overlayLabel;
    private float baseY;

    public ModeProgressScript(MainGame game) {
        this.game = game;
    }

    @Override
    public void init(final CompositeActor rootActor) {
        this.rootActor = rootActor;
        baseY = rootActor.getY();
        rootActor.setOrigin(1);
        textLabel = (Label) rootActor.getItem("text");
        backgroundImage = (Image) rootActor.getItem("bg");

        // The fill texture must be an AtlasRegion for this cast to succeed.
        fillPatch = new MaskedNinePatch((com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion) game.projectManager.getTextureRegion("ui-ingame-progress-fill-red"), 1.0F);
        progressFill = new MaskedBarActor(fillPatch);
        fullWidth = backgroundImage.getWidth();
        // The fill sits one pixel, converted to world height, above the bottom of the background.
        progressFill.setPosition(backgroundImage.getX(), backgroundImage.getY() + GameContext.pixelsToWorldHeight(1));
        progressFill.setWidth(fullWidth);

        rootActor.addActor(progressFill);

        // The "text" item is the same label as textLabel. Raising its z-index above the fill keeps
        // the text drawn on top of the bar.
        overlayLabel = (Label) rootActor.getItem("text");
        overlayLabel.setZIndex(progressFill.getZIndex() + 1);

        rootActor.setTouchable(Touchable.disabled);
        // The bar starts fully transparent and only becomes visible through showBar's fade-in.
        // hideBar relies on this alpha to skip hiding a bar that is already hidden.
        rootActor.getColor().a = 0;
        MessageDispatcher.register(this);

    }


    public void updateText(BigNumber text) {
        textLabel.setText(text.toString());

    }

    @Override
    public void act(float delta) {
        if (game.getGameLogic().getCurrentBlock() == null) {
            // Visibility and alpha are independent. A bar shown here still stays invisible until
            // it has faded in.
            rootActor.setVisible(false);

        } else {
            rootActor.setVisible(true);
            currentIndex = game.getGameLogic().getCurrentRow();

            BigNumber stage = game.getGameLogic().getRowHealth(currentIndex);
            BigNumber remainder = game.getGameLogic().getRowDamage(currentIndex);
            // The float from remainder scales the background's full width. For example, 0.25 with
            // a 200-wide background fills 50.
            ratio = remainder.remainder(stage) * fullWidth;
            progressFill.setFillWidth(ratio);


            float playerPos = game.getGameLogic().getCurrentBlockY();
            tempVector.set(0, playerPos);

            // The label shows the raw damage on the row, not the ratio.
            updateText(game.getGameLogic().getRowDamage(currentIndex));
        }

    }

    // Fades the bar out, unless it is already hidden
    private void hideBar() {
        if (rootActor.getColor().a != 0) {
            rootActor.clearActions();
            rootActor.addAction(Actions.fadeOut(0.2f));
        }
    }

    private void showBar() {
        // Clearing actions first stops a fade-out or refresh animation still running, so the
        // fade-ins don't stack.
        rootActor.clearActions();
        rootActor.addAction(Actions.fadeIn(0.1f));

    }

    @Override
    public void dispose() {

    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "BLOCK_DMG",
                "BLOCK_DESTROYED",
                "MODE_TARGETED",
                "MODE_CHANGED"
        };
    }

    @Override
    public void onMessage(String type, Object data) {
        if (type.equals("MODE_CHANGED")) {
            if (data == CameraModeSystem.ViewMode.MINE) {
                showBar();
            } else {
                hideBar();
            }
        }
        if (type.equals("MODE_TARGETED")) {
            if (data != CameraModeSystem.ViewMode.MINE) {
                hideBar();
            }
        }
    }

    @Override
    public MessageMode[] getModes() {
        return null;
    }

    /**
     * The sequence first fades out while dropping 100 pixels over 0.25s. It then fades in over
     * 0.25s while moving back to baseY over 0.33s. It always ends at full alpha, whatever the
     * current mode is.
     */
    public void refresh() {
        rootActor.clearActions();
        {
            rootActor.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.fadeOut(0.25f),
                            Actions.moveTo(rootActor.getX(), baseY - GameContext.pixelsToWorldHeight(100), 0.25f)
                    ),

                    Actions.parallel(
                            Actions.fadeIn(0.25f),
                            Actions.moveTo(rootActor.getX(), baseY, 0.33f, com.badlogic.gdx.math.Interpolation.pow2)
                    )
            ));
        }

    }
}
