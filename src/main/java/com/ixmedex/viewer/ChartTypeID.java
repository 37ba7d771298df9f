/*
 * Lists the chart kinds, each with a lowercase name used as its string form and as the action
 * command. findByName scans all values for an exact, case-sensitive match and returns null when
 * nothing matches, including null input.
 */
package com.ixmedex.viewer;

public enum ChartTypeID {
    LINEAR_ACCELERATION("linear_acceleration"),
    ANGULAR_ACCELERATION("angular_acceleration"),
    LINEAR_VELOCITY("linear_velocity"),
    VISUALIZATION("visualization");

    private final String name;

    public static ChartTypeID findByName(String string) {
        for (ChartTypeID cp : values()) {
            if (cp.name.equals(string)) return cp;
        }
        return null;
    }

    ChartTypeID(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
