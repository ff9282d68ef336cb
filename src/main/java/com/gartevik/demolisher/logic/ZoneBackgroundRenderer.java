/*
 * Draws the mine background each frame as a post-process pass: a zone-tinted fill, tiled back
 * walls and bumps with noise-picked decor, expedition overlays, segment separators, block rows and
 * scrolling side walls, then sets the world's bottom light. apply() first copies the map camera's
 * visible rectangle into clipBounds, which most helpers test with RegionClipper.overlaps before
 * drawing. The call order in apply() is the draw order on the shared batch. Zone art is picked per
 * Y through zoneRegionsAt, and wall, bump and decor choices come from game.rng hash values keyed
 * by index.
 */
package com.gartevik.demolisher.logic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.data.vo.ZoneRegionsVO;
import com.gartevik.demolisher.render.PostProcessEffect;
import com.gartevik.demolisher.render.RegionClipper;
import com.gartevik.demolisher.render.scene.CompositeInstance;
import com.gartevik.demolisher.util.MathHelper;

import java.util.HashMap;

public class ZoneBackgroundRenderer extends PostProcessEffect {
    /**
     * Loaded from the project manager under bgshader; used only while renderBackgroundLayers draws
     * the fill, walls and bumps.
     */
    private ShaderProgram shader;
    /**
     * Scratch colour shared by several helpers; each sets it before use.
     */
    private Color tempColor = new Color();

    private Vector2 tempVector = new Vector2();
    /**
     * Width of one back wall or bump tile in world units; stone tiles use half of it.
     */
    private float wallWidth = 360f;
    /**
     * Used as the 60-unit edge of each corner block and as the side margin in separator layout.
     */
    private float segmentHeight = 60;

    /**
     * Ends of the ambient colour blend done in applyAmbientLight.
     */
    private Color darkColor = new Color(0.01f, 0.01f, 0.01f, 1.0f);
    private Color redColor = new Color(0.691f, 0.113f, 0.054f, 1.0f);

    /**
     * Holds one pooled CompositeInstance per expedition sprite name while that expedition is on
     * screen.
     */
    private HashMap<String, CompositeInstance> spriteMap = new HashMap<>();

    /**
     * Y offsets above each side wall tile's base for the left and right side items.
     */
    private float[] sideItemOffsets = {175f, 235f};

    boolean[] renderEnabled = new boolean[]{true};

    /**
     * Clip rectangle for the side walls, rebuilt for each tile.
     */
    private Rectangle viewBounds = new Rectangle();
    private Rectangle cullBounds = new Rectangle();

    /**
     * Visible world rectangle of the map camera, refreshed at the start of each apply().
     */
    private Rectangle clipBounds = new Rectangle();
    private MainGame game;
    private com.badlogic.gdx.utils.viewport.Viewport viewport;

    public ZoneBackgroundRenderer(MainGame game) {
        super(game.gameWorld, game.gameWorld.getBatch());
        this.game = game;
        // Its world width and height drive the layout; clipping uses the map controller camera in
        // apply().
        viewport = game.gameWorld.worldRenderer.getCamera();
        initShader();
    }

    private void initShader() {
        if(com.badlogic.gdx.Gdx.graphics.getWidth()<600){

        }
        shader = game.projectManager.getShaderProgram("bgshader");

        // begin and end bind the program so the uniform can be set; u_width gets the screen width
        // once, at construction.
        shader.begin();
        shader.setUniformf("u_width", (float)com.badlogic.gdx.Gdx.graphics.getWidth());
        shader.end();
    }
    @Override
    public void apply() {
        com.badlogic.gdx.graphics.Camera view = game.getGameScreen().mapController.getCamera();
        // Centre minus half the size gives the lower-left corner, so the rectangle covers exactly
        // what the map camera shows.
        clipBounds.set(view.position.x - view.viewportWidth/2f, view.position.y - view.viewportHeight/2f, view.viewportWidth, view.viewportHeight);
        renderBackgroundLayers();
        renderCaveExpedition();
        renderPortalExpedition();
        renderUranExpedition();
        renderSegmentSeparators();
        renderBlocks();
        renderSideWalls();

        // Called after all drawing; it only updates the game world's light values.
        applyAmbientLight();
    }

