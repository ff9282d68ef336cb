package com.gartevik.demolisher.stage;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.gartevik.demolisher.MainGame;
import com.uwsoft.editor.renderer.data.CompositeItemVO;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

public class GameStage extends h_2 {

    public q basicShader;
    public q uiShader;
    private float saturation = 1;
    private float brightness = 0f;
    public CompositeActor currentActor;

    com.badlogic.gdx.utils.Array<Callback> callbacks = new com.badlogic.gdx.utils.Array<Callback>();

	public MainGame game;
    public com.badlogic.gdx.input.GestureDetector gestureDetector;

	public GameStage (MainGame game) {

        super(new b_2(ai.stretch, g_2.b.a(), g_2.b.b(), new k()), new m(3000));

        this.game = game;

        float wantedWidth = game.projectManager.getLoadedResolution().width;
         
        // Height follows the ratio b()/a(), so the stage matches that aspect. Example: width 720
        // with a()=1080 and b()=1920 gives 1920*720/1080 = 1280.
        float wantedHeight = g_2.b.b()*wantedWidth/g_2.b.a();
         
        com.badlogic.gdx.utils.viewport.ExtendViewport splitView = new com.badlogic.gdx.utils.viewport.ExtendViewport(wantedWidth, wantedHeight);
		this.a(splitView);
		
		splitView.a(g_2.b.a(), g_2.b.b(), true);
		
		this.a(new d_2() {
            @Override
            public boolean touchDown(f_2 event, float x, float y, int pointer, int button) {
                // Every callback runs on each touch-down before the hit test, whether or not an
                // actor takes the touch.
                for (int i = 0; i < callbacks.b; i++) {
                    callbacks.a(i).invoke();
                }
                // The touch is consumed only when its target exists, is not an e_2, and is both
                // touchable and visible.
                if(event.c() != null && !(event.c() instanceof e_2) && event.c().isTouchable() && event.c().isVisible())return true;
                return false;
            }
        });

		uiShader = game.projectManager.getShaderProgram("uistage");
		basicShader = game.projectManager.getShaderProgram("uistagebasic");

        this.gestureDetector = new com.badlogic.gdx.input.GestureDetector(new com.badlogic.gdx.input.GestureDetector.GestureAdapter(){
            @Override
            public boolean a(float x, float y, int button) {
                // The fling handler runs first, and the default result is still returned.
                game.dialogManager.flingHandler.onFling(x, y);
                return super.a(x, y, button);
            }


        });
	}

    /**
     * Add a callback that will be invoked whenever the stage receives a touch-down.
     */
    public void addCallback(Callback callback) {
        // There is no duplicate check, so a callback added twice runs twice per touch.
        callbacks.a(callback);
	}

	public CompositeActor loadComposite(String sceneName) {
        CompositeItemVO composite = new CompositeItemVO(game.projectManager.getSceneVO(sceneName).composite);

        // Each call replaces currentActor; the previous actor is not removed from the stage here.
        currentActor = new CompositeActor(composite, game.projectManager);
        currentActor.setWidth(j());
        currentActor.setHeight(k());
        b(currentActor);
        // A z-index of 0 keeps the loaded scene behind actors added before it.
        currentActor.setZIndex(0);
        return currentActor;
    }

    public CompositeActor createLibraryActor(String name) {
        CompositeItemVO item = game.projectManager.getProjectVO().libraryItems.get(name);
        CompositeActor actor = new CompositeActor(item, game.projectManager);
        return actor;
    }

    @Override
    public void a(float delta) {
        super.a(delta);
        game.buildingDialogs.update();
    }

    @Override
    public void a() {
        i().a();
        // Exact comparison: any saturation other than exactly 1, however close, takes the two-pass
        // filtered path below.
        h().e();

        if (saturation == 1f) {
            h().a(basicShader);
            super.a();
        } else {

            h().a(uiShader);

            // Filters apply only to the scene; the dialog layer is drawn afterwards without them.
            game.dialogManager.dialogLayer.setVisible(false);
            // currentActor must be non-null here, so loadComposite has to run before saturation is
            // set to anything but 1.
            drawWithEffects(currentActor, saturation, true);
            // Visibility is restored straight away so the dialog layer can be drawn on its own in
            // the second pass.
            game.dialogManager.dialogLayer.setVisible(true);

            h().a(basicShader);

            // The dialog layer is drawn with basicShader and no uniforms, so saturation and
            // brightness never reach it.
            drawWithEffects(game.dialogManager.dialogLayer, 1f, false);
        }
    }

    private void drawWithEffects(com.badlogic.gdx.scenes.scene2d.Actor actor, float saturation, boolean allowFilters) {
        com.badlogic.gdx.graphics.Camera camera = i().b();
        camera.a();
        if (actor.isVisible()) {
            com.badlogic.gdx.graphics.g2d.Batch batch = h();
            batch.a(camera.f);
            batch.a();

            if (allowFilters) {
                // Uniforms are set after the batch starts and before drawing, while uiShader is
                // the active shader.
                uiShader.a("general_sat", saturation);
                uiShader.a("brightness", brightness);
            }
            actor.draw(batch, 1f);
            batch.b();
        }
    }

    public void b(int width, int height) {
    }

    public static interface Callback {
        void invoke();
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public void dispose() {
        super.dispose();
        h().dispose();
    }
}
