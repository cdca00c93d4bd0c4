/*
 * Describes a monster spawn at grid cell (u, v) with a monster ID and interval; the nested A holds
 * pending spawns and hands out each one only once.
 */
package com.misalix.arthur.data;

import com.badlogic.gdx.utils.Array;

public class MonsterBirthData {
	public short u, v;
	public int monsterID;
	public int interval;
	
	/**
	 * Shifts u left by v+8 bits; onFirstActive compares this key with the one built the same way
	 * from the queried cell.
	 */
	int touv()
	{
		return u << (v + 8);
	}
	
	public static class A
	{
		Array<MonsterBirthData> arr;
		/** Returns null if none matches */
		public MonsterBirthData onFirstActive(int uIndex, int vIndex)
		{
			// Scans in order and skips entries whose key is above the query's. The first entry
			// with exactly matching u and v is removed from arr, so no later call returns it
			// again.
			final int n = arr.size;
			int index = uIndex << (8 + vIndex);
			MonsterBirthData ret = null;
			for(int i = 0; i < n ; ++i)
			{
				MonsterBirthData data = arr.get(i);
				if(data.touv() > index)continue;
				if(data.u == uIndex && data.v == vIndex)
				{
					ret = data;
					arr.removeIndex(i);
					break;
				}
			}
			
			return ret;
		}
	}
	
}