    public void cacheSprite(String spriteName) {
        // Obtains a pool instance only when none is cached, so calling this every frame keeps
        // reusing one instance.
        if (spriteMap.get(spriteName) == null) {
            spriteMap.put(spriteName, game.renderCache.getCompositePool(spriteName).obtainInstance());
        }
    }

    public void removeSprite(String spriteName) {
        if (spriteMap.containsKey(spriteName))
            spriteMap.remove(spriteName);
    }

    private void renderCaveExpedition() {
        float camY = game.getCamera().y;
        // World Y of the viewport's top and bottom edges around the camera; fromRow comes from the
        // top edge and toRow from the bottom.
        float top = viewport.getWorldHeight() / 2 + camY;
        float bottom = camY - viewport.getWorldHeight() / 2;

        int fromRow = game.getGameScreen().getMine().getRowFromY(top);
        int toRow = game.getGameScreen().getMine().getRowFromY(bottom);
        boolean cacheSprite = true;
        // Caches the sprite only when the first or last visible row is an expedition row and
        // neither end row is removed.
        if ((getZone().getRowType(toRow) == MineLogic.ExpeditionType.EXPEDITION ||
                getZone().getRowType(fromRow) == MineLogic.ExpeditionType.EXPEDITION) &&
                !game.gameData.getRemovedExpeditionSegments().contains(toRow, false) &&
                !game.gameData.getRemovedExpeditionSegments().contains(fromRow, false)) {
            cacheSprite("expeditionCave0");
        }
        int lastExpeditionRow = 0;
        cacheSprite = true;
        // Walking downward in index leaves lastExpeditionRow at the smallest qualifying index:
        // with rows 2 to 6 visible and rows 3 and 5 qualifying, it ends at 3. cacheSprite stays
        // true only if no visible row qualifies.
        for (int i = toRow; i >= fromRow; i--) {
            if ((getZone().getRowType(i) == MineLogic.ExpeditionType.EXPEDITION && !game.gameData.getRemovedExpeditionSegments().contains(i, false))) {
                cacheSprite = false;
                lastExpeditionRow = i;
            }
        }
        // Drops the cached sprite once no visible row qualifies, which also stops the draw below.
        if (cacheSprite)
            removeSprite("expeditionCave0");


        if (spriteMap.get("expeditionCave0") != null && !game.gameData.getRemovedExpeditionSegments().contains(lastExpeditionRow, false)) {
            // The anchor is half a segment height below the row's Y; the sprite is drawn 295 units
            // above it at x = 60.
            float lastSegmentY = MineLogic.getRowY(lastExpeditionRow) - MineLogic.getSegmentHeight() / 2f;
            game.gameWorld.overlayEffect.draw(spriteMap.get("expeditionCave0"), 60, lastSegmentY + 295, com.badlogic.gdx.Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Same steps as renderCaveExpedition for PORTAL_EXPEDITION rows and the expeditionPortal0
     * sprite, at the same position.
     */
    private void renderPortalExpedition() {
        float camY = game.getCamera().y;
        float top = viewport.getWorldHeight() / 2 + camY;
        float bottom = camY - viewport.getWorldHeight() / 2;

        int fromRow = game.getGameScreen().getMine().getRowFromY(top);
        int toRow = game.getGameScreen().getMine().getRowFromY(bottom);
        boolean cacheSprite = true;
        if ((getZone().getRowType(toRow) == MineLogic.ExpeditionType.PORTAL_EXPEDITION ||
                getZone().getRowType(fromRow) == MineLogic.ExpeditionType.PORTAL_EXPEDITION) &&
                !game.gameData.getRemovedExpeditionSegments().contains(toRow, false) &&
                !game.gameData.getRemovedExpeditionSegments().contains(fromRow, false)) {
            cacheSprite("expeditionPortal0");
        }
        int lastExpeditionRow = 0;
        cacheSprite = true;
        for (int i = toRow; i >= fromRow; i--) {
            if ((getZone().getRowType(i) == MineLogic.ExpeditionType.PORTAL_EXPEDITION && !game.gameData.getRemovedExpeditionSegments().contains(i, false))) {
                cacheSprite = false;
                lastExpeditionRow = i;
            }
        }
        if (cacheSprite)
            removeSprite("expeditionPortal0");


        if (spriteMap.get("expeditionPortal0") != null && !game.gameData.getRemovedExpeditionSegments().contains(lastExpeditionRow, false)) {
            float lastSegmentY = MineLogic.getRowY(lastExpeditionRow) - MineLogic.getSegmentHeight() / 2f;
            game.gameWorld.overlayEffect.draw(spriteMap.get("expeditionPortal0"), 60, lastSegmentY + 295, com.badlogic.gdx.Gdx.graphics.getDeltaTime());
        }
    }

    /**
     * Same steps for URAN_EXPEDITION rows with the expeditionCave1 sprite, drawn at x = 100 and
     * 310 units above the anchor.
     */
    private void renderUranExpedition() {
        float camY = game.getCamera().y;
        float top = viewport.getWorldHeight() / 2 + camY;

        float bottom = camY - viewport.getWorldHeight() / 2;

        int fromRow = game.getGameScreen().getMine().getRowFromY(top);
        int toRow = game.getGameScreen().getMine().getRowFromY(bottom);

        boolean cacheSprite = true;
        if ((getZone().getRowType(toRow) == MineLogic.ExpeditionType.URAN_EXPEDITION ||
                getZone().getRowType(fromRow) == MineLogic.ExpeditionType.URAN_EXPEDITION) &&
                !game.gameData.getRemovedExpeditionSegments().contains(toRow, false) &&
                !game.gameData.getRemovedExpeditionSegments().contains(fromRow, false)) {
            cacheSprite("expeditionCave1");
        }
        int lastExpeditionRow = 0;
        cacheSprite = true;
        for (int i = toRow; i >= fromRow; i--) {
            if ((getZone().getRowType(i) == MineLogic.ExpeditionType.URAN_EXPEDITION && !game.gameData.getRemovedExpeditionSegments().contains(i, false))) {
                cacheSprite = false;
                lastExpeditionRow = i;
            }
        }

        if (cacheSprite)
            removeSprite("expeditionCave1");

        if (spriteMap.get("expeditionCave1") != null && !game.gameData.getRemovedExpeditionSegments().contains(lastExpeditionRow, false)) {
            float lastSegmentY = MineLogic.getRowY(lastExpeditionRow) - MineLogic.getSegmentHeight() / 2f;
            game.gameWorld.overlayEffect.draw(spriteMap.get("expeditionCave1"), 100, lastSegmentY + 310, com.badlogic.gdx.Gdx.graphics.getDeltaTime());
        }
    }

    private void renderBackgroundLayers() {
        float camY = game.getCamera().y;
        float top = viewport.getWorldHeight() / 2 + camY;
        float bottom = camY - viewport.getWorldHeight() / 2;
        // Caps the fill's top at y = 0: with top = 300 the fill stops at 0 plus its 20-unit
        // margin, while with top = -500 it reaches the screen top.
        float blockTop = top >= 0 ? 0 : top;

        int fromRow = game.getGameScreen().getMine().getRowFromY(top);
        int toRow = game.getGameScreen().getMine().getRowFromY(bottom);
        // Keeps at least the row at the bottom edge when the two indices come out reversed.
        if (fromRow > toRow) {
            fromRow = toRow;
        }
        batch.setShader(shader);

        // The white pixel tinted with the zone's bgColor becomes a solid fill that extends 20
        // units past the view on every side.
        batch.setColor(zoneRegionsAt(camY).bgColor);
        if (RegionClipper.overlaps(clipBounds, -20, bottom - 20, viewport.getWorldWidth() + 40, blockTop - bottom + 40)) {
            batch.draw(game.sceneLoader.getResourceManager().getTextureRegion("game-white-pixel"), -20, bottom - 20, viewport.getWorldWidth() + 40, blockTop - bottom + 40);
        }
        // Reset to white so walls and bumps are not tinted.
        batch.setColor(1, 1, 1, 1);
        // All wall rows are drawn before any bump row, so bumps lie over walls.
        for (int i = toRow; i >= fromRow; i--) {
            renderWallRow(i);
        }
        for (int i = toRow; i >= fromRow; i--) {
            renderBumpRow(i);
        }
        // Restores the batch's default shader before the remaining layers.
        batch.setShader((ShaderProgram)null);
    }

    private ZoneRegionsVO zoneRegionsAt(float r) {
        // Converts the Y to a zone segment, then reads that zone's regions from the saved config.
        return zoneRegionsAt(getZone().getSegmentFromY(r));
    }

    private ZoneRegionsVO zoneRegionsAt(int segment) {
        return game.saveData.config.zones.get(segment).regionsVO;
    }

    private void renderWallRow(int realRow) {
        // Each row is placed from the previous row's Y, shifted down by half a segment height.
        float rowY = MineLogic.getRowY(realRow - 1);
        rowY -= MineLogic.getSegmentHeight() / 2f;
        // Four tiles per row, i = 4 down to 1, each one h - 20 further down, so neighbours overlap
        // by 20 units.
        for (int i = 4; i > 0; i--) {
            com.badlogic.gdx.graphics.g2d.TextureRegion region = game.sceneLoader.getResourceManager().getTextureRegion(zoneRegionsAt(rowY).bgWall);
            float w = wallWidth;
            // Height keeps the region's aspect at width 360, then is stretched by 10 percent.
            float h = region.getRegionHeight() * (w / region.getRegionWidth());
            h *= 1.1f;
            float flip = 1f;
            // Even i draws with scaleX -1, mirroring the tile about its centre origin.
            if (i % 2 == 0) {
                flip = -1f;
            }
            // A tile needs both realRow * 4 + i and the next index visible: for realRow 3 and i =
            // 2 that is 14 and 15, and otherwise decor index 28 is drawn.
            if (isSegmentVisible(realRow * 4 + i) && isSegmentVisible(realRow * 4 + i + 1)) {
                if (RegionClipper.overlaps(clipBounds, viewport.getWorldWidth()/2f - w/2f, rowY - i * (h - 20), w, h)) {
                    batch.draw(region, viewport.getWorldWidth()/2f - w/2f, rowY - i * (h - 20), w/2f, h/2f, w, h, flip, 1, 0);
                }
            } else {
                // Walls use even decor indices (realRow * 8 + i * 2) and bumps odd ones, so the
                // two never share a noise index.
                renderBackgroundDecor(realRow * 8 + i * 2, rowY - i * (h - 20));
            }
        }
    }

    private void renderBumpRow(int realRow) {
        float rowY = MineLogic.getRowY(realRow - 1);
        rowY -= MineLogic.getSegmentHeight() / 2f;
        // Row 50 draws a single ufo region at its own pixel size in place of the four bumps; h
        // equals the region height because w is the region width.
        if (realRow == 50) {
            com.badlogic.gdx.graphics.g2d.TextureRegion region = game.sceneLoader.getResourceManager().getTextureRegion("g-zone-5-ufo");
            float w = region.getRegionWidth();
            float h = region.getRegionHeight() * (w / region.getRegionWidth());
            if (RegionClipper.overlaps(clipBounds, viewport.getWorldWidth()/2f - w/2f, rowY - 3 * (h), w, h))
             batch.draw(region, viewport.getWorldWidth()/2f - w/2f, rowY - 3 * (h), w/2, h/2f, w, h, 1, 1, 0);
        } else {
            // Bump tiles step 20 + h apart and sit 35 units up; a hidden one gets decor 80 units
            // up instead.
            for (int i = 4; i > 0; i--) {
                com.badlogic.gdx.graphics.g2d.TextureRegion region = game.sceneLoader.getResourceManager().getTextureRegion(zoneRegionsAt(rowY).bgBump);
                float flip = 1f;
                if (i % 2 == 0) {
                    flip = -1f;
                }
                float w = wallWidth;
                float h = region.getRegionHeight() * (w / region.getRegionWidth());
                if (!isSegmentVisible(realRow * 4 + i)) {
                    renderBackgroundDecor(realRow * 8 + i * 2 + 1, rowY - i * (20 + h) + 80);
                } else if (RegionClipper.overlaps(clipBounds, viewport.getWorldWidth()/2f  - w/2f,  rowY - i * (20 + h) + 35, w, h)) {
                    batch.draw(region, viewport.getWorldWidth()/2f  - w/2f,  rowY - i * (20 + h) + 35, w/2f, h/2f, w, h, flip, 1, 0);
                }
            }
        }

    }

    private void renderBackgroundDecor(int wallIndex, float y) {
        // v, f, v2 and v3 each shift the noise value by 1 and halve it; v decides the item, f
        // picks the layer for each slot.
        double v = (game.rng.hashNoise2D(86, wallIndex) + 1) / 2f;
        for (int i = 0; i < 2; i++) {
            // Two slots 50 units apart, keyed wallIndex * 2 + i. With f scaled by 3, a value of
            // 0.75 draws a mirrored bgLayers tile (above 0.5), 1.8 draws stones and 2.7 draws
            // nothing.
            double f = (game.rng.hashNoise2D(46, wallIndex * 2 + i) + 1) / 2f * 3f;
            if (f <= 1d) {
                float flipX = 1f;
                if (f > 0.5f) {
                    flipX = -1f;
                }
                String regionName = zoneRegionsAt(y + i * 50).bgLayers;
                com.badlogic.gdx.graphics.g2d.TextureRegion region = game.sceneLoader.getResourceManager().getTextureRegion(regionName);
                float w = wallWidth;
                float h = region.getRegionHeight() * (w / region.getRegionWidth());
                if (RegionClipper.overlaps(clipBounds, viewport.getWorldWidth() / 2f   - w/2, y + i * 50, w, h))
                    batch.draw(region, viewport.getWorldWidth() / 2f   - w/2, y + i * 50, w/2, h/2f, w, h, flipX, 1, 0);
            } else if (f > 1 && f <= 2.5d) {
                String regionName = zoneRegionsAt(y + i * 50).bgStones;
                com.badlogic.gdx.graphics.g2d.TextureRegion region = game.sceneLoader.getResourceManager().getTextureRegion(regionName);
                // Stones are half width and drawn as two copies, one ending and one starting at
                // the centre line.
                float w = wallWidth / 2f;
                float h = region.getRegionHeight() * (w / region.getRegionWidth());
                h *= 1.1f;
                batch.setColor(Color.WHITE);
                if (RegionClipper.overlaps(clipBounds, viewport.getWorldWidth() / 2f - w/2f, y + i * 50, w, h))
                    batch.draw(region, viewport.getWorldWidth() / 2f - w, y + i * 50, 0, h/2, w, h, 1f, 1, 0);
                if (RegionClipper.overlaps(clipBounds, viewport.getWorldWidth() / 2f, y + i * 50, w, h))
                    batch.draw(region, viewport.getWorldWidth() / 2f , y + i * 50, 0 , h/2, w, h, 1f, 1, 0);
                batch.setColor(Color.WHITE);
            }
        }
        // A value under 0.3 adds a bgItem: v2 sets the offset 40 + 100 * v2 from the centre and
        // whether it is mirrored, and v3 picks the side.
        if (v < 0.3f) {
            float v2 = (game.rng.hashNoise2D(87, wallIndex) + 1) / 2f;
            float v3 = (game.rng.hashNoise2D(88, wallIndex) + 1) / 2f;
            float width = 40 + 100 * v2;
            float x = viewport.getWorldWidth() / 2f - width;
            // The right-side position subtracts 25 from the offset.
            if (v3 > 0.5f)
                x = viewport.getWorldWidth() / 2f + width - 25;
            tempColor.set(1, 0.8f, 0.4078431372549f, 0.6f);
            boolean flip = false;
            if (v2 > 0.5f)
                flip = true;
            drawItem(zoneRegionsAt(y).bgItem, 40, x, y, tempColor, flip);
        }
    }

    private MineLogic getZone() {
        return game.getGameScreen().getMine();
    }

    // Rows are 80 units high and grouped into segments of 9 rows.
    private void renderBlocks() {
        float camY = game.getCamera().y;
        // Row index grows downward as -Y / 80, truncated. With world height 1280 and camY -2000,
        // top -1360 gives topRow 17 - 1 = 16 and bottom -2640 gives bottomRow 33.
        int topRow = (int) (-(viewport.getWorldHeight() / 2f + camY) / 80f) - 1;
        int bottomRow = (int) (-(camY - viewport.getWorldHeight() / 2f) / 80f);
        int currentSegment = getZone().getCurrentSegment();
        for (int row = bottomRow; row >= topRow; row--) {
            int segment = row / 9;
            if (!getZone().isRowDestroyed(row)) {
                tempColor.set(1, 1, 1, 1);
                float x = (viewport.getWorldWidth() - 360f) / 2f;
                // Row r is drawn with its lower edge at (-r - 2) * 80.
                float y = (-row - 2) * 80f;
                // When row - 1's damage mantissa is zero or less, this row is in the current
                // segment and a current logic exists, that logic draws here in place of the row's
                // own level.
                if (getZone().getRowDamage(row - 1).getMantissa() <= 0 && segment == currentSegment && getZone().getCurrentLogic() != null) {
                    getZone().getCurrentLogic().render(x, y);
                } else {
                    getZone().getRowLogic(row).renderLevel(row, x, y);
                }
            }
        }
    }

    private void renderSegmentSeparators() {
        // Separators are skipped in multiplayer.
        if (!GameScreen.screenType.equals(MessageMode.MULTIPLAYER)) {
            float camY = game.getCamera().y;
            // Java % keeps the dividend's sign, so yPos is camY cut toward zero to a multiple of
            // 720 (9 rows of 80): camY -1500 gives rem -60, yPos -1440 and yPos2 -2160.
            float rem = camY % 720;
            float yPos = camY - rem;
            float yPos2 = yPos - 720;
            com.badlogic.gdx.graphics.g2d.TextureRegion region = game.sceneLoader.getResourceManager().getTextureRegion("game-segment-separator");
            float minPos = getZone().getSegmentOffsetY();
            // With w = (width - 120) / 2, x = 60 + w is the centre; the plain copy runs right from
            // it and the scaleX -1 copy, with origin 0, runs left.
            float w = (viewport.getWorldWidth() - 2 * segmentHeight) / 2;
            float h = region.getRegionHeight() * w / region.getRegionWidth();
            // A separator is drawn only between y = 0 and the mine's segment offset.
            if (yPos <= 0f && yPos >= minPos) {
                float diff = camY + game.gameWorld.worldRenderer.getCamera().getWorldHeight() / 2f - yPos;
                float alphaFactor = MathHelper.inverseLerp(diff, 50, 120);
                batch.getColor();
                tempColor.set(1, 1, 1, alphaFactor);
                batch.draw(region, segmentHeight + w, yPos - 10, w, h);
                batch.draw(region, w + segmentHeight, yPos - 10, 0, 0, w, h, -1, 1, 0);
            }
            if (yPos2 <= 0f && yPos2 >= minPos) {
                batch.draw(region, segmentHeight + w, yPos2 - 10, w, h);
                batch.draw(region, w + segmentHeight, yPos2 - 10, 0, 0, w, h, -1, 1, 0);
            }
        }
    }

    private void renderCornerBlocks() {
        float camY = game.getCamera().y;
        // Tile rows are 60 units high, with one extra row past each edge; negative indices are
        // skipped, so no tile lies above y = 0.
        int startRow = (int) (-(viewport.getWorldHeight() / 2 + camY) / segmentHeight) - 1;
        int endRow = (int) (-(camY - viewport.getWorldHeight() / 2) / segmentHeight) + 1;
        for (int i = startRow; i <= endRow; i++) {
            if (i < 0)
                continue;
            float yPos = (-i - 1) * segmentHeight;
            tempColor.set(1, 1, 1, 1);
            // Every tile uses the region of the zone at camY, not of its own Y.
            com.badlogic.gdx.graphics.g2d.TextureRegion tile = game.projectManager.getTextureRegion(zoneRegionsAt(camY).cornerBlock);
            batch.draw(tile, 0, yPos, segmentHeight, segmentHeight);
            batch.draw(tile, viewport.getWorldWidth() - segmentHeight, yPos, segmentHeight, segmentHeight);
        }
    }

    private void renderSideWalls() {
        // Corner blocks are drawn first, so the side walls cover them.
        renderCornerBlocks();
        float camY = game.getCamera().y;
        float height = viewport.getWorldHeight();
        float top = camY + height / 2f;
        float bottom = camY - height / 2f;
        float real = 420;
        float baseY = 1.3f;
        batch.getColor();
        // Side wall tiles are 420 high and scroll 1.3 times as fast as the camera; the offset
        // wraps modulo 420 and keeps camY's sign, so camY -1000 gives -1300 % 420 = -40.
        float animOffset = camY * baseY;
        animOffset %= real;
        // Four tiles from i = -1 to 2 span more than a screen; tiles wholly above top or below
        // bottom are skipped.
        for (int i = -1; i < 3; i++) {
            float yPos = top - animOffset - (i + 1) * real;
            int wallIndex = (int) Math.abs(yPos / (real * baseY));

            if (!(yPos >= top || yPos + real <= bottom)) {
                com.badlogic.gdx.utils.Array<String> sideRegions = zoneRegionsAt(yPos).sideWalls;
                com.badlogic.gdx.graphics.g2d.TextureRegion leftWall = game.projectManager.getTextureRegion(sideRegions.get(0));
                com.badlogic.gdx.graphics.g2d.TextureRegion rightWall = game.projectManager.getTextureRegion(sideRegions.get(1));

                float itemWidth = 60;
                com.badlogic.gdx.graphics.g2d.TextureRegion item = game.projectManager.getTextureRegion(zoneRegionsAt(yPos).sideItem);
                float itemHeight = itemWidth * ((float) item.getRegionHeight() / item.getRegionWidth());
                // Both branches end the clip rectangle at y = 0: when top is above 0 it is one
                // screen height below 0, otherwise it runs from top - height up to 0, height - top
                // high.
                if (top > 0)
                    viewBounds.set(0, -viewport.getWorldHeight(), viewport.getWorldWidth(), viewport.getWorldHeight());
                else
                    viewBounds.set(0, top - viewport.getWorldHeight(), viewport.getWorldWidth(), Math.abs(top - viewport.getWorldHeight()));

                // Walls are 56 wide at each edge; items are 60 wide at their region's aspect, with
                // the right one aligned to the right edge.
                RegionClipper.drawClipped(batch, leftWall, 0, yPos, 56, real, true, viewBounds.x, viewBounds.y, viewBounds.width, viewBounds.height);
                RegionClipper.drawClipped(batch, item, 0, yPos + sideItemOffsets[0], itemWidth, itemHeight, true, viewBounds.x, viewBounds.y, viewBounds.width, viewBounds.height);
                RegionClipper.drawClipped(batch, rightWall, viewport.getWorldWidth() - 56, yPos, 56, real, false, viewBounds.x, viewBounds.y, viewBounds.width, viewBounds.height);
                RegionClipper.drawClipped(batch, item, viewport.getWorldWidth() - itemWidth, yPos + sideItemOffsets[1], itemWidth, itemHeight, false, viewBounds.x, viewBounds.y, viewBounds.width, viewBounds.height);
            }
        }



    }


    private boolean isSegmentVisible(int wallIndex) {
        // (wallIndex - 1) / 4 maps back to the row, so index 14 gives row 3; expedition rows never
        // show walls, so decor fills them.
        if (getZone().getRowType((wallIndex - 1) / 4) == MineLogic.ExpeditionType.EXPEDITION) {
            return false;
        }
        float pr = 0.7f;
        // Otherwise visibility is a hash-keyed chance of 0.7 for this index.
        if (game.rng.passesChance(34, wallIndex, pr))
            return true;
        return false;
    }


    private void drawItem(String texture, float width, float x, float yPos, Color color, boolean flipX) {

        com.badlogic.gdx.graphics.g2d.TextureRegion item = game.sceneLoader.getResourceManager().getTextureRegion(texture);
        float itemHeight = item.getRegionHeight() * (width / item.getRegionWidth());
        // flipX true draws unmirrored with scale 1; false mirrors with -1.
        float flip = -1f;
        if (flipX)
            flip = 1f;
        if(RegionClipper.overlaps(clipBounds, x, yPos, width, itemHeight))
            batch.draw(item, x, yPos, width/2, itemHeight/2, width, itemHeight, flip, 1, 0);
    }

    public void applyAmbientLight() {
        float ambientLevel = computeAmbientLevel();
        // Each channel blends between darkColor and redColor by the ambient level, and bottomLight
        // gets the same level.
        game.gameWorld.bottomColor.set(MathHelper.lerp(ambientLevel, darkColor.r, redColor.r), MathHelper.lerp(ambientLevel, darkColor.g, redColor.g), MathHelper.lerp(ambientLevel, darkColor.b, redColor.b), 1);
        game.gameWorld.bottomLight = ambientLevel;
    }

    public float computeAmbientLevel() {
        // Falls off with the camera's distance from the current block: inverseLerp places the
        // distance between 200 and 800, so 500 is halfway. One minus that is scaled by the zone's
        // temperature factor.
        return (1f - MathHelper.inverseLerp(Math.abs(game.getCamera().y - getZone().getCurrentBlockY()), 200, 800)) * getZone().getTemperatureFactor();

    }

}
