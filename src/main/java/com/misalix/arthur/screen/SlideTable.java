/*
 * Shows a vertically scrolling list of equal cells clipped to the rectangle cull: Data holds the
 * cell geometry, and setData stores it and fixes cull. The inner Table holds the cells, and its y
 * is the scroll offset: 0 shows the first cell at the top and tableLen minus cull.height shows the
 * last. Dragging moves the table with a limit of 40 beyond either end, and release eases it back
 * into range. setData must run before any draw, touch or position query, since they all read data.
 */
package com.misalix.arthur.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;

public class SlideTable extends Group
{
	Rectangle cull;
	Rectangle scissors;
	Table table;
	Data data;
	ScalableAnchorActor dmask;
	TextureRegion mask;
	
	public SlideTable()
	{
		cull = new Rectangle();
		scissors = new Rectangle();
		table = new Table();
		mask = Utils.getTextureAtlas("data/shop.atlas").findRegion("maskPlane");
		mask = new TextureRegion(mask, 1, 1, 1, 1);
		dmask = new ScalableAnchorActor(mask);
		dmask.setColor(1, 0, 0, 0.6f);
		dmask.setAnchor(0, 0);
		
		addActor(table);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) 
	{
		batch.flush();
		// The stage converts cull into screen-space scissors; the batch is flushed first so that
		// earlier sprites are not clipped with the list.
		getStage().calculateScissors(cull, scissors);
		// An empty clip area pushes nothing, so nothing is drawn or popped.
		if (ScissorStack.pushScissors(scissors)) {
			super.draw(batch, parentAlpha);
			batch.flush();
			ScissorStack.popScissors();
		}
	}
	
	public void setData(Data data, int x, int y, int H)
	{
		this.data = data;
		cull.x = x;
		cull.y = y;
		// The view is one cell wide plus left and right borders, and H is its visible height.
		cull.width = data.borderL+data.cellW+data.borderR;
		cull.height = H;
		
		dmask.setPosition(x, y);
		dmask.setSize(cull.width, cull.height);
	}
	
	float xAt(int idx)
	{
		// idx does not affect the result; every cell shares one column centre.
		return cull.x + data.borderL + data.cellW/2;
	}
	
	//0<=idx<N
	float yAt(int idx)
	{
		// With cull.y 50, height 300, borderY 10, cellH 80 and padding 6, yFirst is 50+300-10-40 =
		// 300, and idx 2 gives 300-86*2 = 128.
		return yFirst() - (data.cellH+data.padding)*idx;
	}
	
	float yFirst()
	{
		return cull.y + cull.height - data.borderY - data.cellH/2;
	}
	
	float tableLen()
	{
		// With borderY 10, cellH 80, padding 6 and N 5 the length is 10+400+24+10 = 444.
		return data.borderY + data.cellH*data.N + data.padding*(data.N-1) + data.borderY;
	}
	
	public float getCellHeight()
	{
		return data.cellH+data.padding;
	}
	
	void addTableCell(Actor a)
	{
		table.addActor(a);
	}
	
	/**
	 * @param percent [0..1] table offset / (table len - visible len)
	 */
	public void notifySlidePercent(float percent)
	{
	}
	
	public void pushSlidePercent(float percent)
	{
		// With a length of 444 and a view of 300, percent 0.5 gives y 72; a list shorter than the
		// view gives a negative range.
		float totalLen = tableLen()-cull.height;
		float y = totalLen*percent;
		table.setY(y);
	}
	
	static class Data
	{
		Data()
		{
		}
		
		int borderY, borderL, borderR;
		int padding;
		int cellW, cellH;
		int N;
		
		public Data setPadding(int padding)
		{
			this.padding = padding;
			return this;
		}
		public Data setBorder(int y, int l, int r)
		{
			borderY = y;
			borderL = l;
			borderR = r;
			return this;
		}
		public Data setCell(int N, int W,int H)
		{
			this.N = N;
			cellW = W;
			cellH = H;
			return this;
		}
	}
	
	class Table extends Group
	{
		/**
		 * Shared scratch vector; hit, draw and the listener each reuse it in turn.
		 */
		Vector2 tmpv = new Vector2();
		
