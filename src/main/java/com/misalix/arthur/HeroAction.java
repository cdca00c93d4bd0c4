/*
 * A hero control contract: paired begin and end calls for forward, backward, jump and down input,
 * per-axis direction queries, and per-axis updates taking delta.
 */
package com.misalix.arthur;

public interface HeroAction {
	static enum MovingDirection {
		NONE, UP, DOWN, LEFT, RIGHT
	}
	
	void beginForward();
	
	void endForward();
	
	void beginBackward();
	
	void endBackward();
	
	void beginJump();

	void endJump();
	
	void beginDown();
	
	void endDown();
	
	MovingDirection getXDirection();
	
	MovingDirection getYDirection();
	
	float updateX(float delta);
	
	float updateY(float delta);
	
	float getX();
	
	float getY();
}
