/*
 * A melee monster driven by a state machine in updateFn. idle waits until the hero is within 300
 * units, firstFn walks in and attacks after firstAttackDelay, and attackFn then repeats attacks
 * every attackInterval while the hero stays in guard range. The "attack" animation's 80% mark sets
 * a hit flag that consumeHit reads and clears. Its completion handler is swapped between
 * afterFirstAttackRun and afterAttackRun to move between states. patrol runs every frame before
 * the current strategy.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.misalix.arthur.data.MonsterProfile;

public class MonsterFollow extends MonsterActor {

	public MonsterFollow(MonsterProfile profile) {
		super(profile);
		updateFn = idle;
		armature.animation.setOnPercentage("attack", 0.8f, hitFunc);
	}

	float firstAttackDelay;
	float attackInterval;
	float attackRange;

	@Override
	public void initProfile() {
		super.initProfile();
		attackInterval = profile.attackInterval / 1000.f;
		firstAttackDelay = profile.firstAttackDelay / 1000.f;
	}



	@Override
	public boolean inGuard() {
		return inGuardLineRange(300.f);
	}

	public boolean inAttackRange() {
		return inGuardLineRange(profile.attackWidth);
	}


	Update updateFn = null;

	@Override
	public void update(float dt) {
		Update fn = updateFn;
		updatePosition(dt);
		patrol(dt);
		if (fn != null) {
			fn.update(dt);
		}
	}

	boolean firstAttack = true;

	Update idle = new Update() {
		@Override
		public void update(float dt) {
			if (inGuard()) {
				setFaceToHero();
				firstFn.reset();
				updateFn = firstFn;
			}
		}

		@Override
		public void reset() {
		}
	};

	Runnable afterFirstAttackRun = new Runnable() {
		@Override
		public void run() {
			attackFn.reset();
			updateFn = attackFn;
			stop(ATTACK);
		}
	};

	/**
	 * The monster stops walking once within 64 units, while the first-attack timer keeps counting.
	 */
	Update firstFn = new Update() {
		float elapsed = 0;
		@Override
		public void update(float dt) {
			if (isAttacking()) {
				return;
			}
			elapsed += dt;
			if (inGuardLineRange(64)) {
				slowAndAttack();
			} else if (xstate == MoveActorImpl.XMoveState.STILL) {
				play(WALK);
				xstate = isRightFace() ? MoveActorImpl.XMoveState.RFAST : MoveActorImpl.XMoveState.LFAST;
			}
			// While elapsed stays past the delay, play(ATTACK) may be called again each frame until
			// isAttacking() turns true.
			if (!isAfterFirstDelay(elapsed)) {
				return;
			}
			setFaceToHero();
			// start attack
			play(ATTACK);
			armature.animation.setOnComplete("attack", afterFirstAttackRun);
		}

		@Override
		public void reset() {
			elapsed = 0;
		}
	};

	boolean isAfterFirstDelay(float delayedTime) {
		return delayedTime >= firstAttackDelay;
	}
	boolean isAfterAttackDelay(float delayedTime) {
		return delayedTime >= attackInterval;
	}

	@Override
	public void checkAndAttack() {

	}

	/**
	 * After each attack, the monster returns to idle if the hero is out of attack range; otherwise
	 * it restarts the interval timer.
	 */
	Runnable afterAttackRun = new Runnable() {
		@Override
		public void run() {
			stop(ATTACK);
			if (!inAttackRange()) {
				setFaceToHero();
				updateFn = idle;
			} else {
				attackFn.reset();
			}
		}
	};

	Update attackFn = new Update() {
		float elapsed = 0;
		@Override
		public void update(float dt) {
			// Leaving guard range drops back to idle and resumes walking.
			if (!inGuard()) {
				changeToPatrol();
				return;
			}
			if (isAttacking()) {
				return;
			}
			// Stopping at 80% of attackWidth keeps the hero inside the attack box; for example,
			// width 100 stops at 80.
			if (inGuardLineRange(profile.attackWidth * 0.8f)) {
				slowAndAttack();
				setFaceToHero();
			} else if (xstate == MoveActorImpl.XMoveState.STILL) {
				play(WALK);
				xstate = isRightFace() ? MoveActorImpl.XMoveState.RFAST : MoveActorImpl.XMoveState.LFAST;
			}
			elapsed += dt;
			if (!isAfterAttackDelay(elapsed)) {
				return;
			}
			setFaceToHero();
			play(ATTACK);
		}

		// Also binds afterAttackRun as the completion handler, so reset must run before this state
		// is used.
		@Override
		public void reset() {
			elapsed = 0;
			armature.animation.setOnComplete("attack", afterAttackRun);
		}
	};

	private boolean hit = false;
	int hitCount = 0;
	private Runnable hitFunc = new Runnable() {
		@Override
		public void run() {
			hit = true;
			hitCount++;
		}
	};

	public boolean consumeHit() {
		boolean tmp = hit;
		hit = false;
		return tmp;
	}

	Runnable attack_ = new Runnable() {
		@Override
		public void run() {
			play(ATTACK);
		}
	};

	private void slow() {
		xstate = MoveActorImpl.XMoveState.STILL;
		stop(WALK);
	}

	void slowAndAttack() {
		stop(WALK);
		slow();
	}

	void changeToPatrol() {
		updateFn = idle;
		stop(ATTACK);
		play(WALK);
		if (isRightFace()) {
			xstate = MoveActorImpl.XMoveState.RFAST;
		} else {
			xstate = MoveActorImpl.XMoveState.LFAST;
		}
	}

	public Rectangle getAttackBox(Rectangle r) {
		r.width = profile.attackWidth;
		r.height = profile.attackHeight;
		r.y = getY() - r.height * 0.5f;
		if (isRightFace()) {
			r.x = getX();
		} else {
			r.x = getX() - r.width;
		}
		return r;
	}

	@Override
	protected void debugAttack(SpriteBatch batch, Color c) {
		drawRect(batch, getAttackBox(Rectangle.tmp2), c);
	}
}
