/*
 * libGDX pool of Spine AnimationStates that all share one AnimationStateData. Freeing a state
 * calls reset, which drops its listeners and tracks, so the next user gets a state with no
 * animations queued.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;

public class AnimationStatePool extends Pool {
   private final AnimationStateData data;

   /**
    * capacity sets the initial size, and max limits how many free objects the pool keeps.
    */
   public AnimationStatePool(AnimationStateData data, int capacity, int max) {
      super(capacity, max);
      this.data = data;
   }

   protected AnimationStatePool.PooledAnimationState newState() {
      return new AnimationStatePool.PooledAnimationState(this.data);
   }

   protected Object newObject() {
      return this.newState();
   }

   public class PooledAnimationState extends AnimationState implements Pool.Poolable {
      public PooledAnimationState(AnimationStateData data) {
         super(data);
      }

      public void reset() {
         super.clearListeners();
         super.clearTracks();
      }
   }
}
