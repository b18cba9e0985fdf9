// Stands in for the Spine runtime (esotericsoftware spine-libgdx), for the project's use.
package com.esotericsoftware.spine;

import java.util.ArrayList;

import com.esotericsoftware.spine.SkeletonData.Animation;

/** Plays one animation per track over time and tells listeners when it starts, completes and ends. */
public class AnimationState {
    public interface AnimationStateListener {
        /** An event keyed in the animation was passed (the project's JSON keys none). */
        void event(int trackIndex, Event event);

        /** The animation reached its duration: after each loop, or once when it does not loop. */
        void complete(int trackIndex, int loopCount);

        /** The animation was set on the track. */
        void start(int trackIndex);

        /** The animation was replaced on the track. */
        void end(int trackIndex);
    }

    private static class TrackEntry {
        Animation animation;
        boolean loop, completed;
        double time; // a double, so frame deltas add up without drifting below a keyframe
    }

    private final AnimationStateData data;
    private final ArrayList<TrackEntry> tracks = new ArrayList<TrackEntry>();
    private final ArrayList<AnimationStateListener> listeners = new ArrayList<AnimationStateListener>();
    private float timeScale = 1;

    public AnimationState(AnimationStateData data) {
        if (data == null) throw new IllegalArgumentException("data cannot be null.");
        this.data = data;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void addListener(AnimationStateListener listener) {
        listeners.add(listener);
    }

    /** Replaces whatever plays on the track with the named animation, from its start. */
    public void setAnimation(int trackIndex, String animationName, boolean loop) {
        Animation animation = data.getSkeletonData().animation(animationName);
        if (animation == null) throw new IllegalArgumentException("Animation not found: " + animationName);
        while (tracks.size() <= trackIndex) tracks.add(null);
        if (tracks.get(trackIndex) != null) {
            tracks.set(trackIndex, null);
            for (int i = 0; i < listeners.size(); i++) listeners.get(i).end(trackIndex);
        }
        TrackEntry entry = new TrackEntry();
        entry.animation = animation;
        entry.loop = loop;
        tracks.set(trackIndex, entry);
        for (int i = 0; i < listeners.size(); i++) listeners.get(i).start(trackIndex);
    }

    /** Moves every track on by delta seconds times the time scale. */
    public void update(float delta) {
        delta *= timeScale;
        for (int t = 0; t < tracks.size(); t++) {
            TrackEntry entry = tracks.get(t);
            if (entry == null) continue;
            double last = entry.time;
            float duration = entry.animation.duration;
            entry.time += delta;
            int loopCount = 0;
            if (entry.loop) {
                if (duration > 0 && (int) (entry.time / duration) > (int) (last / duration))
                    loopCount = (int) (entry.time / duration);
            } else if (!entry.completed && entry.time >= duration) {
                entry.completed = true;
                loopCount = 1;
            }
            if (loopCount > 0)
                for (int i = 0; i < listeners.size(); i++) listeners.get(i).complete(t, loopCount);
        }
    }

    /** Poses the skeleton as each track's animation is at its current time. */
    public void apply(Skeleton skeleton) {
        for (TrackEntry entry : tracks)
            if (entry != null) entry.animation.apply(skeleton, (float) entry.time, entry.loop);
    }
}
