/*
 * Flat runtime record for one editor item. It is copied from a MainItemVO at construction and then
 * completed by CompositeBuilder, which sets type, size and resourceName, adds layer weight to
 * zIndex and rewrites scale for spines and particles.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.uwsoft.editor.renderer.data.MainItemVO;

public class CompositeItem {
    public String resourceName;
    /**
     * 0 image, 1 spine, 2 particle, 3 nested composite, 4 nine-patch, as set by CompositeBuilder.
     */
    public int type;
    public Array<CompositeItem> children;
    public String identifier;
    /**
     * After building, it holds layer position times 1000 plus the editor zIndex.
     */
    public int zIndex;
    public Array<String> tags;

    /**
     * Geometry is package-private (x and y public for BackgroundRenderer): CompositeBuilder
     * adjusts it and CompositeRenderer reads it.
     */
    public float x;
    public float y;
    float rotation;
    float scaleX;
    float scaleY;
    float originX;
    float originY;

    float width;
    float height;
    Color tint;

    /**
     * Width and height stay 0 until the builder sets them; children stays null except for nested
     * composites.
     */
    public CompositeItem(MainItemVO vo) {
        this.children = null;
        this.identifier = vo.itemIdentifier;
        this.x = vo.x;
        this.y = vo.y;
        this.rotation = vo.rotation;
        this.scaleX = vo.scaleX;
        this.scaleY = vo.scaleY;
        this.originX = vo.originX;
        this.originY = vo.originY;
        this.zIndex = vo.zIndex;
        this.tags = new Array<String>();

        for (int i = 0; i < vo.tags.length; i++) {
            this.tags.add(vo.tags[i]);
        }

        // Needs a tint array of at least four entries, read as red, green, blue, alpha.
        this.tint = new Color(vo.tint[0], vo.tint[1], vo.tint[2], vo.tint[3]);
    }

    public void setX(float x) {
        this.x = x;
    }
    public void setY(float y) {
        this.y = y;
    }
    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
