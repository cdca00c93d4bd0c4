/*
 * Serves display regions from a libGDX TextureAtlas by region name, with every pivot fixed at 0.
 */
package skeleton;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DisplaySourceImpl1 implements DisplaySource{


    protected TextureAtlas ta;

    public DisplaySourceImpl1(TextureAtlas ta) {
        this.ta = ta;
    }

    @Override
    public TextureRegion getTextureRegion(String name) {
        return ta.findRegion(name);
    }

    /**
     * A zero pivot puts the region's corner at the bone's origin.
     */
    @Override
    public float getPivotX(String name) {
        return 0;
    }

    @Override
    public float getPivotY(String name) {
        return 0;
    }
}
