// Stands in for the Spine runtime (esotericsoftware spine-libgdx), for the project's use.
package com.esotericsoftware.spine;

import java.util.HashMap;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonData.Animation;
import com.esotericsoftware.spine.SkeletonData.BoneData;
import com.esotericsoftware.spine.SkeletonData.RegionAttachment;
import com.esotericsoftware.spine.SkeletonData.RotateTimeline;
import com.esotericsoftware.spine.SkeletonData.SlotData;

/**
 * Reads a Spine skeleton JSON: bones, slots, the "default" skin's region attachments (their regions
 * looked up in the atlas by name) and the animations (bone rotate timelines are played; every keyframe
 * counts towards an animation's duration).
 */
public class SkeletonJson {
    private final TextureAtlas atlas;

    public SkeletonJson(TextureAtlas atlas) {
        if (atlas == null) throw new IllegalArgumentException("atlas cannot be null.");
        this.atlas = atlas;
    }

    public SkeletonData readSkeletonData(FileHandle file) {
        if (file == null) throw new IllegalArgumentException("file cannot be null.");
        JsonValue root = new JsonReader().parse(file);
        SkeletonData data = new SkeletonData();

        for (JsonValue map : children(root, "bones")) {
            BoneData bone = new BoneData();
            bone.name = map.getString("name");
            String parent = map.getString("parent", null);
            if (parent != null) {
                bone.parent = data.findBone(parent);
                if (bone.parent < 0) throw new RuntimeException("Parent bone not found: " + parent);
            }
            bone.x = map.getFloat("x", 0);
            bone.y = map.getFloat("y", 0);
            bone.rotation = map.getFloat("rotation", 0);
            bone.scaleX = map.getFloat("scaleX", 1);
            bone.scaleY = map.getFloat("scaleY", 1);
            data.bones.add(bone);
        }

        for (JsonValue map : children(root, "slots")) {
            SlotData slot = new SlotData();
            slot.name = map.getString("name");
            slot.bone = data.findBone(map.getString("bone"));
            if (slot.bone < 0) throw new RuntimeException("Slot bone not found: " + map.getString("bone"));
            slot.attachment = map.getString("attachment", null);
            data.slots.add(slot);
        }

        JsonValue skins = root.get("skins");
        // Only the "default" skin is read, whereas spine-libgdx reads every skin under "skins" and
        // keeps the default one apart.
        for (JsonValue slotMap : children(skins, "default")) {
            int slot = data.findSlot(slotMap.name());
            if (slot < 0) throw new RuntimeException("Skin slot not found: " + slotMap.name());
            HashMap<String, RegionAttachment> attachments = new HashMap<String, RegionAttachment>();
            for (JsonValue map : slotMap) {
                // Attachments of any type other than region are skipped, whereas spine-libgdx also
                // builds its other attachment types, such as bounding boxes and meshes.
                if (!map.getString("type", "region").equals("region")) continue;
                RegionAttachment attachment = new RegionAttachment();
                attachment.name = map.name();
                String path = map.getString("name", map.name());
                attachment.region = atlas.findRegion(path);
                if (attachment.region == null) throw new RuntimeException("Region not found in atlas: " + path);
                attachment.x = map.getFloat("x", 0);
                attachment.y = map.getFloat("y", 0);
                attachment.rotation = map.getFloat("rotation", 0);
                attachment.scaleX = map.getFloat("scaleX", 1);
                attachment.scaleY = map.getFloat("scaleY", 1);
                attachment.width = map.getFloat("width", 32);
                attachment.height = map.getFloat("height", 32);
                attachments.put(attachment.name, attachment);
            }
            data.skin.put(slot, attachments);
        }

        for (JsonValue map : children(root, "animations")) {
            Animation animation = new Animation();
            animation.name = map.name();
            animation.duration = lastTime(map);
            for (JsonValue boneMap : children(map, "bones")) {
                JsonValue keys = boneMap.get("rotate");
                // Only rotate keys are read for each bone, whereas spine-libgdx also reads
                // translate and scale timelines and throws on any other timeline name.
                if (keys == null) continue;
                RotateTimeline timeline = new RotateTimeline();
                timeline.bone = data.findBone(boneMap.name());
                if (timeline.bone < 0) throw new RuntimeException("Animated bone not found: " + boneMap.name());
                timeline.times = new float[keys.size];
                timeline.angles = new float[keys.size];
                int i = 0;
                for (JsonValue key : keys) {
                    // Any "curve" on a key is ignored, so rotation runs linearly between keys,
                    // whereas spine-libgdx reads stepped and Bezier curves.
                    timeline.times[i] = key.getFloat("time", 0);
                    timeline.angles[i++] = key.getFloat("angle", 0);
                }
                animation.rotations.add(timeline);
            }
            data.animations.add(animation);
        }
        return data;
    }

    /** The named child's children, or none when it is missing. */
    private static Iterable<JsonValue> children(JsonValue parent, String name) {
        JsonValue value = parent == null ? null : parent.get(name);
        return value != null ? value : new java.util.ArrayList<JsonValue>();
    }

    /** The latest "time" of any keyframe below the value. */
    private static float lastTime(JsonValue value) {
        float time = 0;
        for (JsonValue child = value.child(); child != null; child = child.next()) {
            if ("time".equals(child.name()) && child.isNumber()) time = Math.max(time, child.asFloat());
            else if (child.isArray() || child.isObject()) time = Math.max(time, lastTime(child));
        }
        return time;
    }
}
