/*
 * Shows a full-screen splash image with a loading bar while the asset manager loads, then starts
 * the game. Each unpaused frame draws the splash, lets the asset manager load for about 100 ms,
 * and redraws the bar. Once loading finishes, caches are filled once. After a further 0.4 s the
 * game is initialised once, and it is started as soon as its data source has save and log data.
 */
package com.gartevik.demolisher.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.util.Log2;

public class SplashScreen implements Screen {

    MainGame game;
    SpriteBatch batch;
    private TextureRegion splashSprite;
    /**
     * Grows only after loading completes, so the 0.4 s delay is counted from that point.
     */
    private float elapsedTime;
    private float splashWidth;
    private float splashHeight;
    /**
     * Guards initGame so it runs only once.
     */
    private boolean gameStarted;
    private boolean initialized = false;
    private boolean assetsLoaded = false;
    float progress = 0;
    private ShapeRenderer shapeRenderer;

    public SplashScreen(MainGame game) {
        this.game = game;
        batch = new SpriteBatch();
        loadSplash();
        layoutSplash();

        shapeRenderer = new ShapeRenderer();

    }

    private void layoutSplash() {
        // Scales the image to cover the screen. If the image's aspect is wider than the screen's,
        // its height fills the screen and its width overflows; otherwise its width fills. For
        // example, a 2000x1000 image on a 1080x1920 screen becomes 3840 wide by 1920 high, and
        // render centres it so the sides are cropped.
        if (splashSprite.getRegionWidth() * 1f / (splashSprite.getRegionHeight() * 1f) > (Gdx.graphics.getWidth() * 1f) / (Gdx.graphics.getHeight() * 1f)) {
            splashHeight = Gdx.graphics.getHeight();
            splashWidth = Gdx.graphics.getHeight() * 1f / (splashSprite.getRegionHeight()) * splashSprite.getRegionWidth();
        } else {
            splashWidth = Gdx.graphics.getWidth();
            splashHeight = Gdx.graphics.getWidth() * 1f / (splashSprite.getRegionWidth()) * splashSprite.getRegionHeight();
        }
    }

    private void loadSplash() {
        // The image path depends on the resolution the project manager has loaded, so that
        // resolution must be known before this screen is built.
        splashSprite = new TextureRegion(new Texture(Gdx.files.internal("splash/" + game.projectManager.getLoadedResolution().name + "/splashFull.jpg")));
        splashSprite.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    @Override
    public void show() {

    }

    @Override
    public void render(float deltaTime) {

        if (!game.paused) {

            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            batch.begin();

            batch.draw(splashSprite, Gdx.graphics.getWidth() / 2 - splashWidth / 2f, Gdx.graphics.getHeight() / 2f - splashHeight / 2f, splashWidth, splashHeight);

            batch.end();

            boolean loaded = game.projectManager.getAssetManager().update(100);
            float loadProgress = game.projectManager.getAssetManager().getProgress();
            // With alpha 1 the fade interpolation returns its end value, so progress simply equals
            // the asset manager's progress each frame.
            progress = Interpolation.fade.apply(progress, loadProgress, 1);

            float startX = Gdx.graphics.getWidth() * 0.1f;
            float startY = Gdx.graphics.getHeight() * 0.1f;
            float width = Gdx.graphics.getWidth() * 0.8f;
            float height = Gdx.graphics.getHeight() * 0.01f;

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

            shapeRenderer.setColor(Color.BLACK);
            // The black track is 80% of the screen wide and 1% high, inset 10% from the left and
            // bottom. The yellow fill is the same track with its width scaled by progress, from 0
            // to 1.
            shapeRenderer.rect(startX, startY, width, height);

            shapeRenderer.setColor(Color.YELLOW);
            shapeRenderer.rect(startX, startY, width * progress, height);

            shapeRenderer.end();


            if (!loaded) {
                Log2.log("Loading progress: ", game.projectManager.getAssetManager().getProgress());
            } else {

                if (!assetsLoaded) {
                    game.projectManager.populateCaches();
                    assetsLoaded = true;
                }

                if (elapsedTime > 0.4f) {
                    if (!gameStarted) {
                        game.initGame();
                        gameStarted = true;
                    }
                    // startGame is called on every frame that finds save and log data present, not
                    // only once.
                    if (game.dataSource != null && game.dataSource.getSaveData() != null && game.dataSource.getLogData() != null) {
                        game.startGame();
                    }
                }
                elapsedTime += deltaTime;
            }


        }

    }

    @Override
    public void resize(int w, int h) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        // TextureRegion has no dispose of its own, so its texture is disposed directly.
        batch.dispose();
        batch = null;
        splashSprite.getTexture().dispose();
        shapeRenderer.dispose();
    }


}
