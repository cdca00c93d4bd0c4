/*
 * Main shop menu: six buttons built from the atlas regions shopSub0 to shopSub5, each calling
 * clickSub with its own index, laid out in a grid over the blackboard.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.misalix.common.GridHelper;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;

public class ShopLayerMain extends ShopLayerBase {

    ScalableAnchorActor dmask;
    MyBaseButton[] subs;

    @Override
    public void init() {
        super.init();
        TextureAtlas ta = getTa();
        subs = new MyScaleButton[3 * 2];
        for (int i = 0; i < subs.length; i++) {
            final int idx = i;
            subs[i] = new MyScaleButton(ta.findRegion("shopSub" + i)) {
                @Override
                public void onClick() {
                    clickSub(idx);
                }
            }.setScaleFactor(1.1f);
        }
        dmask = new ScalableAnchorActor(ta.findRegion("maskPlane1"));
    }

    @Override
    public void layout() {
        super.layout();
        int b0 = 30;
        int bUp = 100;
        int bDown = 30;
        int padding = 0;

        GridHelper gh = new GridHelper();
        gh.setyDown(true);
        float w = blackboard.getWidth();
        float h = blackboard.getHeight();
        // The grid starts at the blackboard's lower-left corner, found as its position minus
        // anchor times size.
        float x = blackboard.getX() - blackboard.getAnchorX() * w;
        float y = blackboard.getY() - blackboard.getAnchorY() * h;
        gh.setRect(x, y, w, h);

        // The mask covers the blackboard inset by the same side, top and bottom borders that the
        // grid uses.
        dmask.setAnchor(0, 0);
        dmask.setPosition(b0 + x, bDown + y);
        dmask.setSize(w - b0 - b0, h - bDown - bUp);
        dmask.setColor(1, 0, 0, 0.6f);

        gh.setBorder(b0, b0, bUp, bDown);
        gh.setPadding(padding, padding);
        gh.setSize(2, 3);

        for (int i = 0; i < subs.length; i++) {
            // Index i goes to column i % 3 and row i / 3; for example, i = 4 lands in column 1,
            // row 1.
            int u = i % 3;
            int v = i / 3;
            subs[i].setPosition(gh.xAt(u), gh.yAt(v));
        }

        for (int i = 0; i < subs.length; i++) {
            addActor(subs[i]);
        }
    }

    @Override
    public String getTitle() {
        return "titleShop";
    }

    /**
     * Does nothing here; a subclass overrides it to act on the chosen button.
     */
    void clickSub(int idx) {
    }
}
