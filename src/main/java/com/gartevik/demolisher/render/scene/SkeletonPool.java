/*
 * libGDX pool of Spine Skeletons, all built from one shared SkeletonData.
 */
package com.gartevik.demolisher.render.scene;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

public class SkeletonPool extends Pool {
   private final SkeletonData skeletonData;

   public SkeletonPool(SkeletonData skeletonData, int capacity, int max) {
      super(capacity, max);
      this.skeletonData = skeletonData;
   }

   protected SkeletonPool.PooledSkeleton newSkeleton() {
      return new SkeletonPool.PooledSkeleton(this.skeletonData);
   }

   protected Object newObject() {
      return this.newSkeleton();
   }

   public class PooledSkeleton extends Skeleton implements Pool.Poolable {
      public PooledSkeleton(SkeletonData data) {
         super(data);
      }

      /**
       * Leaves the skeleton as it was, so a reused skeleton keeps whatever its previous user set.
       */
      public void reset() {
      }
   }
}
