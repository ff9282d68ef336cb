/*
 * Runs the game's UI stage, which holds a scene composite loaded from the project manager plus a
 * dialog layer, drawn through one of two shaders. With saturation at 1 the whole stage draws
 * normally; any other value draws the scene composite with the saturation and brightness filters,
 * then draws the dialog container unfiltered on top. Every touch-down first runs the registered
 * callbacks, and each act also updates the building dialogs.
 */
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

public class GameStage extends Stage {

    public ShaderProgram basicShader;
    public ShaderProgram uiShader;
    /**
     * Exactly 1 selects the plain draw path; any other value turns on the filtered one.
     */
    private float saturation = 1;
    /**
     * Sent to the shader only in the filtered path, so it has no effect while saturation is 1.
     */
    private float brightness = 0f;
    public CompositeActor currentActor;

    com.badlogic.gdx.utils.Array<Callback> callbacks = new com.badlogic.gdx.utils.Array<Callback>();

	public MainGame game;
    public com.badlogic.gdx.input.GestureDetector gestureDetector;

	public GameStage (MainGame game) {

        // The viewport given here is replaced by setViewport below; the batch created here is
        // freed in dispose.
        super(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthographicCamera()), new PolygonSpriteBatch(3000));

        this.game = game;

        float wantedWidth = game.projectManager.getLoadedResolution().width;
         
        // Height keeps the screen's aspect at the loaded width: a loaded width of 1080 on a 720 by
        // 1280 screen gives 1280 × 1080 / 720 = 1920.
        float wantedHeight = Gdx.graphics.getHeight()*wantedWidth/Gdx.graphics.getWidth();
         
        com.badlogic.gdx.utils.viewport.ExtendViewport splitView = new com.badlogic.gdx.utils.viewport.ExtendViewport(wantedWidth, wantedHeight);
		this.setViewport(splitView);
		
		// The final true centres the camera on the new world size.
		splitView.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		
		this.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Callbacks run on every touch-down, including touches the stage then declines.
                for (int i = 0; i < callbacks.size; i++) {
                    callbacks.get(i).invoke();
                }
                // The touch is claimed only when it lands on a visible, touchable actor that is
                // not a Group, so taps on bare containers are not claimed.
                if(event.getTarget() != null && !(event.getTarget() instanceof Group) && event.getTarget().isTouchable() && event.getTarget().isVisible())return true;
                return false;
            }
        });

		uiShader = game.projectManager.getShaderProgram("uistage");
		basicShader = game.projectManager.getShaderProgram("uistagebasic");

        this.gestureDetector = new com.badlogic.gdx.input.GestureDetector(new com.badlogic.gdx.input.GestureDetector.GestureAdapter(){
            @Override
            public boolean fling(float x, float y, int button) {
                // GestureAdapter passes fling velocities, which go to the warehouse dialog's swipe
                // handler.
                game.dialogManager.warehouseDialog.handleSwipe(x, y);
                return super.fling(x, y, button);
            }


        });
	}

    /**
     * Add a callback that will be invoked whenever the stage receives a touch-down.
     */
    public void addCallback(Callback callback) {
        callbacks.add(callback);
	}

	public CompositeActor loadComposite(String sceneName) {
        CompositeItemVO composite = new CompositeItemVO(game.projectManager.getSceneVO(sceneName).composite);

        // The latest composite becomes currentActor, which the filtered draw path renders; earlier
        // composites stay on the stage.
        currentActor = new CompositeActor(composite, game.projectManager);
        currentActor.setWidth(getWidth());
        currentActor.setHeight(getHeight());
        addActor(currentActor);
        // Z-index 0 puts the scene behind the other actors at the root.
        currentActor.setZIndex(0);
        return currentActor;
    }

    public CompositeActor createActor(String name) {
        CompositeItemVO item = game.projectManager.getProjectVO().libraryItems.get(name);
        CompositeActor actor = new CompositeActor(item, game.projectManager);
        return actor;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        game.buildingDialogs.update();
    }

    @Override
    public void draw() {
        getViewport().apply();
        // Flushes what the batch holds before the shader is swapped, so queued sprites are not
        // drawn with the new shader.
        getBatch().flush();

        if (saturation == 1f) {
            getBatch().setShader(basicShader);
            super.draw();
        } else {

            getBatch().setShader(uiShader);

            // Filters apply only to the scene; the dialog layer is drawn afterwards without them.
            game.dialogManager.mainContainer.setVisible(false);
            // In this path only currentActor and the dialog container are drawn; other root actors
            // are not.
            drawWithEffects(currentActor, saturation, true);
            // Visibility is restored before the second pass because drawWithEffects skips
            // invisible actors.
            game.dialogManager.mainContainer.setVisible(true);

            getBatch().setShader(basicShader);

            drawWithEffects(game.dialogManager.mainContainer, 1f, false);
        }
    }

    private void drawWithEffects(com.badlogic.gdx.scenes.scene2d.Actor actor, float saturation, boolean allowFilters) {
        com.badlogic.gdx.graphics.Camera camera = getViewport().getCamera();
        camera.update();
        if (actor.isVisible()) {
            com.badlogic.gdx.graphics.g2d.Batch batch = getBatch();
            batch.setProjectionMatrix(camera.combined);
            batch.begin();

            // The uniforms are set after begin because that is when the batch binds its shader.
            if (allowFilters) {
                uiShader.setUniformf("general_sat", saturation);
                uiShader.setUniformf("brightness", brightness);
            }
            actor.draw(batch, 1f);
            batch.end();
        }
    }

    public void resize(int width, int height) {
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

    /**
     * Zoom of the world view behind the UI (an open dialog zooms it in); 1 is the normal view.
     */
    public void setZoom(float zoom) {
        ((OrthographicCamera) game.gameWorld.worldRenderer.getCamera().getCamera()).zoom = zoom;
    }

    /**
     * The shift of the zoomed world view behind the UI. The world camera's position belongs to the
     * camera system (its mode and segment are read from it), so the view is not moved.
     */
    public void setOffsetY(float offsetY) {
    }

    @Override
    public void dispose() {
        super.dispose();
        // Stage does not dispose a batch passed into its constructor, so the one created there is
        // disposed here.
        getBatch().dispose();
    }
}
