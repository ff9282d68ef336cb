// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.ui.SpineActor;
import com.uwsoft.editor.renderer.data.CompositeItemVO;
import com.uwsoft.editor.renderer.data.Image9patchVO;
import com.uwsoft.editor.renderer.data.LabelVO;
import com.uwsoft.editor.renderer.data.MainItemVO;
import com.uwsoft.editor.renderer.data.SimpleImageVO;
import com.uwsoft.editor.renderer.data.SpineVO;
import com.uwsoft.editor.renderer.resources.IResourceRetriever;
import com.uwsoft.editor.renderer.scripts.IActorScript;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A scene2d group built from a composite: its images, 9-patches, labels and nested composites
 * become child actors named by their item identifiers, in drawing order (layer, then zIndex).
 * Sizes and positions are in pixels of the loaded resolution. Spine items become the project's
 * ui.SpineActor, playing their current animation; particle items are not built here.
 */
public class CompositeActor extends Group {

    private final CompositeItemVO vo;
    private final IResourceRetriever ir;

    /** Loaded-resolution pixels per editor world unit. */
    private final float pixelsPerWU;

    private final HashMap<String, Actor> items = new HashMap<String, Actor>();
    private final HashMap<String, ArrayList<Actor>> layers = new HashMap<String, ArrayList<Actor>>();
    private final HashMap<Actor, MainItemVO> itemVOs = new HashMap<Actor, MainItemVO>();
    private final ArrayList<IActorScript> scripts = new ArrayList<IActorScript>();
    private static BitmapFont defaultFont;

    public CompositeActor(CompositeItemVO vo, IResourceRetriever ir) {
        this.vo = vo;
        this.ir = ir;
        pixelsPerWU = ir.getProjectVO().pixelToWorld
                / ir.getLoadedResolution().getMultiplier(ir.getProjectVO().originalResolution);
        setSize(vo.width * pixelsPerWU, vo.height * pixelsPerWU);
        build();
    }

    private void build() {
        if (vo.composite == null) return;
        ArrayList<Actor> built = new ArrayList<Actor>();
        for (SimpleImageVO item : vo.composite.sImages) {
            // An image whose region is missing stays an empty actor (0 x 0).
            TextureRegion region = ir.getTextureRegion(item.imageName);
            built.add(place(region == null ? new Image() : new Image(region), item));
        }
        for (Image9patchVO item : vo.composite.sImage9patchs) {
            TextureRegion region = ir.getTextureRegion(item.imageName);
            int[] splits = region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) region).findValue("split") : null;
            Image image = region == null ? new Image() : new Image(new NinePatchDrawable(splits == null
                    ? new NinePatch(region) : new NinePatch(region, splits[0], splits[1], splits[2], splits[3])));
            image.setSize(item.width * pixelsPerWU, item.height * pixelsPerWU);
            built.add(place(image, item));
        }
        for (LabelVO item : vo.composite.sLabels) {
            // A font the retriever lacks at that size falls back to libGDX's built-in font.
            BitmapFont font = ir.getBitmapFont(item.style, item.size);
            if (font == null) font = defaultFont == null ? defaultFont = new BitmapFont() : defaultFont;
            Label label = new Label(item.text, new Label.LabelStyle(font, Color.WHITE));
            label.setAlignment(item.align);
            label.setWrap(item.wrap);
            label.setSize(item.width * pixelsPerWU, item.height * pixelsPerWU);
            built.add(place(label, item));
        }
        for (CompositeItemVO item : vo.composite.sComposites) {
            built.add(place(new CompositeActor(item, ir), item));
        }
        for (SpineVO item : vo.composite.sSpineAnimations) {
            SpineActor spine = new SpineActor(item.animationName);
            if (!item.currentAnimationName.isEmpty()) spine.playAnimation(item.currentAnimationName, true);
            built.add(place(spine, item));
        }
        // Drawing order: the layer's rank in the composite, then zIndex inside the layer.
        java.util.Collections.sort(built, new java.util.Comparator<Actor>() {
            @Override
            public int compare(Actor a, Actor b) {
                MainItemVO va = itemVOs.get(a), vb = itemVOs.get(b);
                int la = layerIndex(va.layerName), lb = layerIndex(vb.layerName);
                if (la != lb) return la < lb ? -1 : 1;
                return Integer.compare(va.zIndex, vb.zIndex);
            }
        });
        for (Actor actor : built) addActor(actor);
    }

    private int layerIndex(String layerName) {
        for (int i = 0; i < vo.composite.layers.size(); i++) {
            if (vo.composite.layers.get(i).layerName.equals(layerName)) return i;
        }
        return -1;
    }

    private Actor place(Actor actor, MainItemVO item) {
        actor.setName(item.itemIdentifier);
        actor.setPosition(item.x * pixelsPerWU, item.y * pixelsPerWU);
        actor.setOrigin(item.originX * pixelsPerWU, item.originY * pixelsPerWU);
        actor.setScale(item.scaleX, item.scaleY);
        actor.setRotation(item.rotation);
        if (item.tint != null) actor.setColor(item.tint[0], item.tint[1], item.tint[2], item.tint[3]);
        int layer = layerIndex(item.layerName);
        if (layer >= 0) actor.setVisible(vo.composite.layers.get(layer).isVisible);
        if (item.itemIdentifier != null && !item.itemIdentifier.isEmpty()) items.put(item.itemIdentifier, actor);
        ArrayList<Actor> layerItems = layers.get(item.layerName);
        if (layerItems == null) layers.put(item.layerName, layerItems = new ArrayList<Actor>());
        layerItems.add(actor);
        itemVOs.put(actor, item);
        return actor;
    }

    /**
     * The child built for the item with that identifier, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Actor> T getItem(String id) {
        return (T) items.get(id);
    }

    /**
     * The child at that place in drawing order.
     */
    public Actor getItem(int index) {
        return getChildren().get(index);
    }

    public <T extends Actor> T getItem(String id, Class<T> type) {
        return type.cast(items.get(id));
    }

    /**
     * The children built for items carrying that tag, in drawing order.
     */
    public Array<Actor> getItemsByTag(String tag) {
        Array<Actor> result = new Array<Actor>();
        for (Actor actor : getChildren()) {
            MainItemVO item = itemVOs.get(actor);
            if (item == null || item.tags == null) continue;
            for (String itemTag : item.tags) {
                if (itemTag.equals(tag)) {
                    result.add(actor);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Shows or hides every child of that layer.
     */
    public void setLayerVisibility(String layerName, boolean visible) {
        ArrayList<Actor> layerItems = layers.get(layerName);
        if (layerItems == null) return;
        for (Actor actor : layerItems) actor.setVisible(visible);
    }

    /**
     * Adds the script and inits it with this actor; it then acts each time this actor acts.
     */
    public void addScript(IActorScript script) {
        scripts.add(script);
        script.init(this);
    }

    public ArrayList<IActorScript> getScripts() {
        return scripts;
    }

    @Override
    public void act(float delta) {
        for (int i = 0; i < scripts.size(); i++) scripts.get(i).act(delta);
        super.act(delta);
    }
}
