/*
 * Builds the in-game HUD and touch controls on an 800×480 layer and forwards player input to the
 * hero. Touches on the left strip drive walking through the touchL/touchR flags, while the jump
 * and attack buttons call the hero directly. Every forward goes through an onPress/onRelease
 * method that drops the call when no hero is set or control is off. The number displays and the
 * experience bar read the hero and HeroStatus on each draw, so setHero must be called before the
 * layer is drawn or acts. init builds the actors, then layout and layoutNumber position them, in
 * that order.
 */
package com.misalix.arthur;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ProgressBar;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BitMapFontCenter;
import com.misalix.entry.MyDoodleGame;

public class InputLayer extends LayerGroup {
    /**
     * Positions in the layer's 800×480 space; topY is the HUD row and bottomY the row of movement
     * and action buttons.
     */
    final static private short hpX = 10;
    final static private short leftX = 70;
    final static private short rightX = 196;
    final static private short jumpX = 740;
    final static private short attackX = 620;
    final private static short menuX = 760;
    final private static short coinX = 200; // x0
    final private static short goalX = 345; // x0
    final private static short goalIconX = 400; // x0
    final private static short lvProgressX = 570; // x0
    final private static short coinNumberX = 265; // x0
    final private static short hpNumberX = 120; // x0
    final private static short topY = 450;
    final private static short bottomY = 50;

    TextureAtlas ta;
    /**
     * When false, every onPress/onRelease forward skips the hero; setControlEnabled also makes the
     * jump and attack buttons untouchable.
     */
    boolean enabled = true;
    MyBaseButton pause;
    MarioX hero;
    ScalableAnchorActor left;
    ScalableAnchorActor right;
    MyBaseButton jump;
    MyBaseButton attack;
    ScalableAnchorActor hp;
    ScalableAnchorActor coin;
    ScalableAnchorActor goal;
    ScalableAnchorActor lv;
    TexStringActor lvNumber;
    ProgressBar progress;
    TexStringActor progressNumber; // xxx/xx
    TexStringActor hpNumber; // xxx;
    TexStringActor coinNumber;
    FontActor full;
    /**
     * Direction currently held on the movement strip; handleMoveEvent never leaves both true, and
     * release and handleMoveUp clear them while sending the matching release.
     */
    boolean touchL = false;
    boolean touchR = false;
    ScalableAnchorActor[] goals;
    BitmapFont fnt;

    float T = 4;

    float count = 0;

    public InputLayer(TextureAtlas ta) {
        this.ta = ta;
        init();
    }

    public void setHero(MarioX h) {
        hero = h;
    }

    /**
     * Turning control off also releases any held direction, so the hero is not left moving;
     * release runs before enabled is false, so those releases are passed to the hero.
     */
    public void setControlEnabled(boolean enable) {
        if (enable) {
            attack.setTouchable(Touchable.enabled);
            jump.setTouchable(Touchable.enabled);
        } else {
            attack.setTouchable(Touchable.disabled);
            jump.setTouchable(Touchable.disabled);
            release();
        }
        enabled = enable;
    }

    void release() {
        if (touchL) {
            touchL = false;
            onReleaseLeft();
        }
        if (touchR) {
            touchR = false;
            onReleaseRight();
        }
    }

    /**
     * Sizing the layer to the full 800×480 lets the listener see touches anywhere. touchDown's
     * return value decides whether later drag and up events for that pointer reach the listener.
     */
    void addMove() {
        // 添加点击区域
        setSize(800, 480);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x,
                    float y, int pointer, int button) {
                return handleMoveEvent(event);
            }

            @Override
            public void touchDragged(InputEvent event, float x,
                    float y, int pointer) {
                handleMoveEvent(event);
            }

