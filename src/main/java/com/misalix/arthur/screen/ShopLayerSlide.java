/*
 * Builds a vertically draggable list of cells on top of the base shop layer. layout puts a slide
 * bar and handle near the right edge of the blackboard, fills a SlideTable with four cells drawn
 * from the bg1 region, and has the table lay them out inside a viewport rectangle. SlideTable
 * keeps that viewport as its culling area and moves its own Y while it is dragged. layout reads
 * the heights of slide and slideButton, so init must run first.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.LineLayout;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;

public class ShopLayerSlide extends ShopLayerBase {
	SlideTable table;
	LineLayout ll;
	ScalableAnchorActor slide;	// 滑块
	ScalableAnchorActor slideButton;	// 滑块的把手
	/**
	 * Set in layout, each one half of the bar height minus half of the handle height away from the
	 * bar's centre y.
	 */
	float Y0, Y1;	// 把手的上下位置
	
	public ShopLayerSlide() {
		super();
	}
	
	/**
	 * Cell type for the table; onSelected does nothing here.
	 */
	static class SlideItem extends Group {
		void onSelected() {
			
		}
	}
	
	static class SlideTable extends Group {
		LineLayout ll = new LineLayout();
		int padding;
		int border;
		/**
		 * Bottom y of the viewport in parent coordinates, stored by layout.
		 */
		int Y0;
		int cellHeight;
		int cellWidth;
		Rectangle cull = new Rectangle();
		TextureRegion mask;
		ScalableAnchorActor dmask;
		
		SlideTable() {
			// 设置可裁剪区域
			setCullingArea(cull);
			mask = Utils.getTextureAtlas("data/shop.atlas").findRegion("maskPlane");
			// Cuts a single pixel at (1,1) from the mask region so it can be stretched into a
			// solid rectangle.
			mask = new TextureRegion(mask, 1, 1, 1, 1);
			dmask = new ScalableAnchorActor(mask);
			handleSlide();
		}
		
		/**
		 * cull is kept in parent coordinates and moved into table coordinates while the children
		 * are culled and drawn.
		 */
		@Override
		public void draw (SpriteBatch batch, float parentAlpha) {
			// The position is put back after drawing, so layout and the next frame still see
			// parent-space values.
			float xx = cull.x, yy = cull.y;
			cull.setPosition(xx - getX(), yy - getY());
			super.draw(batch, parentAlpha);
			cull.setPosition(xx, yy);
		}
		
		void handleSlide() {
			addCaptureListener(new InputListener() {
				float initY, oldY;
				Vector2 tmpv = new Vector2();
				// Touch positions are taken in stage coordinates because the table moves under the
				// finger, which would shift local y. clearActions stops any running action, and
				// returning true keeps drag and up events coming.
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					localToStageCoordinates(tmpv.set(x, y));
					initY = getY();
					oldY = tmpv.y;
					clearActions();
					return true;
				}
				
				public void touchDragged (InputEvent event, float x, float y, int pointer) {
					localToStageCoordinates(tmpv.set(x, y));
					// Each drag step moves the table by 80% of the finger's movement, so a 50-unit
					// drag moves it 40.
					float deltaY = tmpv.y - oldY;
					oldY = tmpv.y;
					setY(getY() + deltaY * 0.8f);
					adjustMove();
				}

				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					// touchDragged 也处理最后的触摸输出
					touchDragged(event, x, y, pointer);
					float endY = getY();
					// adjustFinal gets the total displacement since touch-down; it and adjustMove
					// are empty hooks in this class.
					adjustFinal(endY - initY);
				}
			});
		}
		
		void adjustMove() {
			
		}
		
		void adjustFinal(float dy) {
			
		}
		
		void setPadding(int padding) {
			this.padding = padding;
		}
		void setBorder(int border) {
			this.border = border;
		}
		void setCellSize(int width, int height) {
			// The table width takes the cell width, and only the height is stored, in cellHeight.
			setWidth(width);
			this.cellHeight = height;
		}
		
		void layout(float cx, float cy, float cellWidth, float fullHeight) {
			Array<Actor> items = getChildren();
			int n = items.size;
			// With border 10, cellHeight 100, four children and padding 10, this gives 10 + 400 +
			// 30 + 10 = 450. With no children, the padding term becomes negative.
			int totalHeight = border + cellHeight * n + padding * (n - 1) + border;
			// The viewport is cellWidth wide and fullHeight tall, centred on (cx, cy) in parent
			// coordinates.
			cull.setSize(cellWidth, fullHeight);
			cull.setCenter(cx, cy);
			Y0 = (int)cull.y;
			setX(cx - getWidth() / 2);
			setHeight(totalHeight);
			
			LineLayout ll = new LineLayout();
			ll.setBorder0(border); ll.setBorder1(border);
			ll.setPadding(padding);
			ll.setN(n);
			ll.setRange(0, totalHeight);
			
			for (int i = 0; i < n; i++) {	// 布局
				// Children fill the slots of a LineLayout spanning the whole table, in reverse
				// child order.
				items.get(i).setPosition(0, ll.at(n - 1 - i));
			}
			
			// 第一个子元素在上面。
			setY(cull.y + cull.height - totalHeight);
			
			// The mask is placed in table coordinates so it covers exactly the viewport at the
			// current scroll. It is added last, so it draws over the cells.
			dmask.setAnchor(0, 0);
			dmask.setPosition(cull.x - getX(), cull.y - getY());
			dmask.setSize(cull.width, cull.height);
			dmask.setColor(1, 0, 0, 0.6f);
			addActor(dmask);
		}
	}
	
	@Override
	public void init() {
		super.init();
		
		TextureAtlas atlas = Utils.getTextureAtlas("data/shop.atlas");
		slide = new ScalableAnchorActor(atlas.findRegion("slideBar"));
		slideButton = new ScalableAnchorActor(atlas.findRegion("slideButton"));
	}

	@Override
	public void layout() {
		super.layout();
		// 滑块放在右边
		float xx = blackboard.getX() + blackboard.getWidth() * (1 - blackboard.getAnchorX()) - 30, 
				cy = 230;
		// For a bar 200 high and a handle 40 high, this gives 80, so Y0 is 310 and Y1 is 150 with
		// cy at 230.
		float halfTravel = slide.getHeight() / 2 - slideButton.getHeight() / 2;
		Y0 = cy + halfTravel; Y1 = cy - halfTravel;
		slide.setPosition(xx, cy);
		slideButton.setPosition(xx, Y0);
		addActor(slide); addActor(slideButton);
		
		TextureAtlas atlas = Utils.getTextureAtlas("data/shop.atlas");
		TextureRegion bg = atlas.findRegion("bg1");
		
		int padding = 10,
				border = 10,
				n = 4;
		// Four cell heights plus 50; the field ll uses this range, but the table builds its own
		// layout.
		int fullHeight = 50 + n * bg.getRegionHeight();
		ll = new LineLayout();
		ll.setBorder0(border);
		ll.setBorder1(border);
		ll.setN(n);
		ll.setRange(0, fullHeight);
		
		// 子元素。
		table = new SlideTable();
		// The table is centred horizontally 10 units left of the blackboard's x.
		int x = (int)blackboard.getX() - 10;	// 中间
		int cellWidth = bg.getRegionWidth(), cellHeight = bg.getRegionHeight();
		for (int i = 0; i < n; ++i) {
			SlideItem item = new SlideItem();
			ScalableAnchorActor bgActor = new ScalableAnchorActor(bg);
			bgActor.setAnchor(0, 0);
			item.addActor(bgActor);
			item.setSize(cellWidth, cellHeight);
			table.addActor(item);
		}
		table.setBorder(10);table.setPadding(padding);
		table.setSize(cellWidth, cellHeight);
		// The window shows three cells plus 30 units. With cells 100 high it is 330 tall, while
		// four cells need 450, so the content is taller than the window.
		int windowHeight = cellHeight * 3 + 30;
		table.setCellSize(cellWidth, cellHeight);
		// The viewport is 20 units wider than a cell and is centred at y 240.
		table.layout(x, 240, cellWidth + 20, windowHeight);
		addActor(table);
	}
}
