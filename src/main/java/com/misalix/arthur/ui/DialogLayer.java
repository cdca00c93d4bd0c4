/*
 * Shows speech bubbles over a dimmed, touch-blocking mask for level dialogue, death quips and
 * one-off lines. A line is shown in three steps that must run in order: setText sizes the left or
 * right nine-patch bubble around the wrapped text, setXY places the bubble and text, and show puts
 * the chosen bubble and the text on the layer. Multi-line sequences chain themselves through
 * actions and fade the layer between lines. The last line starts setDisappear, which fades the
 * layer, runs onBack and the callback, and removes it. The table maps a level to a run of lines in
 * text, and leftText gives each line a side.
 */
package com.misalix.arthur.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.data.Constants;
import com.misalix.common.BaseScreen;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontWrapActor;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.common.utils.BitMapFontCenter;

public class DialogLayer extends BackKeyObject.BackKeyLayer {
    public static final String NAME = "Dialog";

    // each row: level, first text index, text count
    static byte[][] tab = {
            {1, 0, 1},
            {2, 1, 1},
            {20, 2, 2},
            {21, 4, 1},
            {40, 5, 5},
            {41, 10, 1},
            {60, 11, 2},
            {61, 13, 1},
            {80, 14, 2},
            {81, 16, 1},
            {100, 17, 4},
    };

    MyNinePatch left;
    MyNinePatch right;
    final int L = 25, R = 11, U = 11, D = 24;
    final int emptyH = 15;
    final int paddingX = 15;
    final int paddingY = 15;
    /**
     * Set by setDisappear and cleared by show; it switches how the mask draws.
     */
    boolean disappearing = false;
    ScalableAnchorActor mask;
    /**
     * While set, act is skipped, which freezes children and every pending action, including the
     * timed line changes.
     */
    boolean paused = false;

    TextureRegion dLeft, dRight;

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    @Override
    public void act(float delta) {
        if (!paused) {
            super.act(delta);
        }
    }

    /**
     * The width adds padding on both sides and the height adds it three times. Example: text 100
     * by 40 gives a 130 by 85 box.
     */
    DialogLayer setBox(NinePatchActor pa, float boxW, float boxH) {
        pa.setWidth(boxW + paddingX + paddingX);
        pa.setHeight(boxH + paddingY + paddingY + paddingY);
        return this;
    }

    /**
     * Must run before setXY, which reads the bubble size set here.
     */
    public DialogLayer setText(String str, boolean leftSide) {
        fwa.setStr(str);

        if (leftSide) {
            setBox(naL, fwa.getWidth(), fwa.getHeight());
        } else {
            setBox(naR, fwa.getWidth(), fwa.getHeight());
        }

        return this;
    }

    FontWrapActor fwa;

    public DialogLayer setXY(float x, float y, boolean leftSide) {
        if (leftSide) {
            setLxy(naL, x, y);
            // With the 85-high box above, getBoxHeight is 70 and the text y is y + 15 + 35 = y +
            // 50. The text x is the bubble's x plus half its width, or minus it for the right
            // side.
            fwa.setPosition(naL.getWidth() / 2 + x, paddingY + y + getBoxHeight(naL) / 2);
        } else {
            setRxy(naR, x, y);
            fwa.setPosition(x - naR.getWidth() / 2, paddingY + y + getBoxHeight(naR) / 2);
        }
        return this;
    }

    public void show(boolean leftSide) {
        // Both bubbles are removed first so only one shows. Re-adding fwa moves it to the end of
        // the children, above the bubble. Clearing disappearing returns the mask to its own-alpha
        // drawing.
        naL.remove();
        naR.remove();

        if (leftSide) {
            addActor(naL);
        } else {
            addActor(naR);
        }
        addActor(fwa);
        this.disappearing = false;
    }

    NinePatchActor naL, naR;

    public DialogLayer() {
        super();

        setName(NAME);

        fnt = BitMapFontCenter.getNormalFont();

        TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
        // Returns itself for touchable queries, so touches behind the dialog are blocked.
        mask = new ScalableAnchorActor(ta.findRegion("maskPlane1")) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return !touchable ? null : this;
            }

