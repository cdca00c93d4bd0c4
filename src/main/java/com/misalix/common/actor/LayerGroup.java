package com.misalix.common.actor;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A screen layer; subclasses add their actors to it.
 */
public class LayerGroup extends Group {
}
