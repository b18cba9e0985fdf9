// Stands in for the Spine runtime (esotericsoftware spine-libgdx), for the project's use.
package com.esotericsoftware.spine;

/** The skeleton data an AnimationState plays animations from (no mixing between animations). */
public class AnimationStateData {
    private final SkeletonData skeletonData;

    public AnimationStateData(SkeletonData skeletonData) {
        if (skeletonData == null) throw new IllegalArgumentException("skeletonData cannot be null.");
        this.skeletonData = skeletonData;
    }

    public SkeletonData getSkeletonData() {
        return skeletonData;
    }
}
