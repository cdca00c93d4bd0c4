/*
 * Holds the monsters, traps, bullets and buffs that belong to one horizontal segment [X, X+L) of a
 * MyTmxLayer. act advances every object and hands each monster, bullet or buff whose x has left
 * the segment to the layer's moved lists, removing it here; traps are advanced but never handed
 * off. Periodic traps go in a separate, lazily created list so they can be drawn in their own
 * pass. set supplies the bounds, and until it is called X and L are zero, so every object counts
 * as outside.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class SegmentLayer {
	Array<MonsterActor> monsters = new Array<MonsterActor>();
	Array<TrapMonster> traps = new Array<TrapMonster>();
	Array<TrapMonster> trapPeriod;
	Array<Bullet> bullets = new Array<Bullet>();
	Array<BuffActor> buffs = new Array<BuffActor>();
	int X;
	int L;
	MyTmxLayer layer;

	public SegmentLayer(MyTmxLayer layer) {
		this.layer = layer;
	}
	public SegmentLayer set(int X, int Len) {
		this.X = X;
		this.L = Len;
		return this;
	}
	private Array<TrapMonster> getTrapPeriod() {
		if(trapPeriod == null)
			trapPeriod = new Array<TrapMonster>();
		return trapPeriod;
	}
	public void addMonster(MonsterActor m) {
		monsters.add(m);
	}
	public void addBullet(Bullet bullet) {
		bullets.add(bullet);
	}
	public void addBuff(BuffActor buff) {
		buffs.add(buff);
	}
	public void addTrap(TrapMonster trap) {
		if(trap instanceof TrapPeriod)
			getTrapPeriod().add(trap);
		else
			traps.add(trap);
	}
	
	public void removeMonster(MonsterActor m) {
		monsters.removeValue(m, true);
	}
	public void removeBullet(Bullet bullet) {
		bullets.removeValue(bullet, true);
	}
	public void removeBuff(BuffActor buff) {
		buffs.removeValue(buff, true);
	}
	public void removeTrap(TrapMonster trap) {
		if(trap instanceof TrapPeriod) {
			if(trapPeriod != null)
				trapPeriod.removeValue(trap, true);
		}else {
			traps.removeValue(trap, true);
		}
	}
	
	/**
	 * Returns 0 inside [X, X+L), -1 to the left and 1 to the right; with X=800 and L=800, x=799
	 * gives -1 and x=1600 gives 1.
	 */
	int toPage(int x) {
		return X<=x && x<X+L ? 0 : ( x<X ? -1 : 1 );
	}
	/**
	 * Same test as toPage on the actor's x truncated to int; outside the range, x>X and x<X give
	 * the same answer.
	 */
	int shouldMove(Actor a) {
		int x = (int)a.getX();
		return X<=x && x<X+L ? 0 : ( x>X ? 1 : -1 );
	}
	
	public void act(float dt) {
		// Walks backwards so removing the current element does not skip the next one; the layer
		// receives the object only if removeValue found it by identity.
		for(int i = monsters.size; --i>=0;) {
			MonsterActor a = monsters.get(i);
			a.act(dt);
			if(shouldMove(a)!=0) {
				boolean ok = monsters.removeValue(a, true);
				if(ok)
					layer.movedMonsters.add(a);
			}
		}
		if(trapPeriod != null) {
			for(int i = trapPeriod.size; --i>=0;) {
				TrapMonster a = trapPeriod.get(i);
				a.act(dt);
			}
		}
		for(int i = traps.size; --i>=0;) {
			TrapMonster a = traps.get(i);
			a.act(dt);
		}
		for(int i = bullets.size; --i>=0;) {
			Bullet b = bullets.get(i);
			b.act(dt);
			int off = shouldMove(b);
			if(off != 0) {
				boolean ok = bullets.removeValue(b, true);
				if(ok)
					layer.movedBullets.add(b);
			}
		}
		for(int i = buffs.size; --i>=0;) {
			BuffActor b = buffs.get(i);
			b.act(dt);
			if(shouldMove(b)!=0) {
				boolean ok = buffs.removeValue(b, true);
				if(ok)
					layer.movedBuffs.add(b);
			}
		}
	}

	public void drawMonster(SpriteBatch batch, float parentAlpha) {
		for(int i = 0; i < monsters.size; i++) {
			monsters.get(i).draw(batch, parentAlpha);
		}
	}
	
	public void drawPeriod(SpriteBatch batch, float parentAlpha) {
		if(trapPeriod != null) {
			for(int i = 0; i < trapPeriod.size; i++) {
				trapPeriod.get(i).draw(batch, parentAlpha);
			}
		}
	}
	
	public void drawOther(SpriteBatch batch, float parentAlpha) {
		int i;
		for(i = 0; i < buffs.size; i++) {
			buffs.get(i).draw(batch, parentAlpha);
		}
		for(i = 0; i < traps.size; i++) {
			traps.get(i).draw(batch, parentAlpha);
		}
		for(i = 0; i < bullets.size; i++) {
			bullets.get(i).draw(batch, parentAlpha);
		}
	}
	
}
