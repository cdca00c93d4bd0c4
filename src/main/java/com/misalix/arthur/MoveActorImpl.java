/*
 * Moves an actor over a tile map each frame. updatePosition gets the x step from the XMoveState
 * machine and the y step from gravity, clamps x to the map width, resolves tile collisions, then
 * translates the actor and its box. handleCollision picks one of eight handlers by the signs of dx
 * and dy. Each handler measures how much of the moved box's leading edges lies over occupied cells
 * of the background layer and snaps the offset to a tile boundary, zeroing yVelocity when y is
 * snapped. layer must be set through setMapLayer before any of this runs.
 */
package com.misalix.arthur;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Implement {@link #handleCollision(Vector2)}, and {@link #updatePosition(float)}.
 */

public abstract class MoveActorImpl extends MoveActor {
    enum MovingDirection {
        NONE,
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    // x move state machine.
    enum XMoveState {
        STILL,
        RFAST,
        RMAX,
        RSLOW,
        LFAST,
        LMAX,
        LSLOW
    }

    /**
     * These accessors read through layer, so setMapLayer must have been called first.
     */
    TiledMap getTiledMap() {
        return layer.getTiledMap();
    }
    MyTmxLayer layer;
    public void setMapLayer(MyTmxLayer layer) {
        this.layer = layer;
    }
    TiledMapTileLayer getBackgroundLayer() {
        return layer.getBackgroundLayer();
    }

    XMoveState xstate = XMoveState.STILL;
    /**
     * With these defaults, a FAST state reaches xMaxV from rest in about 456 / 998.4 ≈ 0.46 s, and
     * a SLOW state stops from it in about 0.38 s.
     */
    float xMaxV = 456f;
    public void onPressAttack() {
    }
    float xVelocity = 0;    // may != xmax.
    float xAcc = 998.39996f;
    float xAccDec = 1200f;

    /** must negative **/
    float yMaxFall = -960;
    /**
     * With yV0 720 and yAcc -2200, a jump rises about 720² / 4400 ≈ 118 px in about 0.33 s.
     */
    float yVelocity = 0;
    /** initial y-velocity when jump **/
    float yV0 = 720f;
    /** must negative **/
    float yAcc = -2200;
    MovingDirection yDir = MovingDirection.DOWN;
    boolean jumping = false;

    int jumps = 0, maxJumps = 2;

    public MoveActorImpl() {
        box.setSize(getWidth(), getHeight());
    }
    // 在地面时最大下坠速度.
    public void setMaxFallVelocity(float fallVelocity) {
        // The sign of the argument is ignored: 500 and -500 both give -500.
        yMaxFall = - Math.abs(fallVelocity);
    }

    public void setYv0(float yV0) {
        this.yV0 = yV0;
    }

    // 移动能力
    public void setXmaxVelocity(float xmaxV) {
        xMaxV = xmaxV;
    }
    public void setXacc(float acc, float dec) {
        xAcc = Math.abs(acc);
        xAccDec = Math.abs(dec);
    }


    /**
     * @return cover length [x1,x2] and [x3,x4].
     */
    float getCoverLen(float x1, float x2, float x3, float x4) {
        float len;
        // Intervals that only touch give 0, e.g. [0,32] and [32,64]; [0,32] and [20,50] give 12.
        if (x2 <= x3 || x4 <= x1) {
            len = 0;
        }
        else {
            float left = Math.max(x1, x3);
            float right = Math.min(x2, x4);
            len = right - left;
        }
        return len;
    }

    /**
     * @param x1 left
     * @param x2 right
     * @param y bottom
     * @param l layer
     * @return cover length by l
     */
    float getHCoverLen(float x1, float x2, float y, TiledMapTileLayer l) {
        float len = 0;
        float w = l.getTileWidth();
        float h = l.getTileHeight();
        // Only the single row containing y is scanned. The int casts truncate toward zero, so -10
        // maps to column 0 just as 10 does.
        int v = (int) (y / h);
        int u1 = (int) (x1 / w);
        int u2 = (int) (x2 / w);
        TiledMapTileLayer.Cell c;
        // Sums each occupied cell's overlap with [x1, x2]. With w 32, x1 20 and x2 70, occupied
        // cells 0 and 2 give 12 + 6 = 18.
        for (int u = u1; u <= u2; u++) {
            c = l.getCell(u, v);
            if (c != null) {
                float tmp = u * w;
                len += getCoverLen(tmp, tmp + w, x1, x2);
            }
        }
        return len;
    }

    float getVCoverLen(float x, float y1, float y2, TiledMapTileLayer layer) {
        float len = 0;
        float w = layer.getTileWidth();
        float h = layer.getTileHeight();
        // Mirrors getHCoverLen: it scans the one column containing x over rows y1 to y2.
        int u = (int) (x / w);
        int v1 = (int) (y1 / h);
        int v2 = (int) (y2 / h);

        TiledMapTileLayer.Cell c;
        for (int v = v1; v <= v2; v++) {
            c = layer.getCell(u, v);
            if (c != null) {
                float tmp = v * h;
                len += getCoverLen(tmp, tmp + h, y1, y2);
            }
        }
        return len;
    }

    void stopX() {

    }
    void stopY() {
        // The next updateY starts from rest, so gravity builds up again from 0.
        yVelocity = 0;
    }

    Vector2 handleNN(Vector2 dxy, Rectangle r, TiledMapTileLayer layer) {
        // Left cover probes the column at the moved left edge over the moved height; down cover
        // probes the row at the moved bottom edge. The larger cover decides which axis is snapped
        // first.
        float leftCover = getVCoverLen(r.x+dxy.x, r.y+dxy.y, r.y+r.height+dxy.y, layer);
        float downCover = getHCoverLen(r.x+dxy.x, r.x+r.width+dxy.x, r.y + dxy.y, layer);

        float w = layer.getTileWidth();
        float h = layer.getTileHeight();
        if (leftCover > downCover) {    // adjust x
            // The left edge moves to the next column boundary right of the moved edge: r.x 70, dx
            // -10 and w 32 give 64 and dx -6.
            int u = (int)((r.x + dxy.x + w) / w);
            float xx = u * w;
            dxy.x = xx - r.x;
            stopX();
            // now adjust y
            if (downCover > 0.7f * w) {
                // The bottom goes to the top of the row under the moved bottom: r.y 100, dy -10
                // and h 32 give 96 and dy -4.
                int v = (int) ((r.y + dxy.y + h) / h);
                float yy = v * h;
                dxy.y = yy - r.y;
                stopY();
            }
        }
        // try to adjust y first
        else  if (downCover > 2f) {
            int v = (int) ((r.y + dxy.y + h) / layer.getTileHeight());
            float yy = v * layer.getTileHeight();
            dxy.y = yy - r.y;
            stopY();
            // adjust x
            if (getVCoverLen(r.x + dxy.x, r.y+dxy.y, r.y+r.height+dxy.y, layer) > 0) {
                int u = (int)((r.x + dxy.x + w) / layer.getTileWidth());
                float xx = u * layer.getTileWidth();
                dxy.x = xx - r.x;
                stopX();
            }
        }
        return dxy;
    }
    /**
     * like handleNN().
     * v.x == 0.
     */
    Vector2 handleNZ(Vector2 dxy, Rectangle r, TiledMapTileLayer layer) {
        float leftCover = getVCoverLen(r.x+dxy.x, r.y+dxy.y, r.y+r.height+dxy.y, layer);
        // Only x moves, and only when the wall covers more than 30% of a tile height. The left
        // edge snaps to the start of its current column, e.g. r.x 70 and w 32 give 64 and dx -6.
        if (leftCover > 0.3f * layer.getTileHeight()) {    // adjust x
            int u = (int)((r.x  + 0) / layer.getTileWidth());
            float xx = u * layer.getTileWidth();
            dxy.x = xx - r.x;
            stopX();
        }
        return dxy;
    }

    Vector2 handleNP(Vector2 dxy, Rectangle r, TiledMapTileLayer layer) {
        float leftCover = getVCoverLen(r.x+dxy.x, r.y+dxy.y, r.y+r.height+dxy.y, layer);
        float upCover = getHCoverLen(r.x+dxy.x, r.x+r.width+dxy.x, r.y + r.height + dxy.y, layer);

        float w = layer.getTileWidth();
        float h = layer.getTileHeight();
        if (leftCover > upCover) {    // adjust x
            int u = (int)((r.x + dxy.x + w) / w);
            float xx = u * w;
            dxy.x = xx - r.x;
            stopX();
            // now adjust y
            if (upCover > 0.7f * w) {
                // The top goes to the next row boundary above the unmoved top: top 90 and h 32
                // give 96 and dy 6.
                int v = (int) ((r.y+r.height) / h);
                float yy = (v+1) * layer.getTileHeight();
                dxy.y = yy - (r.y + r.height);
                stopY();
            }
        }
        // try to adjust y first
        else  if (upCover > 2f) {
            // The moved top is floored to a row boundary: top 90, dy 10 and h 32 give 96 and dy 6.
            int v = (int) ((r.y + r.height + dxy.y) / layer.getTileHeight());
            float yy = v * layer.getTileHeight();
            dxy.y = yy - (r.y + r.height);
            stopY();
            // adjust x
            if (leftCover > 0.7f * layer.getTileHeight()) {
                int u = (int)((r.x  + 0) / layer.getTileWidth());
                float xx = u * layer.getTileWidth();
                dxy.x = xx - r.x;
                stopX();
            }
        }
        return dxy;
    }

    Vector2 handleZN(Vector2 dxy, Rectangle r, TiledMapTileLayer layer) {
        float downCover = getHCoverLen(r.x + dxy.x, r.x+r.width + dxy.x, r.y + dxy.y, layer);
        // Snaps only when floor cover exceeds 10% of a tile width. The bottom goes to the top of
        // the row holding the moved bottom, e.g. r.y 100, dy -10 and h 32 give 96 and dy -4.
        if (downCover > 0.1f * layer.getTileWidth()) {
            int v = (int)((r.y + dxy.y) / layer.getTileHeight());
            float yy = (v+1) * layer.getTileHeight();
            dxy.y = yy - r.y;
            stopY();
        }
        return dxy;
    }

    Vector2 handleZP(Vector2 dxy, Rectangle r, TiledMapTileLayer layer) {
        float upCover = getHCoverLen(r.x + dxy.x, r.x + r.width + dxy.x, r.y + r.height + dxy.y, layer);
        if (upCover > 0.1f * layer.getTileWidth()) {
            // The 4 px back-off keeps a top already on a boundary in place: top 96 gives 96 and dy
            // 0 rather than 128.
            int v = (int)((r.y + r.height - 4) / layer.getTileHeight());
            float yy = (v+1) * layer.getTileHeight();
            dxy.y = yy - (r.y + r.height);
            stopY();
        }
        return dxy;
    }

    Vector2 handlePN(Vector2 dxy, Rectangle r, TiledMapTileLayer layer) {
        float rightCover = getVCoverLen(r.x+r.width + dxy.x, r.y + dxy.y, r.y + r.height + dxy.y, layer);
        float downCover = getHCoverLen(r.x+dxy.x, r.x + r.width + dxy.x, r.y + dxy.y, layer);

        float w = layer.getTileWidth();
        float h = layer.getTileHeight();
        if (rightCover > downCover) {    // adjust x
            // The right edge goes to boundary (u+1)·w: right 60, dx 10 and w 32 give 64 and dx 4.
            int u = (int)((r.x+r.width + dxy.x - w) / w);
            float xx = (u+1) * w;
            dxy.x = xx - (r.x+r.width);
            stopX();

            // now adjust y
            if (downCover > 0.7f * layer.getTileWidth()) {
                // Rounds the unmoved bottom to the nearest row boundary: r.y 100 gives 96, while
                // r.y 113 gives 128, so the box can move up.
                int v = (int) ((r.y + h/2) / h);
                float yy = v * h;
                dxy.y = yy - r.y;
                stopY();
            }
        }
        // try to adjust y first
        else  if (downCover > 2f) { // 2px
            int v = (int) ((r.y + h/2) / h); // the shape center cross with tiletile(v)
            float yy = v * h;
            dxy.y = yy - r.y;
            stopY();
            // adjust x
            if (getVCoverLen(r.x+r.width+dxy.x + 2, r.y+dxy.y+2, r.y+r.height+ dxy.y+2, layer) > 0) {
                // Uses r.x plus half a tile width, not the box width: r.x 40 and w 32 give
                // boundary 64.
                int u = (int)((r.x+w/2) / layer.getTileWidth());
                float xx = (u+1) * layer.getTileWidth();
                dxy.x = xx - (r.x+r.width);
                stopX();
            }
        }
        return dxy;
    }
    Vector2 handlePZ(Vector2 dxy, Rectangle r, TiledMapTileLayer layer) {
        float rightCover = getVCoverLen(r.x+r.width+dxy.x, r.y+dxy.y, r.y+r.height+dxy.y, layer);
        if (rightCover > 0.3f * layer.getTileHeight()) {    // adjust x
            // Snaps when wall cover exceeds 30% of a tile height. The 4 px back-off pulls a right
            // edge up to 4 px past a boundary back onto it: right 66 and w 32 give 64 and dx -2.
            int u = (int)((r.x+r.width -4)/ layer.getTileWidth());
            float xx = (u+1) * layer.getTileWidth();
            dxy.x = xx - (r.x+r.width);
            stopX();
        }
        return dxy;
    }
    Vector2 handlePP(Vector2 dxy, Rectangle r, TiledMapTileLayer layer) {
        float rightCover = getVCoverLen(r.x+r.width+dxy.x, r.y+dxy.y, r.y+r.height+dxy.y, layer);
        float upCover = getHCoverLen(r.x + dxy.x, r.x + r.width + dxy.x, r.y + r.height + dxy.y, layer);

        float w = layer.getTileWidth();
        float h = layer.getTileHeight();
        if (rightCover > upCover) {    // adjust x
            int u = (int)((r.x+r.width-4) / w);
            float xx = (u+1) * w;
            dxy.x = xx - (r.x+r.width);
            stopX();
            // now adjust y
            if (upCover > 0.7f * w) {
                int v = (int) ((r.y + r.height) / h);
                float yy = (v+1) * h;
                dxy.y = yy - (r.y + r.height);
                stopY();
            }
        }
        // try to adjust y first
        else  if (upCover > 2f) {
            int v = (int) ((r.y + r.height - 4) / h);
            float yy = (v+1) * h;
            dxy.y = yy - (r.y + r.height);
            stopY();
            // adjust x
            if (rightCover > 0.7f * h) {
                int u = (int)((r.x+r.width-4) / w);
                float xx = (u+1) * w;
                dxy.x = xx - (r.x+r.width);
                stopX();
            }
        }
        return dxy;
    }

    Vector2 handleCollision(Vector2 dxy) {
        // r is the box before this frame's move; each handler adds dxy itself.
        final Rectangle r = getBoundingBox();
        final TiledMapTileLayer L = layer.getBackgroundLayer();
        // Dispatches on the signs of dx and dy; when both are 0, no handler runs.
        if (dxy.x < 0) {
            if (dxy.y < 0) {
                handleNN(dxy, r, L);
            }
            else if (dxy.y > 0) {
                handleNP(dxy, r, L);
            }
            else {
                handleNZ(dxy, r, L);
            }
        }
        else if (dxy.x > 0) {
            if (dxy.y < 0) {
                handlePN(dxy, r, L);
            }
            else if (dxy.y > 0) {
                handlePP(dxy, r, L);
            }
            else {
                handlePZ(dxy, r, L);
            }
        }
        else {
            if (dxy.y < 0) {
                handleZN(dxy, r, L);
            }
            else if (dxy.y > 0) {
                handleZP(dxy, r, L);
            }
        }
        return dxy;
    }

    public Vector2 truncate(Vector2 dxy) {
        final Rectangle box = getBoundingBox();
        // Only x is clamped, to the range [0, map width]: box.x 5 with dx -10 becomes dx -5.
        final float ww = layer.getMapWidthInPixel();
        if (box.x + dxy.x < 0) {
            dxy.x = 0 - box.x;
        }
        else if (box.x + box.width + dxy.x > ww) {
            dxy.x = ww  - box.x - box.width;
        }
        return dxy;
    }

    /**
     * update by <code>dt</code>
     */
    public Vector2 updatePosition(float dt) {
        // dXY is reused and returned, so callers see its values only until the next call.
        dXY.x = 0;
        // update x
        if (xstate != XMoveState.STILL) {
            dXY.x = updateX(dt);
        }
        // y is always integrated, so gravity acts even while standing.
        dXY.y = updateY(dt);

        // constraint, avoid to escape from the map.
        truncate(dXY);
        // Collision works on the already clamped offset, and the translation applies whatever the
        // handlers leave.
        handleCollision(dXY);

        translateObject(dXY.x, dXY.y);
        return dXY;
    }
    /**
     * 落到地面
     */
    @Override
    public boolean onFloor() {
        // Clears jump state so the next jump starts a fresh count.
        jumping = false;
        jumps = 0;
        yVelocity = 0;
        return  true;
    }

    /**
     * 碰撞头顶,阻碍继续上升.
     */
    @Override
    public boolean onCeil() {
        // A downward speed instead of 0 makes the next updateY descend at once.
        yVelocity = -100f; // shake a little
        return true;
    }

    protected float calculateYacc() {
        // A hook for subclasses to vary gravity; the base returns the constant yAcc.
        return yAcc;
    }

    public float updateY(float dt) {
        float old = yVelocity;
        // Velocity never drops below yMaxFall, and the step uses the mean of the old and new
        // velocity: v 0 and dt 0.1 give v -220 and dy -11.
        yVelocity = Math.max(yVelocity + calculateYacc() * dt, yMaxFall);

        float avgV = (yVelocity + old) / 2f;
        return avgV * dt;
    }

    public void onSlow() {

    }

    public float updateX(float dt) {
        float dx = 0f;
        float oldV;
        // FAST states accelerate until the speed reaches xMaxV, then clamp and switch to MAX. SLOW
        // states decelerate toward 0 and switch to STILL. Each step moves by the mean of the old
        // and new velocity.
        switch (xstate) {
            case STILL:
                break;
            case LFAST:
                oldV = xVelocity;
                xVelocity += (-xAcc) * dt;
                if (xVelocity <= - xMaxV) {
                    xstate = XMoveState.LMAX;
                    xVelocity = -xMaxV;
                }
                dx += (xVelocity + oldV) * dt / 2f;
                break;
            case RFAST:
                oldV =  xVelocity;
                xVelocity += xAcc * dt;
                // With v 400 and dt 0.1, 499.84 is clamped to 456, the state becomes RMAX, and dx
                // is (456 + 400) × 0.1 / 2 = 42.8.
                if (xVelocity >= xMaxV) {
                    xstate = XMoveState.RMAX;
                    xVelocity = xMaxV;
                }
                dx += (xVelocity + oldV) * dt / 2f;
                break;
            case LMAX:
                dx += xVelocity * dt;
                break;
            case RMAX:
                dx += xVelocity * dt;
                break;
            case LSLOW:
                onSlow();
                oldV = xVelocity;
                xVelocity += xAccDec * dt;
                if (xVelocity >= 0) {
                    // An overshoot is clamped to 0 and ends STILL as well.
                    xstate = XMoveState.STILL;
                    xVelocity = 0f;
                }
                dx += (xVelocity + oldV) * dt / 2f;
                break;
            case RSLOW:
                onSlow();
                oldV = xVelocity;
                xVelocity -= xAccDec * dt;
                // With v 100 and dt 0.1, 100 - 120 = -20 becomes 0 and STILL, and dx is (0 + 100)
                // × 0.05 = 5.
                if (xVelocity <= 0) {
                    xstate = XMoveState.STILL;
                    xVelocity = 0f;
                }
                dx += (xVelocity + oldV) * dt / 2f;
                break;
            default:
                break;
        }
        return dx;
    }
}
