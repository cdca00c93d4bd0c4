/*
 * Looks up texture regions and their pivots by display name.
 */
package skeleton;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface DisplaySource {

    public TextureRegion getTextureRegion(String name);


    public float getPivotX(String name);
    public float getPivotY(String name);
}
