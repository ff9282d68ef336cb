/*
 * Shows a chest as a Spine skeleton chosen from the chest VO's region, with a pooled "chest-back"
 * particle effect drawn behind it. The caller sets a Listener and then calls playIntro(). When the
 * intro animation completes, the listener is told, the chest loops "idle" and a repeating shake
 * starts. open() stops further shake cycles, plays the region's opening sound and the "open"
 * animation, then reports completion and loops "opened". act() advances actions, animation and
 * particles, and draw() renders the particles, then the skeleton, then any children.
 */
package com.gartevik.demolisher.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.data.vo.ChestVO;
import com.gartevik.demolisher.logic.chest.ChestIdMapper;
import com.gartevik.demolisher.util.GameContext;

public class ChestActor extends Group {

    /**
     * Both callbacks are fired from Spine complete events on the listener given to setListener, so
     * one must be set before either animation completes or a NullPointerException is thrown.
     */
    public interface Listener {
        void onOpenComplete();
        void onIntroComplete();
    }

    private final MainGame game;
    private final String region;

    private SkeletonData skeletonData;
    private AnimationStateData stateData;
    private Skeleton skeleton;
    private AnimationState animationState;

    private final float scaleFactorX;
    private final float scaleFactorY;

    private ParticleEffect backEffect;

    private Listener listener;
    private boolean opened  = false;
    /**
     * Set by open(). shake() checks it before queuing another cycle, so the jitter ends after the
     * cycle already running.
     */
    private boolean opening;
    private float offsetY;

    public ChestActor(MainGame game, ChestVO chestVO) {
        super();

        this.game = game;
        region = chestVO.getRegion();

        skeletonData = game.projectManager.getSkeletonData(ChestIdMapper.toChestId(region));
        stateData = new AnimationStateData(skeletonData);
        skeleton = new Skeleton(skeletonData);
        animationState = new AnimationState(stateData);

        // Ratio of loaded to original resolution on each axis. For example, a 1080-wide load of a
        // 2160-wide original gives 0.5, which shrinks the root bone to match.
        scaleFactorX = game.projectManager.getLoadedResolution().width / (float) game.projectManager.getProjectVO().originalResolution.width;
        scaleFactorY = game.projectManager.getLoadedResolution().height / (float) game.projectManager.getProjectVO().originalResolution.height;

        // getScaleX and getScaleY are the actor's own scale, so the root bone takes that scale
        // times the resolution ratio.
        skeleton.findBone("root").setScale(getScaleX() * scaleFactorX, getScaleY() * scaleFactorY);

        backEffect = game.renderCache.getParticlePool("chest-back").obtainSprite();
        backEffect.scaleEffect(3.0f);

        // Vertical position of the back effect in world units: 150 pixels on tablets, 250 on
        // phones, and 0 for any other device type.
        if (game.deviceType == MainGame.ScreenType.TABLET) {
            offsetY = GameContext.pixelsToWorldHeight(150);
        } else if (game.deviceType == MainGame.ScreenType.PHONE) {
            offsetY = GameContext.pixelsToWorldHeight(250);
        }

    }

    @Override
    public void act(float delta) {
        // super.act runs queued actions such as the shake before the skeleton pose is advanced and
        // applied.
        super.act(delta);
        animationState.update(delta);
        animationState.apply(skeleton);

        backEffect.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The effect is centred horizontally on the stage at offsetY no matter where the chest
        // actor sits, and it is drawn first so it appears behind the skeleton.
        backEffect.setPosition(game.stage.getWidth() / 2.0f , offsetY);
        backEffect.draw(batch);

        // The world transform is recomputed here so the pose applied in act and the root bone
        // scale take effect before rendering.
        skeleton.updateWorldTransform();
        skeleton.setColor(Color.WHITE);
        skeleton.setPosition(getX(), getY());
        game.renderCache.getMeshRenderer().draw((PolygonSpriteBatch) batch, skeleton);
        // Blending is set again after the skeleton draw so that children drawn by super.draw use
        // the mode below.
        batch.setBlendFunction(-1, -1);
        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_SRC_ALPHA, GL_ONE
        Gdx.gl.glBlendFuncSeparate(770, 771, 770, 1);



        super.draw(batch, parentAlpha);
    }

    public void playIntro() {
        game.lifecycle.playSound("chest_appear");

        // The intro replaces whatever is on track 0, and idle is queued to loop after it.
        animationState.setAnimation(0, "intro", false);
        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // This state-level listener hears the first complete event, which is the intro's.
                // Clearing it first keeps the idle loop's completions from running this code
                // again.
                animationState.clearListeners();
                listener.onIntroComplete();
                opened = true;
                shake();
            }
        });
        animationState.addAnimation(0, "idle", true, 0);
    }

    /**
     * Eight 10-unit moves of 0.021 s each net to zero offset, so one cycle is 0.168 s of jitter
     * plus a 2 s pause, about 2.17 s per repeat. The run action re-enters shake, so the loop
     * continues until opening is set.
     */
    private void shake() {
        if (!opening) {
            addAction(Actions.sequence(
                    Actions.moveBy(10, 0, 0.021f),
                    Actions.moveBy(-10, 0, 0.021f),
                    Actions.moveBy(-10, 0, 0.021f),
                    Actions.moveBy(10, 0, 0.021f),

                    Actions.moveBy(10, 0, 0.021f),
                    Actions.moveBy(-10, 0, 0.021f),
                    Actions.moveBy(-10, 0, 0.021f),
                    Actions.moveBy(10, 0, 0.021f),

                    Actions.delay(2.0f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            shake();
                        }
                    })));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void open() {
        // The sound name is resolved first, so an unknown region throws before opening is set or
        // the animation changes.
        game.lifecycle.playSound(openSoundName());
        opening = true;
        animationState.setAnimation(0, "open", false);
        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                super.complete(entry);
                animationState.clearListeners();
                listener.onOpenComplete();
            }
        });
        animationState.addAnimation(0, "opened", true, 0);
    }

    private String openSoundName() {
        String result;
        // Maps each of the three known shop chest regions to its sound; any other region throws an
        // Error.
        if (region.equals("ui-shop-basic-chest"))
            result = "chest_open_basic";
        else if (region.equals("ui-shop-rare-chest"))
            result = "chest_open_rare";
        else if (region.equals("ui-shop-legendary-chest"))
            result = "chest_open_legendary";
        else
            throw new Error("No chest open sound found for this type of chest");

        return result;
    }

}
