/*
 * Groups map event types. MEvent0 stores only its x and has a null type and an empty trigger.
 * MEventStopRollRight reuses MEvent0 with the type "StopRollRight" and a canRollRight that always
 * returns true.
 */
package com.misalix.arthur;

import com.misalix.common.tmx.TmxLayer;

public class MapEvents {
    static public class MEvent0 implements MapEvent {
        private int X;

        @Override
        public int getEventX() {
            return X;
        }

        public void setEventX(int x) {
            X = x;
        }

        @Override
        public String getEventType() {
            return null;
        }

        @Override
        public void trigger(TmxLayer collisionLayer) {
        }
    }

    static public class MEventStopRollRight extends MEvent0 {

        @Override
        public String getEventType() {
            return "StopRollRight";
        }

        public boolean canRollRight() {
            return true;
        }

    }
}
