/*
 * Loads a level map through the game's shared AssetManager and checks what TmxLayer reads from it:
 * the layer count, the 48-pixel tile size, map sizes in tiles and pixels, the hidden marker layer,
 * and the map and tile properties. The second test opens a GameScene on level 1 and renders a few
 * frames. It then moves the MyTmxLayer camera with initPosition and updateMap, and checks that its
 * position stays between 0 and the map size less one 800x480 view.
 */
package com.misalix.common.tmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;
import com.badlogic.gdx.math.Vector3;
import com.misalix.GameTestBase;
import com.misalix.arthur.GameScene;
import com.misalix.arthur.MyTmxLayer;
import com.misalix.common.Utils;

/** A level map loads through the game's loader; the view stays inside the map. */
@RunWith(RobolectricTestRunner.class)
public class TmxLayerTest extends GameTestBase {
    static final String MAP = "data/Level_1.tmx";

    @Test
    public void levelMapLoadsWithLayersPropertiesAndSizes() {
        AssetManager am = Utils.getAssetManager();
        am.load(MAP, TiledMap.class);
        // finishLoading blocks until the queued map is loaded, so the get on the next line finds
        // it.
        am.finishLoading();
        TiledMap map = am.get(MAP, TiledMap.class);
        TmxLayer layer = new TmxLayer(map);

        assertEquals(3, layer.getLayers().length);
        assertEquals(48, layer.getTileWidth(), 0.01f);
        assertEquals(48, layer.getTileHeight(), 0.01f);
        assertEquals(layer.getLayers()[0].getWidth(), layer.getMapWidthInTile());
        // Pixel width is the tile count times the 48-pixel tile, so a 100-tile-wide map gives
        // 4800.
        assertEquals(layer.getMapWidthInTile() * 48, layer.getMapWidthInPixel(), 0.01f);
        assertEquals(layer.getLayers()[0].getHeight() * 48, layer.getMapHeightInPixel(), 0.01f);
        // The map must cover at least one 800x480 view; otherwise maxX and maxY in the camera test
        // would be negative.
        assertTrue(layer.getMapWidthInPixel() >= 800 && layer.getMapHeightInPixel() >= 480);
        // markers are read, not drawn
        assertFalse(layer.getLayers()[2].isVisible());

        MapProperties p = map.getProperties();
        assertNotNull(p.get("initX", String.class));
        assertNotNull(p.get("endX", String.class));
        // info tiles keep their global ids (info tileset first)
        assertEquals(8, map.getTileSets().getTile(8).getId());
        String type = null;
        for (TiledMapTileSet ts : map.getTileSets()) {
            for (TiledMapTile t : ts) {
                Object v = t.getProperties().get("type");
                // Any non-empty string type is enough for the assertion, so the loop keeps
                // whichever one it finds last.
                if (v instanceof String && ((String) v).length() > 0) type = (String) v;
            }
        }
        assertNotNull("a tile with a type property", type);
    }

    @Test
    public void cameraStaysInsideTheMapAtItsEdges() {
        toMainMenu();
        GameScene gs = new GameScene(Utils.getBaseGame()).initGLV(1);
        Utils.getBaseGame().setScreen(gs);
        frames(3); // acts and draws the map under its actors
        assertSame(gs, screen());

        MyTmxLayer layer = gs.getTileLayer();
        Vector3 p = layer.getCamera().position;
        // The asserts below treat the camera position as the view's lower-left corner, so its
        // largest values are the map size less the 800x480 view.
        float maxX = layer.getMapWidthInPixel() - 800, maxY = layer.getMapHeightInPixel() - 480;

        // A start far below and left of the map clamps to the lower-left corner (0, 0).
        layer.initPosition(-1000, -1000);
        assertEquals(0, p.x, 0.01f);
        assertEquals(0, p.y, 0.01f);

        // 1e6 lies beyond any map, so both coordinates clamp to their upper limits.
        layer.initPosition(1e6f, 1e6f);
        assertEquals(maxX, p.x, 0.01f);
        assertEquals(maxY, p.y, 0.01f);

        // following a hero beyond the left/bottom edge eases to the edge, never past it
        for (int i = 0; i < 40; i++) {
            // updateMap eases toward the target rather than jumping, hence the 40 calls and the
            // 0.5 tolerance on the final position.
            layer.updateMap(-1e6f, -1e6f);
            assertTrue(p.x >= 0 && p.x <= maxX && p.y >= 0 && p.y <= maxY);
        }
        assertEquals(0, p.x, 0.5f);
        assertEquals(0, p.y, 0.5f);
        // Renders one more frame with the camera at its clamped place.
        frames(1);
    }
}
