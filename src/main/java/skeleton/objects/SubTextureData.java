/*
 * Plain holder for one texture region's name, pivot and pixel size.
 */
package skeleton.objects;

public class SubTextureData {
	public String name;
	public float pivot_x, pivot_y;
	public int width, height;

	public SubTextureData() {
	}
}
