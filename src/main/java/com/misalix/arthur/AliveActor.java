package com.misalix.arthur;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * Movable object CAN collide with 2D block rect; and block may disappear when 
 * hit by an alive actor.
 */
public abstract class AliveActor extends MoveActorImpl {
	
	/**
	 * Shared scratch rectangles, so collision handling is not re-entrant and must stay on one
	 * thread.
	 */
	protected static Rectangle dest = new Rectangle();
	protected static Rectangle collideRect[] = new Rectangle[6];
	
	protected static Rectangle tmpRect[] = new Rectangle[6];
	static {
		// Only tmpRect is filled; collideRect holds references into tmpRect or null, never its own
		// objects.
		for(int i=0; i<tmpRect.length; i++) tmpRect[i] = new Rectangle();
	}
	
	public boolean isAlive() {
		return false;
	}
	
	@Override
	public Vector2 updatePosition(float dt) {
		dXY.x=0;
		
		if(isAlive()){
			if(xstate!=XMoveState.STILL){
				dXY.x = updateX(dt);
			}
		}
		
		dXY.y = updateY(dt);
		
		truncate(dXY);
		handleCollision(dXY);
		translateObject(dXY.x, dXY.y);
		
		return dXY;
	}
	
	private static void clearCollideRect() {
		for (int i = 0; i < collideRect.length; i++) {
			collideRect[i] = null;
		}
	}
	
	/** box_out becomes the intersection of box_out and r, if they overlap */
	boolean testRect(Rectangle box_out, Rectangle r) {
		boolean intersect = false;
		Rectangle b = box_out;
		boolean overlaps = b.x + b.width > r.x && b.y + b.height > r.y
				&& r.x + r.width > b.x && r.y + r.height > b.y;
		if (overlaps) {
			float x = Math.max(b.x, r.x);
			float x2 = Math.min(b.x + b.width, r.x + r.width);
			float y = Math.max(b.y, r.y);
			float y2 = Math.min(b.y + b.height, r.y + r.height);
			b.set(x, y, x2 - x, y2 - y);
			intersect = true;
		}
		return intersect;
	}

	/** @return true if block hit and destroyed */
	boolean handleBrick(int u, int v, TiledMapTileLayer collideLayer, String type) {
		return false;
	}

	/** @return true if block destroyed */
	boolean handleBrick(int u, int v, Rectangle r, TiledMapTileLayer collideLayer) {
		boolean destroyed = false;
		
		if (r != null) {
			TiledMapTileLayer.Cell cc = collideLayer.getCell(u, v);
			if (cc != null) { 
				TiledMapTile t = cc.getTile();
				if(t != null){
					MapProperties p = t.getProperties();
					if(p!=null && !p.get("type", "", String.class).equals("")){
						float tileW = collideLayer.getTileWidth();
						if (r.width >= tileW * 0.1f) {
							destroyed = handleBrick(u, v, collideLayer, p.get("type", String.class));
							if (destroyed) {
								collideLayer.setCell(u, v, null);
								layer.onBreakBrick(u,v);
							}
						}
					}
				} 
			}  
		}
		
		return destroyed;
	}
	
	protected void onCollideWall() { }
	
