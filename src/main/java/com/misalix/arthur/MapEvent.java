/*
 * Map event contract: a type, an x position and a collision-layer trigger.
 */
package com.misalix.arthur;

import com.misalix.common.tmx.TmxLayer;

public interface MapEvent {
    String getEventType();
    int getEventX();

    void trigger(TmxLayer collisionLayer);
}
