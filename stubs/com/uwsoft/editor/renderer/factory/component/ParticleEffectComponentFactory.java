// Stands in for the Overlap2D runtime (com.uwsoft.editor.renderer), written from this project's callers.
package com.uwsoft.editor.renderer.factory.component;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.uwsoft.editor.renderer.components.DimensionsComponent;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;
import com.uwsoft.editor.renderer.data.MainItemVO;
import com.uwsoft.editor.renderer.data.ParticleEffectVO;
import com.uwsoft.editor.renderer.factory.EntityFactory;

public class ParticleEffectComponentFactory extends ComponentFactory {

    /**
     * The entity gets its own copy of the loaded effect, scaled to world units and started.
     */
    @Override
    public void createComponents(Entity root, Entity entity, MainItemVO vo) {
        createCommonComponents(entity, vo, EntityFactory.PARTICLE_TYPE);
        createParentNodeComponent(root, entity);
        createNodeComponent(root, entity);

        ParticleComponent particle = new ParticleComponent();
        particle.particleName = ((ParticleEffectVO) vo).particleName;
        particle.particleEffect = new ParticleEffect(rm.getParticleEffect(particle.particleName));
        particle.particleEffect.scaleEffect(1f / rm.getProjectVO().pixelToWorld);
        particle.particleEffect.start();
        entity.add(particle);
    }

    @Override
    protected DimensionsComponent createDimensionsComponent(Entity entity, MainItemVO vo) {
        DimensionsComponent dimensions = new DimensionsComponent();
        entity.add(dimensions);
        return dimensions;
    }
}
