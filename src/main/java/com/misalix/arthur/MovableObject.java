/*
 * Contract for objects moving through the map: per-frame update, a bounding box for overlap tests,
 * movement by offset, and floor, ceiling and collision callbacks.
 */
package com.misalix.arthur;

import com.badlogic.gdx.math.Rectangle;

public interface MovableObject {
    public void update(float dt);
    public float getRotationZ();
    public Rectangle getBoundingBox();
    public void setBoundingBox(Rectangle box);
    public ObjectType getObjectType();
    public void translateObject(float dx, float dy);
    public boolean onFloor();
    public boolean onCeil();
    public boolean isIntersect(MovableObject obj);
    public void onCollision(MovableObject obj);
}
