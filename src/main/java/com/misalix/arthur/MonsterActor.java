/*
 * A patrolling monster on a tiled level, drawn as a skeletal armature. Its look comes from a
 * per-monster XML skeleton and a shared atlas. It walks back and forth and turns at walls, ledges,
 * the map bounds or, when flying, 400 pixels from its spawn column. act runs movement and the
 * armature only while the camera is near. onHurt takes away hp, shows floating damage text and an
 * hp bar, then either knocks the monster back or starts the death clip, whose end fades the
 * monster and removes it. Requested animations are kept as a bit set, and the highest set bit
 * decides which clip plays.
 */
package com.misalix.arthur;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.I.Attackable;
import com.misalix.arthur.data.Helper;
import com.misalix.arthur.data.MonsterProfile;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ParticleActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;

import java.util.Locale;

import skeleton.DisplaySource;
import skeleton.DisplaySourceImpl1;
import skeleton.Factory;
import skeleton.SkeletonArmature;
import skeleton.objects.Skeleton;

public class MonsterActor extends AliveActor implements Attackable {

	/**
	 * Each state is one bit, and a higher value means higher priority: DEAD beats ATTACK2, which
	 * beats ATTACK, then WALK, then IDLE.
	 */
	public static final int IDLE = 1;
	public static final int WALK = 1 << 1;
	public static final int ATTACK = 1 << 2;
	public static final int ATTACK2 = 1 << 3;
	public static final int DEAD = 1 << 4;
	/* idle, walk, attack, dead, */

	static String[] bullets = { "bulletLA", "bulletLB", "bulletLC",
			"bulletLD", "bulletLE" };
	/**
	 * Parallel to bullets: bulletSound[i] is the sound id played for bullets[i].
	 */
	static int[] bulletSound = { 28, 22, 23, 26, 26 };

	/**
	 * Static scratch objects shared by every instance and filled anew on each draw call, so no
	 * draw allocates.
	 */
	private static Matrix4 oldBatchMatrix = new Matrix4();
	private static Matrix4 localMatrix = new Matrix4();
	static Color tmpColor = new Color();

	/**
	 * Touch state that this class only stores; the setters and queries below are its only access.
	 */
	enum TouchType {
		NONE, TOUCH, TREAD, TREADING,
	}

	TouchType touchType = TouchType.NONE;
	HpBar hpBar;
	TextureRegion region;

	private boolean rightFace = true;
	private boolean showhpBar = false;
	/**
	 * Stays false until the monster first comes into view, and picks which margins shouldAct uses.
	 */
	boolean firstActive = false;

	private int hp;
	/**
	 * Squared guard radius, so inGuardRadius can compare squared distances without a square root;
	 * radius 100 gives 10000.
	 */
	private int guardRadius2;

	/** specifies whether the monster has wings */
	boolean fly = false;

	MonsterProfile profile;

	/**
	 * arc armature
	 */
	SkeletonArmature armature;

	TextureAtlas ta;

	/**
	 * arc skeleton
	 */
	Skeleton monsterSkeleton;

	DisplaySource skin;

	/**
	 * True whenever either attack bit is set, even if a higher bit such as DEAD decides the
	 * visible clip.
	 */
	public boolean isAttacking() {
		return (animationBits & (ATTACK | ATTACK2)) != 0;
	}

	boolean totallyDead = false;

	/**
	 * Starts with IDLE set, which gives stop a bit to fall back to.
	 */
	int animationBits = IDLE;

	/**
	 * Because the ids are single bits, animationBits < id holds only when no set bit is at or
	 * above id, so only a higher-priority request switches clips. Example: bits IDLE|WALK = 3,
	 * play(ATTACK = 4) plays "attack" and leaves 7; play(WALK) then only sets a bit that is
	 * already set.
	 */
	void play(int id) {
		if (animationBits < id) {
			animationBits |= id;

			switch (id) {
			case IDLE:
				armature.animation.gotoAndPlay("idle", -1, -1, true, -2);
				break;

			case WALK:
				armature.animation.gotoAndPlay("walk", -1, -1, true, -2);
				break;

			case ATTACK:
				armature.animation.gotoAndPlay("attack", -1, -1, false, -2);
				break;
			case ATTACK2:
				armature.animation.gotoAndPlay("attack1", -1, -1, false, -2);
				break;

			case DEAD:
				armature.animation.gotoAndPlay("dead", -1, -1, false, -2);
				break;

			default:
				break;
			}
		} else {
			// A lower-priority request is only recorded, so stop can return to it later.
			animationBits |= id;
		}
	}

