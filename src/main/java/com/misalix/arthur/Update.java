/*
 * Contract for an update step taking elapsed time, plus a reset method.
 */
package com.misalix.arthur;

public interface Update {
	void update(float dt);
	void reset();
}
