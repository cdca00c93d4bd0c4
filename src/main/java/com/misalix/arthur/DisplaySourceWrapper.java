/*
 * A delegating display source that can rename texture lookups: addMap makes getTextureRegion ask
 * the wrapped source for the mapped name instead. Pivot queries always pass the original name
 * through. The map is created on the first addMap, and removeMap before that does nothing.
 */
package com.misalix.arthur;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

import skeleton.DisplaySource;

public class DisplaySourceWrapper implements DisplaySource {
	public int tag;
	public DisplaySourceWrapper(DisplaySource source) {
		this.source = source;
	}
	
	public DisplaySource getDisplaySource() {
		return source;
	}
	
	public void setDisplaySource(DisplaySource source) {
		this.source = source;
	}
	
	public void addMap(String from, String to) {
		if(map == null) {
			map = new HashMap<String, String>();
		}
		map.put(from, to);
	}
	
	public void removeMap(String from) {
		if(map != null) {
			map.remove(from);
		}
	}
	
	@Override
	public TextureRegion getTextureRegion(String name) {
		String key = name;
		if(map != null) {
			String tmp = map.get(name);
			if(tmp != null) {
				key = tmp;
			}
		}
		// Names with no mapping are passed on unchanged.
		return source.getTextureRegion(key);
	}

	@Override
	public float getPivotX(String name) {
		return source.getPivotX(name);
	}

	@Override
	public float getPivotY(String name) {
		return source.getPivotY(name);
	}

	private Map<String, String> map;
	private DisplaySource source;
}