	// hit floor also counts.
	Vector2 handleCellCollision(Vector2 dxy, Rectangle r, TiledMapTileLayer collideLayer) {
		// Landing below y=0 counts as the floor even with no tile there, and vertical motion stops
		// at y=0 before the tile test.
		if (dxy.y + r.y <= 0) {
			onFloor();
			dxy.y = -r.y;
		}

		dest.set(r.x + dxy.x, r.y + dxy.y, r.width, r.height);

		int w = (int) collideLayer.getTileWidth();
		int h = (int) collideLayer.getTileHeight();
		// Tile column and row of the moved box's lower-left corner; only columns u and u+1 and
		// rows v..v+2 are tested, so the box is assumed at most one tile wide and two tall.
		int u = (int) (dest.x / w);
		int v = (int) (dest.y / h);
		int i = 0, x, y;

		clearCollideRect();
		// fill 6 direct rectangles.
		// test [u,v] left
		int L = 0, R = 0;
		float dx = dxy.x, dy = dxy.y;
		int uu = u, vv = v;
		x = uu * w;
		y = vv * h;

		// Slots 0..2 are column u at rows v, v+1, v+2; slots 3..5 are column u+1 at the same rows.
		// The bit masks and index checks below rely on this layout.
		for (; i < 3; i++) {
			TiledMapTileLayer.Cell cc = null;

			cc = collideLayer.getCell(uu, vv);

			if (cc != null) {
				Rectangle tmp = tmpRect[i];
				tmp.set(x, y, w, h);
				// testRect shrinks tmp to the overlap, so later width/height checks measure the
				// overlap, not the tile.
				if (testRect(tmp, dest)) {
					collideRect[i] = tmp;
					L++;
				}
			}
			vv++;
			y += h;
		}
		// test [u+1, v] right
		uu = u + 1;
		vv = v;
		x = uu * w;
		y = vv * h;
		for (; i < 6; i++) {
			TiledMapTileLayer.Cell cc = collideLayer.getCell(uu, vv);
			if (cc != null) {
				Rectangle tmp = tmpRect[i];
				tmp.set(x, y, w, h);
				if (testRect(tmp, dest)) {
					collideRect[i] = tmp;
					R++;
				}
			}
			vv++;
			y += h;
		}

		if (L != 0 || R != 0) {

			// test x.
			int wall = 0;
			boolean floor_ceil = false;

			// A middle-row hit on the left, or two or more left hits, means a left wall; otherwise
			// a right wall only counts with a middle-row hit or two or more right hits.
			if (L <= 1 && collideRect[1] == null) {
				if (R > 1 || collideRect[4] != null) {
					// stop from right
					uu = (int) ((r.x + r.width + dxy.x - w) / w);
					float xx = (uu + 1) * w;
					dx = (xx - (r.x + r.width));
					wall = 1;
					onCollideWall();
				}
			} else {
				// stop from left
				float xx = u * w + w;
				dx = xx - r.x;
				wall = -1;
				onCollideWall();
			}

			// Beside a wall, a floor or ceiling is only checked in the column away from the wall,
			// since the wall column's corner tiles are part of the wall.
			if ((wall == -1 && collideRect[3] != null)
					|| (wall == 1 && collideRect[0] != null)) {
				float yy = (v + 1) * h;
				dy = (yy - r.y);

				floor_ceil = true;
				
				onFloor();
			}
			
			// test ceil
			if ((wall == -1 && collideRect[5] != null)
					|| (wall == 1 && collideRect[2] != null)) {
				// Positive when the box centre is left of the column boundary; breaking a brick
				// needs the centre within 20% of a tile of that column, so both may break near the
				// boundary.
				float tmpDx = (u+1)*w - (r.x+r.width*0.5f);
				float tmpTolerance = w*.2f;
				if(tmpDx>=-tmpTolerance)
					handleBrick(u, v + 2, collideRect[2], collideLayer);
				if(tmpDx<=+tmpTolerance)
					handleBrick(u + 1, v + 2, collideRect[5], collideLayer);
				
				float yy = (v + 2) * h;
				dy = (yy - (r.y + r.height));
				floor_ceil = true;
				onCeil();
			} 
			
			// no side wall: check for both-cell floor or ceil
			if (wall == 0) {
				if (collideRect[0] != null && collideRect[3] != null) {
					// player stand on floor
					float yy = (v + 1) * h;
					dy = (yy - r.y);

					floor_ceil = true;
					
					onFloor();
				} else if (collideRect[2] != null && collideRect[5] != null) {
					// player hit ceil.
					float tmpDx = (u+1)*w - (r.x+r.width*0.5f);
					float tmpTolerance = w*.2f;
					if(tmpDx>=-tmpTolerance)
						handleBrick(u, v + 2, collideRect[2], collideLayer);
					
					if(tmpDx<=+tmpTolerance)
						handleBrick(u + 1, v + 2, collideRect[5], collideLayer);
					
					float yy = (v + 2) * h;
					dy = (yy - (r.y + r.height));
					floor_ceil = true;
					onCeil();
				}
			}
			
			if (wall == 0 && !floor_ceil)
			// Collide corner of object.
			{ 
				// Bits: 1 = lower-left, 2 = lower-right, 4 = upper-left, 8 = upper-right. Only
				// single corners and the two diagonals are handled; other mixes only log.
				int bb = 0;
				bb |= (collideRect[0] != null ? 1 << 0 : 0);
				bb |= (collideRect[3] != null ? 1 << 1 : 0);
				bb |= (collideRect[2] != null ? 1 << 2 : 0);
				bb |= (collideRect[5] != null ? 1 << 3 : 0);
				float tolerate = collideLayer.getTileWidth()*0.2f;

				switch (bb) {
				case 0x01: {
					/* 
					 *  lower-left corner: treat as floor when the overlap is wide enough,
					 *  otherwise stop X
					 */
					Rectangle rectangle1 = collideRect[0];
					// A wide, shallow overlap means the box came down onto the tile; a narrow,
					// tall one means it hit the side.
					if (rectangle1.width >= rectangle1.height && rectangle1.width > 4) {
						// hit floor
						dy = ((v + 1) * h - r.y);
						onFloor();
					} else {
						// hit a wall.
						dx = ((u + 1) * w - r.x);
						stopX();
					}
					break;
				}
				case 0x02: {
					/* 
					 * lower-right corner: treat as floor when the overlap is wide enough,
					 * otherwise stop X
					 */
					Rectangle rect = collideRect[3];
					if (rect.width >= rect.height && rect.width > 4) {
						// hit floor
						dy = (v + 1) * h - r.y;
						onFloor();
					} else {
						// hit wall
						uu = (int) ((r.x + r.width + dxy.x - w) / w);
						float xx = (uu + 1) * w;
						dx = xx - (r.x + r.width);
						stopX();
					}
					break;
				}
				case 0x04: { // same 1 : stop on ceil
					Rectangle rect = collideRect[2];
					if (rect.width >= rect.height && rect.width > tolerate) {
						float yy = (v + 2) * h;
						dy = (yy - (r.y + r.height));
						handleBrick(u, v + 2, collideRect[2], collideLayer);
						onCeil();
					} else {
						// hit a wall.
						dx = ((u + 1) * w - r.x);
						stopX();
					}
					break;
				}
				case 0x08: { // same 2
					Rectangle rect = collideRect[5];
					if (rect.width >= rect.height && rect.width > tolerate) {
						// hit ceil
						float yy = (v + 2) * h;
						dy = (yy - (r.y + r.height));
						handleBrick(u + 1, v + 2, collideRect[5], collideLayer);
						onCeil();
					} else {
						// hit wall
						uu = (int) ((r.x + r.width + dxy.x - w) / w);
						float xx = (uu + 1) * w;
						dx = (xx - (r.x + r.width));
						stopX();
					}
					break;
				}
				case 0x06: {
					// Diagonal corners: falling snaps to the top of the lower tile; rising pushes
					// the box back below and beside the upper tile.
					if (dxy.y < 0) {
						// fall hit upper corner.
						float xx = (u + 1) * w;
						float yy = (v + 1) * h;
						dx = (xx - r.x);
						dy = (yy - r.y);

					} else {
						// jump hit bottom corner
						float xx = u * w;
						float yy = v * h;
						dx = (xx - r.x);
						dy = (yy - r.y);

						handleBrick(u, v + 2, collideRect[2], collideLayer);
					}
					break;
				}
				case 0x09: {
					if (dxy.y < 0) {
						// fall hit upper corner.
						float xx = u * w;
						float yy = (v + 1) * h;
						dx = (xx - r.x);
						dy = (yy - r.y);

					} else {
						// jump hit bottom corner
						float xx = (u + 1) * w;
						float yy = (v + 0) * h;
						dx = (xx - r.x);
						dy = (yy - r.y);
						handleBrick(u + 1, v + 2, collideRect[5], collideLayer);
					}
					break;
				}
				default:
					System.out.println("BITS BUG: bits = " + bb);
					break;
				}
			} else if (wall != 0){
				stopX();
			}
			// Only the displacement is corrected; the caller moves the object.
			dxy.set(dx, dy);
		}

		// here we do not set position.
		
		return dxy;
	}

}
