/*
 * Builds and draws one bone of a 2D skeleton tree by combining its bind pose (origin), a per-bone
 * offset (node) and the tween's offset into a world matrix. update() runs the tween, builds this
 * bone's matrix, combines it with the parent's scale-free child matrix and then recurses into the
 * children, so one call on the root refreshes the whole tree parent-first. changeDisplay() and
 * updateSkin() pick the texture region and pivot from a DisplaySource. render() then emits one
 * textured quad for a visible bone.
 */
package skeleton;

import android.util.FloatMath;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

import skeleton.objects.BoneData;
import skeleton.objects.DisplayData;
import skeleton.objects.NodeData;
import skeleton.utils.IMatrix;

public class Bone {

	public String name;

	/** 父骨骼 */
	private Bone _parent = null;

	/**
	 * 全局坐标矩阵，包含了所有父类的位置偏移，这个用来显示贴图，然后每次更新的时候_global_transform_matrix
	 * .mul(_parent._transform_matrix_for_child)
	 */
	protected IMatrix _global_transform_matrix = new IMatrix();

	/**给孩子用的矩阵，不包含自己的缩放，这个用来显示孩子的矩阵*/
	protected IMatrix _transform_matrix_for_child = new IMatrix();

	/** 子骨骼列表 */
	private ArrayList<Bone> _child = new ArrayList<Bone>();

	/** 设置了贴图，这里标记为true才会显示 */
	private boolean display_visible = true;

	/**
	 * Candidate displays; changeDisplay and updateSkin index into it, so it must be filled before
	 * either is called.
	 */
	public ArrayList<DisplayData> display_list;
	/**
	 * Last index passed to changeDisplay after -2 is mapped to 0; it stays negative while the bone
	 * is hidden.
	 */
	private int _display_index = 0;

	/**
	 * 用于绘制的实际贴图
	 */
	private TextureRegion current_region = null;

	/** 贴图的中心点 */
	private float pivotX = 0;
	/**
	 * Read from the display source; only get4Vector2 offsets the quad by it.
	 */
	private float pivotY = 0;

	/** 渐变动画 */
	protected Tween _tween = new Tween(this);

	/** 初始数据 */
	public BoneData origin = new BoneData();

	/**全局时的坐标 */
	protected NodeData global = new NodeData();

	/**相对于父类的坐标，由global - origin - _tween.node计算出来的*/
	protected NodeData node = new NodeData();

	/**
	 * Corner buffer returned by get4Vector2; every call overwrites the same four vectors.
	 */
	Vector2[] vec ;

	public SkeletonArmature _armature;

	/**
	 * Node scale starts at 0 and update() takes scale only from node and the tween, never from
	 * origin, so the quad collapses to a point until the tween supplies a scale.
	 */
	public Bone() {
		node.scale_x = 0f;
		node.scale_y = 0f;
		vec = new Vector2[4];
		for(int i = 0;i<4;i++)
			vec[i] = new Vector2();
	}

	public IMatrix getGlobalTransformMatrix() {
		return _global_transform_matrix;
	}

	/**
	 * 改变显示的图片，-2 当作 0，负数则隐藏
	 * 
	 * @param index
	 */
	public void changeDisplay(int index) {
		// Any negative value other than -2 hides the bone but is still stored as the display
		// index.
		if (index == -2)
			index = 0;

		_display_index = index;
		if (index < 0) {
			display_visible = false;
			return;
		} else {
			display_visible = true;
		}

		// Throws IndexOutOfBoundsException if index is past the end of display_list.
		DisplayData display_data = display_list.get(index);

		// Without an armature display source the region is cleared, so renderRegion draws nothing.
		if(_armature != null && _armature.getDisplaySource()!=null){
			DisplaySource source = _armature.getDisplaySource();
			final String s = display_data.name;
			this.current_region = source.getTextureRegion(s);
			pivotX = source.getPivotX(s);
			pivotY = source.getPivotY(s);
		}else {
			this.current_region = null;
		}

	}

	/**
	 * 增加子骨骼
	 * 
	 * @param aChild
	 */
	public void addChild(Bone aChild) {
		// Detaching first keeps a bone in at most one child list; re-adding an existing child
		// moves it to the end.
		aChild.removeFromParent();
		_child.add(aChild);
		aChild.setParent(this);
	}

