/*
 * Runs the builder bots as an Ashley iterating system. It creates bot entities up to the floor of
 * the building variable max_bot_count, parks idle bots in two rows of slots on a top-ground
 * building, and moves, animates and draws them each frame. Work reaches a bot as a BotTask through
 * assignTask, which queues tasks until refreshBots first runs, runs them on idle bots and asks
 * through a dialog before replacing a busy bot's action. Actions begun by startAction are timed by
 * a scheduler timer named bot_system_action_timer_ plus the bot index, and the end of that timer
 * stops the action. The slot's currentAction in game data carries an action over to the next
 * GAME_STARTED message.
 */
package com.gartevik.demolisher.bot;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonMeshRenderer;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.components.BuilderBotComponent;
import com.gartevik.demolisher.components.BuilderBotComponent.BuilderBotState;
import com.gartevik.demolisher.components.ParticleEmitterComponent;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.effects.actions.ActionFactory;
import com.gartevik.demolisher.util.timer.TimerListener;
import com.gartevik.demolisher.logic.abilities.BotAction;
import com.gartevik.demolisher.logic.abilities.BuildAction;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.scripts.BotBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.DummyBuildingScript;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.ui.dialogs.BoostDialog2;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog2;
import com.uwsoft.editor.renderer.systems.action.Actions;

import java.util.Iterator;

public class BotManager extends IteratingSystem implements MessageObserver, TimerListener {
    public ComponentMapper<BuilderBotComponent> botMapper = ComponentMapper.getFor(BuilderBotComponent.class);
    /**
     * ParticleEmitterComponent serves as each bot's transform: render and the move code read and
     * write its x, y, scale, rotation and alpha.
     */
    public ComponentMapper<ParticleEmitterComponent> transformMapper = ComponentMapper.getFor(ParticleEmitterComponent.class);
    /**
     * Tasks held until refreshBots runs. assignTask adds here before initialization and queueBuild
     * adds here at any time; refreshBots dispatches the tasks and then clears the list.
     */
    private Array<BotTask> pendingTasks = new Array<>();
    private boolean initialized = false;
    /**
     * Number of bots created so far. It only grows: it is set to the max bot count whenever that
     * count exceeds it.
     */
    private int botCount = 0;
    public boolean hidden = false;
    /**
     * True only while refreshBots drains pendingTasks, so assignTask drops tasks aimed at busy
     * bots instead of opening a dialog.
     */
    private boolean refreshing = false;
    private SkeletonMeshRenderer renderer;
    private PostProcessor context;
    /**
     * One label shared by every bot's status text; render sets its text and position per bot.
     */
    private final Label statusLabel;
    private Color fadeColor = new Color(1.0F, 1.0F, 1.0F, 0.6F);
    private Color busyColor = new Color(1404297335);
    /**
     * Rebuilt by render each frame. Bots overlapping the view are drawn at their own position with
     * a status label; the others go to visibleEntities when their slot row is in view.
     */
    private Array<Entity> workingEntities = new Array<>();
    private Array<Entity> visibleEntities = new Array<>();
    /**
     * Scratch rectangles reused across frames rather than allocated on every call.
     */
    private Rectangle viewRect = new Rectangle();
    private Rectangle entityRect = new Rectangle();
    private com.badlogic.gdx.utils.viewport.Viewport camera;

    /**
     * Registers with MessageDispatcher right away, so messages can arrive before setRenderer.
     * render needs the renderer to be set first.
     */
    public BotManager(MainGame game) {
        super(Family.all(BuilderBotComponent.class).get());
        this.camera = game.gameWorld.worldRenderer.camera;
        this.context = game.gameWorld;
        MessageDispatcher.register(this);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = game.projectManager.getBitmapFont("Agency FB", 40);
        this.statusLabel = new Label("", style);
        this.statusLabel.setFontScale(0.6F);
    }