		{
			handleSlide();
			// The culling area is the same rectangle object as cull, so the temporary changes in
			// draw apply to it.
			setCullingArea(cull);

		}
		
		@Override
		public Actor hit(float x, float y, boolean touchable) 
		{
			// Children are tested from last to first so that the one drawn on top wins; if none is
			// hit, the table itself takes touches whose stage point lies inside cull, so drags on
			// the gaps between cells still scroll.
			if(touchable && getTouchable()==Touchable.disabled)
				return null;
			
			Actor r;
			Array<Actor> array = getChildren();
			for(int i=array.size-1; i>=0; i--)
			{
				Actor a = array.get(i);
				if(!a.isVisible())
					continue;
				a.parentToLocalCoordinates(tmpv.set(x, y));
				if((r = a.hit(tmpv.x, tmpv.y, touchable))!=null)
					return r;
			}
			
			localToStageCoordinates(tmpv.set(x, y));
			boolean ok = tmpv.x>=cull.x && tmpv.y>=cull.y && tmpv.x<=cull.x+cull.width && tmpv.y<=cull.y+cull.height;
			r = !ok?null:this;
			return r;
		}
		
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) 
		{
			// Culling works in the table's local coordinates, so cull.y is shifted by the scroll
			// offset and the height grows by 40 to keep cells partly in view. For example, cull.y
			// 50 at offset 72 gives a culling y of -22. Both values are restored afterwards
			// because hit and the scissors read the same rectangle.
			float cullY, cullHeight;
			cullY = cull.y;
			cullHeight = cull.height;
			cull.y = cullY - getY();
			cull.height = cullHeight + 40;
			super.draw(batch, parentAlpha);
			cull.height = cullHeight;
			cull.y = cullY;
		}
		
		void handleSlide()
		{
			// A capture listener sees the touch before any cell's listeners do. Positions are
			// taken in stage coordinates because the table moves under the finger, so local
			// coordinates would shift during a drag.
			addCaptureListener(new InputListener(){
				float oldY, initY;
				
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) 
				{
					Table.this.localToStageCoordinates(tmpv.set(x, y));
					initY = getY();
					oldY = tmpv.y;
					// Returning true keeps the drag and release events coming; clearing actions
					// stops an ease still running from the last release.
					clearActions();
					
					return true;
				}
				
				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					Table.this.localToStageCoordinates(tmpv.set(x, y));
					float deltaY = tmpv.y - oldY;
					oldY = tmpv.y;
					// The table moves 0.8 of the finger's movement.
					setY(getY() + deltaY*0.8f);
					adjustMove();
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// The release position is applied as a final drag step before easing, and dy
					// is the total travel since touch down.
					touchDragged(event, x, y, pointer);
					float endY = getY();
					adjustFinal(endY-initY);
				}
			});
		}
		/**
		 * 1. drag out-of-range : limit to 40 beyond either end
		 * 2. calculate percent
		 * 3. notify percent
		 */
		void adjustMove()
		{
			float y = getY();
			float maxOffset = tableLen() - cull.height;
			// A list shorter than the view has no scroll range, so both limits are around 0.
			if(y<-40) setY(-40);
			else if(y > Math.max(maxOffset, 0)+40) setY(Math.max(maxOffset, 0)+40);
			// With a range of 144, a drag to y 200 is cut to 184, and 184/144 is clamped to a
			// percent of 1.
			float percent = MathUtils.clamp(getY() / maxOffset, 0, 1);
			notifySlidePercent(percent);
		}
		
		void adjustFinal(float dy)
		{
			float y = getY();
			float dstY = y;
			float maxOffset = tableLen() - cull.height;
			dstY = MathUtils.clamp(dstY, 0, Math.max(maxOffset, 0));
			// The ease time is one hundredth of the total drag distance, so a 120-unit drag
			// settles over 1.2 seconds and a tap with no movement snaps at once.
			float moveTime = Math.abs(dy*0.01f);
			Action move = Actions.moveTo(getX(), dstY, moveTime, Interpolation.exp10Out);
			addAction(move);
		}
	}
}
