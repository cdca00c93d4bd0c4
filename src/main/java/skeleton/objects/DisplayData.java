package skeleton.objects;

/**
 * One display of a bone; name is the texture region name given to the DisplaySource.
 */
public class DisplayData {
	public String name;
	/**
	 * Both fields are public and can still be changed after the constructor sets them.
	 */
	public boolean isArmature;

	public DisplayData(String name, boolean isArmature) {
		this.name = name;
		this.isArmature = isArmature;
	}
}
