// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.data;

import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The items of a composite, by kind, and its layers in drawing order.
 */
public class CompositeVO {
    public ArrayList<SimpleImageVO> sImages = new ArrayList<SimpleImageVO>();
    public ArrayList<Image9patchVO> sImage9patchs = new ArrayList<Image9patchVO>();
    public ArrayList<LabelVO> sLabels = new ArrayList<LabelVO>();
    public ArrayList<ParticleEffectVO> sParticleEffects = new ArrayList<ParticleEffectVO>();
    public ArrayList<SpineVO> sSpineAnimations = new ArrayList<SpineVO>();
    public ArrayList<CompositeItemVO> sComposites = new ArrayList<CompositeItemVO>();
    public ArrayList<LayerItemVO> layers = new ArrayList<LayerItemVO>();

    public CompositeVO() {
    }

    /**
     * A deep copy (through JSON), so the copy's lists can be changed without touching vo.
     */
    public CompositeVO(CompositeVO vo) {
        if (vo == null) return;
        Json json = new Json();
        CompositeVO copy = json.fromJson(CompositeVO.class, json.toJson(vo));
        sImages = copy.sImages;
        sImage9patchs = copy.sImage9patchs;
        sLabels = copy.sLabels;
        sParticleEffects = copy.sParticleEffects;
        sSpineAnimations = copy.sSpineAnimations;
        sComposites = copy.sComposites;
        layers = copy.layers;
    }

    /** Names of the particle effects used here and in every nested composite, each once. */
    public String[] getRecursiveParticleEffectsList() {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        collect(names, 0);
        return names.toArray(new String[0]);
    }

    /** Names of the spine animations used here and in every nested composite, each once. */
    public String[] getRecursiveSpineAnimationList() {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        collect(names, 1);
        return names.toArray(new String[0]);
    }

    /** Names of the shaders items here and in every nested composite use, each once. */
    public String[] getRecursiveShaderList() {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        collect(names, 2);
        return names.toArray(new String[0]);
    }

    private void collect(LinkedHashSet<String> names, int kind) {
        if (kind == 0) for (ParticleEffectVO item : sParticleEffects) names.add(item.particleName);
        if (kind == 1) for (SpineVO item : sSpineAnimations) names.add(item.animationName);
        if (kind == 2) {
            ArrayList<MainItemVO> all = new ArrayList<MainItemVO>();
            all.addAll(sImages);
            all.addAll(sImage9patchs);
            all.addAll(sLabels);
            all.addAll(sParticleEffects);
            all.addAll(sSpineAnimations);
            all.addAll(sComposites);
            for (MainItemVO item : all) {
                if (item.shaderName != null && !item.shaderName.isEmpty()) names.add(item.shaderName);
            }
        }
        for (CompositeItemVO item : sComposites) {
            if (item.composite != null) item.composite.collect(names, kind);
        }
    }
}
