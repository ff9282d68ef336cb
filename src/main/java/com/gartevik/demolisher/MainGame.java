/*
 * Serves as the libGDX application entry point, wiring the editor scene engine, render pipeline,
 * UI stage, save data, network client and game systems, and running them through the app
 * lifecycle. create sizes the resolution, loads the project, queues assets and shows the splash
 * screen. initGame then builds the engine, data, stage and systems, and startGame swaps in the
 * game screen and adds the logic systems. Many public fields hold shared subsystems that other
 * classes reach through this object, and most stay null until initGame runs. render, pause and
 * resume null-check the fields they use, and dispose guards each teardown step with a null check
 * or a try.
 */
package com.gartevik.demolisher;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector3;
import com.gartevik.demolisher.actorscripts.LoadingScreenDoors;
import com.gartevik.demolisher.analytics.AnalyticsListener;
import com.gartevik.demolisher.assets.GameResources;
import com.gartevik.demolisher.bot.AudioManager;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.bot.EffectPoolSystem;
import com.gartevik.demolisher.bot.EventTimelineSystem;
import com.gartevik.demolisher.bot.LootSystem;
import com.gartevik.demolisher.bot.RainController;
import com.gartevik.demolisher.bot.TimerSystem;
import com.gartevik.demolisher.bot.TutorialSystem;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.GameData;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.save.SaveManager;
import com.gartevik.demolisher.markers.Marker;
import com.gartevik.demolisher.extensions.spine.SpineExternalItemType;
import com.gartevik.demolisher.hud.BetaZoneLimiter;
import com.gartevik.demolisher.hud.DialogManager;
import com.gartevik.demolisher.hud.QuickNotificationQueue;
import com.gartevik.demolisher.hud.ResourceCounter;
import com.gartevik.demolisher.hud.TooltipManager;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.logic.NoiseGenerator;
import com.gartevik.demolisher.logic.PredictionOfferManager;
import com.gartevik.demolisher.logic.RewardMessageHandler;
import com.gartevik.demolisher.logic.SupportReportHandler;
import com.gartevik.demolisher.logic.UpgradeCostCalculator;
import com.gartevik.demolisher.logic.actors.BaseActor;
import com.gartevik.demolisher.logic.offer.BundleOfferBuilder;
import com.gartevik.demolisher.logic.offer.OfferController;
import com.gartevik.demolisher.logic.intro.CameraPanScript;
import com.gartevik.demolisher.logic.intro.IntroMovieScript;
import com.gartevik.demolisher.logic.intro.IntroScene;
import com.gartevik.demolisher.logic.quest.QuestManager;
import com.gartevik.demolisher.net.request.ApiRequest;
import com.gartevik.demolisher.net.request.AuthHttpClient;
import com.gartevik.demolisher.net.request.RequestManager;
import com.gartevik.demolisher.net.request.ResponseCallback;
import com.gartevik.demolisher.net.request.ResponseListener;
import com.gartevik.demolisher.render.CameraController;
import com.gartevik.demolisher.render.PostProcessor;
import com.gartevik.demolisher.render.scene.RenderCache;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.screen.SplashScreen;
import com.gartevik.demolisher.social.FacebookParser;
import com.gartevik.demolisher.stage.GameStage;
import com.gartevik.demolisher.triggers.TriggerManager;
import com.gartevik.demolisher.ui.dialogs.buildings.controller.BuildingDialogController;
import com.gartevik.demolisher.ui.dialogs.ConfirmDialog2.ConfirmCallback;
import com.gartevik.demolisher.util.DebugOverlay;
import com.gartevik.demolisher.util.GameContext;
import com.gartevik.demolisher.util.MapPool;
import com.gartevik.demolisher.util.Platform;
import com.gartevik.demolisher.util.UiTextureCache;
import com.gartevik.demolisher.util.bignumber.BigNumberPool;
import com.uwsoft.editor.renderer.data.ResolutionEntryVO;

import java.util.HashMap;

public class MainGame extends com.badlogic.gdx.Game {


    public static Marker soundManager;
    public FloatingTextEffects hudLayer;
    /**
     * Frame time in seconds from the latest render call, passed to the save manager's update.
     */
    float deltaTime;
    private SplashScreen menuScreen;
    private GameScreen gameScreen;

    private TutorialSystem tutorial;
    private TriggerManager triggerManager;

    public SceneLoader sceneLoader;

    public PostProcessor gameWorld;


    public GameStage stage;
    public InputMultiplexer inputProcessor;

    public PlatformInfo resolution;
    public GameResources projectManager;

    public AuthHttpClient actionDispatcher;
    public RequestManager actionRouter;

