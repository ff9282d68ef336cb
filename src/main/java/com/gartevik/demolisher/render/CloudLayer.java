/*
 * Draws drifting background clouds, with at most one cloud per horizontal row of cellSize world
 * units. Each row's presence, position, speed, size, look and opacity are chosen from noise keyed
 * by the row number. update accumulates elapsed time, which only moves clouds sideways. render
 * picks the rows around the camera and draws them with a saturation shader, while renderAll draws
 * the lowest rows with the batch's current shader. Cloud opacity also fades with the rain
 * controller's night factor.
 */
package com.gartevik.demolisher.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.gartevik.demolisher.bot.RainController;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.logic.NoiseGenerator;
import com.gartevik.demolisher.util.MathHelper;

public class CloudLayer {
    /**
     * Height in world units of one cloud row; row y is drawn at y * cellSize.
     */
    private float cellSize = 20;
    private double time = 0;
    private Color color = new Color(Color.WHITE);

    private PostProcessor screen;
    private com.badlogic.gdx.utils.viewport.Viewport viewport;
    private PolygonSpriteBatch batch;
    private TextureRegion[] cloudRegions;

    public CloudLayer(PostProcessor screen, com.badlogic.gdx.utils.viewport.Viewport viewport, PolygonSpriteBatch batch) {
        this.screen = screen;
        this.viewport = viewport;
        this.batch = batch;

        cloudRegions = new TextureRegion[3];
        cloudRegions[0] = screen.game.sceneLoader.getResourceManager().getTextureRegion("game-menu-cloud-1");
        cloudRegions[1] = screen.game.sceneLoader.getResourceManager().getTextureRegion("game-menu-cloud-2");
        cloudRegions[2] = screen.game.sceneLoader.getResourceManager().getTextureRegion("game-menu-cloud-3");
    }

    public void update(float delta) {
        time += delta;
    }

    public void render() {
        int i, j;

        float worldY = viewport.getCamera().position.y;

        float topY = worldY + viewport.getWorldHeight() / 2;
        float bottomY = worldY - viewport.getWorldHeight() / 2;

        // Visible rows plus a margin of 5 above and 10 below. E.g. camera y 400 with world height
        // 800 gives rows -10 to 45, and the clamp raises the start to 5.
        j = (int) (topY / cellSize) + 5;
        i = (int) (bottomY / cellSize) - 10;
        if(i < 5) i = 5;

        ShaderProgram mixerShader = screen.getShader("saturation-mix");
        ShaderProgram shader = batch.getShader();
        // Swaps in the saturation-mix shader for the clouds, then restores the previous shader so
        // later draws are unaffected.
        batch.setShader(mixerShader);
        for(; i <= j; i++) {
            renderCloud(i);
        }
        batch.setShader(shader);
    }

    public void renderAll() {
        // Rows 0 and 1 are skipped inside renderCloud, so this draws rows 2 to 5.
        for(int i = 0; i <= 5; i++) {
            renderCloud(i);
        }
    }

    private void renderCloud(int y) {
        NoiseGenerator ng = screen.game.rng;
        // With cellSize 20, clouds can appear only in rows 2 to 150, and rows above 100 use the
        // higher chance.
        if (y < 2) return;
        if (y > 3000.0f / cellSize) return; // no clouds above a certain height
        float chance = 0.45f;
        if (y > 2000.0f / cellSize) {
            chance = 0.8f; // higher chance in the upper rows
        }
        if (ng.passesChance(12, y, chance)) {
            // (n + 1) / 2 rescales the noise so -1 maps to 0 and 1 to the full range: x up to 780,
            // speed 0.5 to 3.5, alpha 0.3 to 0.8.
            float x = (ng.hashNoise2D(200, y) + 1) / 2.0f * 780.0f;
            float speed = 0.5f + (ng.hashNoise2D(67, y * 10) + 1) / 2.0f * 3.0f;
            float alpha = 0.3f + (ng.hashNoise2D(40, y * 15) + 1) / 2.0f * 0.5f;
            x += -(float) (speed * time);
            // Moves the cloud left over time and wraps it into a 780-unit band; Java's % keeps the
            // sign, hence the fix-up. E.g. x 100, speed 2, time 100: x becomes -100, wraps to 680
            // and is drawn at 380 after the -300 shift, so x spans -300 to 480.
            float rr = x % 780.0f;
            if(rr < 0) rr += 780.0f;
            x = rr - 300.0f;
            float size = (ng.hashNoise2D(200, y * 20) + 1) / 2.0f * 150 + 100;
            // A noise value of exactly 1 would give type 3, which the check before drawing maps
            // back to 0.
            int type = (int) ((ng.hashNoise2D(100, y) + 1) / 2.0F * 3);
            // rows below 10 use type 2 instead of type 1
            if(y < 10 && type == 1) type = 2;
            // Type 2 is drawn twice as large; types 0 and 1 are made fainter.
            if(type == 2) size *= 2;
            if(type == 0) alpha *= 0.4f;
            if(type == 1) alpha *= 0.8f;
            if(y > 5) {
                // The red channel rises with row height through MathHelper.inverseLerp between
                // rows 10 and 400; rows up to 5 keep full red.
                this.color.r = 0.3f + 0.7f * MathHelper.inverseLerp(y, 10, 400);
            } else this.color.r = 1.0f;
            float nf = MessageDispatcher.getGame().sceneLoader.getSystem(RainController.class).getNightFactor();
            // Fades clouds out as the night factor grows; a factor of 1 makes them invisible.
            this.color.a = alpha * (1.0f - nf);
            batch.setColor(this.color);
            if(type < 0 || type > 2) {
                type = 0;
            }
            drawRegion(cloudRegions[type], x, y * cellSize, size);
            // Resets the batch tint so later draws are not coloured by this cloud.
            batch.setColor(Color.WHITE);
        }
    }

    private void drawRegion(TextureRegion tr, float x, float y, float size) {
        // Keeps the region's aspect ratio: a 100x50 region drawn at size 200 becomes 200x100.
        float aspectRatio = (float) tr.getRegionHeight() / tr.getRegionWidth();
        batch.draw(tr, x, y, size, size * aspectRatio);
    }
}
