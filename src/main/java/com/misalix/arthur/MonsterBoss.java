/*
 * A boss monster that drives itself each frame through a swappable Update strategy held in
 * updateFn. It starts in delay0, which faces the hero and waits bossData.getDelay0() seconds, then
 * switches to attackUpdate: followAndAttack for index 1 and the fixed cycle attackingFn otherwise.
 * Armature callbacks at 80% and at completion of the attack animations call
 * playAttack1/playAttack2 and onCompleteA1/onCompleteA2, which hand the actual attack effects to
 * the BossData picked in Make. Each frame also checks whether the boss has come near the camera so
 * it can pause the scene for a one-time dialog. On death the looping sound stops and the HP bar
 * fades out.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.data.BossData;
import com.misalix.arthur.data.BossData1;
import com.misalix.arthur.data.BossData2;
import com.misalix.arthur.data.BossData3;
import com.misalix.arthur.data.BossData4;
import com.misalix.arthur.data.BossData5;
import com.misalix.arthur.data.MonsterProfile;
import com.misalix.arthur.ui.DialogLayer;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.ScheduleAction;
import com.misalix.common.action.ScheduleUnit;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.Audio;

public class MonsterBoss extends MonsterActor {

	/**
	 * Supplies delays, attack counts, bullet animation and the attack effects for the chosen boss
	 * variant.
	 */
	BossData bossData;

	/**
	 * Set on the first popupDialog call, so the dialog appears at most once per boss.
	 */
	boolean showedDialog;
	boolean enableHurtBack = true;

	/**
	 * Field initializers run before this body, so delay0 and the callback Runnables used by
	 * initAction already exist here. finishLoading blocks until the atlas is loaded, so findRegion
	 * can resolve the bullet frame immediately.
	 */
	protected MonsterBoss(MyTmxLayer layer, MonsterProfile profile) {
		super(profile);
		this.layer = layer;

		xstate = MoveActorImpl.XMoveState.STILL;
		stop(WALK);
		play(IDLE);

		setScale(0.7f);

		initAction();

		updateFn = delay0;

		Utils.load("data/boss2.atlas", TextureAtlas.class);
		Utils.finishLoading();

		bulletAni.add(Utils.getTextureAtlas("data/boss2.atlas").findRegion("bulletA1"));
	}

	/**
	 * Only index 1 swaps in followAndAttack; indices 2 to 5 keep the timed attackingFn cycle.
	 */
	public static MonsterBoss Make(MyTmxLayer layer, MonsterProfile profile, int idx) {
		MonsterBoss boss = new MonsterBoss(layer, profile);
		boss.attackUpdate = boss.attackingFn;
		BossData bd = null;
		switch (idx) {
			case 1:
				boss.attackUpdate = boss.followAndAttack;
				bd = new BossData1(boss);
				break;
			case 2:
				bd = new BossData2(boss);
				break;
			case 3:
				bd = new BossData3(boss);
				break;
			case 4:
				bd = new BossData4(boss);
				break;
			case 5:
				bd = new BossData5(boss);
				break;
			default:
				break;
		}
		boss.setBossData(bd);
		return boss;
	}

	@Override
	public MarioX getHero() {
		return layer.hero;
	}

	public void enableHurtBack(boolean enable) {
		enableHurtBack = enable;
	}

	@Override
	public void hurtBack() {
		if (enableHurtBack)
			super.hurtBack();
	}

	/**
	 * The dialog range comes from the global level, and both speakers are placed 15 units above
	 * their heads. The scene stays paused until the dialog runs res, which resumes the game and
	 * restores the hero's alpha to 1.
	 */
	void popupDialog() {
		if (!showedDialog) {
			showedDialog = true;
			final GameScene gs = layer.scene;
			int glv = gs.getGlobalLevel();
			Rectangle box = getBoundingBox();

			DialogLayer dl = new DialogLayer();
			int start = dl.getStartIndexAt(glv);
			int last = dl.getEndIndexAt(glv);
			float cameraX = layer.getCamera().position.x;
			float cameraY = layer.getCamera().position.y;
			final float y2 = box.y + box.height + 15.f;
			final float y1 = layer.hero.getY() + layer.hero.getHeight() + 15.f;
			Runnable res = new Runnable() {
				@Override
				public void run() {
					gs.resume_();
					MarioX hero = layer.hero;
					Color cc = hero.getColor();
					hero.setColor(cc.r, cc.g, cc.b, 1.f);
				}
			};
			// Hero and boss positions are passed relative to the camera.
			dl.showSequence(start, last, layer.hero.getX() - cameraX, y1 - cameraY, getX() - cameraX, y2 - cameraY, res);

			gs.getStage().addActor(dl);
			gs.pause_();
		}
	}

	/**
	 * Fires once the boss's right edge is within 800 units right of the camera centre.
	 * showedDialog is only set inside popupDialog, so several deferred tasks may be queued before
	 * the first one runs. The flag check in popupDialog makes the later ones do nothing.
	 */
	void pollDialog() {
		if (!showedDialog) {
			float x = layer.getCamera().position.x;
			Rectangle box = getBoundingBox();
			if (box.x + box.width - x > 800.0f) {
				return;
			}
			layer.scene.addPostTask(new Runnable() {
				@Override
				public void run() {
					popupDialog();
				}
			});
		}
	}

	@Override
	void onFirstActive() {
		super.onFirstActive();
		// Sound 20 loops until onDie stops it.
		Audio.getInstance().playSound(20, true);
	}

	public MyTmxLayer getTMXLayer() {
		return layer;
	}

	public MonsterProfile getProfile() {
		return profile;
	}

	/**
	 * The box reaches attackWidth ahead of the facing side and is vertically centred on getY().
	 * For example, at x = 100 with width 80, facing left gives x = 20.
	 */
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

	public TextureRegion getHPfg() {
		return hpFg;
	}

	public void setHPfg(TextureRegion r) {
		hpFg = r;
	}

	public void setBossData(BossData bossData) {
		this.bossData = bossData;
		bossData.initBossData();
	}

	TextureRegion hpFg;

	float firstAttackDelay;
	float attackInterval;

	@Override
	public void initProfile() {
		super.initProfile();
		// Profile values are in milliseconds; for example, 1500 becomes 1.5 seconds.
		attackInterval = profile.attackInterval / 1000.f;
		firstAttackDelay = profile.firstAttackDelay / 1000.f;
	}

	/**
	 * Position in the attackingFn cycle, from 0 up to getAttack1N().
	 */
	int pattenIdx = 0;

	Update updateFn = null;
	Update attackUpdate;
	Array<TextureRegion> bulletAni = new Array<>();
	/**
	 * When set, the next 80% callback of the matching attack animation returns without attacking.
	 */
	boolean skipFirstA1 = true;
	boolean skipFirstA2 = true;

	/**
	 * The elapsed = -1 sentinel makes the first call only reset the timer, so that frame's dt is
	 * not counted toward getDelay0().
	 */
	Update delay0 = new Update() {
		float elapsed = -1;
		@Override
		public void update(float dt) {
			if (elapsed < 0) {
				elapsed = 0;
				return;
			}
			setFaceToHero();
			elapsed += dt;
			if (elapsed < bossData.getDelay0()) {
				return;
			}
			updateFn = attackUpdate;
			play(ATTACK);
		}
		@Override
		public void reset() {
			elapsed = -1;
		}
	};

	/**
	 * Cycle: the first attack after delay2_1, more attacks every delay1 until pattenIdx reaches
	 * getAttack1N(), then the second attack after delay1_2 and back to index 0. With N = 3 that
	 * gives three play(ATTACK) calls per cycle.
	 */
	Update attackingFn = new Update() {
		final float xpWait = 2;
		float elapsed = -1;
		boolean prepareXp = false;
		@Override
		public void update(float dt) {
			setFaceToHero();
			// elapsed starts at -1, so the very first attack waits one second longer than
			// getDelay2_1().
			elapsed += dt;

			if (pattenIdx == 0) {
				if (elapsed >= bossData.getDelay2_1()) {
					elapsed = 0;
					play(ATTACK);
					pattenIdx++;
				}
				return;
			}
			if (pattenIdx == bossData.getAttack1N()) {
				if (elapsed >= bossData.getDelay1_2()) {
					elapsed = 0;
					prepareXp = true;
					bossData.prepareXp();
					// This tint lasts until onCompleteA2 resets the colour to white.
					setColor(1f, .4f, .5f, 1f);
					skipFirstA2 = true;
					skipFirstA1 = true;
					play(ATTACK2);
					pattenIdx = 0;
				}
				return;
			}
			if (elapsed >= bossData.getDelay1()) {
				elapsed = 0;
				play(ATTACK);
				pattenIdx++;
			}
		}
		@Override
		public void reset() {

		}
	};

	Update followAndAttack = new Update() {
		float elapsed = 0;
		int attack1Count = 0;

		// The deadline is getDelay2_1() plus getDelay1() for each first attack still owed, timed
		// from the last attack. For example, with 2 s, 1 s, N = 3 and one attack done, the
		// deadline is 2 + 1·2 = 4 s.
		boolean isA2Timeout() {
			float t = bossData.getDelay2_1();
			int n = bossData.getAttack1N() - attack1Count;
			if (n < 0) {
				n = 0;
			}
			if (n > 0) {
				t += bossData.getDelay1() *n;
			}
			return elapsed >= t;
		}
		void startA1() {
			play(ATTACK);
			attack1Count++;
			elapsed = 0;
			stopWalking();
		}
		void startA2() {
			play(ATTACK2);
			attack1Count = 0;
			elapsed = 0;
			stopWalking();
		}
		// Only horizontal distance is compared.
		boolean inAttackRange() {
			float dx = getX() - getHero().getX();
			float attackW = profile.attackWidth;
			return Math.abs(dx) <= attackW;
		}

		void startWalking() {
			play(WALK);
			xstate = isRightFace() ? MoveActorImpl.XMoveState.RFAST : MoveActorImpl.XMoveState.LFAST;
		}
		void stopWalking() {
			stop(WALK);
			xstate = MoveActorImpl.XMoveState.STILL;
		}
		void state_inGuard(float dt) {
			if (inAttackRange()) {
				boolean firstDue = attack1Count == 0 && elapsed >= bossData.getDelay2_1();
				boolean nextDue = attack1Count > 0
						&& attack1Count < bossData.getAttack1N()
						&& elapsed >= bossData.getDelay1();
				if (firstDue || nextDue) {
					startA1();
					return;
				}
			} else {
				setFaceToHero();
				startWalking();
				patrol(dt);
			}

			boolean a2 = isA2Timeout();
			if (a2) {
				startA2();
			}
		}
		void state_ninGuard(float dt) {
			boolean a2 = isA2Timeout();
			if (!a2) {
				startWalking();
				patrol(dt);
				return;
			}
			startA2();
		}
		@Override
		public void update(float dt) {
			// The timer keeps running during attack animations, so animation time counts toward
			// the next delay.
			elapsed += dt;
			if (isAttacking()) {
				return;
			}
			boolean inR = inGuard();
			if (inR) {
				state_inGuard(dt);
			} else {
				state_ninGuard(dt);
			}
		}
		@Override
		public void reset() {

		}
	};

	Runnable playAttack1_ = new Runnable() {
		@Override
		public void run() {
			playAttack1();
		}
	};
	Runnable playAttack2_ = new Runnable() {
		@Override
		public void run() {
			playAttack2();
		}
	};

	Runnable completeAttack1_ = new Runnable() {
		@Override
		public void run() {
			onCompleteA1();
		}
	};
	Runnable completeAttack2_ = new Runnable() {
		@Override
		public void run() {
			onCompleteA2();
		}
	};
	Runnable runDie = new Runnable() {
		@Override
		public void run() {
			onDie();
		}
	};

	@Override
	public void update(float dt) {
		if (!isAlive()) {
			return;
		}
		// The strategy is captured before updatePosition, so a strategy switch made during
		// movement takes effect next frame.
		Update fn = updateFn;
		updatePosition(dt);
		if (fn != null) {
			fn.update(dt);
		}
		pollDialog();
	}

	private boolean hit = false;

	/**
	 * Read-and-clear: each setHit is reported once.
	 */
	public boolean consumeHit() {
		boolean tmp = hit;
		hit = false;
		return tmp;
	}

	public void setHit() {
		hit = true;
	}

	public AnimateAction getBulletAnimation() {
		return null;
	}

	/**
	 * Called at 80% of the "attack" animation through playAttack1_.
	 */
	public void playAttack1() {
		if (skipFirstA1) {
			skipFirstA1 = false;
			return;
		}

		if (!isAlive()) {
			return;
		}

		if (bossData != null) {
			bossData.playAttack1();
		}
	}

	public void playAttack2() {
		if (skipFirstA2) {
			skipFirstA2 = false;
			return;
		}

		if (!isAlive()) {
			return;
		}

		if (bossData != null) {
			bossData.playAttack2();
		}
	}

	public void fireBullet(float x0, float y0, float vx, float vy, int power, AnimateAction aa) {
		Bullet b = Bullet.getPool().obtain()
				.init(null, layer)
				;
		b.setPosition(x0, y0);
		b.setV(vx, vy);

		// Rightward bullets get a rotation of 135°, and all others get 45°.
		if (vx > 0) {
			b.setRotation(135f);
		} else {
			b.setRotation(45f);
		}

		b.setPower(power);
		b.addAction(Actions.repeat(-1, aa));
		layer.addBullet(b);
	}

	public void onCompleteA1() {
		stop(ATTACK);
		bossData.onCompleteA1();
	}

	public void onCompleteA2() {
		stop(ATTACK2);
		setColor(Color.WHITE);
		bossData.onCompleteA2();
	}

	void initAction() {
		armature.animation.setOnPercentage("attack", 0.8f, playAttack1_);
		armature.animation.setOnComplete("attack", completeAttack1_);
		armature.animation.setOnPercentage("attack1", 0.8f, playAttack2_);
		armature.animation.setOnComplete("attack1", completeAttack2_);

		armature.animation.setOnComplete("dead", runDie);
	}

	final Vector2 shootV = new Vector2();

	public Vector2 getDxy() {
		return dXY;
	}

	/**
	 * The n == 0 call aims at the hero and stores that direction in shootV, and later calls in the
	 * same burst reuse it. aim aliases dXY, so getDxy returns the last shot's velocity.
	 */
	public boolean shoot(int n, AnimateAction aa) {
		Bullet sa = Bullet.getPool().obtain()
				.init(null, layer);
		sa.addAction(Actions.repeat(-1, aa));
		sa.setPower(profile.attackPower);
		playShoot(profile.bulletName);

		float x = getX();
		// Shots spawn half the body height below getY(), raised by one tile.
		float y = getY() - getHeight() / 2 + layer.getTileHeight();
		if (isRightFace()) {
			x += getWidth() / 2;
		} else {
			x -= getWidth() / 2;
		}
		sa.setFlipX(isRightFace());

		Vector2 aim = dXY;
		if (n == 0) {
			float dy = layer.hero.getY() - y;
			float dx = Math.abs(layer.hero.getX() - x);
			setFaceToHero();
			if (!isRightFace()) {
				dx = -dx;
			}
			aim = dXY.set(dx, dy);
			shootV.set(aim);
		} else {
			aim.set(shootV);
		}

		if (isGuardX()) {
			// Guard-axis shots travel flat at bulletSpeed. Otherwise the aim is normalised and
			// scaled; for example, (3, 4) at speed 10 becomes (6, 8).
			aim = aim.set(Math.signum(aim.x) * profile.bulletSpeed, 0);
		} else {
			aim = aim.nor().scl(profile.bulletSpeed);
		}
		sa.setV(aim.x, aim.y).setPosition(x, y);
		layer.addBullet(sa);

		// shooting stays true until the call with n = bulletN - 1.
		shooting = n + 1 != profile.bulletN;

		return false;
	}

	@Override
	protected void debugAttack(SpriteBatch batch, Color c) {
		Rectangle r = Rectangle.tmp2;
		r.setSize(profile.attackWidth, profile.attackHeight);
		r.y = getY() - profile.attackHeight / 2;
		r.x = isRightFace() ? getX() : getX() - r.width;
		drawRect(batch, r, c);
	}

	public void detectCollision() {
		if (!isAlive()) {
			return;
		}
		MarioX hero = getHero();
		if (!hero.isAlive()) {
			return;
		}
		Rectangle body = getBoundingBox();
		Rectangle hbox = hero.getBoundingBox();

		// Body contact damages the hero; bossData.detectAttack then checks variant-specific attack
		// hits.
		if (body.overlaps(hbox)) {
			hero.onAttacked(this);
		}
		if (bossData != null)
			bossData.detectAttack();
	}

	@Override
	public void addHpBar() {
		// The foreground region is cropped to the HP fraction; for example, a 200-pixel bar at 35%
		// becomes 70 pixels wide.
		float p = MathUtils.clamp(getHpPercent(), 0, 1f);
		float w = hpFg.getRegionWidth() * p;
		Stage stage = getStage();
		if (stage == null) {
			return;
		}
		Actor fg = stage.getRoot().findActor("bossHPfg");
		if (fg != null && fg instanceof ScalableAnchorActor) {
			ScalableAnchorActor sa = (ScalableAnchorActor)fg;
			sa.setTextureRegion(new TextureRegion(hpFg, 0, 0, (int)w, hpFg.getRegionHeight()));
		}
	}

	@Override
	public void onDie() {
		fly = false;
		// finish dying once the dead animation completes
		armature.animation.setOnComplete("dead", toDie);
		xstate = MoveActorImpl.XMoveState.STILL;
		xVelocity = 0;
		play(DEAD);
		Audio.getInstance().stopSound(20);
		Audio.getInstance().clearLoopSound();

		InputLayer il = layer.scene.input;
		Actor hpBarBg = il.findActor("bossHPbg");
		Actor hpBarFg = il.findActor("bossHPfg");
		if (hpBarBg != null) {
			hpBarBg.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.removeActor()));
		}
		if (hpBarFg != null) {
			hpBarFg.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.removeActor()));
		}
	}

	@SuppressWarnings("all")
	boolean shooting;
	float shootTheta;

	public ScheduleUnit shoot = new ScheduleUnit() {
		@Override
		public boolean schedule(int n) {
			shooting = true;
			return shoot(n, bossData.getAni());
		}
	};
	/**
	 * Queues the shoot unit with a 0 delay, bulletInterval converted to seconds, and bulletN
	 * repetitions.
	 */
	public void ShotFire() {

		addAction(new ScheduleAction(shoot
				, 0
				, profile.bulletInterval / 1000.f
				, profile.bulletN
		));
	}
}
