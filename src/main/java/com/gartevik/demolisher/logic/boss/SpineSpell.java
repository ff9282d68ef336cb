/*
 * Drives a Spine-animated boss on a block. reset loads the zone's skeleton when a new highest
 * level is reached, plays the intro or idle animation, and applies heal for the time since stop().
 * update then advances the animation, ticks any drill-bots spell once a second, and runs a cycle
 * in which the boss, after idling, heals its row for a fixed time. A companion entity carries a
 * particle emitter component; fade actions run on that entity, and the emitter's alpha sets the
 * opacity of the active text drawn while healing. reset must run before update or drawEffects,
 * since both use the track and skeleton it creates.
 */
package com.gartevik.demolisher.logic.boss;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.LootCollection;
import com.gartevik.demolisher.data.vo.ZoneRegionsVO;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.logic.boss2.BossBaseLogic;
import com.gartevik.demolisher.logic.boss2.ShieldBossLogic;
import com.gartevik.demolisher.logic.spell.Spell;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.util.bignumber.BigNumber;
import com.gartevik.demolisher.util.bignumber.BigNumberPool;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class SpineSpell extends CrackedBlockView {
    protected SkeletonData skeletonData2;
    protected Skeleton skeleton2;
    protected AnimationState animState;

    /**
     * True from startHealing until finishAttack; while it is set, healing ticks and the active
     * text is drawn.
     */
    protected boolean attacking;

    protected int column;
    protected Entity actor;
    private com.badlogic.gdx.graphics.Color shadowColor = new Color(Color.WHITE);

    protected float idleTime = 0;
    /**
     * Healing starts once more than this many seconds pass idle.
     */
    protected float idleLimit = 5;
    /**
     * Seconds a heal lasts before finishAttack ends it.
     */
    protected float hitDuration = 2f;
    protected float hitTimer = 0;
    /**
     * The skeleton is reloaded only when reset gets an index above this value. Starting from 0,
     * index 0 reloads only because no skeleton exists yet.
     */
    protected int highestLevel;
    protected boolean animating = false;
    protected BigNumber healRate;
    /**
     * Holds heal below 1 until enough builds up to apply.
     */
    protected BigNumber pending = new BigNumber();
    /**
     * Heal applied since the last damage popup.
     */
    protected BigNumber fired = new BigNumber();
    protected float timeScale = 1;
    /**
     * Per-second change of timeScale, set in setSpeedScale.
     */
    protected float timeScaleStep = 0;
    protected AnimationState.TrackEntry currentTrack;
    protected float autoTimer = 0;
    private float passiveW;
    private float passiveH;
    protected Color color = new Color(1, 1, 1, 1);
    private float activeW;
    private float activeH;
    protected final ParticleEmitterComponent spineComponent;

    public SpineSpell(MainGame game) {
        super(game);
        actor = game.sceneLoader.createEntity();
        spineComponent = game.sceneLoader.createComponent(ParticleEmitterComponent.class);
        // The emitter is blockInfo itself; alpha 0 starts the active text invisible.
        spineComponent.emitter = blockInfo;
        spineComponent.emitter.alpha = 0;
        actor.add(spineComponent);
        game.sceneLoader.addEntity(actor);
    }

    @Override
    public void reset(int index) {
        super.reset(index);

        boolean updateBoss = false;
        animating = true;

        idleTime = 0;


        // Heal per second is 10% of the row's health, e.g. 500 for a row of 5000.
        healRate = new BigNumber(game.getGameScreen().getMine().getRowHealth(index)).multiplyScalar(0.1f);

        if (index > highestLevel) {
            updateBoss = true;

            highestLevel = index;
            // Reaching a new highest level makes the intro play again.
            game.gameData.getCurrentBlock().introAnimDone = false;
        }

        if (skeletonData2 == null || updateBoss) {

            String skeletonName = getBossSpineName();

            skeletonData2 = game.projectManager.getSkeletonData(skeletonName);
            skeleton2 = new Skeleton(skeletonData2);
            animState = new AnimationState(new AnimationStateData(skeletonData2));

            skeleton2.updateWorldTransform();
            animState.apply(skeleton2);
            skeleton2.setColor(color);
            // Initial placement only; drawEffects repositions and rescales the skeleton each
            // frame.
            skeleton2.setPosition(game.getGameScreen().viewport.getWorldWidth() / 2f, position.y + getBossOffsetY2());
        }


        if (!game.gameData.getCurrentBlock().introAnimDone) {
            playIntro();
        } else {
            playIdle();
        }

        // Apply the healing that happened while the game was paused
        float timePassed = System.currentTimeMillis() - game.gameData.getCurrentBlock().pauseTime;

        BigNumber heal = this.healRate.obtain();
        heal.multiplyScalar(timePassed / 1000f);

        // For example, index 20 gives column 2.
        column = index % 9;

        game.getGameScreen().getMine().addRowDamage(index, heal);

        heal.free();


        // Drop chance is set to 10 on every reset.
        dropChance = 10;
    }

    protected String getBossSpineName() {
        int zoneId = game.getGameScreen().getMine().getCurrentZone();
        return game.saveData.config.zones.get(zoneId).getMiniBossSpineName();
    }

    protected int getBossOffsetY2() {
        int zoneId = game.getGameScreen().getMine().getCurrentZone();
        return game.saveData.config.zones.get(zoneId).getBossOffsetY(this instanceof BossBaseLogic);
    }

    @Override
    public void stop() {
        super.stop();
        animating = false;

        // Read by the next reset to apply heal for the paused time.
        game.gameData.getCurrentBlock().pauseTime = System.currentTimeMillis();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The time scale keeps easing even while the boss is not animating.
        updateTimeScale(delta);

        if (animating) {

            if (animState != null) {
                skeleton2.update(delta);
                animState.update(delta);
            }

            autoTimer += delta;
            // After more than a second, only the first drill-bots spell gets onTick(1). Resetting
            // the timer to 0 drops any surplus over one second.
            if (autoTimer > 1) {
                for (Spell spell : getActiveSpells()) {
                    if (spell.getName2().equals("drill-bots")) {
                        spell.onTick(1);
                        break;
                    }
                }
                autoTimer = 0;
            }

            // ShieldBossLogic subclasses skip the whole heal cycle.
            if (! (this instanceof ShieldBossLogic)) {
                // If the secondary state exceeds the primary, any heal is ended and the idle time
                // restarts.
                if (getSecondaryState().compareValue(getPrimaryState()) == 1) {
                    idleTime = 0;
                    finishAttack();
                } else if (!disabled && index != 8) {

                    // An active ice-cannon spell holds the idle time at 0.
                    if (hasActiveSpell("ice-cannon")) {
                        idleTime = 0;
                    } else {
                        if (idleTime > idleLimit) {
                            startHealing();
                        }

                        if (attacking) {
                            if (index / 9 == 0) {
                                // In the first 9 levels, random(5) gives 0–5, so only 3, 4 or 5
                                // heal: about half the frames.
                                if (MathUtils.random(5) > 2) {
                                    tickHealing(delta);
                                }
                            } else {
                                tickHealing(delta);
                            }
                        } else {
                            idleTime += delta;
                        }
                    }
                }
            }
        }
    }

    // Heals the block at the boss heal rate and shows the healed amount once it is large enough
    protected void tickHealing(float delta) {
        hitTimer += delta;

        // Ends the attack after hitDuration, but this call still applies its heal.
        if (hitTimer >= hitDuration) {
            finishAttack();
        }

        if (!getPrimaryState().isEqualTo(getSecondaryState())) {

            BigNumber rate = this.healRate.obtain();
            rate.multiplyScalar(delta);
            pending.add(rate);
            rate.free();

            // Once pending reaches 1: at exponent 0 the whole part is taken and the fraction kept,
            // e.g. 3.7 gives 3 and leaves 0.7; otherwise all of pending is taken.
            if (pending.compareToFloat(1f) != -1) {

                BigNumber pow = BigNumberPool.acquire();

                if (pending.getExponent() == 0) {
                    pow.setValue((int) pending.getMantissa());
                    pending.setValue(pending.getMantissa() - (int) pending.getMantissa());
                } else {
                    pow.copyFrom(pending);
                    pending.copyFrom(BigNumber.ZERO);
                }

                fired.add(pow);
                // The heal is passed in as negative damage.
                pow.multiplyScalar(-1f);

                game.getGameScreen().getMine().applyRowDamage(index, pow, 0);

                BigNumber maxHealth = game.getGameScreen().getMine().getRowHealth(index).obtain();
                // The popup threshold is 0.7% of row health, e.g. 70 for 10000. fired is shown
                // negated near the stage centre, with x jittered by up to 100, and then zeroed.
                maxHealth.multiplyScalar(0.007f);

                if (fired.compareValue(maxHealth) >= 0) {
                    fired.multiplyScalar(-1);
                    game.hudLayer.showDamage(fired, 0, game.stage.getWidth() / 2f + MathUtils.random(-100f, 100f), game.stage.getHeight() / 2f);
                    fired.copyFrom(BigNumber.ZERO);
                }

                maxHealth.free();
                pow.free();
            }
        }
    }

    protected void finishAttack() {
        hitTimer = 0;
        idleTime = 0;
        attacking = false;


        // Replaces any running fade with a 0.25 s fade-out before returning to idle.
        Actions.removeActions(actor);
        Actions.addAction(actor, ActionFactory.createFadeOutEffect(.25f));

        playIdle();
    }

    public void startHealing() {
        idleTime = 0;
        attacking = true;

        // The heal animation loops on track 0 at the current time scale until finishAttack plays
        // idle.
        currentTrack = animState.setAnimation(0, getHealAnim(), true);
        currentTrack.setTimeScale(timeScale);

        Actions.removeActions(actor);
        // Fades in, out, then in again, over 1.5 s in total.
        Actions.addAction(actor, Actions.sequence(ActionFactory.createFadeInEffect(.5f), ActionFactory.createFadeOutEffect(0.5f), ActionFactory.createFadeInEffect(0.5f)));
    }

    @Override
    public float getCooldownTime() {
        // Before the intro ends, this returns 0 and skips the hit animation, the loot roll and the
        // base call.
        if (game.gameData.getCurrentBlock().introAnimDone) {
            if (!hasActiveSpell("ice-cannon")) {
                if (!attacking) {
                    animState.clearListeners();
                    // Listeners are cleared first; playIdle then replaces this entry on track 0.
                    animState.setAnimation(0, getHitAnimation(), false);
                    playIdle();
                }

                // On levels where index % 9 == 8, values 1–49 of 100 roll loot for this level,
                // which is added to drop rewards and dispatched.
                if (index % 9 == 8 && MathUtils.random(1, 100) < 50) {
                    LootCollection rolled = getLevelData(index, 1);
                    game.gameData.addDropRewards(rolled);
                    MessageDispatcher.dispatch("LAZY_LOOT_DROPPED", rolled);
                }
            }

            return super.getCooldownTime();
        } else {
            return 0;
        }

    }

    @Override
    public void drawEffects(float column, float row) {
        super.drawEffects(column, row);
        // Zone index is index / 9 / 12, e.g. 250 → 27 → 2.
        ZoneRegionsVO zone = game.saveData.config.zones.get(index / 9 / 12).regionsVO;


        TextureRegion activeText = null, passiveText = null;
        // Both texts are needed. Their sizes are the region pixels times the world scale.
        if (zone.textActive != null && zone.textPassive != null) {
            passiveText = game.projectManager.getTextureRegion(zone.textPassive);
            passiveW = passiveText.getRegionWidth() * game.projectManager.getWorldScale();
            passiveH = passiveText.getRegionHeight() * game.projectManager.getWorldScale();

            activeText = game.projectManager.getTextureRegion(zone.textActive);
            activeW = activeText.getRegionWidth() * game.projectManager.getWorldScale();
            activeH = activeText.getRegionHeight() * game.projectManager.getWorldScale();
        }

        PolygonSpriteBatch b = (PolygonSpriteBatch) game.gameWorld.getBatch();


        Array<String> plast = getPlastTextures(index);
        // The block texture cycles through the list by index, e.g. with 4 textures, index 6 uses
        // the third.
        String name = plast.get(index % plast.size);

        TextureRegion region = game.sceneLoader.getResourceManager().getTextureRegion(name);

        // Even indices are mirrored horizontally.
        int sx = index % 2 == 0 ? -1 : 1;

        // position also sets the text and skeleton heights below.
        position.set(blockInfo.x + column, blockInfo.y + row);
        b.setColor(color);
        // Draws the 360×160 region with its origin at the centre, scaled by blockInfo.
        b.draw(region, position.x, position.y, 360 / 2f, 160 / 2f, 360, 160, sx * blockInfo.scaleX, 1f * blockInfo.scaleY, 0f);
        shadowColor.a = 1f;
        b.setColor(shadowColor);
        if (passiveText != null) {
            b.draw(passiveText, game.getGameScreen().viewport.getWorldWidth() / 2 - passiveW / 2, 30 + position.y, passiveW, passiveH);
        }

        if (activeText != null && attacking) {
            // Active text opacity is the emitter alpha.
            shadowColor.a = spineComponent.emitter.alpha;
            b.setColor(shadowColor);
            b.draw(activeText, game.getGameScreen().viewport.getWorldWidth() / 2 - activeW / 2, 30 + position.y, activeW, activeH);
            b.setColor(Color.WHITE);
        }

        // Root bone scale is the blockInfo scale divided by pixelToWorld.
        skeleton2.findBone("root").setScale(blockInfo.scaleX / game.projectManager.getProjectVO().pixelToWorld, blockInfo.scaleY / game.projectManager.getProjectVO().pixelToWorld);
        skeleton2.updateWorldTransform();
        animState.apply(skeleton2);
        skeleton2.setColor(color);
        skeleton2.setPosition(game.getGameScreen().viewport.getWorldWidth() / 2f, position.y + getBossOffsetY2());

        int zoneId = index / 9;
        // The skeleton is not drawn for indices 0–8.
        if (zoneId > 0) {
            game.renderCache.getMeshRenderer().draw(b, skeleton2);
        }
    }

    @Override
    public void renderLevel(int level, float column, float row) {
        // Draws a level without the skeleton or active text, at the given column and row and
        // unscaled; only the text x depends on the viewport.
        TextureRegion passiveText = null;
        ZoneRegionsVO zone = game.saveData.config.zones.get(level / 9 / 12).regionsVO;
        passiveText = game.projectManager.getTextureRegion(zone.textPassive);

        if (passiveText != null) {
            passiveW = passiveText.getRegionWidth() * game.projectManager.getWorldScale();
            passiveH = passiveText.getRegionHeight() * game.projectManager.getWorldScale();
        }

        PolygonSpriteBatch b = (PolygonSpriteBatch) game.gameWorld.getBatch();

        int zoneId = level / 9 / 12;

        Array<String> plast = getPlastTextures(level);
        String name = plast.get(level % plast.size);

        TextureRegion region = game.sceneLoader.getResourceManager().getTextureRegion(name);

        int sx = level % 2 == 0 ? -1 : 1;

        b.setColor(color);
        b.draw(region, column, row, 360 / 2f, 160 / 2f, 360, 160, sx, 1f, 0f);
        if (passiveText != null) {
            b.draw(passiveText, game.getGameScreen().viewport.getWorldWidth() / 2 - passiveW / 2, row + 30, passiveW, passiveH);
        }
        b.setColor(Color.WHITE);
    }

    protected String getHitAnimation() {
        return "hit";
    }

    @Override
    public void rollRate() {
        game.getGameScreen().getMine();
        int index = this.index;

        // For example, noise 0 gives t 0.5 and mult 17.5, and the rate scale is multiplied by its
        // ceiling, 18. Each call multiplies the rate again.
        float t = (game.rng.noise(index) + 1.0f) / 2.0f;

        float mult = 15 + (t * 5f);

        super.multiplyRate(MathUtils.ceil(mult));
    }


    public LootCollection getLevelData(int level, int multiplier) {
        MineLogic mineLogic = game.getGameScreen().getMine();

        // Materials use level / 9 / 12 and level / 9, e.g. level 250 passes 2 and 27.
        int zoneId = level / 9;
        return mineLogic.rollMaterials(mineLogic.getMaterialProbabilities(zoneId / 12, zoneId), multiplier);
    }

    @Override
    public void setSpeedScale(float scale) {
        super.setSpeedScale(scale);
        // Dividing by 1 makes the ease take about one second. From 1 to 2 the step is 1 per
        // second, so delta 0.5 gives 1.5.
        timeScaleStep = (speedScale - timeScale) / 1f;
    }

    // Eases the animation time scale toward the target speed scale
    public void updateTimeScale(float delta) {
        // The track gets the value from before this frame's step.
        currentTrack.setTimeScale(timeScale);

        if (timeScale != speedScale) {
            float delta2 = timeScaleStep * delta;

            float before = timeScale;

            timeScale = delta2 + timeScale;

            // Clamps on crossing the target, so the ease never overshoots.
            if (before < speedScale && timeScale >= speedScale) timeScale = speedScale;
            if (before > speedScale && timeScale <= speedScale) timeScale = speedScale;
        }
    }

    protected void playIntro() {
        animState.clearListeners();
        AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }

            // After one intro pass, the listener removes itself, marks the intro done and loops
            // idle.
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                animState.removeListener(this);
                game.gameData.getCurrentBlock().introAnimDone = true;
                playIdle();
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
            }
        };

        animState.addListener(listener);
        currentTrack = animState.setAnimation(0, getIntroAnim(), false);
        currentTrack.setTimeScale(timeScale);
    }

    protected String getIntroAnim() {
        return "intro";
    }

    protected String getHealAnim() {
        return "heal";
    }

    protected void playIdle() {
        currentTrack = animState.setAnimation(0, getIdleAnim(), true);
        currentTrack.setTimeScale(timeScale);
    }

    protected String getIdleAnim() {
        return "idle";
    }

    /**
     * Ends any heal at once, exactly as an internal finish would.
     */
    public void forceFinish() {
        finishAttack();
    }
}
