/*
 * Shows a horizontally scrolling strip of scene cards, one per layout slot, with page-indicator
 * balls and back and shop buttons, and opens the level list of an unlocked scene when its centered
 * card is tapped. The constructor must run load before initScreen and initScenes because both read
 * the atlases. setLayout, called from initScreen, must fix the slot count before initScenes builds
 * the cards and balls. The inner Table owns the drag, fling and snap logic and moves itself, and
 * each card reads the table's X while drawing to scale and fade itself by its distance from screen
 * center. prepareTable picks the starting card and, when the player's current level lies in a
 * newer scene, animates the unlock and saves it.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.arthur.BackgroundLayer;
import com.misalix.arthur.data.Constants;
import com.misalix.arthur.data.Helper;
import com.misalix.arthur.data.HintPolicy;
import com.misalix.arthur.data.Settings;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.LineLayout;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;

import java.util.LinkedList;

public class SceneSelectScreen extends BaseScreen implements BackKeyObject.BackKeyOp {
    /**
     * One card per layout slot, indexed by 0-based scene id; moveToUnlock looks up the first
     * locked card here.
     */
    SceneGroup[] sceneGroup;
    Table slides;
    MyBaseButton back, shop;
    Vector2 tmpVector = new Vector2();

    LineLayout layout = new LineLayout();

    @SuppressWarnings("unchecked")
    public SceneSelectScreen(BaseGame game) {
        super(game);
        // The table must exist before initScenes adds cards to it; its act also reads balls, which
        // initScenes creates.
        slides = new Table();
        BackKeyObject.push(this, this);
        load();
        initScreen();
        initScenes();
    }

    @SuppressWarnings("unchecked")
    void load() {
        // Only selectScene.atlas is queued and waited for here; shop.atlas is read below as
        // already loaded.
        Utils.load("data/selectScene.atlas", TextureAtlas.class);
        Utils.finishLoading();

        mainAtlas = Utils.getTextureAtlas("data/shop.atlas");
        select = Utils.getTextureAtlas("data/selectScene.atlas");
    }

    TextureAtlas mainAtlas;
    TextureAtlas select;

    @Override
    public void show() {
        super.show();
        Audio.getInstance().playMusic(0);
        MyDoodleGame.showFeatureView();
    }

    public void setToPage(int i) {
        slides.setSlideIndex(i);
    }

    /**
     * Jumps without animation to the card of the 1-based scene, clamped to the existing cards, so
     * scene 0 or 99 lands on the first or last card. If the scene holding the current level
     * differs from the stored current scene, the unlock animation runs too. Returns this for
     * chaining.
     */
    public SceneSelectScreen prepareTable(int scene) {
        MyDoodleGame dgame = MyDoodleGame.get();
        int lockedScene = dgame.getSettings().currentScene;
        int clv = dgame.getSettings().currentLevel;
        int sceneX = Helper.globalLevel2Scene(clv);
        int idx = MathUtils.clamp(scene - 1, 0, slides.getChildren().size -1);
        slides.setSlideIndex(idx);

        if (sceneX != lockedScene) {
            // move to unlocked scene
            moveToUnlock();
        }
        return this;
    }

    /**
     * Same as the other overload, but it starts from the stored current scene instead of a given
     * one.
     */
    public SceneSelectScreen prepareTable() {
        MyDoodleGame dgame = MyDoodleGame.get();
        int lockedScene = dgame.getSettings().currentScene;
        int clv = dgame.getSettings().currentLevel;
        int sceneX = Helper.globalLevel2Scene(clv);
        int idx = MathUtils.clamp(lockedScene - 1, 0, slides.getChildren().size -1);
        slides.setSlideIndex(idx);

        if (sceneX != lockedScene) {
            // move to unlocked scene
            moveToUnlock();
        }
        return this;
    }

    /**
     * Scrolls to the card of the scene that holds the current level and fades the whole strip in
     * over one second with input blocked. It then re-enables touch on the strip and every card,
     * since cards start disabled. Example: with currentScene 2 and a level in scene 3, it scrolls
     * to index 2, fades out the lock on card id 2 over two seconds and stores currentScene 3.
     */
    void moveToUnlock() {
        MyDoodleGame dgame = MyDoodleGame.get();
        int lockedScene = dgame.getSettings().currentScene;
        int clv = dgame.getSettings().currentLevel;
        int sceneX = Helper.globalLevel2Scene(clv);
        slides.moveToIndex(sceneX - 1);
        slides.setTouchable(Touchable.disabled);
        slides.setColor(1, 1, 1, 0);
        slides.addAction(Actions.sequence(Actions.alpha(1, 1),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        slides.setTouchable(Touchable.enabled);
                        Array<Actor> ch = slides.getChildren();
                        for (Actor a : ch) {
                            a.setTouchable(Touchable.enabled);
                        }
                    }
                })
        ));

        try {
            // Card ids are 0-based, so index lockedScene is the card of the first scene after the
            // stored current one, which is the first card built with a lock.
            if (lockedScene < sceneGroup.length) {
                SceneGroup sg = sceneGroup[lockedScene];
                if (sg.lock != null) {
                    sg.lock.addAction(Actions.sequence(Actions.alpha(0, 2), Actions.removeActor()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Advances by one scene only when the level is exactly one scene ahead; any other gap
        // leaves settings unchanged.
        if (lockedScene + 1== sceneX) {
            dgame.getSettings().currentScene += 1;
            dgame.saveSettings();
        }
    }

    void initScreen() {
        setLayout();
        ScalableAnchorActor a = new ScalableAnchorActor(mainAtlas.findRegion("mainBg"));
        a.setAnchor(.0f, .0f);
        stage.addActor(a);


        // Full 800x480 screen, tinted near black at 70% alpha to dim the background.
        ScalableAnchorActor mask = new ScalableAnchorActor(mainAtlas.findRegion("maskPlane1"));
        mask.setAnchor(.0f, .0f);
        mask.setSize(800, 480);
        mask.setColor(.01f, .01f, .01f, .7f);
        stage.addActor(mask);
    }
    TextureRegion ballOn, ballOff;
    ScalableAnchorActor[] balls;
    void initScenes() {
        // n comes from setLayout, so initScreen must already have run.
        int n = layout.getN();
        float yy = 245;
        sceneGroup = new SceneGroup[n];
        int i;
        for (i = 0; i < n; ++i) {
            SceneGroup card = new SceneGroup(i);
            // All cards share y 245 and take their x from their layout slot, so scrolling is done
            // by moving the table, not the cards.
            card.setPosition(layout.at(i), yy);
            slides.addActor(card);
            sceneGroup[i] = card;
        }
        stage.addActor(slides);

        back = new MyScaleButton(select.findRegion("back")) {
            @Override
            public void onClick() {
                SceneSelectScreen.this.onBack();
            }
        }.setScaleFactor(1.2f);
        shop = new MyScaleButton(select.findRegion("shop")) {
            @Override
            public void onClick() {
                SceneSelectScreen.this.onShop();
            }
        }.setScaleFactor(1.2f);
        back.setPosition(60, 437);
        shop.setPosition(740, 437);

        HintPolicy h = MyDoodleGame.getHintPolicy();
        h.handleShopHint(shop);

        ballOn = select.findRegion("ballScene0");
        ballOff = select.findRegion("ballScene1");
        balls = new ScalableAnchorActor[n];

        // Balls are placed 20 px apart and centered on the 800 px screen: for 11 balls the row
        // spans 220 px starting at x 290.
        LineLayout bll = new LineLayout();
        int gap = 20;
        float size = balls.length * gap;
        float t = (800 - size) / 2;
        bll.setN(balls.length);
        bll.setRange(t, size);
        float yBall = 70;
        for (i = 0; i < balls.length; ++i) {
            balls[i] = new ScalableAnchorActor(ballOff);
            balls[i].setPosition(bll.at(i), yBall);
        }

        stage.addActor(back);
        stage.addActor(shop);
        for (Actor ball : balls) {
            stage.addActor(ball);
        }
    }

    /**
     * Defines 11 slots with a 240 px gap; the border (800 - 240) / 2 = 280 places the first 240 px
     * slot at 280..520, centered within 800 px.
     */
    void setLayout() {
        float gap = 240;
        float border = (800 - gap) / 2;
        int N = 11;
        float L = N * gap;
        layout.setRange(border, L);
        layout.setN(N);
    }

    void onBack() {
        onBack(this);
    }

    void onShop() {
        MyDoodleGame.getHintPolicy().suppressShopHint(this);
        ShopScreen.pushShop(new ShopScreen(game));
    }

    /**
     * Called by the back button and by render's back-key check; it always replaces this screen
     * with the main menu.
     */
    @Override
    public void onBack(BaseScreen bs) {
        BaseGame game = getGame();
        game.setScreen(new MainMenuScreen(game));
    }

    /**
     * A tap opens the card only if it is already the current slide and the strip is within 60 px
     * of centering it. idx * segSize + x is the leftover offset, which is zero when centered. A
     * tap on any other card scrolls to it instead.
     */
    void onClickSlide(int idx) {
        int cid = slides.toSlide(slides.getX());
        if (cid == idx &&
                Math.abs(idx * layout.segSize() + slides.getX()) < 60) {
            openSlide(idx);
        } else {
            slides.moveToIndex(idx);
        }
    }

    /**
     * Opens only unlocked scenes (id below currentScene) that have content (id below NR_SCENE).
     * LevelSelectScreen takes the 1-based scene number, and other taps are ignored.
     */
    void openSlide(int i) {
        int cs = MyDoodleGame.get().getSettings().currentScene;
         if (i < cs && i < Constants.NR_SCENE) {
            game.setScreen(new LevelSelectScreen(i+1, game));
        }
    }

    /**
     * Group holding every card. Its X is the scroll offset, which grows more negative as the strip
     * moves left, and slide index i is centered at X = -i * segSize.
     */
    class Table extends Group {
        boolean pressed;
        float initX;
        float oldx;
        float slideLength;
        int downSlide;
        Rectangle cull = new Rectangle();

        Table() {
            handleSlide();
            cull.y = 0;
            cull.width = 800;
            cull.height = 480;
        }

        /**
         * Each frame lights only the ball of the slide nearest the current X; the clamp in toSlide
         * keeps the index inside balls.
         */
        @Override
        public void act(float delta) {
            super.act(delta);
            {
                int c = toSlide(getX());
                for (ScalableAnchorActor ball : balls) {
                    ball.setTextureRegion(ballOff);
                }
                balls[c].setTextureRegion(ballOn);
            }
            if(pressed) {
                actPressed(delta);
            }
        }

        void actPressed(float delta) {

        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            cull.x = -getX();
            super.draw(batch, parentAlpha);
        }

        /**
         * Cards are tried first. A miss still lands on the table for local y between 20 and 480,
         * so a drag can start between cards. Returns null when touchable hits are not requested.
         */
        @Override
        public Actor hit(float x, float y, boolean touchable) {
            Actor a = null;
            if (touchable) {
                a = super.hit(x, y, touchable);
                if (a == null) {
                    float y0 = 20;
                    float y1 = 480;
                    a = y > y0 && y < y1 ? this : null;
                }
            }
            return a;
        }

        /**
         * A capture listener sees touches before the cards' own listeners, so the strip drags even
         * when a press starts on a card.
         */
        void handleSlide() {
            addCaptureListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return down(event, x, y);
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    move(event, x, y);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    up(event, x, y);
                }
            });
        }

        /**
         * On a press the table records its start X, the slide under it and the stage X, and stops
         * any running fling or snap. It then fills the sample queue with 30 copies of (now, x), so
         * the velocity window is full from the first move.
         */
        boolean down(InputEvent event, float x, float y) {
            boolean handled = false;
            if (hit(x, y,getTouchable() == Touchable.enabled) != null) {
                initX = getX();
                downSlide = toSlide(initX);
                oldx = event.getStageX();
                clearActions();
                queue.clear();
                try {
                    long now = System.currentTimeMillis();
                    int i;
                    for (i = 0; i < 30; ++i) {
                        queue.add(now);
                        queue.add((long)oldx);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handled = true;
            }
            return handled;
        }

        // alternating (time, stageX) samples of the recent drag
        LinkedList<Long> queue = new LinkedList<>();
        /**
         * Moves the strip by the drag distance since touch-down, through adjustMove for edge
         * resistance. It also slides the sample window: one old (time, x) pair out and one new
         * pair in, so the queue stays at 60 entries covering the last 30 moves.
         */
        void move(InputEvent event, float x, float y) {
            float xx = event.getStageX();
            float dx = xx - oldx;
            float destX = adjustMove(initX + dx);
            setX(destX);

            try {
                queue.poll();
                queue.poll();
                queue.add(System.currentTimeMillis());
                queue.add((long)xx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void up(InputEvent event, float x, float y) {
            move(event, x, y);
            handleSlideMove();
        }

        /**
         * Velocity is measured over the window: dx is newest minus oldest x (odd indices) and dT
         * is newest minus oldest time (even indices). Drags of 8 px or less, or with no elapsed
         * time, snap at once. Otherwise the strip flies 0.4 of the per-second velocity. Example:
         * 200 px in 0.25 s gives 800 px/s and a 320 px fling lasting 320 * 0.0025 = 0.8 s, clamped
         * to 0.2..3 s. The strip then snaps.
         */
        void handleSlideMove() {
            try {
                int n = queue.size();
                Long[] samples = new Long[n];
                queue.toArray(samples);

                float dx = samples[n-1] - samples[1];
                long dT = samples[n-2] - samples[0];
                if (dT == 0 || Math.abs(dx) <= 8) {
                    adjustFinal();
                    return;
                }

                float dt = dT / 1000.f;
                float dx2 = (dx / dt) * .4f;
                float destX = getX() + dx2;
                destX = adjustMove(destX);
                dt = MathUtils.clamp(Math.abs(destX - getX()) * .0025f, .2f, 3f);
                addAction(Actions.sequence(
                    Actions.moveTo(destX, 0, dt, Interpolation.exp5Out),
                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            adjustFinal();
                            return true;
                        }
                    }
                ));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * slideLength grows by one segment per card, so it is the strip length used for the left
         * bound in adjustMove.
         */
        @Override
        public void addActor(Actor actor) {
            super.addActor(actor);
            slideLength += layout.segSize();
        }

        /**
         * @return index of the slide
         */
        int toSlide(float xx) {
            int idx = Math.round(-xx / layout.segSize());
            return MathUtils.clamp(idx, 0, layout.getN() - 1);
        }

        /**
         * B is the X at which the last card is centered. Past either end the overshoot is scaled
         * by 0.7 and capped at 100 px: x 50 becomes 35, and x 200 becomes 140, then 100. Inside
         * [B, 0] x is unchanged.
         */
        float adjustMove(float xx) {
            float B = -(slideLength - layout.segSize());
            if (xx > 0) {
                xx = Math.min(100, xx * .7f);
            } else if (xx < B) {
                float tmpx = (xx - B) * .7f + B;
                xx = Math.max(B - 100, tmpx);
            }
            return xx;
        }

        void adjustFinal() {
            int idx = slideToIndex();
            moveToIndex(idx);
        }

        /**
         * Moves under 40 px from the touch-down X return to the slide held at touch-down; larger
         * moves pick the nearest slide, clamped to valid indices.
         */
        int slideToIndex() {
            float dx = getX() - initX;
            if (Math.abs(dx) < 40) {
                return downSlide;
            }
            int cid = Math.round(-getX() / layout.segSize());
            return MathUtils.clamp(cid, 0, layout.getN() - 1);
        }

        /**
         * Duration is 0.0025 s per pixel, so a 400 px trip takes 1 s and a move to the current X
         * takes 0 s.
         */
        void moveToIndex(int idx) {
            float x = -idx * layout.segSize();
            float t = Math.abs(x - getX()) * .0025f;
            addAction(Actions.moveTo(x, getY(), t, Interpolation.sine));
        }

        int getSlideIndex() {
            return toSlide(getX());
        }

        /**
         * Jumps without animation; idx must be a valid ball index, and prepareTable clamps it
         * before calling.
         */
        void setSlideIndex(int idx) {
            setX(-idx * layout.segSize());
            balls[idx].setTextureRegion(ballOn);
        }
    }

    /**
     * Cosine ease from 0 to 1: t 0 gives 0, t 0.5 gives 0.5 and t 1 gives 1, with zero slope at
     * both ends.
     */
    static float interp(float t) {
        return (MathUtils.cosDeg(180*(1-t)) + 1) / 2;
    }

    /**
     * Converts a card's X in table space to screen X and measures its distance from screen center
     * 400, capped at one segment. The result is 0 for a centered card and 1 for a card a full
     * segment or more away.
     */
    float calculateFactor(float x) {
        float screenx = x + slides.getX();
        float L = layout.segSize();
        float d = Math.min(L, Math.abs(screenx - 400));
        return interp(d/L);
    }

    /**
     * @param factor factor in [0, 1]
     * @return golden section scale factor in [61.8%, 1]
     */
    static float calculateScaleFactor(float factor) {
        // Linear in factor: 0 gives 1, 0.5 gives about 0.809, and 1 gives 0.618034.
        return 1 + (-0.381966f) * factor;
    }

    /**
     * Card for one scene id. Ids below NR_SCENE get a profile, frame, title and star count, plus a
     * lock when the scene is beyond currentScene. Later ids get only a coming-soon image and no
     * lock.
     */
    class SceneGroup extends SlideGroup {
        ScalableAnchorActor profileBg;
        ScalableAnchorActor slideFrame;
        ScalableAnchorActor titleBg, titleLabel;
        AnchorActor starA;
        ScalableAnchorActor lock = null;

        SceneGroup(int id) {
            super(id);
            if (id < Constants.NR_SCENE) {
                init();
                layout();
            } else {
                ScalableAnchorActor a = new ScalableAnchorActor(select.findRegion("sceneComingSoon"));
                addActor(a);
            }
            mask.toFront();
        }

        void init() {
            Settings s = MyDoodleGame.get().getSettings();
            TextureAtlas ta = select;
            // The profile image index comes from the background map, while the title image uses
            // the 1-based scene number.
            int mappedScene = BackgroundLayer.backgroundMap[id];
            int scene = id + 1;

            profileBg = new ScalableAnchorActor(ta.findRegion("sceneProfile" + mappedScene));
            slideFrame = new ScalableAnchorActor(ta.findRegion("slideFrame"));
            titleBg = new ScalableAnchorActor(ta.findRegion("titleSceneBg"));
            titleLabel = new ScalableAnchorActor(ta.findRegion("sceneTitle" + scene));
            int stars = s.getStarsAtScene(scene);
            // The counter always shows stars out of 30, for example 12/30.
            int totalStars = 30;
            starA = new TexStringActor(MyDoodleGame.get().getObject("d16g", TextureString.class),
                    stars + "/" + totalStars);

            // A scene whose 1-based number is above currentScene is locked; moveToUnlock fades
            // this lock and removes it.
            if (id + 1 > s.currentScene) {
                lock = new ScalableAnchorActor(ta.findRegion("sceneLock"));
            }
        }

        void layout() {
            float x = -2, y = -8;
            profileBg.setPosition(x, y);
            slideFrame.setPosition(x, y);

            x = 0;
            y = 127 - 8;
            titleBg.setPosition(x, y);
            y += 10;
            titleLabel.setPosition(x, y);
            titleLabel.setScale(.71f);

            x = 15;
            y = -128;
            starA.setPosition(x, y);

            addActor(profileBg);
            addActor(slideFrame);
            addActor(titleBg);
            addActor(titleLabel);
            addActor(starA);
            // The lock is added last so it is drawn above the rest of the card.
            if (lock != null) {
                addActor(lock);
            }
        }
    }

    /**
     * Base card of 200x308 with an outline. It starts untouchable, moveToUnlock enables it, and it
     * rescales itself at every draw.
     */
    class SlideGroup extends Group {
        ScalableAnchorActor outline;
        AnchorActor mask;
        int id;

        SlideGroup(int id) {
            this.id = id;
            float w = 200;
            float h = 308;
            setSize(w, h);

            mask = new ScalableAnchorActor(mainAtlas.findRegion("maskPlane"));
            mask.setColor(1, 0, 0, .5f);
            mask.setSize(w, h);
            mask.setPosition(0, 0);

            outline = new ScalableAnchorActor(select.findRegion("slideSceneOutline"));
            outline.setPosition(0, 0);
            addActor(outline);
            setTouchable(Touchable.disabled);
            handleClick();
            setColor(Color.BLACK);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            beforeDraw();
            super.draw(batch, parentAlpha);
        }

        /**
         * Computed at draw time so the scale and outline fade follow the strip during drags and
         * flings. The centered card is drawn at full size with an opaque outline, and cards a
         * segment or more away at 61.8% with no outline.
         */
        void beforeDraw() {
            float factor = calculateFactor(getX());
            outline.setColor(1, 1, 1, 1 - factor);
            setScale(calculateScaleFactor(factor));
        }

        /**
         * A miss on every child still counts as the card when the point, shifted by half the card
         * size, falls inside the 200x308 box, which is a box centered on the card's origin.
         */
        @Override
        public Actor hit(float x, float y, boolean touchable) {
            Actor a = super.hit(x, y, touchable);
            if (a == null) {
                float w = getWidth();
                float h = getHeight();
                x += w/2;
                y += h/2;
                a = touchable &&
                    x >= 0 &&
                    x <= w &&
                    y >= 0 &&
                    y <= h ? this : null;
            }
            return a;
        }

        float oldx, oldy;
        /**
         * touchDown returns true so the card receives touchUp. The click fires only if the pointer
         * moved less than 8 px (squared distance below 64), so drags that start on a card do not
         * open it.
         */
        void handleClick() {
            addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    oldx = event.getStageX();
                    oldy = event.getStageY();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    float dx = event.getStageX() - oldx;
                    float dy = event.getStageY() - oldy;
                    if (dx*dx + dy*dy >= 64) {
                        return ;
                    }
                    onClickSlide(id);
                }
            });
        }
    }

    /**
     * The back key is polled every frame after the stage renders.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        if (InputUtils.isBackKeyOK()) {
            onBack(this);
        }
    }
}