	/**
	 * Clears the bit, finds the highest bit still set and restarts that clip. Example: bits 7,
	 * stop(ATTACK) leaves 3, the scan passes 16, 8 and 4 and lands on WALK. At least one bit must
	 * stay set, or the scan never finds one.
	 */
	void stop(int id) {
		if ((animationBits & id) != 0) {
			animationBits &= ~id;

			int last = DEAD;
			while ((animationBits & last) == 0) {
				last >>= 1;
			}

			switch (last) {
			case IDLE:
				armature.animation.gotoAndPlay("idle", -1, -1, true, -2);
				break;

			case WALK:
				armature.animation.gotoAndPlay("walk", -1, -1, true, -2);
				break;

			case ATTACK:
				armature.animation.gotoAndPlay("attack", -1, -1, false, -2);
				break;

			case ATTACK2:
				armature.animation.gotoAndPlay("attack1", -1, -1, false, -2);
				break;

			case DEAD:
				armature.animation.gotoAndPlay("dead", -1, -1, false, -2);
				break;

			default:
				break;
			}
		}
	}

	long timeStamp;

	/**
	 * profile must be assigned before init, which reads it throughout.
	 */
	public MonsterActor(MonsterProfile profile) {
		super();
		this.profile = profile;
		init();
	}

	/**
	 * Moves first, then patrol may reverse xstate for the next frame.
	 */
	@Override
	public void update(float delta) {
		updatePosition(delta);

		patrol(delta);
	}

	public boolean isTouchNone() {
		return touchType == TouchType.NONE;
	}

	public boolean isTouchHurt() {
		return touchType == TouchType.TOUCH;
	}

	public boolean isTouchTread() {
		return touchType == TouchType.TREAD;
	}

	public boolean isTouchTreading() {
		return touchType == TouchType.TREADING;
	}

	public void setTouchNone() {
		touchType = TouchType.NONE;
	}

	public void setTouchHurt() {
		touchType = TouchType.TOUCH;
	}

	public void setTouchTread() {
		touchType = TouchType.TREAD;
	}

	public void setTouchTreading() {
		touchType = TouchType.TREADING;
	}

	public void invokeAttack() {
	}

	public void checkAndAttack() {
		if (isAttacking()) {
		}
	}

	public void setFlying() {
		fly = true;
	}

	boolean isFlying() {
		return fly;
	}

	/** ignore gravity operation in subclass */
	@Override
	public float updateY(float dt) {
		// A flyer gets no vertical change from the gravity step; onDie clears fly, so a dead flyer
		// falls.
		return fly ? 0 : super.updateY(dt);
	}

	/**
	 * Copies hp and speed from the profile, then picks a random facing and the matching fast move
	 * state.
	 */
	public void initProfile() {
		hp = profile.hp;
		guardRadius2 = profile.guardRadius * profile.guardRadius;

		xMaxV = profile.moveSpeed;
		rightFace = MathUtils.randomBoolean();
		xstate = rightFace ? XMoveState.RFAST : XMoveState.LFAST;
	}

	/**
	 * The skeleton is built before size and scale are set, and building it already starts WALK.
	 * region is only used by the debug drawing.
	 */
	private void init() {
		initProfile();

		initSkeleton(profile.resourceName);

		// setup size
		setSize(profile.width, profile.height);

		// setup scale
		setScale(0.4f);

		TextureAtlas atlas = Utils.getTextureAtlas("data/scene.atlas");

		hpBar = new HpBar();
		hpBar.setBar(atlas.findRegion("mBloodBgM"),
				atlas.findRegion("mBloodFgM"), 3000L);

		// debug
		region = atlas.findRegion("maskPlane1");
	}

