// Stands in for the Spine runtime (esotericsoftware spine-libgdx), for the project's use.
package com.esotericsoftware.spine;

import java.util.ArrayList;
import java.util.HashMap;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Setup pose and animations read by SkeletonJson: bones, slots, the default skin's region attachments. */
public class SkeletonData {
    final ArrayList<BoneData> bones = new ArrayList<BoneData>();
    final ArrayList<SlotData> slots = new ArrayList<SlotData>();
    /** Default skin: slot index -> attachment name -> attachment. */
    final HashMap<Integer, HashMap<String, RegionAttachment>> skin = new HashMap<Integer, HashMap<String, RegionAttachment>>();
    final ArrayList<Animation> animations = new ArrayList<Animation>();

    static class BoneData {
        String name;
        int parent = -1;
        float x, y, rotation, scaleX = 1, scaleY = 1;
    }

    static class SlotData {
        String name, attachment;
        int bone;
    }

    static class RegionAttachment {
        String name;
        TextureRegion region;
        float x, y, rotation, scaleX = 1, scaleY = 1, width, height;
    }

    /** A bone's rotation keyed over time, added to the setup rotation; linear between keys. */
    static class RotateTimeline {
        int bone;
        float[] times, angles;

        void apply(Skeleton skeleton, float time) {
            if (times.length == 0 || time < times[0]) return;
            int last = times.length - 1;
            float angle;
            if (time >= times[last]) {
                angle = angles[last];
            } else {
                int i = 0;
                while (time >= times[i + 1]) i++;
                // The percent is used as it is, so interpolation is linear only, whereas
                // spine-libgdx passes it through each frame's stepped or Bezier curve.
                float percent = (time - times[i]) / (times[i + 1] - times[i]);
                float delta = angles[i + 1] - angles[i];
                while (delta > 180) delta -= 360;
                while (delta < -180) delta += 360;
                angle = angles[i] + delta * percent;
            }
            skeleton.rotation[bone] = skeleton.data.bones.get(bone).rotation + angle;
        }
    }

    static class Animation {
        String name;
        /** The time of the last keyframe. */
        float duration;
        final ArrayList<RotateTimeline> rotations = new ArrayList<RotateTimeline>();

        void apply(Skeleton skeleton, float time, boolean loop) {
            // Only rotate timelines are applied here and no events fire, whereas spine-libgdx
            // applies every kind of timeline and fires the events passed since the last time.
            if (loop && duration > 0) time %= duration;
            for (RotateTimeline timeline : rotations)
                timeline.apply(skeleton, time);
        }
    }

    int findBone(String name) {
        for (int i = 0; i < bones.size(); i++)
            if (bones.get(i).name.equals(name)) return i;
        return -1;
    }

    int findSlot(String name) {
        for (int i = 0; i < slots.size(); i++)
            if (slots.get(i).name.equals(name)) return i;
        return -1;
    }

    Animation animation(String name) {
        for (Animation animation : animations)
            if (animation.name.equals(name)) return animation;
        return null;
    }

    RegionAttachment attachment(int slot, String name) {
        HashMap<String, RegionAttachment> map = skin.get(slot);
        return map == null || name == null ? null : map.get(name);
    }
}
