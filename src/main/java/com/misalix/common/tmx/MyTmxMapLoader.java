package com.misalix.common.tmx;

import com.badlogic.gdx.maps.tiled.TmxMapLoader;

/**
 * Loader of data/Level_N.tmx. The stock loader gives what the game reads: map, layer and tile
 * properties (as strings), y-up rows, csv or base64 (zlib, gzip) layer data.
 */
public class MyTmxMapLoader extends TmxMapLoader {
}
