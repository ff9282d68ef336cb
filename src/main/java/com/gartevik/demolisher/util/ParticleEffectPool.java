/*
 * Pools particle-effect entities for a SceneLoader. When the pool is empty, createEffect builds an
 * entity from a ParticleEffectVO carrying the configured particle name. It adds the entity to the
 * loader hidden and scaled, and attaches a VelocityComponent whose x holds the effect's total
 * lifetime when that lifetime is finite. Freeing an effect through libgdx's Pool calls its reset,
 * which copies x back into y, or drops the component for continuous effects.
 */
package com.gartevik.demolisher.util;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Pool;
import com.gartevik.demolisher.SceneLoader;
import com.gartevik.demolisher.components.VelocityComponent;
import com.uwsoft.editor.renderer.components.MainItemComponent;
import com.uwsoft.editor.renderer.components.particle.ParticleComponent;
import com.uwsoft.editor.renderer.data.ParticleEffectVO;
import com.uwsoft.editor.renderer.utils.ComponentRetriever;

public class ParticleEffectPool extends Pool {

    private SceneLoader owner;
    private String particleName;
    private float duration;

    @Override
    protected Object newObject () {
        return createEffect();
    }


    public ParticleEffectPool( SceneLoader owner , String particleName , float duration , int initialCapacity, int max ) {
        // Passed to libgdx Pool: initialCapacity sizes the free list, and max caps how many freed
        // effects are kept.
        super(initialCapacity, max);

        this.owner = owner;
        this.particleName = particleName;
        this.duration = duration;
    }


    protected PooledEffect createEffect() {
        ParticleEffectVO particleVO = new ParticleEffectVO();
        particleVO.particleName = particleName;
        PooledEffect effect = new PooledEffect();
        owner.getEntityFactory().populateEntity(owner.getRootEntity(),effect, particleVO);
        // The pool's duration value is what start receives as its scale argument.
        effect.start(duration);

        return effect;
    }


    public class PooledEffect extends Entity implements Pool.Poolable {

        /**
         * Mapper that reset uses to fetch the VelocityComponent.
         */
        private ComponentMapper<VelocityComponent> timers;

        public PooledEffect() {
            timers = ComponentMapper.getFor(VelocityComponent.class);
        }


        public void start(float scale) {

            ParticleEffectPool.this.owner.addEntity(PooledEffect.this);
            MainItemComponent mic = ComponentRetriever.get(PooledEffect.this,MainItemComponent.class);
            mic.visible = false;
            ParticleComponent pc = ComponentRetriever.get(PooledEffect.this,ParticleComponent.class);
            pc.scaleEffect(scale);

            VelocityComponent vec = new VelocityComponent();
            vec.x = maxParticleDuration();
            // For a continuous effect maxParticleDuration returns -1, so no timer component is
            // added and reset then has nothing to do.
            if(vec.x >0) {
                vec.y = vec.x;
                add(vec);
            }
            reset();
        }

        @Override
        public void reset() {
            VelocityComponent vec = timers.get(this);
            if(vec != null ){
                if(maxParticleDuration() > 0) {
                    vec.y = vec.x;
                } else {
                    remove(VelocityComponent.class);
                }

            }
        }

        // Longest emitter lifetime in seconds, or -1 if any emitter is continuous
        private float maxParticleDuration() {
            float maxDuration = 0;
            ParticleComponent pc = ComponentRetriever.get(PooledEffect.this,ParticleComponent.class);
            boolean isContinuous = false;

            for (ParticleEmitter emitter : pc.particleEffect.getEmitters()) {
                // Emitter values are in milliseconds, hence the division; delay 0, duration 500
                // and life 1500 give a lifetime of 2 seconds.
                float ttl = ( emitter.getDelay().getLowMax() + emitter.getDuration().getLowMax() + emitter.getLife().getHighMax()) / 1000;
                if(ttl > maxDuration) maxDuration = ttl;
                if(emitter.isContinuous() ) isContinuous = true;
            }
            return isContinuous ? -1 : maxDuration;
        }
    }
}