    public DialogManager dialogManager;

    public PlayerData gameData;
    public GameData saveData;
    public SaveManager dataSource;
    public com.badlogic.gdx.Preferences prefs;
    public QuestManager questManager;

    public CameraController cameraController;

    public LoadingScreenDoors alertManager;

    public OfferController buildingManager;
    public BundleOfferBuilder resourceManager;
    private RewardMessageHandler logicController;
    public PredictionOfferManager missionManager;

    public QuickNotificationQueue touchHandler;

    public NoiseGenerator rng;

    public AudioManager lifecycle;

    /**
     * Becomes true early in initGame, before save data is loaded.
     */
    public boolean initialized;
    public ResourceCounter particleEffects;
    public TooltipManager soundEffects;
    public static Platform platformBridge;
    public static FacebookParser gameServices;
    public RenderCache renderCache;

    public com.d.a_2 tracker;
    public SupportReportHandler gameProgress;
    public BuildingDialogController buildingDialogs;


    /**
     * While true, confirmExit returns at once without closing dialogs or asking.
     */
    public boolean exiting;
    private BetaZoneLimiter effectManager;
    public IntroMovieScript scriptManager;

    /**
     * Set by pause and cleared by resume; while true, render skips the save manager's update.
     */
    public boolean paused = false;
    /**
     * Named scene scripts, filled by initLogic under the keys peak_script and aircraft_script.
     */
    public HashMap<String, BaseActor> scripts = new HashMap<String, BaseActor>();

    /**
     * The no-argument constructor leaves this as PHONE; only the boolean constructor can choose
     * TABLET.
     */
    public ScreenType deviceType = ScreenType.PHONE;
    /**
     * Starts as STATIC; no method in this class changes it.
     */
    public RecordState recordState = RecordState.STATIC;

    public MainGame() {
        super();

    }

    /**
     * isTablet true gives ScreenType.TABLET, false gives PHONE.
     */
    public MainGame(boolean isTablet) {
        super();
        deviceType = isTablet ? ScreenType.TABLET : ScreenType.PHONE;
    }

    @Override
    public void create() {

        // Must run before loadProject, which picks the project's resolution entry from
        // resolution.platform.
        resolution = new PlatformInfo(com.badlogic.gdx.Gdx.graphics.getWidth(), com.badlogic.gdx.Gdx.graphics.getHeight());
        loadProject();
        loadAssets();
        initMenuScreen();

        // Mutates the shared Color.RED constant, so every later use of Color.RED anywhere in the
        // app gets red 0.9 instead of 1.
        com.badlogic.gdx.graphics.Color.RED.r = 0.9f;

    }

    /**
     * The splash screen is kept in a field so startGame can dispose it.
     */
    public void initMenuScreen() {
        menuScreen = new SplashScreen(this);
        setScreen(menuScreen);

    }


    /**
     * Requires initGame to have run, since initLogic and the intro check read sceneLoader and
     * gameData. The splash screen is disposed and set to null first, so a second call does not
     * dispose it again.
     */
    public void startGame() {
        if (menuScreen != null) {
            menuScreen.dispose();
            menuScreen = null;
        }


        gameScreen = new GameScreen(this);
        setScreen(gameScreen);
        gameScreen.stopGame();

        // initLogic must come before the intro check because it creates scriptManager, which the
        // else branch uses.
        initLogic();

        // A player who has seen the intro gets GAME_STARTED at once; otherwise the intro script is
        // registered as an engine system and started, and GAME_STARTED is not sent here.
        if (gameData.isIntroShown()) {
            AnalyticsListener.getInstance();
            MessageDispatcher.sendEmpty("GAME_STARTED");
        } else {
            sceneLoader.addSystem(scriptManager);
            scriptManager.init();
            scriptManager.spawnEffects();
            scriptManager.start();
        }

        // platformBridge is static and never assigned in this class, so the platform layer must
        // set it before startGame runs.
        platformBridge.resume();
    }


    /**
     * Chooses the resolution entry that matches resolution.platform, makes its name the active
     * resolution, then publishes this game through GameContext.
     */
    public void loadProject() {
        projectManager = new GameResources();
        ResolutionEntryVO entryVO = projectManager.getProjectVO().getResolution(resolution.platform);
        projectManager.setResolution(entryVO.name);
        GameContext.setGame(this);
    }

    public void loadAssets() {
        projectManager.queueAssets();
    }

    @Override
    public void resize(int width, int height) {
        // stage is null until initGame, so early resize calls reach only the current screen,
        // through super.resize.
        if (stage != null) stage.resize(width, height);

        super.resize(width, height);
    }

