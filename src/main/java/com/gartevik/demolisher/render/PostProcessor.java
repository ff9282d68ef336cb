/*
 * Draws each frame of the game. render() clears the screen, has the scene renderer draw into a
 * full-resolution frame buffer, then draws that buffer to the screen through a post-process shader
 * on a distortion-grid mesh, and finally draws the UI stage on top. When blur is active, the scene
 * texture first goes through two smaller frame buffers with one-dimensional blur shaders and
 * reaches the final shader on texture unit 1. Most public fields are per-frame inputs that other
 * code sets and that become shader uniforms. beginCapture and endCapture must pair up inside the
 * scene-buffer pass, since they unbind that buffer and bind it again.
 */
package com.gartevik.demolisher.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.render.scene.CompositeRenderer;
import com.gartevik.demolisher.util.MathHelper;

public class PostProcessor {

    public boolean debug = false;

    private Color clearColor = new Color();
    public Color tintColor = new Color(1, 1, 1, 1);
    private ShaderProgram postShader = null;
    private ShaderProgram defaultShader;
    private PolygonSpriteBatch spriteBatch;
    private FrameBuffer sceneBuffer;
    /**
     * Screen-sized viewport; applying it resets the GL viewport and projection to the screen after
     * drawing into smaller buffers.
     */
    private com.badlogic.gdx.utils.viewport.Viewport frameBuffers = new com.badlogic.gdx.utils.viewport.ScreenViewport();
    private FrameBuffer horizontalBuffer, verticalBuffer;
    public float blurScale = 1;
    /**
     * Fraction of the screen size used for the two blur buffers.
     */
    private float resolutionScale = 0.3f;
    /**
     * At 0 no blur pass runs; above 0 the blurred texture is sent to the shader together with this
     * value as blurVal.
     */
    public float blurAmount = 0;
    /**
     * Picks the shader of the first blur pass only; the second pass is always vertical.
     */
    public boolean verticalPass = false;
    private boolean skipRender;
    private boolean skipMainPass;
    private boolean skipOverlayPass;
    /**
     * Shader name to return to when bloom is switched off.
     */
    private String savedShaderName = null;
    private String activeShaderName;
    public boolean blurSupported = true;
    public float saturation = 1;
    public float saturationBoost = 1;
    public float brightness = 1;
    /**
     * Overwritten every frame by renderScene from the camera's y position, always within 0.1 to 1.
     */
    public float vignette = 1;
    public float exposure = 1;
    /** Speed of the world: 1 is normal, lower values slow the scene down (GameRenderer). */
    public float timeScale = 1;
    /**
     * Also recomputed every frame in renderScene: 0 at camera y -700 and above, 1 at -1000 and
     * below.
     */
    public float depthFade = 0;
    public float bottomAlpha = 0;
    public float bottomLight = 0;
    public Color bottomColor = new Color(Color.BLACK);
    public boolean bloomEnabled = false;
    /** Mix weight of the blur-mix pass (BounceBlurAction); while blurLocked, that action leaves blur alone. */
    public float blurMix = 1;
    public boolean blurLocked = false;
    /** Scene light levels the intro and building scripts drive, each 0..1. */
    public float daylight = 1;
    public float nightFactor = 0;
    public float skyTint = 0;
    public float spaceProgress = 0;
    public float starVisibility = 0;
    public float atmosphereAlpha = 1;
    public float topgroundFocus = 0;
    /** Geiger counter effect of the geiger boss: on/off, tick rate and strength. */
    public boolean geigerActive = false;
    public float geigerRate = 0;
    public float geigerScale = 1;

    public SceneRenderer worldRenderer;
    public CompositeRenderer overlayEffect;
    public com.badlogic.gdx.scenes.scene2d.Stage stage;
    public com.badlogic.gdx.graphics.FPSLogger fpsLogger;

    /**
     * Its vertex and triangle arrays form the mesh that the final scene texture is drawn on.
     */
    public DistortionGrid gravityGrid = new DistortionGrid();

    public boolean needsRefresh = false;

    /**
     * Seconds accumulated while the reported frame rate is below 40.
     */
    public float slowFrameTimer = 0.0f;

    /**
     * Sent as the sepia uniform only when above 0; setSepia caps it at 1.
     */
    private float sepiaAmount = 0f;