            @Override
            public void drawMe(SpriteBatch batch, float parentAlpha) {
                // Until the layer starts disappearing, the batch alpha is swapped for the mask's
                // own alpha and restored afterwards. Once disappearing is set, it draws normally
                // so it fades along with the layer.
                if (disappearing) {
                    super.drawMe(batch, parentAlpha);
                } else {
                    Color cc = batch.getColor();
                    float a = cc.a;
                    batch.setColor(cc.r, cc.g, cc.b, getColor().a);
                    super.drawMe(batch, parentAlpha);
                    batch.setColor(cc.r, cc.g, cc.b, a);
                }
            }
        };

        dLeft = ta.findRegion("dialogL");
        dRight = ta.findRegion("dialogR");

        fwa = new FontWrapActor(fnt);
        fwa.setScale(0.6f);
        naL = new NinePatchActor(getPatchLeft(dLeft));
        naR = new NinePatchActor(getPatchRight(dRight));

        mask.setAnchor(0, 0);
        mask.setSize(800, 480);
        mask.setColor(Constants.maskColor);
        addActor(mask);
    }

    /**
     * The side for each entry of text, in the same order and of the same length; true puts the
     * bubble on the left.
     */
    boolean[] leftText = new boolean[] {
            true,
            true,
            true,
            false,
            true,
            true,
            false,
            true,
            false,
            true,
            true,
            false,
            true,
            true,
            false,
            true,
            true,
            true,
            false,
            true,
            false,
            true,
            
    };

    String starText = "wow.This is good!";

    String[] text = new String[] {
            "Why I'm here.It must be a dream",
            "Taste my blade!",
            "Let me pass,\nlittle bear!",
            "Wuraaaaaa!",
            "This gloomy place,\nlet's go through it!",
            "It's you,who stucks me in this dream!",
            "No,my little King,look around,\nyou've already lost your Kingdom",
            "What are you talking about,\nis this a......curse?",
            "Hahaha...you'll \nnever find out",
            "We'll see...\nTaste my blade!",
            "Ah...the palace is over there",
            "Stop there mortal!\nYour fate has been rewritten!",
            "Yes yes,I'm not only a King but \nalso a dragonslayer.\nIf that is your rewritten means",
            "There is a shortcut \nacross the dungeon",
            "You shall not pass!",
            "Another wizard dropped into a \ndark abyss after saying the same thing.",
            "Here comes your king!",
            "My throne!And what are you!",
            "I'm the lord of nightmare!\nThe new king of the kingdom",
            "So it is nightmare!And if \nI wake up,all of you will be gone.",
            "Em...it's true.But you'll \nnever wake up!Die!you fool!",
            starText
    };

    /**
     * Index of starText, the last entry.
     */
    public int StarIdx = text.length - 1;

    String[] textDie = new String[] {
            "What the...", "Oh no!", "I'll be back!", "Need a better sword!",
            "It's the ammor's fault", "You'll pay for it!", "ahahah...", "Merlin!I need you!"
    };

    public DialogLayer setText(int i) {
        return setText(text[i], leftText[i]);
    }

    public DialogLayer showText(int i, float x, float y) {
        boolean isLeft = leftText[i];

        setText(i).setXY(x, y, isLeft)
                .show(isLeft);
        return this;
    }

    // start from 0, include end
    public void showSequence(final int start, final int last, final float x1, final float y1, final float x2,
            final float y2, final Runnable onRm) {
        // An invalid range returns without showing anything and without running onRm.
        if (start > last || start < 0 || last >= text.length) {
            return;
        }
        boolean isLeft = leftText[start];

        setText(start);
        // Each line picks its position pair by side: left lines use x1,y1 and right lines use
        // x2,y2.
        if (isLeft) {
            setXY(x1, y1, isLeft);
        } else {
            setXY(x2, y2, isLeft);
        }
        show(isLeft);
        final int start2 = start + 1;
        if (start2 > last) {
            setDisappear(1.5f, onRm);
        } else {
            // Each line stays for 1.7 s and the layer fades out over 0.2 s. The next line is then
            // shown by a recursive call, and the layer fades back in over 0.2 s.
            Action d = Actions.delay(1.7f);
            Action out = Actions.alpha(0, 0.2f);

            Action in = Actions.alpha(1, 0.2f);
            Action seq = Actions.sequence(d, out, new Action() {
                @Override
                public boolean act(float delta) {
                    showSequence(start2, last, x1, y1, x2, y2, onRm);
                    return true;
                }
            }, in);

            addAction(seq);
        }
    }

    public void showSequence(int start, int end, final float x, final float y, final Runnable onRm) {
        // Out-of-range indexes are clamped rather than rejected. Every line shares one position,
        // and the side comes from which half of the 800-wide screen x falls in.
        start = MathUtils.clamp(start, 0, text.length - 1);
        final int last = MathUtils.clamp(end, 0, text.length - 1);
        boolean isLeft = x <= 400;

        setText(text[start], isLeft).setXY(x, y, isLeft).show(isLeft);
        final int start2 = start + 1;
        if (start2 > last) {
            setDisappear(1.5f, onRm);
        } else {
            Action d = Actions.delay(1.6f);
            Action out = Actions.alpha(0, 0.2f);
            Action in = Actions.alpha(1, 0.2f);

            Action seq = Actions.sequence(d, out, new Action() {
                @Override
                public boolean act(float delta) {
                    showSequence(start2, last, x, y, onRm);
                    return true;
                }
            }, in);

            addAction(seq);
        }
    }

    public DialogLayer showText(String str, boolean leftSide, float x, float y) {
        setText(str, leftSide).setXY(x, y, leftSide).show(leftSide);

        return this;
    }

    /**
     * For a level with no row both indexes are -1, which clamping turns into 0, so the first line
     * is shown alone.
     */
    public DialogLayer showGlv(int glv, float x1, float y1, final Runnable onRm) {
        int start = getStartIndexAt(glv);
        int end = getEndIndexAt(glv);
        showSequence(start, end, x1, y1, onRm);
        return this;
    }

    public void setDisappear(float delay, final Runnable onRm) {
        // The steps run in this order: wait, switch the mask to normal drawing, fade over 0.4 s,
        // run onBack then onRm, then remove the layer from its parent.
        final Action d = Actions.delay(delay);
        final Action dis = new Action() {
            @Override
            public boolean act(float delta) {
                disappearing = true;
                return true;
            }
        };
        final Action fade = Actions.alpha(0, 0.4f);
        final Action pop = new Action() {
            @Override
            public boolean act(float delta) {
                BaseScreen bs = Utils.getBaseGame().getBaseScreen();
                onBack(bs);
                if (onRm != null)
                    onRm.run();
                return true;
            }
        };
        final Action rm = Actions.removeActor();
        Action seq = Actions.sequence(d, dis, fade, pop, rm);
        addAction(seq);
    }

    BitmapFont fnt;

    public MyNinePatch getPatchLeft(TextureRegion r) {
        // The patch is built once and cached, so later calls return the first patch whatever
        // region is passed.
        if (left == null)
            left = new MyNinePatch(r, L, U, R, D);
        return left;
    }

    public MyNinePatch getPatchRight(TextureRegion r) {
        // Cached in the same way as the left patch, with the inset constants passed in a different
        // order for the right image.
        if (right == null)
            right = new MyNinePatch(r, R, L, U, D);
        return right;
    }

    public NinePatchActor setLxy(NinePatchActor a, float x, float y) {
        // Shifts the position up and right of (x,y) by half the box size; setRxy mirrors this to
        // the left, so left bubbles extend rightward and right bubbles leftward from the given
        // point.
        float xx = x + a.getWidth() / 2, yy = y + a.getHeight() / 2;
        a.setPosition(xx, yy);
        return a;
    }

    public NinePatchActor setRxy(NinePatchActor a, float x, float y) {
        float xx = x - a.getWidth() / 2, yy = y + a.getHeight() / 2;
        a.setPosition(xx, yy);
        return a;
    }

    public float getBoxWidth(NinePatchActor a) {
        return a.getWidth();
    }

    public float getBoxHeight(NinePatchActor a) {
        // The height without one padding band, used by setXY to centre the text vertically.
        return a.getHeight() - paddingY;
    }

    @Override
    public void onBack(BaseScreen bs) {
        super.onBack(bs);
    }

    /**
     * Example: row {40, 5, 5} makes hasDialog(40) true, while a level with no row, such as 39,
     * gives false.
     */
    public static boolean hasDialog(int glv) {
        boolean found = false;
        for (int i = 0; i < tab.length; i++) {
            if (tab[i][0] == glv) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns -1 when the level has no row.
     */
    public int getStartIndexAt(int glv) {
        for (byte[] st : tab) {
            if (st[0] == glv) {
                return st[1];
            }
        }
        return -1;
    }

    /**
     * Row {40, 5, 5} gives 5 + 5 - 1 = 9; returns -1 when the level has no row.
     */
    public int getEndIndexAt(int glv) {
        for (byte[] st : tab) {
            if (st[0] == glv) {
                return st[1] + st[2] - 1;
            }
        }
        return -1;
    }

    public void showDeadText(float x, float y, final Runnable r) {
        // MathUtils.random with ints includes both ends, so any of the eight lines can be picked.
        // The side test uses x < 400, unlike the x <= 400 test in showSequence.
        String str = textDie[MathUtils.random(0, textDie.length - 1)];
        boolean leftSide = (x < 400);
        setText(str, leftSide);
        setXY(x, y, leftSide);
        show(leftSide);
        setDisappear(1.5f, r);
    }

}
