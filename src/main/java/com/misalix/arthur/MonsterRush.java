/*
 * Its update only advances position and patrols, and never runs an attack strategy.
 */
package com.misalix.arthur;

import com.misalix.arthur.data.MonsterProfile;

public class MonsterRush extends MonsterActor {

	public MonsterRush(MonsterProfile profile) {
		super(profile);
	}

	@Override
	public void update(float delta) {
		updatePosition(delta);
		patrol(delta);
	}
	
}