    /**
     * Builds the engine and the long-lived subsystems; requires loadProject to have set
     * projectManager. The order below matters, because later steps take or look up objects created
     * by earlier ones.
     */
    public void initGame() {
        sceneLoader = new SceneLoader(projectManager);
        inputProcessor = new InputMultiplexer();
        // Input goes to this empty multiplexer until processors are added to it; catching the back
        // key stops the platform from handling it, so the game must react to it itself.
        com.badlogic.gdx.Gdx.input.setInputProcessor(inputProcessor);
        com.badlogic.gdx.Gdx.input.setCatchBackKey(true);

        MessageDispatcher.setGame(this);
        // Analytics listens from the start, so GAME_STARTED and the host's answers are tracked.
        AnalyticsListener.getInstance();


        initialized = true;

        saveData = new GameData();
        // Loaded before the save manager and PlayerData are built, since PlayerData takes this
        // object.
        saveData.load();

        dataSource = new SaveManager(this);
        // Building resource state (CollectResourceAction) is kept in its own preferences file.
        prefs = com.badlogic.gdx.Gdx.app.getPreferences("DemolisherBuildings");
        // Seeded with the seed stored in the save, so the generator starts from the same seed each
        // time the same save is loaded.
        rng = new NoiseGenerator(dataSource.getSaveData().seed);


        gameData = new PlayerData(dataSource.getSaveData(), saveData, dataSource.getLogData());

        gameWorld = new PostProcessor(this);

        // Loads MainScene with the world renderer's camera; loadScene keeps only the
        // specialEffects composites.
        sceneLoader.loadScene("MainScene", gameWorld.worldRenderer.getCamera());

        // Two separate SpineExternalItemType instances are used: one registers its factory and
        // system with the engine, the other is added to the renderer's drawables.
        sceneLoader.registerExternal(new SpineExternalItemType());
        gameWorld.worldRenderer.sceneFlags.addDrawable(new SpineExternalItemType());
        gameWorld.worldRenderer.renderBackground();


        sceneLoader.addSystem(new EffectPoolSystem(this));
        sceneLoader.addSystem(new TimerSystem(this));


        cameraController = new CameraController(this);
        sceneLoader.addSystem(cameraController);

        sceneLoader.addSystem(new RainController(this));

        sceneLoader.addSystem(new BotManager(this));

        sceneLoader.addSystem(new LootSystem());

        // The stage must exist before the dialog controller, loading doors, dialog manager and
        // tooltip manager, which all take it in their constructors.
        stage = new GameStage(this);
        buildingDialogs = new BuildingDialogController(stage);

        gameWorld.setStage(stage);


        alertManager = new LoadingScreenDoors(stage);

        touchHandler = new QuickNotificationQueue(this);
        sceneLoader.addSystem(touchHandler);


        // Creates the AudioManager that pause and resume null-check.
        initLifecycle();


        sceneLoader.addSystem(new EventTimelineSystem(this));




        buildingManager = new OfferController();

        resourceManager = new BundleOfferBuilder();
        logicController = new RewardMessageHandler();
        missionManager = new PredictionOfferManager();

        // renderCache must exist before the BotManager lookup below, which takes its mesh
        // renderer.
        renderCache = new RenderCache(projectManager);

        dialogManager = new DialogManager(stage);

        soundEffects = new TooltipManager(stage);

        // Dialogs are created only once the DialogManager exists; confirmExit and dispose reach
        // into them.
        dialogManager.createDialogs();


        effectManager = new BetaZoneLimiter();

        // The router is a shared singleton, while each initGame call makes a new HTTP client.
        actionRouter = RequestManager.getInstance();
        actionDispatcher = new AuthHttpClient();

        // getSystem finds the BotManager and LootSystem added above; Ashley returns null for a
        // system that was never added.
        sceneLoader.getSystem(BotManager.class).setRenderer(renderCache.getMeshRenderer());

        gameWorld.worldRenderer.setParticleLayer(sceneLoader.getSystem(BotManager.class));

        gameWorld.worldRenderer.setLightLayer(sceneLoader.getSystem(LootSystem.class));



        gameProgress = new SupportReportHandler();



        particleEffects = new ResourceCounter();
    }

    /**
     * Registers the callback with the router before sending, then sends the request's method, body
     * and URL through the HTTP client with a listener taken from the same router.
     */
    public void dispatchAction(ApiRequest action, ResponseCallback callback) {
        actionRouter.registerRequest(action, callback);
        ResponseListener listener = actionRouter.obtainListener();
        actionDispatcher.send(action.method, action.buildBody(), action.getUrl(), listener);
    }

    public void initLifecycle() {

        lifecycle = new AudioManager(this);

    }