	/**
	 * Linear search by bullet name; a name not in bullets plays nothing.
	 */
	public static void playShoot(String name) {
		int sid = -1;
		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i].equals(name)) {
				sid = bulletSound[i];
				break;
			}
		}

		if (sid >= 0) {
			Audio.getInstance().playSound(sid, false, false);
		}
	}

	public boolean isRightFace() {
		return rightFace;
	}

	/**
	 * Tile column and row of the spawn point, stored as shorts, so setUV truncates larger values.
	 */
	short u;
	short v;

	int u() {
		return u;
	}

	int v() {
		return v;
	}

	private void setuv(int u, int v) {
		this.u = (short) u;
		this.v = (short) v;
	}

	/**
	 * Tiles here are 48 pixels: x is the tile centre and y is the tile bottom plus half the
	 * height. Example: u=3, v=2, height 60 gives x=168, y=96+30=126. draw later subtracts half the
	 * height again, so the armature's origin sits on the tile floor.
	 */
	public void setUV(int u, int v) {
		setuv(u, v);
		float xx = u * 48 + 24;
		float yy = v * 48;
		yy += getHeight() / 2;
		setPosition(xx, yy);
	}

	/**
	 * Queues the atlas and builds the armature from XML, then blocks in finishLoading before get,
	 * since AssetManager.get fails for an asset that is not loaded yet. The skin must be applied
	 * before the first armature update.
	 */
	public void initSkeleton(String resourceName) {
		AssetManager am = Utils.getAssetManager();
		final String atlasFile = "data/monsterSet.atlas";
		final String xmlFile = "data/" + resourceName + ".xml";
		am.load(atlasFile, TextureAtlas.class);

		monsterSkeleton = Factory.getInstance().getSkeleton(xmlFile);
		armature = monsterSkeleton.buildArmature(resourceName);
		am.finishLoading();
		ta = am.get(atlasFile, TextureAtlas.class);

		skin = new DisplaySourceImpl1(ta);
		armature.updateSkin(skin);
		armature.update();
		play(MonsterActor.WALK);

	}

	public MarioX getHero() {
		return layer != null ? layer.hero : null;
	}

	@Override
	public int getTouchPower() {
		return profile.touchPower;
	}

	@Override
	public int getAttackPower() {
		return profile.attackPower;
	}

	@Override
	public boolean isAlive() {
		return hp > 0;
	}

	/**
	 * hp is not clamped, so this can go below zero after an overkill hit.
	 */
	public float getHpPercent() {
		return (float) hp / profile.hp;
	}

	/**
	 * The first hit starts the bar and adds a one-second particle effect to the parent, so the
	 * monster must already have a parent. Later hits while the bar shows only refresh it. The flag
	 * is cleared when draw sees the bar time out, or through onRemoveHpBar.
	 */
	public void addHpBar() {
		if (showhpBar) {
			hpBar.updateStart();
		} else {
			showhpBar = true;
			hpBar.start(this);

			TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");
			ParticleActor particle = new ParticleActor(MyDoodleGame.get()
					.getObject("p0", ParticleEffect.class), ta) {
				@Override
				public void drawMe(SpriteBatch batch, float parentAlpha) {
					// Repositions the effect each frame so it follows the monster.
					setPosition(MonsterActor.this.getX(), MonsterActor.this.getY());
					super.drawMe(batch, parentAlpha);
				}
			};
			getParent().addActor(particle);
			particle.addAction(Actions.delay(1.0f, Actions.removeActor()));
		}
	}

	public void onRemoveHpBar() {
		showhpBar = false;
	}

	/**
	 * Negates the first column of the column-major matrix, the x axis, which mirrors everything
	 * drawn horizontally about the local origin.
	 */
	private static void flipX(Matrix4 m) {
		m.val[0] = -m.val[0];
		m.val[1] = -m.val[1];
		m.val[2] = -m.val[2];
		m.val[3] = -m.val[3];
	}

	/**
	 * Nothing runs off-camera. After totallyDead the armature freezes while super.act still
	 * advances the fade and removal actions.
	 */
	@Override
	public void act(float delta) {
		if (shouldAct()) {
			super.act(delta);
			update(delta);

			if (!totallyDead) {
				armature.update();
			}
		}
	}

	/**
	 * Treats the camera position as the bottom-left of an 800x480 view, widened by w and h. Past
	 * the right, left or top margin it returns false. A box more than h below the view is removed
	 * from the layer and stage. Paused monsters never act.
	 */
	boolean shouldAct(float w, float h) {
		boolean should = false;
		if (!layer.isPausedMonsters()) {
			OrthographicCamera c = layer.getCamera();
			Vector3 p = c.position;
			Rectangle r = getBoundingBox();
			float W = 800;
			float H = 480;
			if (r.x - w > p.x + W || r.x + r.width + w < p.x
					|| r.y - h > p.y + H) {
				should = false;
			} else {
				if (r.y + r.height + h < p.y) {
					layer.removeMonster(this);
					remove();
				} else {
					should = true;
				}
			}
		}

		return should;
	}

	void onFirstActive() {
		layer.onMonsterFirstActive(u, v);
	}

	/**
	 * Zero margins until the monster is first seen, at which point the layer is told its spawn
	 * tile. After that, margins of 100 and 480 let it keep acting a little off screen.
	 */
	boolean shouldAct() {
		if (!firstActive) {
			firstActive =  shouldAct(0, 0);
			if (firstActive) {
				onFirstActive();
			}
			return firstActive;
		}
		return shouldAct(100, 480);
	}

	/**
	 * Only a horizontal test, with a 20-pixel margin; draw uses it to skip off-screen monsters.
	 */
	boolean inScene() {
		OrthographicCamera c = layer.getCamera();
		Vector3 p = c.position;
		float w = 800;
		Rectangle r = getBoundingBox();
		float ex = 20;
		if (r.x - ex > p.x + w || r.x + r.width + ex < p.x) {
			return false;
		}
		return true;
	}

	/**
	 * Saves the batch transform and colour, then draws the armature at the actor's floor point,
	 * scaled and mirrored when facing right. It tints by the actor colour times parentAlpha, which
	 * is how the fadeOut from afterDie shows. The hp bar is drawn after both are restored.
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (inScene()) {
			if (armature != null) {
				oldBatchMatrix.set(batch.getTransformMatrix());
				localMatrix.set(oldBatchMatrix)
						.translate(getX(), getY() - getHeight() * 0.5f, 0)
						.scale(getScaleX(), getScaleY(), 0);
				if (rightFace) {
					flipX(localMatrix);
				}
				tmpColor.set(batch.getColor());
				Color c = getColor();
				batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
				batch.setTransformMatrix(localMatrix);
				armature.render(batch);
				batch.setTransformMatrix(oldBatchMatrix);
				batch.setColor(tmpColor);

				// hpBar
				if (isAlive() && showhpBar) {
					hpBar.draw(batch);
					if (hpBar.isTimeout()) {
						showhpBar = false;
					}
				}
			}
		}
	}

	Color old = new Color();

	/**
	 * Draws a rectangle at 0.7 alpha with the debug region; it does nothing if no region was
	 * found.
	 */
	protected void drawRect(SpriteBatch batch, Rectangle r, Color c) {
		if (region != null) {
			old.set(batch.getColor());
			batch.setColor(c.r, c.g, c.b, 0.7f);
			batch.draw(region, r.x, r.y, r.width, r.height);
			batch.setColor(old);
		}
	}

	private void debugBody(SpriteBatch batch, Color c) {
		drawRect(batch, getBoundingBox(), c);
	}

	protected void debugAttack(SpriteBatch batch, Color c) {

	}

	public void debugDraw(SpriteBatch batch) {
		if (region != null) {
			debugBody(batch, Color.RED);
			debugAttack(batch, Color.CYAN);
		}
	}

	/**
	 * Freezes the armature, waits 0.2 s, fades for 0.3 s, then removes the monster from the layer
	 * and stage; returning true ends the action.
	 */
	protected void afterDie() {
		totallyDead = true;
		Action delay = Actions.delay(0.2f);
		Action fade = Actions.fadeOut(0.3f);
		MonsterActor monster = this;
		Action remover = new Action() {
			@Override
			public boolean act(float delta) {
				layer.removeMonster(monster);
				monster.remove();
				return true;
			}
		};
		Action seq = Actions.sequence(delay, fade, remover);
		addAction(seq);
	}

	/**
	 * Registered by onDie as the end callback of the "dead" clip.
	 */
	protected Runnable toDie = new Runnable() {
		@Override
		public void run() {
			afterDie();
		}
	};

	/**
	 * The callback is registered before the clip starts so its completion is caught. DEAD is the
	 * highest bit, so play always switches to it the first time.
	 */
	public void onDie() {
		fly = false; // fall down
		armature.animation.setOnComplete("dead", toDie);
		xstate = XMoveState.STILL;
		xVelocity = 0;
		play(MonsterActor.DEAD);
	}

	void addHurtHp(int hp, boolean critical) {
		if (critical) {
			addCriticalHurtHp(hp);
		} else {
			addNormalHurtHp(hp);
		}
	}

	void addNormalHurtHp(int hp) {
		Rectangle box = getBoundingBox();

		TextureString ts = MyDoodleGame.get().getObject("red",
				TextureString.class);

		String str = "-" + hp;

		Actor label = Helper.addFloatString(str, ts);
		// Places the damage text at the monster's x, on top of its bounding box.
		label.setPosition(getX(), box.y + box.height);
		layer.addActor(label);
	}

	/**
	 * Shows a badge above the damage text. The badge starts at scale 0.2, grows to 1.3 over 0.8 s,
	 * settles to 1 over 0.2 s, and meanwhile rises 100 px and fades over 1 s before it removes
	 * itself. Only the badge gets these actions.
	 */
	void addCriticalHurtHp(int hp) {
		TextureAtlas ta = Utils.getTextureAtlas("data/scene.atlas");

		ScalableAnchorActor anchor = new ScalableAnchorActor(
				ta.findRegion("critical"));
		TextureString ts = MyDoodleGame.get().getObject("critical",
				TextureString.class);

		Actor label = Helper.addFloatString("-" + hp, ts);
		float scale = 1.3f;

		Rectangle box = getBoundingBox();

		String msg = String.format(Locale.US,
				"size a = %f x %f,  size C=%f x %f\n", label.getWidth(),
				label.getHeight(), anchor.getWidth(), anchor.getHeight());
		Gdx.app.log("MarioX", msg);
		anchor.setScale(0.2f);

		label.setPosition(getX(), box.y + box.height);
		anchor.setPosition(label.getX(),
				label.getY() + anchor.getHeight() / 2 + label.getHeight() / 2
						+ 20);

		float up = 100f;
		float dt = 1;
		Action upA = Actions.moveBy(0, up, dt);

		Action alphaA = Actions.alpha(0, dt, Interpolation.exp10);
		Action scaleA = Actions.scaleTo(scale, scale, dt - 0.2f,
				Interpolation.pow3Out);
		Action scaleB = Actions.scaleTo(1, 1, 0.2f);
		Action sc = Actions.sequence(scaleA, scaleB);

		Action act = Actions.sequence(Actions.parallel(upA, alphaA, sc),
				Actions.removeActor());
		anchor.addAction(act);

		layer.addActor(anchor);
		layer.addActor(label);
	}

	/**
	 * 
	 * @param hp
	 *            剥夺的生命值
	 * @param critical
	 */
	public void onHurt(int hp, boolean critical) {
		// No clamping, and dead monsters are not screened out. Example: hp 30, hit 12 leaves 18
		// and knocks the monster back; a later hit of 20 leaves -2 and calls onDie, and does so
		// again on each further hit.
		this.hp -= hp;
		addHurtHp(hp, critical);
		addHpBar();
		if (this.hp <= 0) {
			onDie();
		} else {
			hurtBack();
		}
	}

	/**
	 * 增加受击的后退效果
	 */
	public void hurtBack() {
		// Pushes 15 px away from the hero, to the left when the monster is left of him. The offset
		// goes through truncate and handleCollision before it is applied.
		float dx = getX() - layer.hero.getX();
		if (dx < 0) {
			dXY.set(-15, 0);
		} else {
			dXY.set(15, 0);
		}

		truncate(dXY);
		handleCollision(dXY);
		translateObject(dXY.x, dXY.y);
	}

	public boolean isGuardX() {
		return profile.guardX == 0;
	}

	/**
	 * Uses the squared-radius circle when guardX is 0. Otherwise it uses a horizontal range of
	 * guardRadius, unsquared, plus vertical overlap.
	 */
	public boolean inGuard() {
		return profile.guardX == 0 ? inGuardRadius() : inGuardLineRange(profile.guardRadius);
	}

	public boolean inGuardRadius() {
		return inGuardRadius(guardRadius2);
	}

	public boolean inGuardLine() {
		Rectangle r1 = layer.hero.getBoundingBox();
		Rectangle r2 = getBoundingBox();
		float h1 = r1.y + r1.height;
		float h2 = r2.y + r2.height;
		// True when the two boxes overlap vertically; boxes that only touch do not count.
		return r1.y < h2 && r2.y < h1;
	}

	public boolean inGuardLineRange(float range) {
		Rectangle r1 = layer.hero.getBoundingBox();
		Rectangle r2 = getBoundingBox();
		float h1 = r1.y + r1.height;
		float h2 = r2.y + r2.height;
		// Distance between box centres. Example: hero centre 500, monster centre 350 gives 150,
		// inside a range of 200 if the boxes also overlap vertically.
		float dx = r1.x + r1.width * 0.5f - (r2.x + r2.width * 0.5f);
		return Math.abs(dx) <= range && r1.y < h2 && r2.y < h1;
	}

	public boolean inGuardRadius(float radius2) {
		Rectangle r1 = layer.hero.getBoundingBox();
		Rectangle r2 = getBoundingBox();

		// Centre-to-centre offsets, squared and summed below against radius2.
		float dx = r1.x + r1.width * 0.5f - (r2.x + r2.width * 0.5f);
		float dy = r1.y + r1.height * 0.5f - (r2.y + r2.height * 0.5f);

		return dx * dx + dy * dy <= radius2;
	}

	public void setFaceToHero() {
		MarioX m = layer.hero;
		float x1 = m.getX();
		float x2 = getX();
		// A 48-pixel dead zone keeps the monster from flipping back and forth while it overlaps
		// the hero.
		if (Math.abs(x1 - x2) > 48) {
			rightFace = x2 < x1;
		}

		// A STILL monster only turns; it is not set moving.
		if (xstate != XMoveState.STILL) {
			if (rightFace) {
				xstate = XMoveState.RFAST;
			} else {
				xstate = XMoveState.LFAST;
			}
		}
	}

	public void patrol(float delta) {
		// Dead monsters keep their last facing.
		if (isAlive()) {
			if (rightFace) {
				patrolRight(delta);
			} else {
				patrolLeft(delta);
			}
		}
	}

	boolean isTooFarRight() {
		// Distance from the left edge of the spawn column; more than 400 pixels to the right
		// counts as too far, and the checks below mirror this.
		return getX() - u() * layer.getTileWidth() - 400 > 0;
	}

	boolean isTooFarLeft() {
		float dx = getX() - u() * layer.getTileWidth();
		return -dx - 400 > 0;
	}

	boolean isTooFarAway() {
		float dx = getX() - u() * layer.getTileWidth();
		return Math.abs(dx) - 400 > 0;
	}

	boolean isFlyTooFarRight() {
		return isFlying() && isTooFarRight();
	}

	boolean isFlyTooFarLeft() {
		return isFlying() && isTooFarLeft();
	}

	public boolean shouldTurnLeft() {
		TiledMapTileLayer mlayer = getBackgroundLayer();
		Rectangle box = getBoundingBox();
		float right = box.x + box.width;
		float tileSize = mlayer.getTileWidth();
		// Probes the column just past the right edge, from 2 px above the feet up to the top.
		// Example, tile 48 with box x=100, w=40, y=96, h=60: u=2, v=2, v2=3.
		int u = (int) ((right + 0.5f) / tileSize);
		int v = (int) ((box.y + 2) / tileSize);
		int v2 = (int) ((box.y + box.height) / tileSize);

		/* edge */
		if (!isFlying() && v >= 1 && mlayer.getCell(u, v - 1) == null
				&& mlayer.getCell(u - 1, v - 1) != null || isFlyTooFarRight()) {
			return true;
		}

		// Any solid tile in the probe column across the body height is a wall.
		for (; v <= v2; v++) {
			TiledMapTileLayer.Cell c = mlayer.getCell(u, v);
			if (c != null) {
				return true;
			}
		}
		return false;
	}

	public boolean shouldTurnRight() {

		TiledMapTileLayer mlayer = getBackgroundLayer();
		Rectangle box = getBoundingBox();
		float tileSize = mlayer.getTileWidth();
		// Mirror of shouldTurnLeft: the probe column is just left of the box, and the ledge test
		// looks at u+1 below.
		int u = (int) ((box.x - 1) / tileSize);
		int v = (int) ((box.y + 2) / tileSize);
		int v2 = (int) ((box.y + box.height) / tileSize);

		// check edge
		if (!isFlying() && v >= 1 && mlayer.getCell(u, v - 1) == null
				&& mlayer.getCell(u + 1, v - 1) != null || isFlyTooFarLeft()) {

			return true;
		}

		for (; v <= v2; v++) {
			TiledMapTileLayer.Cell c = mlayer.getCell(u, v);
			if (c != null) {
				return true;
			}
		}
		return false;
	}

	public void patrolRight(float delta) {
		Rectangle box = getBoundingBox();
		float right = box.x + box.width;
		// Turns at the map's right pixel bound, at a distance limit or at a wall or ledge; each
		// call only changes facing and xstate.
		boolean turn = right >= layer.getMapWidthInPixel() - 1
				|| isFlyTooFarRight() || shouldTurnLeft();
		if (turn) {
			rightFace = false;
			xstate = XMoveState.LFAST;
		}
	}

	public void patrolLeft(float delta) {
		Rectangle box = getBoundingBox();
		// A left edge at or below x=1 counts as the map's left bound.
		boolean turn = box.x <= 1 || isFlyTooFarLeft() || shouldTurnRight();
		if (turn) {
			rightFace = true;
			xstate = XMoveState.RFAST;
		}
	}
}
