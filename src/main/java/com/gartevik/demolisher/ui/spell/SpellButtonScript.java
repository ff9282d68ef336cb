/*
 * Drives a spell button built as a composite actor. init() finds its "container" child and adds a
 * click listener that activates the assigned spell by name through the scene controller.
 * setSpell() replaces the container's contents with a CooldownIcon for that spell. Each frame the
 * icon draws a dimmed copy of the spell image, then a full-brightness triangle fan sweeping
 * clockwise from twelve o'clock in proportion to the elapsed cooldown.
 */
package com.gartevik.demolisher.ui.spell;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.spell.SpellData;
import com.gartevik.demolisher.util.GameContext;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;
import com.uwsoft.editor.renderer.scripts.IActorScript;

public class SpellButtonScript implements IActorScript{
    private CompositeActor actor;
    private CompositeActor container;
    private SpellData spell;
    private CooldownIcon icon;
    private ClickListener clickListener;

    @Override
    public void init(CompositeActor item) {
        actor = item;
        container = actor.getItem("container", CompositeActor.class);

        TextureRegion region = MessageDispatcher.getGame().projectManager.getTextureRegion("ui-spell-cooldown");
        uvStart.set(region.getU(), region.getV2());
        uvEnd.set(region.getU2(), region.getV());

        clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks before setSpell has been called do nothing.
                if (spell != null)
                    MessageDispatcher.getGame().getGameScreen().getSceneController().activate(spell.getName());
            }
        };

        item.addListener(clickListener);
    }

    @Override
    public void act(float delta) {

    }

    /**
     * data must be non-null, since rebuildIcon reads its icon name.
     */
    public void setSpell(SpellData data) {
        spell = data;
        rebuildIcon();
    }

    private void rebuildIcon() {
        // Clearing the container drops the previous icon, so the button holds one icon at a time.
        container.clear();
        icon = new CooldownIcon(MessageDispatcher.getGame().projectManager.getTextureRegion(spell.getIcon()));
        container.addActor(icon);
    }

    @Override
    public void dispose() {
        // Undoes init by removing the click listener and the icon.
        actor.removeListener(clickListener);
        container.clear();
    }

    public class CooldownIcon extends Actor {
        /**
         * Elapsed share of the cooldown, from 0 to 1. It is kept between frames, so it stays
         * frozen while the game is paused.
         */
        private float cooldownFraction;

        /**
         * Scratch vector reused for every ray computed in drawIcon.
         */
        private Vector2 tmpVec = new Vector2();

        private float[] vertices = new float[5 * 3]; // x, y, c, u, v
        private short[] indices = {0, 1, 2};
        private Color tint = new Color(1, 1, 1, 1);
        private float tintBits = tint.toFloatBits();

        private TextureRegion region;

        private float regionU;
        private float regionV;
        private float regionU2;
        private float regionV2;

        public CooldownIcon(TextureRegion region) {
            this.region = region;
            regionU = region.getU();
            regionV = region.getV();
            regionU2 = region.getU2();
            regionV2 = region.getV2();
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {

            if (!MessageDispatcher.getGame().paused) {
                // Starts at 1 and is lowered only while the elapsed time is under the cooldown,
                // then floored at 0. For example, 4 s since use of a 10 s spell gives 0.4.
                cooldownFraction = 1.0f;

                float currentTime = MessageDispatcher.getGame().getGameScreen().getSceneController().getSecondsSince(spell.getName());
                if (currentTime < spell.getCooldown()) {
                    cooldownFraction = currentTime / spell.getCooldown();
                    if (cooldownFraction < 0.0f)
                        cooldownFraction = 0.0f;

                }
            }
            // Size is fixed at 68 by 70 pixels converted to world units, not taken from the
            // actor's size.
            drawIcon((PolygonSpriteBatch) batch, region, getX(), getY(), GameContext.pixelsToWorldWidth(68), GameContext.pixelsToWorldHeight(70), cooldownFraction);
        }

        private void drawIcon(PolygonSpriteBatch batch, TextureRegion region, float x, float y, float width, float height, float cooldownFraction) {

            // The whole icon is drawn at 0.2 grey first, and the bright fan is drawn over it.
            batch.setColor(0.2f, 0.2f, 0.2f, 1.0f);
            batch.draw(region, x, y, width, height);
            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

            if (this.cooldownFraction < 1.0f)
                tintBits = tint.set(1, 1, 1, 1.0f).toFloatBits();
            else
                tintBits = tint.set(1, 1, 1, 1.0f).toFloatBits();

            // The sweep is split into eight 45° slices: i counts whole slices and norm the filled
            // share of the next. For 0.3, i = 2 and norm = 0.4, so whole slices cover 0°–90° and a
            // partial slice covers 90°–108°. At 1.0, i = 8 and only the loop draws.
            int i = (int) (cooldownFraction / 0.125f);
            float norm = (cooldownFraction - (0.125f * i)) / 0.125f;

            for (int a = 0; a < i; ++a) {
                // A ray from the icon centre, twice the height long, is rotated clockwise by 45°
                // per slice and cut at the icon's border to get each triangle corner relative to
                // the centre.
                tmpVec.set(0.0f, 2 * height);
                tmpVec.rotate(-45.0f * a);
                clipSegments(tmpVec.x, tmpVec.y, -width / 2, -height / 2, width, height, tmpVec);
                snapToEdges(tmpVec, width, height);
                float x1 = tmpVec.x;
                float y1 = tmpVec.y;

                tmpVec.set(0.0f, 2 * height);
                tmpVec.rotate(-45.0f * (a + 1));
                clipSegments(tmpVec.x, tmpVec.y, -width / 2, -height / 2, width, height, tmpVec);
                snapToEdges(tmpVec, width, height);
                float x2 = tmpVec.x;
                float y2 = tmpVec.y;
                fillVertices(x, y, width, height, x1, y1, x2, y2);
                batch.draw(region.getTexture(), vertices, 0, vertices.length, indices, 0, 3);
            }
            // The partial slice runs from the last whole slice's edge to 45° × norm beyond it.
            if (i < 8) {

                float startAngle = 45.0f * i;
                tmpVec.set(0.0f, 2 * height);
                tmpVec.rotate(-startAngle);
                clipSegments(tmpVec.x, tmpVec.y, -width / 2, -height / 2, width, height, tmpVec);
                snapToEdges(tmpVec, width, height);
                float x1 = tmpVec.x;
                float y1 = tmpVec.y;

                tmpVec.set(0.0f, 2 * height);
                tmpVec.rotate(-(startAngle + 45.0f * norm));
                clipSegments(tmpVec.x, tmpVec.y, -width / 2, -height / 2, width, height, tmpVec);
                snapToEdges(tmpVec, width, height);
                float x2 = tmpVec.x;
                float y2 = tmpVec.y;
                fillVertices(x, y, width, height, x1, y1, x2, y2);
                batch.draw(region.getTexture(), vertices, 0, vertices.length, indices, 0, 3);
            }
        }

        private void snapToEdges(Vector2 tmpVec, float width, float height) {
            // Each coordinate within 1.0 of 0, width or height is replaced by that exact value.
            // The checks run in order, so a later match overwrites an earlier one.
            if (MathUtils.isEqual(0, tmpVec.x, 1.0f))
                tmpVec.x = 0;

            if (MathUtils.isEqual(0, tmpVec.y, 1.0f))
                tmpVec.y = 0;

            if (MathUtils.isEqual(width, tmpVec.x, 1.0f))
                tmpVec.x = width;

            if (MathUtils.isEqual(width, tmpVec.y, 1.0f))
                tmpVec.y = width;

            if (MathUtils.isEqual(height, tmpVec.x, 1.0f))
                tmpVec.x = height;

            if (MathUtils.isEqual(height, tmpVec.y, 1.0f))
                tmpVec.y = height;

        }

        private float clampTo(float val, float min, float max) {
            float result;

            // Returns min or max when val is within 0.001 of it, and val unchanged otherwise; it
            // only snaps and never limits.
            if (MathUtils.isEqual(val, min, 0.001f)) {
                result = min;
            } else if (MathUtils.isEqual(val, max, 0.001f)) {
                result = max;
            } else {
                result = val;
            }

            return result;
        }

        private void clipSegments(float lx, float ly, float rx, float ry, float rw, float rh, Vector2 out) {
            // Tests the segment from the origin to (lx, ly) against the rectangle's bottom, top,
            // left and right edges in that order and stops at the first hit, which Intersector
            // writes into out.
            if (Intersector.intersectSegments(0, 0, lx, ly, rx, ry, rx + rw, ry, out)) { // bottom

            } else if (Intersector.intersectSegments(0, 0, lx, ly, rx, ry + rh, rx + rw, ry + rh, out)) { // top

            } else if (Intersector.intersectSegments(0, 0, lx, ly, rx, ry, rx, ry + rh, out)) { // left

            } else if (Intersector.intersectSegments(0, 0, lx, ly, rx + rw, ry, rx + rw, ry + rh, out)) { // right

            }
        }

        private void fillVertices(float x, float y, float width, float height, float x1, float y1, float x2, float y2) {

            // The first vertex is the icon centre at the texture's middle. The other two are the
            // ray hits, shifted from centre-relative to actor coordinates.
            vertices[0] = x + width / 2.0f;
            vertices[1] = y + height / 2.0f;
            vertices[2] = tintBits;
            vertices[3] = mapU(0.5f);
            vertices[4] = mapV(0.5f);

            vertices[5] = x1 + x + width / 2.0f;
            vertices[6] = y1 + y + height / 2.0f;
            vertices[7] = tintBits;
            // u is the point's share across the width and v its share down from the top, so the
            // left edge maps to regionU and the top edge to regionV.
            vertices[8] = mapU((width / 2.0f + x1) / width);
            vertices[9] = mapV(1.0f - (height / 2.0f + y1) / height);


            vertices[10] = x2 + x + width / 2.0f;
            vertices[11] = y2 + y + height / 2.0f;
            vertices[12] = tintBits;
            vertices[13] = mapU((width / 2.0f + x2) / width);
            vertices[14] = mapV(1.0f - (height / 2.0f + y2) / height);
        }

        private float mapU(float ratio) {
            return clampTo(regionU + (regionU2 - regionU) * ratio, regionU, regionU2);
        }

        private float mapV(float ratio) {
            return clampTo(regionV + (regionV2 - regionV) * ratio, regionV, regionV2);
        }
    }

    private Vector2 vertexOffset = new Vector2();
    private Vector2 vertexSize = new Vector2();
    private Vector2 uvStart = new Vector2();
    private Vector2 uvEnd = new Vector2();
}
