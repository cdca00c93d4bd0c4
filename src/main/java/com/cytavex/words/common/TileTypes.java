/*
 * Short codes for tile kinds: ground 1, brick 2, gold 3.
 */
package com.cytavex.words.common;

public class TileTypes
{
	public static final short BRICK = 2;
	public static final short GOLD = 3;
	public static final short GROUND = 1;
}