    public MainGame game;

    /**
     * Shader clock in seconds, wrapped back to 0 once it passes 2π.
     */
    public float time;

    private static final float TRANSITION_DURATION = 2f;
    /**
     * Seconds into the running fade through black, or -1 when none runs.
     */
    private float transitionTime = -1;

    public PostProcessor(MainGame game) {
        this.game = game;
        fpsLogger = new com.badlogic.gdx.graphics.FPSLogger();

        clearColor.set(0.6313726f, 0.38039216f, 0.21960784f, 1);


        defaultShader = SpriteBatch.createDefaultShader();
        spriteBatch = new PolygonSpriteBatch(10000, defaultShader);

        // Full-resolution target the scene is drawn into before the post shader runs.
        sceneBuffer = new FrameBuffer(Pixmap.Format.RGB888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);

        // blur buffers are rendered at reduced resolution, but never narrower than 400 pixels
        float rwidth = Gdx.graphics.getWidth() * resolutionScale;
        float rheight = Gdx.graphics.getHeight() * resolutionScale;
        // E.g. a 1280x720 screen gives 384x216, which is under 400, so the aspect ratio 0.5625 is
        // kept and the buffers become 400x225.
        if (rwidth < 400) {
            float prop = rheight / rwidth;
            rwidth = 400;
            rheight = rwidth * prop;
        }
        horizontalBuffer = new FrameBuffer(Pixmap.Format.RGB888, (int) rwidth, (int) rheight, false);
        verticalBuffer = new FrameBuffer(Pixmap.Format.RGB888, (int) rwidth, (int) rheight, false);


        worldRenderer = new SceneRenderer(this, spriteBatch);
        postShader = game.projectManager.getShaderProgram("gameareapostprocess");
        overlayEffect = new CompositeRenderer(spriteBatch, game.projectManager, game.renderCache, this);
        frameBuffers.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);


        setActiveShader("blur-mix-post-process");

