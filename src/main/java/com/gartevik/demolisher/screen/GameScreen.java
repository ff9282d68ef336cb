/*
 * Main gameplay screen that builds the input chain, the mine logic, the camera and building
 * systems and the HUD, and then runs them each frame ahead of the base renderer's step. The debug
 * input handler is built first because the camera system is constructed with it. The ability
 * activator is created near the end, just before the screen registers itself for messages. The
 * game scheduler only advances after a GAME_STARTED message starts it and sets gameStarted.
 */
package com.gartevik.demolisher.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.gartevik.demolisher.FloatingTextEffects;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.MainHud;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.camera.CameraSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.input.DebugInputHandler;
import com.gartevik.demolisher.hud.TutorialOverlay;
import com.gartevik.demolisher.effects.actions.BounceBlurAction;
import com.gartevik.demolisher.effects.actions.AlphaTweenAction;
import com.gartevik.demolisher.effects.actions.FadeTweenAction;
import com.gartevik.demolisher.effects.actions.RectTweenAction;
import com.gartevik.demolisher.effects.actions.ScalarTweenAction;
import com.gartevik.demolisher.effects.actions.PairTweenAction;
import com.gartevik.demolisher.effects.actions.FloatTweenAction;
import com.gartevik.demolisher.effects.actions.NamedFloatTweenAction;
import com.gartevik.demolisher.effects.actions.NamedPositionTweenAction;
import com.gartevik.demolisher.effects.actions.NamedScaleTweenAction;
import com.gartevik.demolisher.effects.actions.ViewPortTweenAction;
import com.gartevik.demolisher.effects.actions.SecondFloatTweenAction;
import com.gartevik.demolisher.effects.actions.WobbleTransformAction;
import com.gartevik.demolisher.logic.AbilityActivator;
import com.gartevik.demolisher.logic.GameMineDataSource;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.logic.ZoneBackgroundRenderer;
import com.gartevik.demolisher.logic.building.BuildingManager;
import com.gartevik.demolisher.logic.building.BuildingRenderer;
import com.gartevik.demolisher.util.Log2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.systems.action.Actions;

public class GameScreen extends GameRenderer implements MessageObserver {

    /**
     * Message mode for this screen; getModes returns this same single mode.
     */
    public static MessageMode screenType = MessageMode.GAME;
    public CameraSystem mapController;
    public CameraModeSystem mapView;
    public CompositeActor uiRoot;
    public MainHud hud;
    public TutorialOverlay tutorialOverlay;
    public DebugInputHandler resources;
    public com.badlogic.gdx.utils.viewport.Viewport viewport;
    public AbilityActivator sceneController;
    private MineLogic logicManager;
    private ZoneBackgroundRenderer logicController;
    private BuildingManager buildingRegistry;
    private BuildingRenderer buildingManager;
    /**
     * Stays false until the GAME_STARTED message arrives, so render does not advance the scheduler
     * before then.
     */
    private boolean gameStarted = false;