    public void setRenderer(SkeletonMeshRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public String[] getMessages() {
        // onMessage checks each of these names in an independent if, not in an else chain.
        return new String[]{"BUILDING_REPOSITIONED", "SCHEDULER_REPORT_REQUEST", "GAME_STARTED", "BUILDING_DEPLOYED", "BUILDING_UPGRADE_COMPLETE"};
    }

    @Override
    public void onMessage(String message, Object data) {
        if (message.equals("BUILDING_REPOSITIONED")) {
            float delay;
            // A BotBuildingScript payload gives each idle bot a new slot target and a hop there.
            // Each hop starts 0.075 later than the previous one (0, 0.075, 0.15, ...), so the bots
            // leave one after another.
            if (data instanceof BotBuildingScript) {
                delay = 0.0F;

                for (Entity entity : this.getEngine().getEntitiesFor(this.getFamily())) {
                    BuilderBotComponent bot = this.botMapper.get(entity);
                    if (bot.state == BuilderBotState.IDLE) {
                        this.positionBot(entity);
                        this.animateMove(entity, bot.target, delay);
                        delay = 0.075F + delay;
                    }
                }
            } else {
                // Any other payload must be a BuildingScript. It is passed to onScriptFinished of
                // every bot that has a behavior.
                for (Entity entity : this.getEngine().getEntitiesFor(this.getFamily())) {
                    BuilderBotComponent bot = this.botMapper.get(entity);
                    if (bot.behavior != null) {
                        bot.behavior.onScriptFinished((BuildingScript) data);
                    }
                }
            }
        }

        if (message.equals("SCHEDULER_REPORT_REQUEST")) {
            String timerName = (String) data;
            // When the scheduler reports a bot action timer, this system attaches itself as that
            // timer's listener, so onTimerEnd receives its end.
            if (timerName.contains("bot_system_action_timer_")) {
                MessageDispatcher.getGame().gameData.getScheduler().setTimerListener(timerName, this);
            }
        }

        if (message.equals("BUILDING_DEPLOYED") || message.equals("BUILDING_UPGRADE_COMPLETE")) {
            String buildingId = (String) data;
            if (buildingId.equals("bot_building")) {
                // The variable may be fractional; flooring gives the slot count, for example 4.7
                // becomes 4.
                int maxBots = (int) Math.floor(this.getEngine().getSystem(BuildingManager.class).getVariable("max_bot_count").floatValue());
                // A deploy always refreshes, which also repositions existing bots. An upgrade
                // refreshes only when the count differs from botCount.
                if (message.equals("BUILDING_DEPLOYED") || maxBots != this.botCount) {
                    this.refreshBots();
                }
            }
        }

        if (message.equals("GAME_STARTED")) {
            this.onGameStarted();
        }

    }

    /**
     * Restores saved actions. An action whose timer still has time left is resumed through
     * startAction. An action with no time left is created, runs collectOffline and stop, and never
     * passes through a bot task.
     */
    private void onGameStarted() {
        for (Entity entity : this.getEngine().getEntitiesFor(this.getFamily())) {
            BuilderBotComponent bot = this.botMapper.get(entity);
            String currentAction = MessageDispatcher.getGame().gameData.getBotSlot(bot.index).currentAction;
            if (currentAction != null) {
                if (MessageDispatcher.getGame().gameData.getScheduler().getRemainingTime("bot_system_action_timer_" + bot.index) > 0.0F) {
                    // The label is set first. startAction then finds the existing timer and keeps
                    // it instead of adding a new one.
                    bot.label = "bot_system_action_timer_" + bot.index;
                    this.startAction(entity, currentAction, true);
                } else {
                    BotAction action = BotAction.create(currentAction);
                    action.init(this, entity);
                    action.collectOffline();
                    action.stop();
                }
            }
        }

    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{MessageMode.GAME};
    }

    /**
     * Linear scan by slot index. It returns null when no bot has that index, for example before
     * refreshBots has created the bot.
     */
    public Entity findBotEntity(int index) {
        Iterator<Entity> iterator = this.getEngine().getEntitiesFor(this.getFamily()).iterator();

        Entity entity;
        while (iterator.hasNext()) {
            entity = iterator.next();
            if (this.botMapper.get(entity).index == index) {
                return entity;
            }
        }

        entity = null;
        return entity;
    }

    /**
     * Same scan as findBotEntity, but it returns the component; null when the index is absent.
     */
    public BuilderBotComponent getBot(int index) {
        Iterator<Entity> iterator = this.getEngine().getEntitiesFor(this.getFamily()).iterator();

        BuilderBotComponent bot;
        while (iterator.hasNext()) {
            Entity entity = iterator.next();
            bot = this.botMapper.get(entity);
            if (bot.index == index) {
                return bot;
            }
        }

        bot = null;
        return bot;
    }

    @Override
    public void onTimerEnd(String timerName) {
        // The bot whose key matches the timer name is stopped. stopAction also clears its saved
        // action and sets it back to IDLE.
        for (Entity entity : this.getEngine().getEntitiesFor(this.getFamily())) {
            if (timerName.equals("bot_system_action_timer_" + this.botMapper.get(entity).index)) {
                this.stopAction(entity);
            }
        }

    }

    /**
     * Scrolls the map view to a bot whose visible flag is false. The side test uses the transform
     * y, but the lookup uses bot.position.y, the destination. A bot at y exactly 0, or a null
     * entity, causes no scroll.
     */
    public void routeBot(Entity entity) {
        if (entity != null) {
            ParticleEmitterComponent transform = this.transformMapper.get(entity);
            BuilderBotComponent bot = this.botMapper.get(entity);
            if (!bot.visible) {
                int floor;
                if (transform.emitter.y < 0.0F) {
                    floor = MessageDispatcher.getGame().getGameLogic().getRowFromY(bot.position.y);
                    MessageDispatcher.getGame().getGameScreen().mapView.moveToSegment(floor, 0.15F);
                }

                if (transform.emitter.y > 0.0F) {
                    floor = this.getEngine().getSystem(BuildingManager.class).getFloorAt(bot.position.y);
                    MessageDispatcher.getGame().getGameScreen().mapView.moveToFloor(floor);
                }
            }
        }

    }

    /**
     * Clears visible, plays wake-up once with idle queued after it, and marks the slot idle on a
     * BotBuildingScript host.
     */
    private void wakeUp(Entity entity) {
        BuilderBotComponent bot = this.botMapper.get(entity);
        bot.visible = false;
        bot.animationState.setAnimation(0, "wake-up", false);
        bot.animationState.addAnimation(0, "idle", false, 0.0F);
        if (bot.idleScript != null && bot.idleScript instanceof BotBuildingScript) {
            ((BotBuildingScript) bot.idleScript).setSlotIdle(bot.index);
        }

    }

    /**
     * Counterpart of wakeUp: it sets visible, plays connect and then sleep, and marks the slot as
     * charging. onArrived calls it when an idle bot reaches its slot.
     */
    private void sleep(Entity entity) {
        BuilderBotComponent bot = this.botMapper.get(entity);
        bot.visible = true;
        bot.animationState.setAnimation(0, "connect", false);
        bot.animationState.addAnimation(0, "sleep", false, 0.0F);
        if (bot.idleScript != null && bot.idleScript instanceof BotBuildingScript) {
            ((BotBuildingScript) bot.idleScript).setSlotCharging(bot.index);
        }

    }

    @Override
    protected void processEntity(Entity entity, float delta) {
        BuilderBotComponent bot = this.botMapper.get(entity);
        // moveBot sets position to the destination at once, so this fires once per new target
        // rather than every frame. It catches idle bots whose target was changed by positionBot,
        // or whose position was left at a build site.
        if (bot.state == BuilderBotState.IDLE && !bot.position.equals(bot.target)) {
            this.moveBot(entity, bot.target);
        }

        if (bot.behavior != null && bot.state == BuilderBotState.WORK) {
            bot.behavior.update(delta);
        }

        // Every bot's animation advances and is applied to the skeleton before render reads it.
        bot.animationState.update(delta);
        bot.animationState.apply(bot.skeleton);
    }

    /**
     * The build spot is at x 240, 100 above the script's building y; a building at y 500 gives
     * (240, 600).
     */
    public Vector2 getBuildTarget(BuildingScript script) {
        Vector2 target = new Vector2();
        target.set(240.0F, 100.0F + script.getBuildingY());
        return target;
    }

    public void render(PolygonSpriteBatch batch) {
        if (!this.hidden) {
            // The batch's shader is saved, because bots off screen are drawn with the color shader
            // and it must be restored afterwards.
            ShaderProgram defaultShader = batch.getShader();
            ShaderProgram colorShader = this.context.getShader("color-shader");
            this.visibleEntities.clear();
            this.workingEntities.clear();
            Camera viewCamera = this.camera.getCamera();
            // View rectangle in world units, centered on the camera.
            this.viewRect.set(viewCamera.position.x - viewCamera.viewportWidth / 2.0F, viewCamera.position.y - viewCamera.viewportHeight / 2.0F, viewCamera.viewportWidth, viewCamera.viewportHeight);

            float x;
            float y;
            float width;
            float height;
            BuilderBotComponent bot;
            ParticleEmitterComponent transform;
            for (Entity entity : this.getEngine().getEntitiesFor(this.getFamily())) {
                bot = this.botMapper.get(entity);
                transform = this.transformMapper.get(entity);
                x = transform.emitter.x;
                y = transform.emitter.y;
                width = this.viewRect.width;
                height = 85.0F;
                // The test box starts at the bot, is one view wide and 85 tall. A bot counts as on
                // screen when its x lies strictly between one view width left of the view and the
                // view's right edge, and the box crosses the view vertically.
                this.entityRect.set(x, y, width, height);
                if (this.entityRect.overlaps(this.viewRect)) {
                    this.workingEntities.add(entity);
                } else {
                    // Off-screen bots are drawn tinted on their slot row when that row is in view.
                    height = bot.idleScript.getCurrentSpeed();
                    width = bot.index <= 3 ? 85.0F : 205.0F;
                    y = 90.0F;
                    // The locals are reused here. The box spans the view horizontally, so only its
                    // vertical band decides: it starts at the row offset plus the script's
                    // getCurrentSpeed value and is 90 tall. For example, index 5 with a value of
                    // 300 gives the band 505 to 595.
                    this.entityRect.set(this.viewRect.x, width + height, this.viewRect.width, y);
                    if (this.entityRect.overlaps(this.viewRect)) {
                        this.visibleEntities.add(entity);
                    }
                }
            }

            for (Entity entity : this.visibleEntities) {
                bot = this.botMapper.get(entity);
                transform = this.transformMapper.get(entity);
                float scriptOffset = bot.idleScript.getCurrentSpeed();
                y = bot.index <= 3 ? 85.0F : 205.0F;
                float scale = 0.8F;
                // These bots are drawn at 0.8 scale at the slot's x, with the same row offset used
                // for the visibility band. busyColor and the bot's alpha go to the color shader.
                bot.skeleton.findBone("root").setScale(transform.emitter.scaleX * scale / MessageDispatcher.getGame().projectManager.getProjectVO().pixelToWorld, scale * transform.emitter.scaleY / MessageDispatcher.getGame().projectManager.getProjectVO().pixelToWorld);
                bot.skeleton.setPosition(bot.target.x, scriptOffset + y);
                bot.skeleton.updateWorldTransform();
                bot.skeleton.getRootBone().setRotation(transform.emitter.rotation);
                bot.skeleton.getColor().a = transform.emitter.alpha;
                batch.setShader(colorShader);
                colorShader.setUniformf("mixValue", transform.emitter.alpha);
                colorShader.setUniformf("colorValue", this.busyColor);
                this.renderer.draw(batch, bot.skeleton);
            }

            // The saved shader is restored before on-screen bots and labels are drawn.
            batch.setShader(defaultShader);

            for (Entity entity : this.workingEntities) {
                bot = this.botMapper.get(entity);
                transform = this.transformMapper.get(entity);
                // On-screen bots use full scale and their current transform position.
                bot.skeleton.findBone("root").setScale(transform.emitter.scaleX / MessageDispatcher.getGame().projectManager.getProjectVO().pixelToWorld, transform.emitter.scaleY / MessageDispatcher.getGame().projectManager.getProjectVO().pixelToWorld);
                bot.skeleton.setPosition(transform.emitter.x, transform.emitter.y);
                bot.skeleton.updateWorldTransform();
                bot.skeleton.getRootBone().setRotation(transform.emitter.rotation);
                bot.skeleton.getColor().a = transform.emitter.alpha;
                this.renderer.draw(batch, bot.skeleton);
            }

            // Labels are drawn in a second pass, so every status text sits over all skeletons. The
            // label is laid out again for each bot and centered 80 units above it using the glyph
            // width.
            for (Entity entity : this.workingEntities) {
                bot = this.botMapper.get(entity);
                transform = this.transformMapper.get(entity);
                this.statusLabel.setText(bot.stateName);
                this.statusLabel.layout();
                this.statusLabel.setPosition(transform.emitter.x - this.statusLabel.getGlyphLayout().width / 2.0F, transform.emitter.y + 80.0F);
                this.statusLabel.getStyle().fontColor = this.fadeColor;
                this.statusLabel.draw(batch, transform.emitter.alpha);
            }
        }

    }

    /**
     * Grows the bot set to the floor of max_bot_count and repositions every bot, then marks the
     * system initialized and drains pendingTasks. No bot is removed when the count drops.
     */
    public void refreshBots() {
        int maxBots = (int) Math.floor(this.getEngine().getSystem(BuildingManager.class).getVariable("max_bot_count").floatValue());
        int newBots;
        if (this.botCount < maxBots) {
            newBots = maxBots - this.botCount;
            this.botCount = maxBots;
        } else {
            newBots = 0;
        }

        int existingBots = 0;

        // Existing bots are counted so new indexes continue after them: with 2 bots and a max of
        // 4, bots with indexes 2 and 3 are added.
        for (Entity entity : this.getEngine().getEntitiesFor(Family.all(BuilderBotComponent.class).get())) {
            this.positionBot(entity);
            existingBots++;
        }

        for (int i = 0; i < newBots; ++i) {
            Entity entity = this.createBotEntity();
            BuilderBotComponent bot = this.botMapper.get(entity);
            bot.index = existingBots + i;
            this.positionBot(entity);
            // A new bot starts on its slot with position equal to target, so processEntity does
            // not send it on a move.
            bot.position.set(bot.target);
            ParticleEmitterComponent transform = this.transformMapper.get(entity);
            transform.emitter.x = bot.target.x;
            transform.emitter.y = bot.target.y;
        }

        // initialized is set before draining, so assignTask runs tasks rather than adding them
        // back to the list being iterated.
        this.initialized = true;
        this.refreshing = true;
        if (this.pendingTasks.size > 0) {
            Iterator<BotTask> iterator = this.pendingTasks.iterator();

            while (iterator.hasNext()) {
                BotTask task = iterator.next();
                // A slot of 0 or more goes to that bot; if no bot has that index, the null entity
                // makes assignTask drop the task. Slot -1 goes to findIdleBot.
                if (task.slot >= 0) {
                    this.assignTask(this.findBotEntity(task.slot), task);
                } else {
                    this.assignToAnyBot(task);
                }
            }

            this.pendingTasks.clear();
        }

        this.refreshing = false;
    }

    /**
     * Computes a bot's slot target on the top-ground building of the floor saved under
     * bot_building_floor (0 when unset), and refreshes its status text. It does not move the bot.
     */
    public void positionBot(Entity entity) {
        BuilderBotComponent bot = this.botMapper.get(entity);
        int index = bot.index;
        bot.stateName = MessageDispatcher.getGame().gameData.getBotSlot(index).currentAction;
        Float floorValue = Prefs.getValue("bot_building_floor");
        float floor = floorValue != null ? floorValue.floatValue() : 0.0F;
        bot.idleScript = this.getEngine().getSystem(BuildingManager.class).getTopgroundScript((int) floor);
        float offsetY = 85.0F;
        float offsetX;
        // A DummyBuildingScript host shifts the rows: x starts at 230 and the y offset is 100,
        // instead of 120 and 85.
        if (bot.idleScript instanceof DummyBuildingScript) {
            offsetY = 100.0F;
            offsetX = 230.0F;
        } else {
            offsetX = 120.0F;
        }

        // Slots 0-3 form the lower row, the rest sit one row higher.
        float targetY;
        float targetX;
        // Slots are 82 apart. With a regular script at building y 300, index 2 goes to (284, 385),
        // and index 5 goes to (202, 510) because the upper row is 125 higher.
        if (index <= 3) {
            targetY = offsetY + bot.idleScript.getBuildingY();
            targetX = offsetX + (float) index * 82.0F;
        } else {
            offsetY += bot.idleScript.getBuildingY() + 125.0F;
            targetX = offsetX + (float) (index - 4) * 82.0F;
            targetY = offsetY;
        }

        bot.target.set(targetX, targetY);
    }

    // Returns an idle bot, or else the bot whose action timer ends soonest.
    public Entity findIdleBot() {
        // WORK bots are ranked by the scheduler time left under their label, and any other
        // non-idle state counts as 0. Ties keep the earlier bot, so times 30, 12, 12 pick the
        // second. The result is null when there are no bots.
        Entity best = null;
        float bestTime = -1.0F;

        Entity candidate;
        float candidateTime;
        for (Iterator<Entity> iterator = this.getEngine().getEntitiesFor(Family.all(BuilderBotComponent.class).get()).iterator(); iterator.hasNext(); bestTime = candidateTime) {
            Entity entity = iterator.next();
            BuilderBotComponent bot = this.botMapper.get(entity);
            if (bot.state == BuilderBotState.IDLE) {
                return entity;
            }

            float timeLeft;
            if (bot.state == BuilderBotState.WORK) {
                timeLeft = MessageDispatcher.getGame().gameData.getScheduler().getRemainingTime(bot.label);
            } else {
                timeLeft = 0.0F;
            }

            // A bestTime of -1 means no busy bot has been seen yet, so the first one is always
            // taken. The loop header then copies candidateTime into bestTime.
            if (!(bestTime > timeLeft) && bestTime != -1.0F) {
                candidateTime = bestTime;
                candidate = best;
            } else {
                candidateTime = timeLeft;
                candidate = entity;
            }

            best = candidate;
        }

        candidate = best;
        return candidate;
    }

    /**
     * Before initialization the task is queued and the entity is not kept; the task later runs on
     * its slot's bot or, for slot -1, on findIdleBot. After that, a null entity is ignored, an
     * idle bot runs the task now, and a busy bot opens a dialog. Confirming it stops the current
     * action and then runs the task.
     */
    public void assignTask(final Entity entity, final BotTask task) {
        if (!this.initialized) {
            this.pendingTasks.add(task);
        } else if (entity != null) {
            BuilderBotComponent bot = this.botMapper.get(entity);
            if (bot.state != BuilderBotState.IDLE && this.refreshing) {
                return;
            }

            if (bot.state == BuilderBotState.IDLE) {
                task.execute(entity);
            } else if (bot.behavior instanceof BuildAction) {
                MessageDispatcher.getGame().dialogManager.finishNowDialog.show(bot.label, MessageDispatcher.localize("$CD_BOT_BUSY_DLG_TITLE"), MessageDispatcher.localize("$CD_BOT_BUSY_DLG_DESC"), new BoostDialog2.Callback() {
                    @Override
                    public void onConfirm() {
                        BotManager.this.stopAction(entity);
                        task.execute(entity);
                    }
                });
            } else {
                MessageDispatcher.getGame().dialogManager.confirmDialog.showConfirm(MessageDispatcher.localize("$CD_BOT_BUSY_DLG_DESC2"), MessageDispatcher.localize("$CD_BOT_BUSY_DLG_TITLE2"), new ConfirmDialog2.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        BotManager.this.stopAction(entity);
                        task.execute(entity);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }

    }

    public void assignToAnyBot(BotTask task) {
        this.assignTask(this.findIdleBot(), task);
    }

    /**
     * The task calls restore when resuming, otherwise showResourcePicker. A timer for the action's
     * duration is added, and the label set, only when the slot has no timer yet, so a resumed
     * timer keeps its remaining time.
     */
    public void startAction(Entity entity, final String actionName, final boolean restore) {
        this.assignTask(entity, new BotTask() {
            @Override
            public void execute(Entity botEntity) {
                BuilderBotComponent bot = BotManager.this.botMapper.get(botEntity);
                // visible is set by sleep, so a sleeping bot is woken before its state turns to
                // WORK.
                if (bot.visible) {
                    BotManager.this.wakeUp(botEntity);
                }

                bot.state = BuilderBotState.WORK;
                BotAction action = BotAction.create(actionName);
                action.init(BotManager.this, botEntity);
                if (restore) {
                    action.restore();
                } else {
                    action.showResourcePicker();
                }

                bot.behavior = action;
                MessageDispatcher.getGame().gameData.getBotSlot(bot.index).currentAction = actionName;
                if (!MessageDispatcher.getGame().gameData.getScheduler().hasTimer("bot_system_action_timer_" + bot.index)) {
                    MessageDispatcher.getGame().gameData.getScheduler().addTimer("bot_system_action_timer_" + bot.index, action.getDuration(), BotManager.this);
                    bot.label = "bot_system_action_timer_" + bot.index;
                }

            }
        });
    }

    /**
     * The provider is asked for the script only when the task executes, so a queued build uses the
     * script current at that moment. The behavior is created here but started by onArrived once
     * the bot reaches the build target.
     */
    public BotTask buildTask(final ScriptProvider provider) {
        return new BotTask() {
            @Override
            public void execute(Entity botEntity) {
                BuildingScript script = provider.getScript();
                BuilderBotComponent bot = BotManager.this.botMapper.get(botEntity);
                if (bot.visible) {
                    BotManager.this.wakeUp(botEntity);
                }

                bot.state = BuilderBotState.WORK;
                bot.label = script.getActiveKey();
                bot.position.set(BotManager.this.getBuildTarget(script));
                bot.workScript = script;
                bot.behavior = BotAction.create("build");
                MessageDispatcher.getGame().gameData.getBotSlot(bot.index).currentAction = "build";
                bot.behavior.init(BotManager.this, botEntity);
                bot.active = false;
                // Builds add no scheduler timer. Their time left comes from the work script, as
                // getActionDuration shows.
                BotManager.this.moveBot(botEntity, bot.position);
                script.setParentEntity(botEntity);
            }
        };
    }

    /**
     * Queues a build for a slot even after initialization. It runs at the next refreshBots, which
     * a bot_building deploy or a change in bot count triggers.
     */
    public void queueBuild(int slot, ScriptProvider provider) {
        BotTask task = this.buildTask(provider);
        this.pendingTasks.add(task);
        task.slot = slot;
    }

    public void requestBuilding(ScriptProvider provider) {
        this.assignTask(this.findIdleBot(), this.buildTask(provider));
    }

    /**
     * Requires the engine to be a PooledEngine. A new bot is IDLE and loops sleep; refreshBots
     * sets its index and position.
     */
    private Entity createBotEntity() {
        PooledEngine engine = (PooledEngine) this.getEngine();
        Entity entity = engine.createEntity();
        BuilderBotComponent bot = engine.createComponent(BuilderBotComponent.class);
        bot.state = BuilderBotState.IDLE;
        bot.animationState.setAnimation(0, "sleep", true);
        ParticleEmitterComponent transform = engine.createComponent(ParticleEmitterComponent.class);
        entity.add(bot);
        entity.add(transform);
        engine.addEntity(entity);
        return entity;
    }

    /**
     * Removing the entity's actions cancels any move still running, so its onArrived never fires.
     * If the bot's position differs from its slot target, as after a build, processEntity then
     * moves it home and onArrived puts it to sleep.
     */
    public void stopAction(Entity entity) {
        if (entity != null) {
            Actions.removeActions(entity);
            BuilderBotComponent bot = this.botMapper.get(entity);
            if (bot.behavior != null) {
                bot.behavior.stop();
                bot.behavior = null;
            }

            if (MessageDispatcher.getGame().gameData.getScheduler().hasTimer("bot_system_action_timer_" + bot.index)) {
                MessageDispatcher.getGame().gameData.getScheduler().cancelTimer("bot_system_action_timer_" + bot.index);
            }

            MessageDispatcher.getGame().gameData.getBotSlot(bot.index).currentAction = null;
            bot.state = BuilderBotState.IDLE;
            bot.animationState.setAnimation(0, "idle", true);
        }

    }

    /**
     * Quick hop used when idle bots are repositioned. Position is set to the destination at once,
     * and scaleX is -1 when the bot moves right and 1 otherwise.
     */
    private void animateMove(final Entity entity, Vector2 destination, float delay) {
        ParticleEmitterComponent transform = this.transformMapper.get(entity);
        final Vector2 offset = new Vector2(destination.x - transform.emitter.x, destination.y - transform.emitter.y);
        float distance = offset.len();
        this.botMapper.get(entity).position.set(destination);
        if (offset.x > 0.0F) {
            transform.emitter.scaleX = -1.0F;
        } else {
            transform.emitter.scaleX = 1.0F;
        }

        float duration = distance / 300.0F;
        final Vector2 start = new Vector2(offset.nor().scl(10.0F));
        // The line above left offset scaled to length 10, so it is normalized again. A 200-unit
        // move gives points 10 and 190 along the path.
        final Vector2 end = new Vector2(offset.nor().scl(distance - 10.0F));
        start.add(transform.emitter.x, transform.emitter.y);
        end.add(transform.emitter.x, transform.emitter.y);
        // This track runs beside the next one. It shakes the camera at the start point at delay
        // plus 0.05, runs the fade effect with 0 over 0.05, waits 0.1, shakes at the end point at
        // delay plus 0.2, and then runs the fade effect with 1.
        Actions.addAction(entity, Actions.sequence(Actions.delay(0.05F + delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                MessageDispatcher.getGame().cameraController.shakeAt(start.x, start.y, 0.5F, 0.2F);
            }
        }), ActionFactory.createFadeOutEffect(0.0F, 0.05F), Actions.delay(0.1F), Actions.run(new Runnable() {
            @Override
            public void run() {
                MessageDispatcher.getGame().cameraController.shakeAt(end.x, end.y, 0.5F, 0.2F);
            }
        }), ActionFactory.createFadeOutEffect(1.0F, 0.05F)));
        // The timed steps toward start, end and destination take 0.1 each and finish at delay plus
        // 0.1, 0.2 and 0.3, so the end shake coincides with the second step. onArrived runs last.
        Actions.addAction(entity, Actions.sequence(Actions.delay(delay), ActionFactory.createTintEffect(start.x, start.y, 0.1F), ActionFactory.createTintEffect(end.x, end.y, 0.1F), ActionFactory.createTintEffect(destination.x, destination.y, 0.1F), Actions.run(new Runnable() {
            @Override
            public void run() {
                BotManager.this.onArrived(entity);
            }
        })));
    }

    /**
     * Returns the label set by startAction or buildTask, or null when no bot has the index.
     */
    public String getBotAction(int index) {
        Entity entity = this.findBotEntity(index);
        return entity == null ? null : this.botMapper.get(entity).label;
    }

    /**
     * For a non-build action this is the full duration from saveData.botActions, not the time
     * left. For a build it is the work script's time left. No bot, no saved action, or a build
     * without a workScript gives 0.
     */
    public float getActionDuration(int index) {
        Entity entity = this.findBotEntity(index);
        if (entity == null) {
            return 0.0F;
        }
        BuilderBotComponent bot = this.botMapper.get(entity);
        String currentAction = MessageDispatcher.getGame().gameData.getBotSlot(index).currentAction;
        float duration;
        if (currentAction != null) {
            if (!currentAction.equals("build")) {
                duration = MessageDispatcher.getGame().saveData.botActions.get(currentAction).getDuration();
                return duration;
            }

            if (bot.workScript != null) {
                duration = bot.workScript.getTimeLeft();
                return duration;
            }
        }

        duration = 0.0F;
        return duration;
    }

    /**
     * Moves under 1000 units use one timed step of distance / 300, so 600 units take 2.0. Setting
     * position at once keeps processEntity from calling this again for the same target.
     */
    public void moveBot(final Entity entity, Vector2 destination) {
        ParticleEmitterComponent transform = this.transformMapper.get(entity);
        final Vector2 offset = new Vector2(destination.x - transform.emitter.x, destination.y - transform.emitter.y);
        float distance = offset.len();
        this.botMapper.get(entity).position.set(destination);
        if (offset.x > 0.0F) {
            transform.emitter.scaleX = -1.0F;
        } else {
            transform.emitter.scaleX = 1.0F;
        }

        float duration = distance / 300.0F;
        if (distance < 1000.0F) {
            Actions.addAction(entity, Actions.sequence(ActionFactory.createTintEffect(destination.x, destination.y, duration), Actions.run(new Runnable() {
                @Override
                public void run() {
                    BotManager.this.onArrived(entity);
                }
            })));
        } else {
            // Long moves have fixed timing. The points 150 along and 350 short of the destination
            // are reached at 0.7 and 1.1, and the destination at 2.1, whatever the distance.
            // offset is normalized again because the first scl changed it.
            final Vector2 start = new Vector2(offset.nor().scl(150.0F));
            final Vector2 end = new Vector2(offset.nor().scl(distance - 350.0F));
            start.add(transform.emitter.x, transform.emitter.y);
            end.add(transform.emitter.x, transform.emitter.y);
            // The shakes at 0.6 and 1.1 (0.6 plus 0.1 of fade and 0.4 of wait) line up with the
            // move track reaching its start and end points.
            Actions.addAction(entity, Actions.sequence(Actions.delay(0.6F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    MessageDispatcher.getGame().cameraController.shakeAt(start.x, start.y, 0.5F, 0.3F);
                }
            }), ActionFactory.createFadeOutEffect(0.0F, 0.1F), Actions.delay(0.4F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    MessageDispatcher.getGame().cameraController.shakeAt(end.x, end.y, 0.5F, 0.3F);
                }
            }), ActionFactory.createFadeOutEffect(1.0F, 0.1F)));
            Actions.addAction(entity, Actions.sequence(ActionFactory.createTintEffect(start.x, start.y, 0.7F), ActionFactory.createTintEffect(end.x, end.y, 0.4F), ActionFactory.createTintEffect(destination.x, destination.y, 1.0F), Actions.run(new Runnable() {
                @Override
                public void run() {
                    BotManager.this.onArrived(entity);
                }
            })));
        }
    }

    /**
     * Runs when a move ends. An idle bot resets its scaleX and goes to sleep at its slot. A bot
     * with a behavior starts it, which is how a build begins at the build site.
     */
    private void onArrived(Entity entity) {
        BuilderBotComponent bot = this.botMapper.get(entity);
        if (bot.state == BuilderBotState.IDLE) {
            bot.animationState.setAnimation(0, "idle", true);
            this.transformMapper.get(entity).emitter.scaleX = 1.0F;
            this.sleep(entity);
        }

        if (bot.behavior != null) {
            bot.behavior.start(entity);
        }

    }

    /**
     * Supplies a build task's script when the task executes rather than when it is created.
     */
    public interface ScriptProvider {
        BuildingScript getScript();
    }

    abstract class BotTask {
        /**
         * -1 means any bot, chosen by findIdleBot. A value of 0 or more is the slot index used
         * when pendingTasks is drained.
         */
        public int slot = -1;

        public abstract void execute(Entity entity);
    }
}