        gravityGrid.init(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 10, 18);
        // If either one-pass blur shader fails to compile, renderWithShader forces blurAmount to 0
        // on every frame.
        if (!getShader("verticalBlurPass").isCompiled() || !getShader("horizontalBlurPass").isCompiled())
            blurSupported = false;
    }

    public void setStage(final com.badlogic.gdx.scenes.scene2d.Stage stage) {
        this.stage = stage;
    }

    public void render(float delta) {
        time += delta;
        if (time > 6.2831855f) time = 0;
        if (transitionTime >= 0) {
            transitionTime += delta;
            // With a duration of 2 s: t = 0 gives 1, t = 1 gives |1 - 1| = 0, t = 2 gives |1 - 2|
            // = 1, so the fade ends at full brightness.
            brightness = Math.abs(1 - 2 * Math.min(transitionTime / TRANSITION_DURATION, 1));
            if (transitionTime >= TRANSITION_DURATION) transitionTime = -1;
        }
        int start = ((PolygonSpriteBatch) getBatch()).totalRenderCalls;

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);


        if (skipRender) {
            renderBlank();
        } else {
            if (!skipMainPass) renderScene();
            if (!skipOverlayPass) renderStage();
        }
        int fps = Gdx.graphics.getFramesPerSecond();
        // Counts only while the reported rate is below 40; nothing here lowers it again.
        if (fps < 40) {
            slowFrameTimer += delta;
        }

        if (slowFrameTimer > 2) {
        }

        int end = ((PolygonSpriteBatch) getBatch()).totalRenderCalls;
        if (debug) {
        }
    }

    /**
     * Fades the scene through black: dark halfway through TRANSITION_DURATION, back to full
     * brightness at its end.
     */
    public void beginTransition() {
        transitionTime = 0;
    }

    private void renderBlank() {

    }

    private void renderScene() {

        float camX = worldRenderer.camera.getCamera().position.y;

        // E.g. camera y 150: clamp gives 0.5, 0.5/2 - 0.5 = -0.25, negated 0.25, then 0.25*0.9 +
        // 0.1 = 0.325; y ≤ -300 gives 1 and y ≥ 300 gives 0.1.
        vignette = -(MathHelper.clamp(camX / 300, -1, 1) / 2 - 0.5f);

        vignette = vignette * 0.9f + 0.1f;

        // E.g. y = -850 gives 150/300 = 0.5.
        depthFade = MathHelper.clamp(-(camX + 700) / (1000 - 700), 0, 1);

        float speed = Math.abs(game.getGameScreen().mapController.getSpeed());

        // Saved so the speed blur below changes shader and blur only for this frame.
        float saveBlurAml = blurAmount;
        String blurShader = activeShaderName;

        // fast movement temporarily switches to the full blur shader for this frame
        float blur = MathHelper.inverseLerp(speed, blurScale * 700, blurScale * 2000);
        // Bloom keeps its own fixed blur, so speed blur is turned off while it is on.
        if (bloomEnabled) blur = 0;
        if (blur > 0) {
            activeShaderName = "blur-full-post-process";
            blurAmount = blur;
            verticalPass = true;
        }
        // Without a post shader the scene is drawn straight to the screen with no effects.
        if (postShader != null) {
            renderWithShader(worldRenderer, postShader);
        } else {
            renderPass(worldRenderer);
        }
        if (blur > 0) {
            activeShaderName = blurShader;
            blurAmount = saveBlurAml;
            verticalPass = false;
        }
    }

    public void setBloom(boolean bloom) {
        if (bloom) {
            // Saved before switching, and bloomEnabled is set only after setActiveShader, because
            // setActiveShader ignores every call while bloom is on.
            savedShaderName = activeShaderName;
            setActiveShader("bloom-post-process");
            setSepia(1.0f);
            blurAmount = 0.3f;
            bloomEnabled = true;
        } else {
            // Cleared first so the restoring setActiveShader call is not ignored.
            bloomEnabled = false;
            setActiveShader(savedShaderName);
            setSepia(0f);
            blurAmount = 0;
        }
    }

    private void renderStage() {
        if (stage == null) return;
        spriteBatch.flush();
        stage.draw();

    }

    private void renderPass(PostProcessEffect effect) {
        spriteBatch.setShader(defaultShader);
        effect.apply();
    }

    private void renderWithShader(PostProcessEffect effect, ShaderProgram shader) {
        // The effect draws into the scene buffer with the default shader; the post shader applies
        // only when that texture reaches the screen.
        sceneBuffer.begin();
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);

        spriteBatch.setShader(defaultShader);
        effect.apply();
        sceneBuffer.end();
        Texture renderedScene = sceneBuffer.getColorBufferTexture();

        // Back to screen size after the buffer pass; applyBlur also draws with this screen
        // projection.
        frameBuffers.apply();
        spriteBatch.setProjectionMatrix(frameBuffers.getCamera().combined);

        if (!blurSupported) blurAmount = 0;

        if (blurAmount == 0) {
            spriteBatch.setShader(shader);
        } else {
            // With blur on, the shader named by activeShaderName replaces the one passed in, so
            // speed blur and bloom choose the final shader.
            shader = getShader(activeShaderName);
            Texture sourceTex = applyBlur(renderedScene);
            spriteBatch.setShader(shader);
            // The blurred texture goes to unit 1 for the blur_texture sampler; unit 0 is made
            // active again so the batch binds the scene texture there.
            Gdx.gl20.glActiveTexture(Gdx.gl20.GL_TEXTURE1);
            sourceTex.bind();
            Gdx.gl.glActiveTexture(Gdx.gl.GL_TEXTURE0);
        }

        // Uniforms are set after begin(), once the batch has bound the shader.
        spriteBatch.begin();
        if (blurAmount > 0) {
            shader.setUniformi("blur_texture", 1);
            shader.setUniformf("blurVal", blurAmount);
        }
        shader.setUniformf("saturation", saturation * saturationBoost);
        if (sepiaAmount > 0) {
            shader.setUniformf("sepia", sepiaAmount);
        }
        shader.setUniformf("u_time", time);
        shader.setUniformf("vignette", vignette);
        // Exposure and the fade brightness multiply, so at the midpoint of a transition the result
        // is 0 whatever the exposure.
        shader.setUniformf("brightness", exposure * brightness);
        shader.setUniformf("bottomAlpha", bottomAlpha);
        shader.setUniformf("bottomLight", bottomLight);
        shader.setUniformf("bottomColor", bottomColor);

        float[] gravityPoints = game.cameraController.getGravityPoints();
        if (gravityPoints.length > 0) {
            shader.setUniformf("res", Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            shader.setUniform1fv("gravity_points", gravityPoints, 0, gravityPoints.length);
        }
        int mergerPointsSize = 0;
        if (game != null && game.getGameScreen() != null && game.cameraController != null) {
            // One point per three floats, e.g. 9 floats give 3 points; stays 0 when game, its game
            // screen or cameraController is null.
            mergerPointsSize = game.cameraController.getGravityPoints().length / 3;
        }
        if (mergerPointsSize < 0) mergerPointsSize = 0;
        gravityGrid.update(mergerPointsSize, 0);

        // The scene texture is drawn over the grid's mesh rather than a plain quad.
        spriteBatch.draw(renderedScene, gravityGrid.vertices, 0, gravityGrid.vertices.length, gravityGrid.triangles, 0, gravityGrid.triangles.length);
        spriteBatch.end();
        // Restored so later users of the batch start from the default shader.
        spriteBatch.setShader(defaultShader);
    }

    /**
     * Blurs input in two passes at reduced size and returns the second buffer's texture, which the
     * next call draws over again.
     */
    public Texture applyBlur(Texture input) {

        Texture source = input;
        horizontalBuffer.begin();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);

        if (verticalPass) {
            spriteBatch.setShader(getShader("verticalBlurPass"));
        } else {
            spriteBatch.setShader(getShader("horizontalBlurPass"));
        }

        // Returns the input unblurred when the first-pass shader failed to compile.
        if (!spriteBatch.getShader().isCompiled()) return input;
        spriteBatch.begin();
        // A vertical pass blurs along the height, so for it targetWidth gets the buffer height.
        spriteBatch.getShader().setUniformf("targetWidth", (float) (verticalPass ? horizontalBuffer.getHeight() : horizontalBuffer.getWidth()));
        Color c = spriteBatch.getColor();

        spriteBatch.setColor(Color.WHITE);
        // Drawn at screen size with the screen projection set in renderWithShader, which maps it
        // onto the whole smaller buffer; flipY undoes the upside-down frame-buffer texture.
        spriteBatch.draw(source, 0, 0, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 1, 1,
                0, 0, 0, source.getWidth(), source.getHeight(), false, true);
        spriteBatch.setColor(c);

        spriteBatch.end();

        horizontalBuffer.end();
        Texture renderedTex = horizontalBuffer.getColorBufferTexture();


        verticalBuffer.begin();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        // Always vertical, so with verticalPass set both passes blur vertically.
        spriteBatch.setShader(getShader("verticalBlurPass"));
        spriteBatch.begin();
        getShader("verticalBlurPass").setUniformf("targetWidth", (float) verticalBuffer.getHeight());
        c = spriteBatch.getColor();

        spriteBatch.setColor(Color.WHITE);
        spriteBatch.draw(renderedTex, 0, 0, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 1, 1,
                0, 0, 0, renderedTex.getWidth(), renderedTex.getHeight(), false, true);

        spriteBatch.setColor(c);

        spriteBatch.end();

        verticalBuffer.end();
        renderedTex = verticalBuffer.getColorBufferTexture();

        source = renderedTex;
        return source;
    }

    public void suspendMainPass() {
        skipMainPass = true;
    }

    public void resumeMainPass() {
        skipMainPass = false;
    }

    public void suspendOverlay() {
        skipOverlayPass = true;
    }

    public void resumeOverlay() {
        skipOverlayPass = false;
    }

    /**
     * Copies the components, so later changes to the caller's Color have no effect here.
     */
    public void setClearColor(Color color) {
        clearColor.r = color.r;
        clearColor.g = color.g;
        clearColor.b = color.b;
        clearColor.a = color.a;
    }

    public Batch getBatch() {
        return spriteBatch;
    }

    public ShaderProgram getDefaultShader() {
        return defaultShader;
    }

    /**
     * Expects the batch to be drawing and the scene buffer bound; must be followed by endCapture
     * with the same buffer.
     */
    public void beginCapture(FrameBuffer rawBuffer, boolean transparent) {
        // Ending here flushes what was drawn so far into the scene buffer before it is unbound.
        spriteBatch.end();
        spriteBatch.begin();
        sceneBuffer.end();
        rawBuffer.begin();
        spriteBatch.isBlendingEnabled();
        float cap = 1;
        // A transparent capture clears to alpha 0, so only drawn pixels end up opaque.
        if (transparent) cap = 0;
        Gdx.gl.glClearColor(0, 0, 0, cap);
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        spriteBatch.setColor(Color.WHITE);
        // -1 stops the batch from applying its own blend function, so the separate function below
        // stays in force and alpha is added with factor ONE.
        spriteBatch.setBlendFunction(-1, -1);
        Gdx.gl.glBlendFuncSeparate(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA, Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE);
    }

    public void endCapture(FrameBuffer rawBuffer) {
        spriteBatch.end();
        rawBuffer.end();

        // Restores ordinary alpha blending for both colour and alpha.
        Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glBlendFuncSeparate(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA, Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);

        // Rebinds the scene buffer and restarts the batch so scene drawing continues where
        // beginCapture left off.
        sceneBuffer.begin();
        spriteBatch.begin();
    }

    public void drawBuffer(FrameBuffer buffer, float posX, float posY, float sizeX, float sizeY) {
        Texture tex = buffer.getColorBufferTexture();
        drawTexture(tex, posX, posY, sizeX, sizeY, 1, 1);
    }

    /**
     * Scale is applied about the rectangle's centre, since the origin is half the size.
     */
    public void drawTexture(Texture tex, float posX, float posY, float sizeX, float sizeY, float scale, float alpha) {
        Color c = spriteBatch.getColor().cpy();
        // Writes into the shared tintColor, so its alpha keeps the last value passed.
        tintColor.a = alpha;
        spriteBatch.setColor(tintColor);
        spriteBatch.draw(tex, posX, posY, sizeX / 2, sizeY / 2, sizeX, sizeY, scale, scale,
                0, 0, 0, tex.getWidth(), tex.getHeight(), false, true);
        spriteBatch.setColor(c);

        // Ending and beginning flushes this draw at once, and the null shader puts the batch back
        // on its built-in default.
        spriteBatch.end();
        spriteBatch.begin();
        spriteBatch.setShader((ShaderProgram) null);
        spriteBatch.isBlendingEnabled();
    }

    public void drawRegion(com.badlogic.gdx.graphics.g2d.Sprite region) {
        // Sets the vertical flip on the caller's sprite, which stays flipped after this call.
        region.setFlip(false, true);
        region.draw(spriteBatch);
        spriteBatch.end();
        spriteBatch.begin();
        spriteBatch.setShader((ShaderProgram) null);
        spriteBatch.isBlendingEnabled();
    }

    public ShaderProgram getShader(String name) {

        // Looked up by name from the project manager on every call; nothing is cached here.
        return game.projectManager.getShaderProgram(name);
    }

    public void setActiveShader(String shaderName) {
        // Ignored while bloom is on, so bloom's shader cannot be replaced until setBloom(false).
        if (bloomEnabled) return;
        activeShaderName = shaderName;
    }

    public void dispose() {
        overlayEffect.dispose();
        worldRenderer.disposeBackground();
        postShader.dispose();
        sceneBuffer.dispose();
        horizontalBuffer.dispose();
        verticalBuffer.dispose();
        spriteBatch.dispose();
        defaultShader.dispose();
    }

    public void setSepia(float sepia) {
        // Values above 1 are capped; 0 or below means the sepia uniform is not sent.
        sepiaAmount = sepia > 1 ? 1 : sepia;
    }


    public void setGeigerActive(boolean active) {
        geigerActive = active;
    }

    public void setGeigerRate(float rate) {
        geigerRate = rate;
    }

    /**
     * Back to the game's default post-processing after a scripted scene: the blur-mix shader with
     * no blur, neutral saturation and brightness.
     */
    public void resetPostProcesses() {
        // Leaves the shader unchanged while bloom is on, since setActiveShader ignores it then.
        setActiveShader("blur-mix-post-process");
        blurAmount = 0;
        blurMix = 1;
        blurLocked = false;
        saturation = 1;
        saturationBoost = 1;
        brightness = 1;
    }

    /**
     * An inactive world is not drawn: render() clears to the clear colour only.
     */
    public void setActive(boolean active) {
        skipRender = !active;
    }
}
