/*
 * Draws a monster's health bar above it: a background region, with a foreground region clipped to
 * the monster's HP fraction. It also tracks how long the bar has been shown. setBar must run
 * before start or draw, because it supplies the regions and creates the reusable clipped region.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class HpBar {
    long start;
    long last;
    TextureRegion bg;
    TextureRegion fg;
    TextureRegion tmp;
    MonsterActor monster;

    public void start(MonsterActor mon) {
        monster = mon;
        start = System.currentTimeMillis();
        // 更新显示长度
        int w = (int) (monster.getHpPercent() * fg.getRegionWidth());
        tmp.setRegionWidth(w);
    }

    /**
     * True once last milliseconds have passed since start or the latest updateStart.
     */
    public boolean isTimeout() {
        return start + last <= System.currentTimeMillis();
    }

    public void updateStart() {
        start = System.currentTimeMillis();
    }

    public void onRemove() {
        monster.onRemoveHpBar();
    }

    public void setBar(TextureRegion bg, TextureRegion fg, long last) {
        this.bg = bg;
        this.fg = fg;
        this.last = last;

        // 临时材质区域对象, 减少临时对象产生
        tmp = new TextureRegion(fg, 0, 0, 0, fg.getRegionHeight());
    }

    public void draw(SpriteBatch sb) {
        float W = fg.getRegionWidth();
        float t = MathUtils.clamp(monster.getHpPercent(), 0, 1f);
        // For example, a 60-pixel foreground at 0.25 HP gives a 15-pixel clip, and clamping keeps
        // the clip within 0..60.
        int w = MathUtils.round(t * W);
        tmp.setRegionWidth(w);

        // 显示
        float x = monster.getX() - W * 0.5f;
        float y = monster.getY() + monster.getHeight() * 0.5f + 10; // 10,偏移距离
        sb.draw(bg, x, y);
        sb.draw(tmp, x, y);
    }
}