            @Override
            public void touchUp(InputEvent event, float x,
                    float y, int pointer, int button) {
                handleMoveUp();
            }
        });
    }

    /**
     * Maps stage x to a direction: below 133 is left, 133 to 266 is right, and beyond 266 releases
     * both and returns false, so a touch starting there is not claimed. For example, a drag from x
     * = 100 to x = 150 first presses left; on crossing 133 it clears touchL and sends
     * onReleaseLeft, then onPressRight. Further events inside the same zone do nothing, because
     * the flag is already set.
     */
    boolean handleMoveEvent(InputEvent e) {
        if (e.getStageX() > 133 + 133) {
            release();
            return false;
        }
        if (e.getStageX() < 133) {
            if (!touchL) {
                touchL = true;
                // The opposite direction is released before the new press, so the hero never sees
                // both held at once.
                if (touchR) {
                    touchR = false;
                    onReleaseRight();
                }
                onPressLeft();
            }
        } else {
            if (!touchR) {
                touchR = true;

                if (touchL) {
                    touchL = false;
                    onReleaseLeft();
                }
                onPressRight();
            }
        }
        return true;
    }

    /**
     * A pointer lifted after starting on the strip clears whichever direction is held, wherever
     * the pointer ends.
     */
    void handleMoveUp() {
        if (touchL) {
            touchL = false;
            onReleaseLeft();
        }
        if (touchR) {
            touchR = false;
            onReleaseRight();
        }
    }

    /** 创建并布局控件 */
    void init() {
        // Registers the full-layer movement listener before any control actors are added.
        addMove();
        right = new ScalableAnchorActor(ta.findRegion("controlR"));
        left = new ScalableAnchorActor(ta.findRegion("controlL"));
        // Press and release reach the hero before the base button handles the touch; the attack
        // button follows the same pattern.
        jump = new MySimpleButton(ta.findRegion("B")) {
            @Override
            protected boolean onTouchDown(InputEvent event, float x, float y) {
                onPressJump();
                return super.onTouchDown(event, x, y);
            }

            @Override
            protected boolean onTouchUp(InputEvent event, float x, float y) {
                onReleaseJump();
                return super.onTouchUp(event, x, y);
            }
        };
        attack = new MySimpleButton(ta.findRegion("A")) {
            @Override
            protected boolean onTouchDown(InputEvent event, float x, float y) {
                onPressAttack();
                return super.onTouchDown(event, x, y);
            }

            @Override
            protected boolean onTouchUp(InputEvent event, float x, float y) {
                onReleaseAttack();
                return super.onTouchUp(event, x, y);
            }
        };
        hp = new ScalableAnchorActor(ta.findRegion("hpIcon"));
        coin = new ScalableAnchorActor(ta.findRegion("coinIcon"));
        goal = new ScalableAnchorActor(ta.findRegion("goals"));
        lv = new ScalableAnchorActor(ta.findRegion("lvs"));
        // All three goal slots start with the goalIcon0 region; setGoalN later swaps in goalIcon1.
        goals = new ScalableAnchorActor[3];
        for (int i = 0; i < goals.length; i++) {
            goals[i] = new ScalableAnchorActor(ta.findRegion("goalIcon0"));
        }
        progress = new ProgressBar(ta.findRegion("progressBackground"), ta
                .findRegion("progressForeground")) {

            // Last value passed to setPercent. Each draw compares it with hero.getExpPercent() and
            // calls setPercent only on a change; the initial -1 makes the first draw update for
            // any value other than -1.
            float p = -1;

            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                if (p != hero.getExpPercent()) {
                    p = hero.getExpPercent();
                    setPercent(p);
                }
                super.drawMe(batch, parentAlpha);
            }
        };
        pause = new MySimpleButton(ta.findRegion("pauseButton")) {
            @Override
            public void onClick() {
                onClickPause();
            }
        };

        addActor(right);
        addActor(left);
        addActor(jump);
        addActor(attack);
        addActor(hp);
        addActor(coin);
        addActor(goal);
        addActor(lv);
        addActor(progress);
        addActor(pause);
        for (Actor a : goals) {
            addActor(a);
        }

        initNumber();

        // layout must run before layoutNumber, which finishes lv's position after layout sets lv's
        // anchor and y, and places the numbers relative to positions fixed here.
        layout();
        layoutNumber();

        fnt = BitMapFontCenter.getNormalFont();

        // Prints the inner edges of the left and right pads, computed from their positions, widths
        // and anchors, to standard output.
        dumpPos();
    }

    void dumpPos() {
        float x1 = left.getX() + left.getWidth() * (1 - left.getAnchorX());
        float x2 = right.getX() - right.getWidth() * left.getAnchorX();
        System.out.println("left x = " + x1 + ", right x = " + x2);
    }

    /**
     * Clamps i to 0..3 and gives the first i slots the goalIcon1 region. Slots at or past i are
     * left as they are, so a lower count does not revert them; for example, setGoalN(5) clamps to
     * 3 and marks all three.
     */
    public void setGoalN(int i) {
        i = MathUtils.clamp(i, 0, 3);
        TextureRegion r = ta.findRegion("goalIcon1");
        for (int j = 0; j < i; j++) {
            goals[j].setTextureRegion(r);
        }
    }

    public float getGoalX(int idx) {
        // Slots are spaced by the first slot's width plus 10, starting from goalIconX. With a
        // 30-pixel icon, idx 2 gives 400 + 2 × 40 = 480.
        float off = goals[0].getWidth();
        return goalIconX + idx * (10 + off);
    }

    public float getGoalY(int idx) {
        return topY;
    }

    void layout() {
        left.setPosition(leftX, bottomY);
        right.setPosition(rightX, bottomY);
        jump.setPosition(jumpX, bottomY);
        attack.setPosition(attackX, bottomY);
        hp.setPosition(hpX + hp.getWidth() * 0.5f, topY);
        coin.setPosition(coinX, topY);
        goal.setPosition(goalX, topY);
        for (int i = 0; i < goals.length; i++) {
            goals[i].setPosition(getGoalX(i), getGoalY(i));
        }
        // Only lv's anchor and y are set here; layoutNumber sets its x, left of the level number.
        lv.setAnchor(1, 0.5f);
        lv.setY(topY);
        // With a left anchor, progress starts at lvProgressX, which lets layoutNumber centre
        // progressNumber at lvProgressX plus half the bar's width.
        progress.setAnchor(0, 0.5f);
        progress.setPosition(lvProgressX, topY);

        pause.setPosition(menuX, topY);

        jump.setScale(1.2f);
        attack.setScale(1.2f);
    }

    /**
     * Assumes the game's current screen is a GameScene; any other screen type makes the cast throw
     * ClassCastException.
     */
    void onClickPause() {
        BaseGame g = Utils.getBaseGame();
        GameScene s = (GameScene) g.getBaseScreen();
        s.onPause();
    }

    /**
     * Each forward below runs only with a hero set and control enabled; otherwise the input is
     * dropped, although handleMoveEvent still updates the touch flags.
     */
    void onPressRight() {
        if (hero != null && enabled) {
            hero.onPressRight();
        }
    }

    void onReleaseRight() {
        if (hero != null && enabled) {
            hero.onReleaseRight();
        }
    }

    void onPressLeft() {
        if (hero != null && enabled) {
            hero.onPressLeft();
        }
    }

    void onReleaseLeft() {
        if (hero != null && enabled) {
            hero.onReleaseLeft();
        }
    }

    void onPressJump() {
        if (hero != null && enabled) {
            hero.onPressJump();
        }
    }

    void onReleaseJump() {
        if (hero != null && enabled) {
            hero.onReleaseJump();
        }
    }

    void onPressAttack() {
        if (hero != null && enabled) {
            hero.onPressAttack();
        }
    }

    void onReleaseAttack() {
        if (hero != null && enabled) {
            hero.onReleaseAttack();
        }
    }

    /**
     * Each number actor rebuilds its string from live hero or HeroStatus values on every draw, so
     * the displays follow changes without explicit updates. HP, coin and experience use the d18g
     * glyph set, and the level uses hese.
     */
    void initNumber() {
        TextureString d18g = MyDoodleGame.get().getObject("d18g",
                TextureString.class);
        TextureString hese = MyDoodleGame.get().getObject("hese",
                TextureString.class);
        final HeroStatus hs = MyDoodleGame.get().getHeroStatus();
        hpNumber = new TexStringActor(d18g) {

            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                setString("" + hero.getHP());
                super.drawMe(batch, parentAlpha);
            }

        };
        coinNumber = new TexStringActor(d18g) {

            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                setString("" + hs.getCoin());
                super.drawMe(batch, parentAlpha);
            }

        };
        progressNumber = new TexStringActor(d18g) {

            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                // Current experience over the rank's exp value; for example, exp() 35 with
                // rank.exp 100 shows "35/100".
                String s = hero.exp() + "/" + hero.rank.exp;
                setString(s);
                super.drawMe(batch, parentAlpha);
            }

        };
        lvNumber = new TexStringActor(hese) {

            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                setString("" + hs.getLv());
                super.drawMe(batch, parentAlpha);
            }

        };
        // Sets the level text at build time, before layoutNumber reads lvNumber's width to place
        // lv.
        lvNumber.setString("" + hs.getLv());

        // full is built here but added to the layer only when the rank is full.
        full = new FontActor(BitMapFontCenter.getNormalFont(), "FULL");

    }

    void layoutNumber() {
        // // 120 x 448 y
        // // 265 x 448 y
        hpNumber.setAnchor(1, 0.5f);
        // The HP and coin numbers sit 2 pixels below topY; with an x anchor of 1, their x marks
        // their right side.
        hpNumber.setPosition(hpNumberX, topY - 2);

        coinNumber.setAnchor(1, 0.5f);
        coinNumber.setPosition(coinNumberX, topY - 2);

        // // 565 x 450 y
        lvNumber.setAnchor(1, 0.5f);
        lvNumber.setPosition(lvProgressX - 5, topY);

        // lv's x is lvNumber's x minus its width minus 4. For example, 565 − 20 − 4 = 541 for a
        // 20-pixel-wide number, since lvNumber sits at lvProgressX − 5 = 565.
        lv.setX(lvNumber.getX() - lvNumber.getWidth() - 4);

        progressNumber.setAnchor(0.5f, 0.5f);
        progressNumber.setPosition(lvProgressX + progress.getWidth() * 0.5f,
                topY - 2);

        // full copies progressNumber's position, 3 pixels higher, so the two texts occupy the same
        // spot.
        full.setPosition(progressNumber.getX(), progressNumber.getY() + 3);
        full.setAnchor(0.5f, 0.5f);

        hpNumber.setScale(1.2f);
        coinNumber.setScale(1.2f);
        lvNumber.setScale(1.1f);
        progressNumber.setScale(1.1f);
        full.setScale(0.6f);

        addActor(hpNumber);
        addActor(coinNumber);
        addActor(lvNumber);
        // 等级已满时显示 FULL, 否则显示经验数值
        addAction(new Action() {

            @Override
            public boolean act(float delta) {
                if (!hero.rank.full) {
                    addActor(progressNumber);
                } else {
                    addActor(full);
                }
                return true;
            }

        });
    }

    /**
     * Swaps the experience text for FULL when the rank fills during play; the one-shot action only
     * covers the state at the first act.
     */
    public void onLVfull() {
        progressNumber.remove();
        addActor(full);
    }

    /**
     * Listener that writes each down, drag and up, with pointer and button, to the app log.
     * touchDown returns true, so the drag and up events for that pointer are delivered.
     */
    void testMultiTouch() {
        setSize(800, 480);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                    int pointer, int button) {
                String msg = "down at(" + x + ", " + y + "), pointer="
                        + pointer + ", button=" + button;
                Gdx.app.log("MultiTouch", msg);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y,
                    int pointer) {
                String msg = "drag at(" + x + ", " + y + "), pointer="
                        + pointer;
                Gdx.app.log("MultiTouch", msg);
                super.touchDragged(event, x, y, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                    int pointer, int button) {
                String msg = "up at(" + x + ", " + y + "), pointer=" + pointer
                        + ", button=" + button;
                Gdx.app.log("MultiTouch", msg);
            }
        });
    }
}
