// Stands in for the Spine runtime (esotericsoftware spine-libgdx), for the project's use.
package com.esotericsoftware.spine;

import com.esotericsoftware.spine.SkeletonData.BoneData;

/** A posed instance of SkeletonData: each bone's local pose and world transform, each slot's attachment. */
public class Skeleton {
    final SkeletonData data;
    float x, y;
    // Local pose, per bone.
    final float[] boneX, boneY, rotation, scaleX, scaleY;
    // World transform, per bone: [m00 m01 m10 m11] in world, plus the world origin.
    final float[] m00, m01, m10, m11, worldX, worldY;
    /** Attachment name per slot, null when the slot shows nothing. */
    final String[] attachments;

    public Skeleton(SkeletonData data) {
        if (data == null) throw new IllegalArgumentException("data cannot be null.");
        this.data = data;
        int n = data.bones.size();
        boneX = new float[n]; boneY = new float[n]; rotation = new float[n];
        scaleX = new float[n]; scaleY = new float[n];
        m00 = new float[n]; m01 = new float[n]; m10 = new float[n]; m11 = new float[n];
        worldX = new float[n]; worldY = new float[n];
        attachments = new String[data.slots.size()];
        setToSetupPose();
        updateWorldTransform();
    }

    /** Puts every bone and slot back to the pose the JSON sets up. */
    void setToSetupPose() {
        for (int i = 0; i < boneX.length; i++) {
            BoneData bone = data.bones.get(i);
            boneX[i] = bone.x;
            boneY[i] = bone.y;
            rotation[i] = bone.rotation;
            scaleX[i] = bone.scaleX;
            scaleY[i] = bone.scaleY;
        }
        for (int i = 0; i < attachments.length; i++)
            attachments[i] = data.slots.get(i).attachment;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Computes each bone's world transform from its parent's (bones are listed parents first). */
    public void updateWorldTransform() {
        for (int i = 0; i < boneX.length; i++) {
            double r = Math.toRadians(rotation[i]);
            float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
            float a = cos * scaleX[i], b = -sin * scaleY[i], c = sin * scaleX[i], d = cos * scaleY[i];
            int p = data.bones.get(i).parent;
            if (p < 0) {
                worldX[i] = x + boneX[i];
                worldY[i] = y + boneY[i];
                m00[i] = a; m01[i] = b; m10[i] = c; m11[i] = d;
            } else {
                worldX[i] = m00[p] * boneX[i] + m01[p] * boneY[i] + worldX[p];
                worldY[i] = m10[p] * boneX[i] + m11[p] * boneY[i] + worldY[p];
                m00[i] = m00[p] * a + m01[p] * c;
                m01[i] = m00[p] * b + m01[p] * d;
                m10[i] = m10[p] * a + m11[p] * c;
                m11[i] = m10[p] * b + m11[p] * d;
            }
        }
    }
}
