package skeleton;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import skeleton.objects.AnimationData;
import skeleton.objects.ArmatureData;
import skeleton.objects.BoneData;

/**
 * One playable copy of an armature: its bones, its animation and its skin. The data is y-down,
 * so render flips y; the armature's (0,0) is where the caller's transform puts it.
 */
public class SkeletonArmature {

	public SkeletonAnimation animation;

	/** 所有骨骼，按绘制顺序（文件顺序） */
	ArrayList<Bone> _bone_in_depth_list = new ArrayList<Bone>();

	private ArrayList<Bone> _root_list = new ArrayList<Bone>();
	private Map<String, Bone> _bone_map = new HashMap<String, Bone>();
	private DisplaySource _display_source;

	private float x = 0, y = 0, scale = 1;
	private Vector2 origin = new Vector2();
	private Matrix4 _old_matrix = new Matrix4();
	private Matrix4 _matrix = new Matrix4();

	public SkeletonArmature(ArmatureData armature_data, AnimationData animation_data) {
		ArrayList<BoneData> list = armature_data.getBoneDataList();
		for (int i = 0; i < list.size(); i++) {
			BoneData data = list.get(i);
			Bone bone = new Bone();
			bone.name = data.name;
			bone.origin = data;
			bone.display_list = data.display_list;
			bone._armature = this;
			// With duplicate names the map keeps the last bone, while the depth list keeps both.
			_bone_map.put(data.name, bone);
			_bone_in_depth_list.add(bone);
		}
		// 第二遍连接父子，子骨骼可以写在父骨骼前面
		for (int i = 0; i < list.size(); i++) {
			BoneData data = list.get(i);
			// Same index as data: the first pass added one bone per entry, in order.
			Bone bone = _bone_in_depth_list.get(i);
			if (data.parent != null) {
				_bone_map.get(data.parent).addChild(bone);
			} else {
				// Bones without a parent start the update trees in update().
				_root_list.add(bone);
			}
		}
		// Created only after every bone is made and linked.
		animation = new SkeletonAnimation(this);
		animation.setAnimationData(animation_data);
	}

	public DisplaySource getDisplaySource() {
		return _display_source;
	}

	public void setDisplaySource(DisplaySource source) {
		_display_source = source;
	}

	/**
	 * Reloads every bone's region from source, and keeps source for later display changes.
	 */
	public void updateSkin(DisplaySource source) {
		_display_source = source;
		for (int i = 0; i < _bone_in_depth_list.size(); i++) {
			Bone bone = _bone_in_depth_list.get(i);
			// A bone with no displays has nothing to take from the skin.
			if (!bone.display_list.isEmpty()) {
				bone.updateSkin(source);
			}
		}
	}

	/**
	 * Advances the movement (its callbacks may start another), then the bone trees from the roots.
	 */
	public void update() {
		animation.update();
		for (int i = 0; i < _root_list.size(); i++) {
			_root_list.get(i).update();
		}
	}

	public void render(SpriteBatch batch) {
		// Copied, because the batch's matrix is put back after the bones.
		_old_matrix.set(batch.getTransformMatrix());
		// Scale y by -scale turns the y-down data upright: with scale 2, a bone at (0, 10) lands
		// at (x + origin.x, y + origin.y - 20).
		_matrix.set(_old_matrix).translate(x + origin.x, y + origin.y, 0).scale(scale, -scale, 1);
		// setTransformMatrix flushes what was drawn before under the old matrix.
		batch.setTransformMatrix(_matrix);
		for (int i = 0; i < _bone_in_depth_list.size(); i++) {
			// Drawn in file order, so later bones cover earlier ones.
			_bone_in_depth_list.get(i).render(batch);
		}
		// Put back, so what the caller draws next is neither flipped nor moved.
		batch.setTransformMatrix(_old_matrix);
	}

	public Bone getBone(String name) {
		return _bone_map.get(name);
	}

	public Vector2 getOrigin() {
		// The vector itself is returned; changing it moves the armature at the next render.
		return origin;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getScale() {
		return scale;
	}
}
