/*
 * Runs a scrolling shop list whose item count, names, prices, icons and saved state come from
 * subclass hooks. init creates the table, the slide bar and its button, and the button regions,
 * then decodes the saved purchase string into info. layout then fills the rows: full rows before
 * the first locked item, and only a background with a lock icon after it. The slide button and the
 * table scroll follow each other in both directions. Each row's buy button shows BUY, EQUIP or
 * EQUIPPED, and invoke branches on which region it holds; buying unlocks further items, charges
 * coins and diamonds, saves and refreshes the screen.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.arthur.data.HeroStatus;
import com.misalix.common.BaseScreen;
import com.misalix.common.GridHelper;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BitMapFontCenter;
import com.misalix.entry.Audio;
import com.misalix.entry.MyDoodleGame;
import com.misalix.entry.MyFlurry;

public abstract class ShopLayerEquip extends ShopLayerBase {

    /**
     * Scrolling table that owns every row actor; each row part is placed relative to the cell
     * position from xAt/yAt.
     */
    SlideTable st;
    /**
     * One button per item index; an entry stays null while its row is locked and has not yet been
     * unlocked, so loops over it check for null.
     */
    MyBaseButton[] btns;
    /**
     * These regions double as each row's state: invoke, equip and doBuyOk compare a button's
     * current region to them by reference.
     */
    TextureRegion trEquip;
    TextureRegion trEquipped;
    TextureRegion trBuy;
    // per item: 0 = locked, 1 = unlocked, 2 = bought
    protected byte[] info;
    Actor sep0 = new Actor();
    HeroStatus hs;
    ScalableAnchorActor slideBar, slideBtn;
    final short attrYoff = -15;

    int getNumber() {
        return 6;
    }

    /**
     * Returns the index of the first locked item, or the item count when none is locked; for
     * example info [2,1,1,0,0,0] gives 3.
     */
    final int getLocked() {
        int n = getNumber();
        int i;
        for (i = 0; i < n; i++) {
            if (info[i] == 0) {
                break;
            }
        }
        return i;
    }

    String getIconName(int idx) {
        return getResourceName(idx);
    }

    /**
     * The defaults give empty attribute text, a price of "0" and null icons; subclasses override
     * these for real content.
     */
    String getFormatedAttr0(int idx) {
        return "";
    }

    String getFormatedAttr1(int idx) {
        return "";
    }

    String getFormatedPrice(int idx) {
        return "0";
    }

    TextureRegion getAttrIcon(int i) {
        return null;
    }

    TextureRegion getMoneyIcon(int idx) {
        return null;
    }

    @Override
    public void init() {
        super.init();
        st = new SlideTable() {
            @Override
            public void notifySlidePercent(float percent) {
                ShopLayerEquip.this.notifyPercent(percent);
            }
        };
        TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
        slideBar = new ScalableAnchorActor(ta.findRegion("slideBar"));
        slideBtn = new ScalableAnchorActor(ta.findRegion("slideButton")) {
            // Accepts any local point within 1.2 times the button's width and height on either
            // side of its origin, so the thumb is easier to grab than its image.
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                final float ratio = 1.2f;
                float w = slideBtn.getWidth() * ratio;
                float h = slideBtn.getHeight() * ratio;
                boolean ok = x >= -w && x <= w && y >= -h && y <= h;
                return ok ? slideBtn : null;
            }
        };
        trEquip = ta.findRegion("btnEQUIP");
        trEquipped = ta.findRegion("btnEQUIPPED");
        trBuy = ta.findRegion("btnBUY");

        hs = MyDoodleGame.get().getHeroStatus();
        initInfo();
    }


    /**
     * Maps a scroll percent to the button's y: 0 puts it at the top of the bar and 1 at the
     * bottom. With bar y 100, bar height 300 and button height 40, 0.5 gives 100 + 20 + 260 × 0.5
     * = 250, which is the inverse of the drag formula in layout.
     */
    public void notifyPercent(float percent) {
        float h = slideBtn.getHeight();
        float y = slideBar.getY() + h / 2f + (slideBar.getHeight() - h) * (1f - percent);
        slideBtn.setY(y);
    }

    public void pushSlidePercent(float percent) {
        st.pushSlidePercent(percent);
    }

    @Override
    public String getTitle() {
        return "titleShop";
    }

    /**
     * Scrolls toward the equipped item's row by taking its offset, i × cell height, over the
     * scroll range (table length minus cull height), clamped to 0–1. With cell height 100, item 3,
     * length 700 and cull 290: 300 / 410 ≈ 0.73. A null, empty or unmatched name changes nothing.
     */
    public void setEquippedToCenter() {
        String s = getEquippedResourceName();
        if (s != null && s.length() != 0) {
            int n = getNumber();
            for (int i = 0; i < n; i++) {
                if (s.equals(getResourceName(i))) {
                    float h = i * st.getCellHeight();
                    float percent = MathUtils.clamp(h / (st.tableLen() - st.cull.height), 0f, 1f);
                    pushSlidePercent(percent);
                    notifyPercent(percent);
                    break;
                }
            }
        }
    }

    @Override
    public void layout() {
        super.layout();
        int N = getNumber();

        TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
        final TextureRegion bg = ta.findRegion("bg1");
        int W = bg.getRegionWidth();
        int H = bg.getRegionHeight();

        float yoff = -30f;
        float barCenterY = blackboard.getY() + yoff;

        // The bar is anchored at its bottom, so its y is the lower end; the button starts at the
        // top of the bar, which is percent 0.
        slideBar.setAnchorY(0);
        slideBar.setPosition(730f, barCenterY - slideBar.getHeight() / 2);
        float y = slideBar.getY() + slideBar.getHeight() - slideBtn.getHeight() / 2;
        slideBtn.setPosition(slideBar.getX(), y);
        // A drag moves the button by the pointer's stage-y change since touch-down, clamped
        // between y0 (bottom) and y1 (top). It then pushes the percent (y1 − dstY) / (y1 − y0), so
        // the top is 0 and the bottom is 1.
        slideBtn.addCaptureListener(new InputListener() {
            float y0 = slideBar.getY() + slideBtn.getHeight() / 2;
            float y1 = y;
            float initY;
            float oldy;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                initY = slideBtn.getY();
                oldy = event.getStageY();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float dy = event.getStageY() - oldy;
                float dstY = initY + dy;
                dstY = MathUtils.clamp(dstY, y0, y1);
                slideBtn.setY(dstY);
                pushSlidePercent((y1 - dstY) / (y1 - y0));
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Release applies the final pointer position as one more drag step.
                touchDragged(event, x, y, pointer);
            }
        });


        SlideTable.Data d = new SlideTable.Data();
        d.setBorder(10, 5, 15);
        // One cell per item, each sized to the bg1 background region.
        d.setCell(N, W, H);
        d.setPadding(15);
        st.setData(d, 350, 65, 290);

        btns = new MyScaleButton[N];

        addActor(slideBar);
        addActor(slideBtn);
        addActor(st);

        // Rows before the first locked item get full content; the rest get only a background and a
        // lock icon.
        int locked = getLocked();
        addUnlocked(locked);
        addLocked(locked);

        // Bought items (info 2) show EQUIP, or EQUIPPED when their resource name equals the saved
        // equipped name; rows that are unlocked but not bought keep the BUY region set in
        // addBuyButton.
        String s = getEquippedResourceName();
        for (int i = 0; i < info.length; i++) {
            if (info[i] == 2) {
                TextureRegion t = trEquip;
                if (s != null && s.equals(getResourceName(i))) {
                    t = trEquipped;
                }
                btns[i].setTextureRegion(t);
            }
        }
    }

    /**
     * All backgrounds are added before any row content, and scene2d draws children in the order
     * they were added, so no row's content is drawn under another row's background.
     */
    void addUnlocked(int end) {
        for (int i = 0; i < end; i++) {
            addBg(i);
            addBgLine(i);
        }
        for (int i = 0; i < end; i++) {
            addName(i);
            addAttrValues(i);
            addPrice(i);
            addIcon(i);
            addMoneyIcon(i);
            addAttrIcons(i);
            addBuyButton(i);
        }
    }

    /**
     * Turns a locked row into a full row. It removes the lock icon found by its "lock_i" name and
     * adds the same content as addUnlocked, but no background, since addLocked already placed one.
     * Out-of-range indexes are ignored, and info is left for the caller to update.
     */
    void unlock(int i) {
        if (i < 0 || i >= getNumber()) {
            return;
        }
        Actor a = st.findActor("lock_" + i);
        if (a != null) {
            a.remove();
        }
        addBgLine(i);
        addName(i);
        addAttrValues(i);
        addPrice(i);
        addIcon(i);
        addMoneyIcon(i);
        addAttrIcons(i);
        addBuyButton(i);
        btns[i].setTextureRegion(trBuy);
    }

    /**
     * Shows item i's two attribute icons and values in a 2×2 grid at a fixed spot on the layer,
     * outside the scrolling table. Over one second it moves the grid up 100 units and fades it
     * out, then removes it.
     */
    void addEquipFloatingEffect(int i) {
        ScalableAnchorActor attr0 = new ScalableAnchorActor(getAttrIcon(0));
        ScalableAnchorActor attr1 = new ScalableAnchorActor(getAttrIcon(1));
        BitmapFont fnt = BitMapFontCenter.getNormalFont();
        AnchorActor value0 = new FontActor(fnt, getFormatedAttr0(i));
        AnchorActor value1 = new FontActor(fnt, getFormatedAttr1(i));
        Group lg = new Group();
        GridHelper g = new GridHelper(0, 0, 60, 60);
        g.setSize(2, 2);
        float scale = .6f;
        value0.setScale(scale);
        value1.setScale(scale);
        attr0.setPosition(g.xAt(0), g.yAt(0));
        value0.setPosition(g.xAt(1), g.yAt(0));
        attr1.setPosition(g.xAt(0), g.yAt(1));
        value1.setPosition(g.xAt(1), g.yAt(1));

        lg.addActor(attr0);
        lg.addActor(attr1);
        lg.addActor(value0);
        lg.addActor(value1);
        float x = 240, y = 250;
        lg.setPosition(x, y);

        addActor(lg);

        float up = 100;
        float dt = 1f;
        Action upA = Actions.moveBy(0, up, dt);
        Action alphaA = Actions.alpha(0f, dt, Interpolation.exp10);
        Action scaleA = Actions.scaleTo(1f, 1f, dt, Interpolation.bounceOut);
        Action act = Actions.sequence(Actions.parallel(upA, alphaA, scaleA), Actions.removeActor());
        lg.addAction(act);
    }

    /**
     * Every bought button (any not showing BUY) is reset to EQUIP before item i becomes EQUIPPED,
     * which clears the earlier equipped state; null entries are rows that are still locked.
     */
    void equip(int i) {
        if (i < 0 || i >= getNumber()) {
            return;
        }
        for (int x = 0; x < btns.length; x++) {
            if (btns[x] != null && btns[x].getTextureRegion() != trBuy) {
                btns[x].setTextureRegion(trEquip);
            }
        }
        btns[i].setTextureRegion(trEquipped);
        addEquipFloatingEffect(i);
    }


    /**
     * Adds a background and a lock icon for rows idx to the end; nothing is added when idx is 0.
     */
    void addLocked(int idx) {
        int n = getNumber();
        if (idx > 0) {
            for (int i = idx; i < n; i++) {
                addBg(i);
                addLockIcon(i);
            }
        }
    }

    void addLockIcon(int i) {
        TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
        ScalableAnchorActor lock = new ScalableAnchorActor(ta.findRegion("lockIcon"));
        float xx = st.xAt(i);
        float yy = st.yAt(i) - 3;
        lock.setPosition(xx, yy);
        st.addTableCell(lock);
        // The name lets unlock find and remove this icon.
        lock.setName("lock_" + i);
    }

    void addBg(int i) {
        float xx = st.xAt(i);
        float yy = st.yAt(i);
        TextureRegion bg = Utils.getTextureAtlas("data/shop.atlas").findRegion("bg1");
        ScalableAnchorActor b = new ScalableAnchorActor(bg);
        b.setPosition(xx, yy);
        st.addTableCell(b);
    }

    void addBgLine(int i) {
        float xx = st.xAt(i);
        float yy = st.yAt(i) + 6;
        TextureRegion bgLine = Utils.getTextureAtlas("data/shop.atlas").findRegion("bg1Line");
        ScalableAnchorActor b = new ScalableAnchorActor(bgLine);
        b.setPosition(xx, yy);
        st.addTableCell(b);
    }


    void addIcon(int i) {
        float xx = st.xAt(i);
        float yy = st.yAt(i);
        TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
        ScalableAnchorActor icon = new ScalableAnchorActor(ta.findRegion(getIconName(i)));
        float xoff = -143, yoff = 0;
        icon.setPosition(xx + xoff, yy + yoff);
        st.addTableCell(icon);
    }

    void addName(int i) {
        BitmapFont fnt = BitMapFontCenter.getNormalFont();
        float xx = st.xAt(i);
        float yy = st.yAt(i);
        float xoff = -101;
        float yoff = 21;
        FontActor name = new FontActor(fnt, getDisplayName(i));
        name.setAnchorX(0);
        name.setScale(.6f);
        name.setPosition(xx + xoff, yy + yoff);
        st.addTableCell(name);
    }

    /**
     * Only priced items get a money icon; free items show the "FREE" text from addPrice instead.
     */
    void addMoneyIcon(int i) {
        if (getPriceCoin(i) != 0 || getPriceDiamond(i) != 0) {
            ScalableAnchorActor buyIcon = new ScalableAnchorActor(getMoneyIcon(i));
            float xx = st.xAt(i);
            float yy = st.yAt(i);
            buyIcon.setPosition(105 + xx, 20 + yy);
            st.addTableCell(buyIcon);
        }
    }

    void addFree(int i) {
        BitmapFont fnt = BitMapFontCenter.getNormalFont();
        float xx = st.xAt(i);
        float yy = st.yAt(i);
        FontActor free = new FontActor(fnt, "FREE");
        free.setPosition(44 + 90.5f + xx, 20 + yy);
        free.setScale(.6f);
        st.addTableCell(free);
    }

    void addPrice(int i) {
        // An item is free only when both its coin price and its diamond price are 0.
        if (getPriceCoin(i) == 0 && getPriceDiamond(i) == 0) {
            addFree(i);
        } else {
            BitmapFont fnt = BitMapFontCenter.getNormalFont();
            float xx = st.xAt(i);
            float yy = st.yAt(i);
            FontActor price = new FontActor(fnt, "" + getFormatedPrice(i));
            price.setPosition(170 + xx, 20 + yy);
            price.setScale(.5f);
            price.setAnchorX(1f);
            st.addTableCell(price);
        }
    }

    void addAttrIcons(int i) {
        ScalableAnchorActor attr0 = new ScalableAnchorActor(getAttrIcon(0));
        ScalableAnchorActor attr1 = new ScalableAnchorActor(getAttrIcon(1));
        float xx = st.xAt(i);
        float yy = st.yAt(i);
        attr0.setPosition(-91 + xx, yy + attrYoff);
        attr1.setPosition(-27 + xx, yy + attrYoff);
        st.addTableCell(attr0);
        st.addTableCell(attr1);
    }

    void addAttrValues(int i) {
        BitmapFont fnt = BitMapFontCenter.getNormalFont();
        float xx = st.xAt(i);
        float yy = st.yAt(i);
        float xoff0 = -80;
        float xoff1 = -15;
        FontActor attr0 = new FontActor(fnt, getFormatedAttr0(i));
        FontActor attr1 = new FontActor(fnt, getFormatedAttr1(i));
        FontActor price = new FontActor(fnt, getFormatedPrice(i));

        attr0.setPosition(xx + xoff0, -13 + yy);
        attr1.setPosition(xx + xoff1, -13 + yy);
        attr0.setAnchorX(0);
        attr1.setAnchorX(0);
        attr0.setScale(.6f);
        attr1.setScale(.6f);
        price.setScale(.6f);
        price.setAnchorX(1f);
        st.addTableCell(attr0);
        st.addTableCell(attr1);

        attr0.setColor(251f / 255, 181f / 255, 14f / 255, 1f);
        attr1.setColor(251f / 255, 181f / 255, 14f / 255, 1f);
    }

    /**
     * The button starts with the BUY region; layout, unlock, equip and doBuyOk later swap its
     * region to record the row's state.
     */
    void addBuyButton(int i) {
        TextureAtlas ta = Utils.getTextureAtlas("data/shop.atlas");
        final TextureRegion bg = ta.findRegion("bg1");
        float ww = bg.getRegionWidth();
        float hh = bg.getRegionHeight();
        float xx = st.xAt(i);
        float yy = st.yAt(i);
        final int idx = i;
        MyBaseButton buy = new MyScaleButton(ta.findRegion("btnBUY")) {
            float oldy;

            @Override
            protected boolean onTouchDown(InputEvent event, float x, float y) {
                oldy = event.getStageY();
                return super.onTouchDown(event, x, y);
            }

            // a drag of the table is not a click
            @Override
            protected boolean onTouchUp(InputEvent event, float x, float y) {
                float dy = event.getStageY() - oldy;
                // super.onTouchUp runs first, so the button's own release handling always happens;
                // the 8-unit drag test only decides the result.
                return super.onTouchUp(event, x, y) && Math.abs(dy) < 8f;
            }

            @Override
            public void onClick() {
                invoke(idx);
            }
        }.setScaleFactor(1.05f);
        float dist = 3;
        // Shifts the button right and down by half the size difference between the cell and the
        // button, then moves it back dist units inward on each axis.
        float buyxx = (ww - buy.getWidth()) / 2 + xx - dist;
        float buyyy = (-hh + buy.getHeight()) / 2 + yy + dist;
        buy.setPosition(buyxx, buyyy);
        st.addTableCell(buy);
        btns[i] = buy;
    }

    /**
     * Casts the current screen; the cast fails with ClassCastException if that screen is not a
     * ShopScreen.
     */
    ShopScreen ss() {
        return (ShopScreen)Utils.getBaseGame().getBaseScreen();
    }

    void updateMoneyShow() {
        ss().updateMoneyShow();
    }

    void updateShow() {
        ss().updateShow();
    }

    /**
     * Click handler for row i that branches on the button's region. EQUIPPED calls playAttack on
     * the screen, and EQUIP equips the item and saves. Any other region means the item is for
     * sale: it is bought if affordable; otherwise the screen switches to layer 4 when coins fall
     * short, or layer 5 when diamonds do. Returns true only when a purchase was made.
     */
    public boolean invoke(int i) {
        boolean bought = false;
        // A null button means the row is locked.
        if (i < 0 || btns[i] == null) {
            return bought;
        }
        Audio.getInstance().playSound(0);
        MyBaseButton btn = btns[i];
        TextureRegion tr = btn.getTextureRegion();
        if (tr == trEquipped) {
            ss().playAttack();
        } else if (tr == trEquip) {
            equip(i);
            setEquipped(i);
            MyDoodleGame.get().saveHeroStatus(hs);
            updateShow();
        } else if (canBuy(i)) {
            doBuyOk(i);
            MyFlurry.onBuyItem(getFlurryType(), getResourceName(i));
            bought = true;
        } else {
            BaseScreen bs = Utils.getBaseGame().getBaseScreen();
            if (bs instanceof ShopScreen) {
                ShopScreen ss = (ShopScreen)bs;
                int coin = getPriceCoin(i);
                int diamond = getPriceDiamond(i);
                if (coin > hs.getCoin()) {
                    ss.setLayer(4);
                } else if (diamond > hs.getDiamond()) {
                    ss.setLayer(5);
                }
            }
        }
        return bought;
    }

    void initInfo() {
        decodeBuyInfo(getBuyInfo());
    }

    /**
     * Does not check funds itself; invoke calls canBuy first. Walks down from unlockTagAt(i) and
     * unlocks items until it meets one that is not locked; a tag outside 0..N−1 unlocks nothing.
     * For example, with info [2,1,0,0,0,0], buying item 1 with tag 3 unlocks items 3 and 2, stops
     * at item 1, and ends as [2,2,1,1,0,0].
     */
    public final void doBuyOk(int i) {
        int N = getNumber();
        int tag = unlockTagAt(i);
        if (tag >= 0 && tag < N) {
            for (int j = tag; j >= 0; j--) {
                if (info[j] == 0) {
                    unlock(j);
                    info[j] = 1;
                } else {
                    break;
                }
            }
        }
        // Clears the previous EQUIPPED button so that only item i shows it after the purchase.
        for (int k = 0; k < N; k++) {
            if (btns[k] != null && btns[k].getTextureRegion() == trEquipped) {
                btns[k].setTextureRegion(trEquip);
            }
        }
        btns[i].setTextureRegion(trEquipped);
        info[i] = 2;
        setEquipped(i);

        HeroStatus hs = MyDoodleGame.get().getHeroStatus();
        // Charges both prices, then saves the hero status and the purchase string before
        // refreshing the display.
        hs.addCoin(-getPriceCoin(i));
        hs.addDiamond(-getPriceDiamond(i));
        MyDoodleGame.get().saveHeroStatus(hs);

        saveBuyInfo();
        updateMoneyShow();
        updateShow();
        addEquipFloatingEffect(i);
    }

    /**
     * Only bought state is saved ('1' for info 2, '0' otherwise); unlocked state is rebuilt from
     * unlockTagAt when decoding.
     */
    String encodeBuyInfo() {
        char[] tmp = new char[info.length];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = info[i] == 2 ? '1' : '0';
        }
        return new String(tmp);
    }

    /**
     * Fits a saved string to Nprofile characters: longer strings are cut and shorter ones are
     * padded with '0'; an empty string becomes def followed by '0's. For example, "1" with 4 gives
     * "1000", "" with def '1' and 3 gives "100", and "101010" with 4 gives "1010".
     */
    public static String handleBuyInfo(String s, int Nprofile, char def) {
        if (s.length() != Nprofile) {
            char[] tmp = new char[Nprofile];
            int i = 0;
            if (s.length() == 0) {
                tmp[i++] = def;
            } else {
                for (i = 0; i < s.length() && i < Nprofile; i++) {
                    tmp[i] = s.charAt(i);
                }
            }
            for (; i < Nprofile; i++) {
                tmp[i] = '0';
            }
            s = new String(tmp);
        }
        return s;
    }

    /**
     * s needs at least getNumber() characters, or charAt throws StringIndexOutOfBoundsException;
     * any character other than '0' means bought. Every locked item up to the largest positive
     * unlockTagAt among bought items then becomes unlocked. Index 0 is always covered, so item 0
     * is never left locked when there is at least one item. For example, "100000" with
     * unlockTagAt(0) = 2 gives [2,1,1,0,0,0].
     */
    final void decodeBuyInfo(String s) {
        int n = getNumber();
        int maxUnlock = 0;
        info = new byte[n];
        for (int i = 0; i < n; i++) {
            if (s.charAt(i) == '0') {
                info[i] = 0;
            } else {
                info[i] = 2;
            }
        }

        for (int i = 0; i < n; i++) {
            if (info[i] == 2) {
                int id = unlockTagAt(i);
                if (id > 0) {
                    if (id > maxUnlock) {
                        maxUnlock = id;
                    }
                }
            }
        }
        for (int i = 0; i <= maxUnlock; i++) {
            if (i >= info.length) {
                break;
            }
            if (info[i] == 0) {
                info[i] = 1;
            }
        }
    }

    /**
     * True only when the hero's current coins and diamonds each cover the item's price.
     */
    final boolean canBuy(int i) {
        int coin = getPriceCoin(i);
        int diamond = getPriceDiamond(i);
        boolean ok = coin <= hs.getCoin() && diamond <= hs.getDiamond();
        return ok ? true : false;
    }


    void onSelect(int idx) {
    }

    void onBuy(int idx) {
    }

    abstract String getResourceName(int i);

    /**
     * Index up to which buying or owning item i unlocks items; read by doBuyOk and decodeBuyInfo.
     */
    abstract int unlockTagAt(int i);

    abstract int getPriceCoin(int idx);

    abstract int getPriceDiamond(int idx);

    abstract String getBuyInfo();

    abstract void saveBuyInfo();

    abstract String getDisplayName(int idx);

    abstract String getFlurryType();

    /**
     * The equipped item is matched by resource name, which layout and setEquippedToCenter compare
     * against getResourceName.
     */
    abstract String getEquippedResourceName();

    abstract void setEquipped(int idx);
}
