/*
 * Turns an editor CompositeVO into a tree of CompositeItem records sorted by z-order and indexes
 * the named ones for lookup. setComposite runs createItems, which recurses into nested composites,
 * and then registerItems, which walks the same tree to fill itemsByName. getItems hands out the
 * top-level sorted array, and createItemStates builds one BlockData per registered name, so it
 * needs setComposite to have run first. Items get type codes by VO class: 0 simple image, 1 spine,
 * 2 particle, 3 nested composite and 4 nine-patch, which CompositeInstance and CompositeRenderer
 * branch on.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.gartevik.demolisher.assets.GameResources;
import com.gartevik.demolisher.util.SkeletonBounds;
import com.uwsoft.editor.renderer.data.CompositeItemVO;
import com.uwsoft.editor.renderer.data.CompositeVO;
import com.uwsoft.editor.renderer.data.Image9patchVO;
import com.uwsoft.editor.renderer.data.LayerItemVO;
import com.uwsoft.editor.renderer.data.ParticleEffectVO;
import com.uwsoft.editor.renderer.data.SimpleImageVO;
import com.uwsoft.editor.renderer.data.SpineVO;

import java.util.Comparator;
import java.util.HashMap;

public class CompositeBuilder {
    private int spacing;
    private GameResources resources;
    private Array<CompositeItem> sortedItems;
    private Comparator<CompositeItem> zComparator;

    public HashMap<String, CompositeItem> itemsByName;

    public CompositeBuilder(GameResources resources) {
        this.spacing = 3;
        this.resources = resources;
        // Orders items by ascending zIndex, and returns 0 for equal values, so lower values are
        // drawn first.
        this.zComparator = new Comparator<CompositeItem>() {
            @Override
            public int compare(CompositeItem a, CompositeItem b) {
                return a.zIndex > b.zIndex ? 1 : (a.zIndex < b.zIndex ? -1 : 0);
            }
        };
    }

    /**
     * Replaces the sorted items, but itemsByName is kept, so names from an earlier composite stay
     * and a repeated name is overwritten.
     */
    public void setComposite(CompositeVO data) {
        this.sortedItems = this.createItems(data);
        this.registerItems(this.sortedItems);
    }

    public Array<CompositeItem> createItems(CompositeVO data) {
        Array<CompositeItem> result = new Array<CompositeItem>();
        HashMap<String, Integer> layerIndex = new HashMap<String, Integer>();

        // Maps each layer name to its position; indexOf returns the first match, so a repeated
        // layer name maps to its first position. An item whose layer is missing here gets null
        // from get, and unboxing it throws.
        for (LayerItemVO layer : data.layers) {
            layerIndex.put(layer.layerName, data.layers.indexOf(layer));
        }

        float scalingRatio = this.resources.getWorldScale();

        CompositeItem item;
        for (SimpleImageVO image : data.sImages) {
            item = new CompositeItem(image);
            item.type = 0;
            // Size comes from the texture region's pixel size times the world scale, for example
            // 64 px at 0.01 gives 0.64.
            item.width = this.resources.getTextureRegion(image.imageName).getRegionWidth() * scalingRatio;
            item.height = this.resources.getTextureRegion(image.imageName).getRegionHeight() * scalingRatio;
            item.resourceName = image.imageName;
            // Adds layer position times 1000, so layer 2 with zIndex 5 becomes 2005; layers
            // dominate while item zIndex stays within 0..999.
            item.zIndex += layerIndex.get(image.layerName) * 1000;
            result.add(item);
        }

        for (Image9patchVO image : data.sImage9patchs) {
            item = new CompositeItem(image);
            item.type = 4;
            // Nine-patch size is taken from the VO as stored, without the world scale.
            item.width = image.width;
            item.height = image.height;
            item.resourceName = image.imageName;
            item.zIndex += layerIndex.get(image.layerName) * 1000;
            result.add(item);
        }

        float[] bounds;
        float skeletonScaleWidth;
        float skeletonScaleHeight;

        Vector2 dims;
        for (SpineVO spine : data.sSpineAnimations) {
            item = new CompositeItem(spine);
            item.type = 1;

            // The constructor already copied spine.scaleX into item.scaleX, so the result is
            // s*(s/pixelToWorld)*s; for s=2 and pixelToWorld 100 the factor is 0.02 and
            // item.scaleX becomes 0.08.
            skeletonScaleWidth = item.scaleX / this.resources.getProjectVO().pixelToWorld;
            skeletonScaleHeight = item.scaleY / this.resources.getProjectVO().pixelToWorld;
            item.scaleX *= skeletonScaleWidth * spine.scaleX;
            item.scaleY *= skeletonScaleHeight * spine.scaleY;

            // Bounds are measured on a fresh Skeleton built from the shared skeleton data, not on
            // a pooled instance.
            bounds = SkeletonBounds.getBounds(new Skeleton(this.resources.getSkeletonData(spine.animationName)));

            dims = SkeletonBounds.minCorner(bounds);

            // Shifts the position by the bounds' minimum corner scaled by the per-axis factor, not
            // by the final item scale.
            item.x -= dims.x * skeletonScaleWidth;
            item.y -= dims.y * skeletonScaleHeight;

            dims = SkeletonBounds.size(bounds);
            // Width and height are the raw bounds size, not multiplied by any scale.
            item.width = dims.x;
            item.height = dims.y;

            item.resourceName = spine.animationName;
            item.zIndex += layerIndex.get(spine.layerName) * 1000;
            result.add(item);
        }

        for (ParticleEffectVO particle : data.sParticleEffects) {
            item = new CompositeItem(particle);
            item.type = 2;
            item.resourceName = particle.particleName;
            // Particles use the same scale formula as spines; CompositeInstance later passes
            // item.scaleX to scaleEffect.
            skeletonScaleWidth = item.scaleX / this.resources.getProjectVO().pixelToWorld;
            skeletonScaleHeight = item.scaleY / this.resources.getProjectVO().pixelToWorld;
            item.scaleX *= skeletonScaleWidth * particle.scaleX;
            item.scaleY *= skeletonScaleHeight * particle.scaleY;
            item.zIndex += layerIndex.get(particle.layerName) * 1000;
            result.add(item);
        }

        for (CompositeItemVO composite : data.sComposites) {
            item = new CompositeItem(composite);
            item.type = 3;
            item.width = (float) composite.width;
            item.height = (float) composite.height;
            // Children are built and sorted against the nested composite's own layer list,
            // independent of this level.
            item.children = this.createItems(composite.composite);
            item.zIndex += layerIndex.get(composite.layerName) * 1000;
            result.add(item);
        }

        // Sorting after all five loops makes draw order follow z rather than item type.
        result.sort(this.zComparator);
        return result;
    }

    /**
     * Walks depth-first; items with an empty identifier are not indexed, and with duplicate names
     * the last one visited wins. Children are visited right after their parent.
     */
    private void registerItems(Array<CompositeItem> items) {
        if (this.itemsByName == null) {
            this.itemsByName = new HashMap<String, CompositeItem>();
        }

        for (CompositeItem item : items) {
            if (item.identifier.length() > 0) {
                this.itemsByName.put(item.identifier, item);
            }

            if (item.children != null && item.children.size > 0) {
                this.registerItems(item.children);
            }
        }

    }

    /**
     * Gives each registered name its own fresh BlockData, so every CompositeInstance gets
     * independent states over the shared item tree.
     */
    public HashMap<String, BlockData> createItemStates() {
        HashMap<String, BlockData> states = new HashMap<String, BlockData>();

        for (String identifier : this.itemsByName.keySet()) {
            states.put(identifier, new BlockData());
        }

        return states;
    }

    /**
     * Returns the builder's own array, which every instance built on this builder shares.
     */
    public Array<CompositeItem> getItems() {
        return this.sortedItems;
    }
}