    public GameScreen(MainGame game) {
        super(game);

        resources = new DebugInputHandler(game);
        resources.setStage(game.gameWorld.worldRenderer.getCamera());
        viewport = game.gameWorld.worldRenderer.getCamera();


        // InputMultiplexer offers each event to its processors in the order they were added and
        // stops at the first one that handles it. Gestures therefore come before stage widgets,
        // and the debug handler only sees events that both of them ignore.
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(game.stage.gestureDetector);
        inputMultiplexer.addProcessor(game.stage);
        inputMultiplexer.addProcessor(resources);
        Gdx.input.setInputProcessor(inputMultiplexer);

        setupLogic();
        setupUi();
        onReady();


        logDistance();
        // A registration failure is printed and construction goes on, but the action classes after
        // the failing one in registerActions are left unregistered.
        try {
            registerActions();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        loadBossSpine();
        sceneController = new AbilityActivator(game);
        MessageDispatcher.register(this);


    }

    private void loadBossSpine() {
        // Each zone spans 12 segments, so integer division picks the zone: segment 30 gives zone
        // 2, whose main boss spine is then loaded.
        int zone = game.gameData.getMineData().currentSegment / 12;
        String spineName = game.saveData.config.zones.get(zone).getMainBossSpineName();
        game.projectManager.loadBossSpine(spineName);
    }

    /**
     * Starts the mine logic and registers the ability activator; both are created in the
     * constructor, so this only works on a fully built screen.
     */
    public void stopGame() {
        logicManager.start();
        sceneController.register();
    }

    private void logDistance() {
        Log2.log(">>>>", colorDistance(Color.ORANGE, Color.GOLD));
    }

    public double colorDistance(Color c1, Color c2) {
        float rmean = (Color.RED.toFloatBits() + Color.RED.toFloatBits()) / 2f;
        int r = Color.RED.toIntBits() - Color.RED.toIntBits();
        int g = Color.GREEN.toIntBits() - Color.GREEN.toIntBits();
        int b = Color.BLUE.toIntBits() - Color.BLUE.toIntBits();
        return Math.sqrt(r * ((double) (rmean / 256f + 2f) * r) + g * 4.0 * g + b * ((double) b * ((255f - rmean) / 256f + 2f)));
    }

    /**
     * Registers each tween action class with the editor runtime's Actions registry; the two
     * declared exceptions propagate to the constructor, which prints them.
     */
    private void registerActions() throws InstantiationException, IllegalAccessException {
        Actions.registerActionClass(ViewPortTweenAction.class);
        Actions.registerActionClass(AlphaTweenAction.class);
        Actions.registerActionClass(WobbleTransformAction.class);
        Actions.registerActionClass(NamedPositionTweenAction.class);
        Actions.registerActionClass(NamedPositionTweenAction.class);
        Actions.registerActionClass(NamedFloatTweenAction.class);
        Actions.registerActionClass(NamedScaleTweenAction.class);
        Actions.registerActionClass(FloatTweenAction.class);
        Actions.registerActionClass(SecondFloatTweenAction.class);
        Actions.registerActionClass(RectTweenAction.class);
        Actions.registerActionClass(PairTweenAction.class);
        Actions.registerActionClass(ScalarTweenAction.class);
        Actions.registerActionClass(FadeTweenAction.class);
        Actions.registerActionClass(BounceBlurAction.class);
    }

    private void setupUi() {

        // The MainSceneUI composite is loaded onto the stage before MainHud is constructed from
        // this screen.
        uiRoot = game.stage.loadComposite("MainSceneUI");

        hud = new MainHud(this);
        tutorialOverlay = new TutorialOverlay(game.stage);

        game.dialogManager.init();
        game.buildingDialogs.init();

        game.hudLayer = new FloatingTextEffects(game);

    }

    private void setupLogic() {
        GameMineDataSource mineDataSource = new GameMineDataSource(game);

        logicManager = new MineLogic(game, mineDataSource);


        logicController = new ZoneBackgroundRenderer(game);
        game.gameWorld.worldRenderer.setLogicListener(logicController);

        /**
         * Map controllers
         */
        mapController = new CameraSystem(game, resources);
        // Added as a system, the camera controller runs inside each sceneLoader.update; its Y is
        // reset and scrolling is started before the view mode is chosen.
        game.sceneLoader.addSystem(mapController);
        mapController.resetCameraY();
        mapController.startScrolling();

        /**
         * Map view
         */
        mapView = new CameraModeSystem(game);
        game.sceneLoader.addSystem(mapView);
        mapView.setMode(CameraModeSystem.ViewMode.CROSSROAD);
        // Snaps the camera to a height of 100 after the crossroad mode is selected.
        mapController.snapToHeight(100);

        buildingRegistry = new BuildingManager();
        game.sceneLoader.addSystem(buildingRegistry);

        buildingManager = new BuildingRenderer(buildingRegistry, game.gameWorld, game.gameWorld.getBatch());
        // The renderer has to exist before setup because setup receives it; the same renderer then
        // draws as the world's foreground layer.
        buildingRegistry.setup(game, buildingManager);
        game.gameWorld.worldRenderer.setForegroundLayer(buildingManager);

    }

    public void onReady() {

    }

    @Override
    public void render(float deltaTime) {

        // These game updates use the raw deltaTime, while super.render caps its own step at 0.3 s
        // and applies timeScale only to the scene loader.
        if (!game.paused) {

            if (gameStarted) {
                game.gameData.getScheduler().advance(deltaTime);
            }
            // Null checks let a frame run even if these objects have not been created yet; hud has
            // no such check.
            if (logicManager != null) {
                logicManager.update(deltaTime);
            }
            if (sceneController != null) {
                sceneController.update(deltaTime);
            }
            hud.updateLayout(deltaTime);

        }
        // The base step (scene loader, stage, world render) runs after this frame's game logic and
        // checks paused again on its own.
        super.render(deltaTime);

    }


    public MineLogic getMine() {
        return logicManager;
    }

    public AbilityActivator getSceneController() {
        return sceneController;
    }

    public BuildingManager getBuildingLayout() {
        return buildingRegistry;
    }

    public BuildingRenderer getBuildingManager() {
        return buildingManager;
    }

    @Override
    public void dispose() {
        // Entity shaders are disposed first through the base class, then the building renderer's
        // buffers.
        super.dispose();
        buildingManager.disposeBuffers();


    }

    @Override
    public String[] getMessages() {
        return new String[]{
                "GAME_STARTED",
        };
    }

    @Override
    public void onMessage(String message, Object payload) {
        // Starting the scheduler and setting gameStarted together means render advances the
        // scheduler only once it has been started.
        if (message.equals("GAME_STARTED")) {
            game.gameData.getScheduler().start();
            gameStarted = true;
        }
    }

    @Override
    public MessageMode[] getModes() {
        return new MessageMode[]{
                MessageMode.GAME
        };
    }
}
