/*
 * Serializable ad settings with Lombok-generated accessors, equals and toString; the nested enums
 * give the allowed values for its fields. A new Ad starts as a bottom-placed banner, while
 * frequency, behavior and mode stay null until set.
 */
package com.norvino.fruits.plus.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class Ad implements Serializable {

    public enum Provider {
        ADMOB, APPODEAL, APP_BRAIN
    }

    public enum Type {
        BANNER, INTERSTITIAL, MEDIUM_RECTANGLE
    }

    public enum Location {
        TOP, BOTTOM
    }

    /**
     * Each constant carries a count read through getCount(): ALWAYS carries 0, and each EVERY_n
     * carries n, so EVERY_15 gives 15.
     */
    public enum Frequency {
        ALWAYS(0),
        EVERY_3(3),
        EVERY_5(5),
        EVERY_7(7),
        EVERY_10(10),
        EVERY_15(15),
        EVERY_20(20),
        EVERY_25(25),
        EVERY_50(50),
        EVERY_75(75),
        EVERY_100(100);

        int count;

        Frequency(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    public enum Behavior {
        ON_OPEN, ON_EXIT
    }

    public enum Mode {
        SCREEN, NODE
    }

    String id;
    Type type = Type.BANNER;
    Location location = Location.BOTTOM;
    Frequency frequency;
    Behavior behavior;
    Mode mode;
    String adId;

}