	/**
	 * 删除子骨骼
	 * 
	 * @param aChild
	 */
	public void removeChild(Bone aChild) {
		// The parent link is cleared even if aChild was not in this list.
		_child.remove(aChild);
		aChild.setParent(null);
	}

	/**
	 * 删除自己出父亲
	 */
	public void removeFromParent() {
		if (_parent != null)
			_parent.removeChild(this);
	}

	/**
	 * 设置父骨骼
	 * 
	 * @param parent
	 */
	public void setParent(Bone parent) {
		_parent = parent;
	}

	/**
	 * 把每个Bone的_transform_matrix进行运算，主要包括坐标系变化，以使后面子bone的坐标系始终为自己的坐标系
	 */
	public void update() {
		// The tween runs first so that the offsets read below belong to this frame.
		_tween.update();

		// Example: origin.x 10, node.x 2 and tween x 3 give global.x 15.
		global.x = origin.x + node.x + _tween.node.x;
		global.y = origin.y + node.y + _tween.node.y;
		global.skew_x = origin.skew_x + node.skew_x + _tween.node.skew_x;
		global.skew_y = origin.skew_y + node.skew_y + _tween.node.skew_y;
		global.scale_x = node.scale_x + _tween.node.scale_x;
		global.scale_y = node.scale_y + _tween.node.scale_y;

		final float cos_x = FloatMath.cos(global.skew_x);
		final float sin_x = FloatMath.sin(global.skew_x);
		final float cos_y = FloatMath.cos(global.skew_y);
		final float sin_y = FloatMath.sin(global.skew_y);

		// 更新_transform_matrix（得到实际表现对象的矩阵）
		_global_transform_matrix.a = global.scale_x * cos_y;
		_global_transform_matrix.b = global.scale_x * sin_y;
		_global_transform_matrix.c = -global.scale_y * sin_x;
		_global_transform_matrix.d = global.scale_y * cos_x;
		_global_transform_matrix.tx = global.x;
		_global_transform_matrix.ty = global.y;

		// A root keeps its local matrix as its world matrix; other bones combine with the parent's
		// child matrix, which the parent set earlier in this same pass.
		if (_parent != null) {
			_global_transform_matrix.mul(_parent._transform_matrix_for_child);
		}

		// 更新_transform_matrix_for_child，把属于自己的部分给权利给孩子，避免孩子计算自己的偏移
		if (_child.size() > 0) {
			// 不含缩放，只有位置和skew
			_transform_matrix_for_child.a = cos_y;
			_transform_matrix_for_child.b = sin_y;
			_transform_matrix_for_child.c = -sin_x;
			_transform_matrix_for_child.d = cos_x;
			_transform_matrix_for_child.tx = global.x;
			_transform_matrix_for_child.ty = global.y;

			if (_parent != null)
				_transform_matrix_for_child.mul(_parent._transform_matrix_for_child);
		}
		// 遍历_child，以设定子最终矩阵（_global_transform_matrix）
		for (int i = 0; i < _child.size(); i++) {
			// Recursing after both matrices are set makes the children use this frame's values.
			_child.get(i).update();
		}

	}