    /**
     * Called from startGame after the game screen is set; creates the quest, trigger, tutorial and
     * intro objects.
     */
    public void initLogic() {
        questManager = new QuestManager();
        sceneLoader.addSystem(questManager);
        // TriggerManager is created but, unlike QuestManager, not added to the engine as a system.
        triggerManager = new TriggerManager();


        // The tutorial system is added only while the saved tutorial has not ended.
        if (!gameData.isTutorialEnded()) {
            tutorial = new TutorialSystem(this);
            sceneLoader.addSystem(tutorial);

        }

        scriptManager = new IntroMovieScript(this);
        scripts.put("peak_script", new CameraPanScript(this));
        scripts.put("aircraft_script", new IntroScene(this));
    }

    public void confirmExit() {
        if (exiting) return;
        // With a dialog open, one call closes only the top dialog and returns, so each call
        // removes one dialog before the exit prompt can appear.
        if (dialogManager.getTopDialog() != null) {
            dialogManager.getTopDialog().close();
            return;
        }

        dialogManager.confirmDialog.showConfirm(MessageDispatcher.localize("$CD_LBL_ARE_YOU_SURE_EXIT"), MessageDispatcher.localize("$O2D_LBL_CONFIRMATION"), new ConfirmCallback() {

            @Override
            public void onConfirm() {

                exitGame();
            }

            // Cancel leaves the game as it is.
            @Override
            public void onCancel() {

            }
        });
    }

    public void exitGame() {
        platformBridge.exit();
    }

    public GameScreen getGameScreen() {
        return gameScreen;
    }


    @Override
    public void render() {
        super.render();
        deltaTime = com.badlogic.gdx.Gdx.graphics.getDeltaTime();

        // Skipped before initGame creates dataSource and while paused.
        if (dataSource != null && !paused) dataSource.update(deltaTime);


    }

    /**
     * Needs the game screen; returns its map controller's camera position.
     */
    public Vector3 getCamera() {

        return gameScreen.mapController.getCameraPosition();
    }

    @Override
    public void dispose() {
        super.dispose();

        // A null anywhere in this chain is swallowed, so teardown continues when the guild dialog
        // or chest view was never built.
        try {
            dialogManager.guildDialog.createTab.activeChestView.release();
        } catch (NullPointerException e) {

        }
        if (gameScreen != null) gameScreen.dispose();
        if (stage != null) stage.dispose();
        Prefs.reset();


        if (gameWorld != null) gameWorld.dispose();

        // Clears the static singletons, caches and pools that outlive this instance.
        AnalyticsListener.resetInstance();
        UpgradeCostCalculator.clearCaches();
        MessageDispatcher.reset();
        MapPool.releaseInstance();

        UiTextureCache.clearCache();
        GameContext.release();
        BigNumberPool.disposePool();


        if (renderCache != null) renderCache.dispose();
        renderCache = null;


        // A failure while disposing project assets is printed and teardown continues.
        try {
            projectManager.disposeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every entity is removed first, then each system.
        if (sceneLoader != null) {
            sceneLoader.removeAllEntities();

            for (com.badlogic.ashley.core.EntitySystem entity : sceneLoader.getSystems()) {
                sceneLoader.removeSystem(entity);
            }
        }


        if (getScreen() != null) getScreen().dispose();


        DebugOverlay.dispose();

        // Saving runs after the engine and screens are torn down; the save manager itself is kept
        // until this point.
        if (dataSource != null) {
            dataSource.save();
        }

        sceneLoader = null;
        projectManager = null;

        gameWorld = null;
        menuScreen = null;
        gameScreen = null;


        inputProcessor = null;


    }


    @Override
    public void pause() {

        // paused is set first so render stops updating the save manager; the game is then saved,
        // audio paused and GAME_PAUSED sent.
        paused = true;
        super.pause();
        if (dataSource != null) dataSource.save();
        if (lifecycle != null) lifecycle.pauseAudio();
        MessageDispatcher.sendEmpty("GAME_PAUSED");


    }

    @Override
    public void resume() {
        // Does not save or reload; it only clears paused, restores audio and sends GAME_RESUMED.
        paused = false;
        super.resume();
        if (lifecycle != null) lifecycle.resumeAudio();

        MessageDispatcher.sendEmpty("GAME_RESUMED");

    }

    /**
     * Throws NullPointerException if called before startGame creates the game screen.
     */
    public MineLogic getGameLogic() {
        return getGameScreen().getMine();
    }

    public enum ScreenType {
        PHONE,
        TABLET
    }

    public enum RecordState {
        RECORDING,
        PROCESSING,
        STATIC

    }
}
