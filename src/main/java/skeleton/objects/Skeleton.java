package skeleton.objects;

import java.util.HashMap;
import java.util.Map;

import skeleton.SkeletonArmature;

/**
 * A parsed skeleton file, shared by every armature built from it.
 */
public class Skeleton {
	/**
	 * All three maps are keyed by name, so adding a second entry with the same name replaces the
	 * first.
	 */
	private Map<String, ArmatureData> armatures_ = new HashMap<String, ArmatureData>();
	private Map<String, AnimationData> animations_ = new HashMap<String, AnimationData>();
	private Map<String, SubTextureData> sub_textures_ = new HashMap<String, SubTextureData>();

	public Skeleton() {
	}

	public void addArmatureData(ArmatureData data) {
		armatures_.put(data.name, data);
	}

	public ArmatureData getArmatureByName(String name) {
		return armatures_.get(name);
	}

	public void addAnimationData(AnimationData data) {
		animations_.put(data.name, data);
	}

	public void addSubTextureData(SubTextureData data) {
		sub_textures_.put(data.name, data);
	}

	/**
	 * Builds a new, independent armature, with the animation of the same name.
	 */
	public SkeletonArmature buildArmature(String armatureName) {
		// Armature and animation are looked up by the same name; an unknown name passes null for
		// that argument.
		return new SkeletonArmature(armatures_.get(armatureName), animations_.get(armatureName));
	}
}