	/**
	 * Shared vertex buffer of 4 vertices × 5 floats (x, y, packed color, u, v), the layout
	 * SpriteBatch.draw(Texture, float[], int, int) reads; it is filled and drawn at once, so
	 * nothing is kept between calls.
	 */
	static float[] _v = new float[20];
	public void renderRegion(SpriteBatch sb){
		if (display_visible && current_region!=null) {

			// The quad starts at local (0,0) and spans the region size; its corners (0,0), (0,h),
			// (w,h), (w,0) are each mapped by the world matrix.
			float xx = 0;
			float yy = 0;
			final float xw = xx + current_region.getRegionWidth();
			final float yh = yy + current_region.getRegionHeight();

			_v[0] = this._global_transform_matrix.a * xx + this._global_transform_matrix.c * yy + this._global_transform_matrix.tx;
			_v[1] = this._global_transform_matrix.b * xx + this._global_transform_matrix.d * yy + this._global_transform_matrix.ty;

			_v[5] = this._global_transform_matrix.a * xx + this._global_transform_matrix.c * yh + this._global_transform_matrix.tx;
			_v[6] = this._global_transform_matrix.b * xx + this._global_transform_matrix.d * yh + this._global_transform_matrix.ty;

			_v[10] = this._global_transform_matrix.a * xw + this._global_transform_matrix.c * yh + this._global_transform_matrix.tx;
			_v[11] = this._global_transform_matrix.b * xw + this._global_transform_matrix.d * yh + this._global_transform_matrix.ty;

			_v[15] = this._global_transform_matrix.a * xw + this._global_transform_matrix.c * yy + this._global_transform_matrix.tx;
			_v[16] = this._global_transform_matrix.b * xw + this._global_transform_matrix.d * yy + this._global_transform_matrix.ty;


			// UVs follow the vertex order above: v at local y 0 and v2 at local height.
			final float u = current_region.getU();
			final float u2 = current_region.getU2();
			final float v = current_region.getV();
			final float v2 = current_region.getV2();

			//origin xy and uv
			_v[3] = u;
			_v[4] = v;

			//height xy and uv
			_v[8] = u;
			_v[9] = v2;

			//max xy and uv
			_v[13] = u2;
			_v[14] = v2;

			//width xy and uv
			_v[18] = u2;
			_v[19] = v;

			// Each vertex takes the batch's current tint.
			Color c = sb.getColor();
			_v[17] = _v[12] = _v[7] = _v[2] = c.toFloatBits();

			sb.draw(current_region.getTexture(), _v, 0, 20);


		}
	}

	public void render(SpriteBatch sprite_batch) {
		renderRegion(sprite_batch);
	}

	public void render0(SpriteBatch sprite_batch) {
	}

	/**
	 * Maps the same corners as renderRegion but shifted by minus the pivot, ordered (0,0), (w,0),
	 * (w,h), (0,h). It needs a non-null current_region and returns the shared vec array, so
	 * callers must copy values they keep. Example: pivot (10,5), region 20×10 and an identity
	 * matrix with translation (100,0) give (90,-5), (110,-5), (110,5), (90,5).
	 */
	public Vector2[] get4Vector2() {

		float x = -pivotX;
		float y = -pivotY;
		float width = current_region.getRegionWidth();
		float height = current_region.getRegionHeight();
		float x1 = this._global_transform_matrix.a * x + this._global_transform_matrix.c * y + this._global_transform_matrix.tx;
		float y1 = this._global_transform_matrix.b * x + this._global_transform_matrix.d * y + this._global_transform_matrix.ty;

		float x2 = this._global_transform_matrix.a * (x + width)
				+ this._global_transform_matrix.c * y
				+ this._global_transform_matrix.tx;
		float y2 = this._global_transform_matrix.b * (x + width)
				+ this._global_transform_matrix.d * y
				+ this._global_transform_matrix.ty;

		float x3 = this._global_transform_matrix.a * (x + width)
				+ this._global_transform_matrix.c * (y + height)
				+ this._global_transform_matrix.tx;
		float y3 = this._global_transform_matrix.b * (x + width)
				+ this._global_transform_matrix.d * (y + height)
				+ this._global_transform_matrix.ty;

		float x4 = this._global_transform_matrix.a * x + this._global_transform_matrix.c * (y + height) + this._global_transform_matrix.tx;
		float y4 = this._global_transform_matrix.b * x + this._global_transform_matrix.d * (y + height) + this._global_transform_matrix.ty;

		vec[0].set(x1, y1);
		vec[1].set(x2, y2);
		vec[2].set(x3, y3);
		vec[3].set(x4, y4);
		return vec;

	}

	/**
	 * Re-reads region and pivot for the stored display index from another source; a null source
	 * leaves both as they are, and the index must be non-negative and within display_list.
	 */
	public void updateSkin(DisplaySource data) {
		if (data != null) {
			DisplayData dd = display_list.get(_display_index);
			current_region = data.getTextureRegion(dd.name);
			pivotX = data.getPivotX(dd.name);
			pivotY = data.getPivotY(dd.name);

		}

	}

	/**
	 * 0 while no region is set.
	 */
	public float getWidth() {
		float w = 0;
		if (current_region != null) {
			w = current_region.getRegionWidth();
		}
		return w;
	}

	public float getHeight() {
		float h = 0;
		if (current_region != null) {
			h = current_region.getRegionHeight();
		}
		return h;
	}

}
