/*
 * Draws one item with a blurred halo. beginGlow redirects drawing into a 256x256 offscreen buffer,
 * framing the item plus padding. endGlow ends that capture and, when the pipeline supports blur,
 * runs a horizontal and then a vertical shader pass through two 32x32 buffers; it then draws the
 * blurred halo and the captured image back at the stored world position with the world renderer's
 * camera. begin and end must be paired, because begin swaps the batch shader and projection, and
 * end restores the shader.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.gartevik.demolisher.render.PostProcessor;

public class GlowRenderer {
    /**
     * Added to both dimensions of the capture area and split evenly around the item, because
     * drawTexture shifts the quad by half of it.
     */
    public float padding = 50;
    private Batch batch;
    private float alpha = 1f;
    /**
     * One viewport reused to frame both the capture and the blur passes.
     */
    private com.badlogic.gdx.utils.viewport.Viewport camera;
    private FrameBuffer sourceBuffer;
    private FrameBuffer blurBufferH;
    private FrameBuffer blurBufferV;
    private Color glowColor;
    private float width;
    private float height;
    private float posY;
    private float posX;
    private float glowScale;
    /**
     * Shader that was active before beginGlow, put back by endGlow.
     */
    private ShaderProgram previousFbo;
    private PostProcessor pipeline;

    public GlowRenderer(Batch batch, PostProcessor pipeline) {
        this.glowColor = new Color();
        this.glowScale = 1f;

        this.padding = 50;
        this.sourceBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, 256, 256, false);
        this.blurBufferH = new FrameBuffer(Pixmap.Format.RGBA8888, 32, 32, false);
        this.blurBufferV = new FrameBuffer(Pixmap.Format.RGBA8888, 32, 32, false);

        this.batch = batch;
        this.pipeline = pipeline;
        // Zero world size at first; each beginGlow and blurPass sets a real size.
        this.camera = new com.badlogic.gdx.utils.viewport.StretchViewport(0f, 0f);
    }

    public void beginGlow(float posX, float posY, float width, float height, float alpha, float glowScale) {
        pipeline.beginCapture(sourceBuffer, true);

        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.alpha = alpha;
        this.glowScale = glowScale;

        // The item plus padding is stretched over the 256x256 buffer: an item 2x1 with padding 50
        // maps 52x51 world units onto it. The camera is centered on the item's middle because the
        // renderer draws the item at (0,0).
        camera.setWorldSize(width + padding, height + padding);
        camera.update(sourceBuffer.getWidth(), sourceBuffer.getHeight(), false);
        camera.getCamera().position.set(width / 2f, height / 2f, 0);
        camera.getCamera().update();

        batch.setProjectionMatrix(camera.getCamera().combined);
        previousFbo = batch.getShader();
        // Null makes the batch use its default shader during capture.
        batch.setShader((ShaderProgram) null);
    }

    public void endGlow() {
        pipeline.endCapture(sourceBuffer);

        Texture src = sourceBuffer.getColorBufferTexture();
        Texture glow;

        if (pipeline.blurSupported) {
            glow = blurHalo(src);

            batch.setProjectionMatrix(pipeline.worldRenderer.camera.getCamera().combined);
            // The halo quad is scaled about its center by alpha*1.29*glowScale horizontally and
            // glowScale*1.29 vertically; the renderer's alpha of 1.17 with glowScale 1 gives about
            // 1.51 by 1.29.
            drawTexture(glow, posX, posY, width + padding, height + padding, alpha * 1.29f * glowScale, glowScale * 1.29f, true);
        } else {
            batch.setProjectionMatrix(pipeline.worldRenderer.camera.getCamera().combined);
        }
        // The captured image is drawn after the halo at scale 1, so it sits on top.
        drawTexture(src, posX, posY, width + padding, height + padding, 1, 1, true);
        batch.setShader(previousFbo);
    }

    private Texture blurHalo(Texture src) {
        // Saves and restores the shader itself, so the shader endGlow restores is unaffected.
        ShaderProgram previousFbo = batch.getShader();

        Texture result;

        // horizontal pass
        batch.setShader(pipeline.getShader("horizontalBlurPassHalo"));
        pipeline.getShader("horizontalBlurPassHalo").setUniformf("targetWidth", (float) blurBufferH.getWidth());
        pipeline.getShader("horizontalBlurPassHalo").setUniformf("glowColor", glowColor);
        blurPass(src, blurBufferH, blurBufferH.getWidth(), blurBufferH.getHeight());
        result = blurBufferH.getColorBufferTexture();

        // vertical pass
        batch.setShader(pipeline.getShader("verticalBlurPass"));
        // Receives the buffer height as targetWidth; both buffers are 32 in each direction.
        pipeline.getShader("verticalBlurPass").setUniformf("targetWidth", (float) blurBufferV.getHeight());
        blurPass(result, blurBufferV, blurBufferV.getWidth(), blurBufferV.getHeight());
        result = blurBufferV.getColorBufferTexture();

        // restore the previous shader
        batch.setShader(previousFbo);
        return result;
    }

    /**
     * Stretches the source over the whole target buffer with a camera matching its pixel size. The
     * flush before endCapture makes the draw land in that buffer.
     */
    private void blurPass(Texture src, FrameBuffer fbo, int width, int height) {
        pipeline.beginCapture(fbo, true);

        camera.setWorldSize(width, height);
        camera.update(width, height);
        camera.update(width, height, true);
        batch.setProjectionMatrix(camera.getCamera().combined);

        batch.draw(src, 0, 0, width, height);
        batch.flush();
        pipeline.endCapture(fbo);
    }

    private void drawTexture(Texture texture, float x, float y, float width, float height, float alpha, float glowScale, boolean additive) {
        int srcWidth = (int) texture.getWidth();
        int srcHeight = (int) texture.getHeight();

        // The two values named alpha and glowScale become the quad's x and y scale about its
        // center, and the last flag is the vertical flip.
        batch.draw(texture, x - padding / 2, y - padding / 2, width / 2, height / 2, width, height, alpha, glowScale, 0, 0, 0, srcWidth, srcHeight, false, additive);
        // Flushing here finishes each draw before the buffers are reused by the next glow.
        batch.flush();
    }

    public void setGlowColor(Color color) {
        // Copied into this renderer's own Color, so later changes to the caller's color don't
        // affect it.
        this.glowColor.set(color);
    }

    /**
     * Frees only the three frame buffers; the batch and pipeline are passed in from outside and
     * are not disposed.
     */
    public void dispose() {
        this.sourceBuffer.dispose();
        this.blurBufferH.dispose();
        this.blurBufferV.dispose();
    }
}
