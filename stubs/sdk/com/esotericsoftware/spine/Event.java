// Stands in for the Spine runtime (esotericsoftware spine-libgdx), for the project's use.
package com.esotericsoftware.spine;

/** A named event keyed in an animation. The project's skeleton JSON keys none. */
public class Event {
    private final String name;

    public Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
