// Stands in for the Spine runtime (esotericsoftware spine-libgdx), for the project's use.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData.RegionAttachment;

/** Draws each slot's region attachment, in slot order, as a quad placed by its bone's world transform. */
public class SkeletonRenderer {
    private final float[] vertices = new float[20]; // 4 corners of x, y, packed colour, u, v
    private static final short[] TRIANGLES = {0, 1, 2, 2, 3, 0};

    public void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        float color = batch.getColor().toFloatBits();
        for (int slot = 0; slot < skeleton.attachments.length; slot++) {
            RegionAttachment attachment = skeleton.data.attachment(slot, skeleton.attachments[slot]);
            if (attachment == null) continue;
            int bone = skeleton.data.slots.get(slot).bone;
            TextureRegion region = attachment.region;
            // Corners bottom-left, top-left, top-right, bottom-right around the attachment's centre.
            float w = attachment.width / 2 * attachment.scaleX, h = attachment.height / 2 * attachment.scaleY;
            float[] cx = {-w, -w, w, w}, cy = {-h, h, h, -h};
            float[] u = {region.getU(), region.getU(), region.getU2(), region.getU2()};
            float[] v = {region.getV2(), region.getV(), region.getV(), region.getV2()};
            double r = Math.toRadians(attachment.rotation);
            float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
            for (int i = 0; i < 4; i++) {
                // Attachment space to bone space, then bone space to world.
                float bx = cx[i] * cos - cy[i] * sin + attachment.x;
                float by = cx[i] * sin + cy[i] * cos + attachment.y;
                int o = i * 5;
                vertices[o] = skeleton.m00[bone] * bx + skeleton.m01[bone] * by + skeleton.worldX[bone];
                vertices[o + 1] = skeleton.m10[bone] * bx + skeleton.m11[bone] * by + skeleton.worldY[bone];
                vertices[o + 2] = color;
                vertices[o + 3] = u[i];
                vertices[o + 4] = v[i];
            }
            batch.draw(region.getTexture(), vertices, 0, 20, TRIANGLES, 0, 6);
        }
    }
}
