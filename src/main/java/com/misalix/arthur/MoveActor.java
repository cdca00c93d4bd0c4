/*
 * Makes a scene2d Actor whose position is the center of a bounding rectangle kept in step with it.
 * Every position or size setter rebuilds box from the actor, setBoundingBox goes the other way,
 * and translateObject shifts both by the same offset. The defaults report type Invalid, ignore
 * floor, ceiling and collisions, and test overlap through box alone.
 */
package com.misalix.arthur;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Abstract class for moving actor.
 * Implement all methods enable to call directly.
 * Implement some common methods.
 */

public abstract class MoveActor extends Actor implements MovableObject {
    protected final Rectangle box = new Rectangle();
    protected Vector2 dXY = new Vector2();

    public Rectangle getBoundingBox() {
        return box;
    }


    public void resetBox() {
        // The box is centered on the actor's position: x 100 with width 40 gives box.x 80.
        box.x = getX() - getWidth() * 0.5f;
        box.y = getY() - getHeight() * 0.5f;
        box.width = getWidth();
        box.height = getHeight();
    }

    public float getBoundingLeft() {
        return box.x;
    }
    public float getBoundingRight() {
        return box.x + box.width;
    }

    @Override
    public void setBoundingBox(Rectangle rect) {
        float cx = rect.x + rect.width * 0.5f, cy = rect.y + rect.height * 0.5f;
        box.x = rect.x;
        box.y = rect.y;
        box.width = rect.width;
        box.height = rect.height;
        // Calls the super setters so the overrides here do not run resetBox. Putting the position
        // at the rect's center gives the same centered layout anyway.
        super.setPosition(cx, cy);
        super.setSize(rect.width, rect.height);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        resetBox();
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        resetBox();
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        resetBox();
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        resetBox();
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        resetBox();
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        resetBox();
    }

    @Override
    public float getRotationZ() {
        return getRotation();
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.Invalid;
    }

    @Override
    public void translateObject(float dx, float dy) {
        super.translate(dx, dy);
        // The box is shifted by the same offset instead of rebuilt, so it stays centered on the
        // new position.
        box.x += dx;
        box.y += dy;
    }

    @Override
    public boolean onFloor() {
        // Base movers ignore landing and report false; MoveActorImpl overrides both.
        return false;
    }

    @Override
    public boolean onCeil() {
        return false;
    }

	@Override
	public boolean isIntersect(MovableObject obj) {
		// Rectangle.overlaps uses strict comparisons, so boxes that only share an edge do not
		// intersect.
		return box.overlaps(obj.getBoundingBox());
	}

	@Override
	public void onCollision(MovableObject obj) {

	}
}
