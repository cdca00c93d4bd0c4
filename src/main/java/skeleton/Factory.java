/*
 * Loads skeleton XML into Skeleton data and caches the result per file path through one lazily
 * created instance. loadSkeleton walks the root's children in document order and hands armatures,
 * animations and texture atlas entries to their parsers. Armature parsing rewrites each child
 * bone's bind pose into its parent's space. Movement parsing then rewrites every keyframe into
 * that space and stores it as an offset from the bone's bind pose, so it depends on the armature
 * parsed before it. Two static scratch nodes are shared by both conversions.
 */
package skeleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import skeleton.objects.AnimationData;
import skeleton.objects.ArmatureData;
import skeleton.objects.BoneData;
import skeleton.objects.DisplayData;
import skeleton.objects.FrameData;
import skeleton.objects.MovementBoneData;
import skeleton.objects.MovementData;
import skeleton.objects.NodeData;
import skeleton.objects.Skeleton;
import skeleton.objects.SubTextureData;
import skeleton.utils.TransfromUtils;

public class Factory {
	private static Factory instance_ = null;

	/**
	 * Cache keyed by the exact path string.
	 */
	private Map<String, Skeleton> map_ = new HashMap<String, Skeleton>();

	private Factory() {
	}

	public static Factory getInstance() {
		if (instance_ == null) {
			instance_ = new Factory();
		}
		return instance_;
	}

	/**
	 * A failed load returns null and is not cached, so the next call reads the file again.
	 */
	public Skeleton getSkeleton(String pathXmlFile) {
		Skeleton sk = map_.get(pathXmlFile);
		if (sk == null) {
			sk = loadSkeleton(pathXmlFile);
			if (sk != null) {
				map_.put(pathXmlFile, sk);
			}
		}

		return sk;
	}

	private Skeleton loadSkeleton(String pathXmlFile) {
		try {
			XmlReader xml = new XmlReader();
			// The path is resolved as an internal asset; unknown top-level elements are ignored.
			XmlReader.Element e = xml.parse(Gdx.files.internal(pathXmlFile));
			Skeleton sk = new Skeleton();
			int N = e.getChildCount();
			for (int i = 0; i < N; ++i) {
				XmlReader.Element ec = e.getChild(i);
				String name = ec.getName();
				// Order matters: animations find their armature by name in sk, so armatures must
				// come earlier in the file.
				if (name.equals("armatures")) {
					parseArmature(ec, sk);
				} else if (name.equals("animations")) {
					parseAnimation(ec, sk);
				} else if (name.equals("TextureAtlas")) {
					parseTextureAtlas(ec, sk);
				}
			}
			return sk;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void parseArmature(XmlReader.Element root, Skeleton sk) {
		int N = root.getChildCount();
		for (int i = 0; i < N; ++i) {
			XmlReader.Element armature = root.getChild(i);
			if (armature.getName().equals("armature")) {
				ArmatureData armatureData = new ArmatureData(armature.get("name"));

				ArrayList<BoneData> bones = parseBones(armature);
				// Bones are parsed with raw XML values first, so each parent lookup reads the
				// parent's untransformed pose.
				for (int j = 0; j < bones.size(); ++j) {
					BoneData bone = bones.get(j);
					if (bone.parent != null) {
						BoneData parent = null;
						// Linear search by name where the first match wins; a missing parent
						// leaves null, which fails the load.
						for (int k = 0; k < bones.size(); ++k) {
							BoneData candidate = bones.get(k);
							if (candidate.name.equals(bone.parent)) {
								parent = candidate;
								break;
							}
						}
						
						//处理这样的结构
						//               b1
						//
						//b0
						//
						//              b2
						//这里讲b1,b2的坐标全部换算成b0坐标。变成子骨骼坐标始终相对于自己
						child_node.setXY(bone.x,bone.y);
						child_node.setSkewXY(bone.skew_x, bone.skew_y);
						// Scales are forced to 1 for the conversion so that only the parent's
						// position and skew act, and the converted scale becomes the new bone's
						// scale.
						child_node.setScaleXY(1, 1);
						
						parent_node.setXY(parent.x,parent.y);
						parent_node.setSkewXY(parent.skew_x, parent.skew_y);
						parent_node.setScaleXY(1, 1);
						
						TransfromUtils.transfromPointWithParent(child_node, parent_node);
						
						BoneData bone_new = new BoneData();
						bone_new.init(bone.name, bone.parent, child_node.x, child_node.y, child_node.skew_x, child_node.skew_y, child_node.scale_x, child_node.scale_y, bone.z_order);
						// The display list is shared with the raw bone, not rebuilt.
						bone_new.display_list = bone.display_list;
						armatureData.addBoneData(bone_new);
					} else {
						// Root bones keep their XML values unchanged.
						armatureData.addBoneData(bone);
					}

				}

				sk.addArmatureData(armatureData);
				// Only the local list is cleared; the bones already added stay in armatureData.
				bones.clear();
			}
		}
	}

	/**
	 * Reads each "b" element into a BoneData with skews in radians and scale defaulting to 1;
	 * parent stays null for roots, and each "d" child adds a display whose isArmature flag is any
	 * nonzero value.
	 */
	private ArrayList<BoneData> parseBones(XmlReader.Element root) {
		ArrayList<BoneData> bones = new ArrayList<BoneData>();

		int N = root.getChildCount();
		for (int i = 0; i < N; ++i) {
			XmlReader.Element b = root.getChild(i);
			if (b.getName().equals("b")) {
				BoneData bone = new BoneData();
				
				bone.name =  b.get("name");
				
				bone.parent = b.get("parent",null);
				float x = b.getFloat("x",0.0f);
				float y = b.getFloat("y",0.0f);
				// 角度转弧度
				float kx = b.getFloat("kX",0.0f)*MathUtils.degreesToRadians;
				float ky = b.getFloat("kY",0.0f)*MathUtils.degreesToRadians;
				float cx = b.getFloat("cX",1.0f);
				float cy = b.getFloat("cY",1.0f);
				bone.setXY(x, y);
				bone.setSkewXY(kx, ky);
				bone.setScaleXY(cx, cy);
				
				int dn = b.getChildCount();
				for(int j = 0;j<dn;++j) {
					XmlReader.Element d = b.getChild(j);
					if(d.getName().equals("d")) {
						boolean isArmature =  (d.getInt("isArmature",0)!=0);
						DisplayData display =  new DisplayData(d.get("name"), isArmature);
						bone.display_list.add(display);
					}
				}
				bones.add(bone);
			}
		}
		return bones;
	}

	private void parseAnimation(XmlReader.Element root, Skeleton sk) {
		int N = root.getChildCount();
		for (int i = 0; i < N; ++i) {
			XmlReader.Element animation = root.getChild(i);
			if (animation.getName().equals("animation")) {
				AnimationData data = new AnimationData(animation.get("name"));
				// The animation name doubles as the armature name; with no armature of that name,
				// the first bone lookup in parseMovements fails and the whole load returns null.
				parseMovements(animation, data,sk.getArmatureByName(data.name));
				sk.addAnimationData(data);
			}
		}
	}

	private void parseMovements(XmlReader.Element ani, AnimationData animationData,ArmatureData armatureData) {
		int N = ani.getChildCount();
		for (int i = 0; i < N; ++i) {
			XmlReader.Element e = ani.getChild(i);
			if (e.getName().equals("mov")) {
				MovementData movementData = new MovementData();
				movementData.name =  e.get("name");
				// Integer durations from dr, to and drTW, each 0 when absent; loop is on only when
				// lp is exactly 1.
				movementData.duration = e.getInt("dr",0);
				movementData.duration_to = e.getInt("to",0);
				movementData.duration_tween = e.getInt("drTW",0);
				movementData.loop = e.getInt("lp",0) == 1;
				String easing = e.get("twE", null);
				if (easing != null) {
					// A twE ending in NaN becomes -2; other values are parsed as float and
					// truncated toward zero, e.g. "0.8" gives 0 and "-1.5" gives -1.
					if(easing.endsWith("NaN") ){
						movementData.tween_easing = -2;
					}else{
						movementData.tween_easing = (int)Float.parseFloat(easing);
					}
				
				}
				
				ArrayList<MovementBoneData> movementBoneList = parseMovementBones(e);
				
				for (int ji = 0; ji < movementBoneList.size(); ++ji) {
				MovementBoneData movementBoneData = 	movementBoneList.get(ji);
				
					// Bones are matched by name against the armature; an unknown name leaves null
					// and fails the load.
					BoneData bone = armatureData.getBoneData( movementBoneData.name);
					
					if(bone.parent != null){
						//找到关节父类
						MovementBoneData parent_bone = null;
						// The parent's keyframes come from the same movement; if it has none, the
						// load fails.
						for(int k = 0;k<movementBoneList.size();++k){
							MovementBoneData parent = movementBoneList.get(k);
							if(parent.name.compareTo( bone.parent) == 0){
								parent_bone = parent;
								break;
							}
						}
						
						//在每一帧期间，计算前缀坐标和它的差距
						ArrayList<FrameData> frame_list = movementBoneData.getFrameDataList();
						ArrayList<FrameData> parent_frame_list = parent_bone.getFrameDataList();
						int p_size = parent_frame_list.size();
						// p_total_dr and p_duration bound the current parent frame's span;
						// total_dr is the start time of the child frame being converted.
						int p_total_dr = 0;
						int p_duration = 0;
						int k = 0;
						FrameData parent_frame = null;
						int total_dr = 0;
						MovementBoneData movement_bone_new = new MovementBoneData();
						movement_bone_new.init(movementBoneData);
						for(int kk = 0;kk<frame_list.size();++kk){
							// Advances through parent frames until the child frame's start lies in
							// [p_total_dr, p_total_dr + p_duration); past the last parent frame,
							// the last one stays in use. Example: parent durations 4,4 and child
							// durations 2,2,4 pair the child frames starting at 0 and 2 with
							// parent frame 0 and the one starting at 4 with parent frame 1.
							while( k < p_size && (parent_frame == null || (total_dr < p_total_dr || total_dr >= p_total_dr + p_duration)) ){
								parent_frame = parent_frame_list.get(k);
								p_total_dr+=p_duration;
								p_duration = parent_frame.duration;
								++k;
							}
							FrameData frame_data = frame_list.get(kk);
									// Only the child frame's start is matched, so a child frame
									// crossing a parent boundary uses the parent frame at its
									// start.
									child_node.setXY(frame_data.x,frame_data.y);
									child_node.setSkewXY(frame_data.skew_x, frame_data.skew_y);
									child_node.setScaleXY(1, 1);
									
									parent_node.setXY(parent_frame.x,parent_frame.y);
									parent_node.setSkewXY(parent_frame.skew_x, parent_frame.skew_y);
									parent_node.setScaleXY(1, 1);
									
									// Moves the keyframe into the parent keyframe's space with
									// scales 1, as parseArmature does for the bind pose.
									TransfromUtils.transfromPointWithParent(child_node, parent_node);
									
									FrameData frame_new = new FrameData();
								    frame_new.init(frame_data);
								    // Subtracting the converted bind pose stores an offset, and
								    // scale is not subtracted; e.g. converted x 12 with bind x 10
								    // stores 2.
								    frame_new.x = child_node.x - bone.x;
								    frame_new.y = child_node.y - bone.y;
								    frame_new.skew_x = child_node.skew_x - bone.skew_x;
								    frame_new.skew_y = child_node.skew_y - bone.skew_y;
								    
								    movement_bone_new.addFrameData(frame_new);
								    total_dr += frame_data.duration;
							
							
						}
						// The duration is the sum of the child's frame durations.
						movement_bone_new.duration = total_dr;
						movementData.addMovementBone(movement_bone_new);
					}else{
						//直接减去自己最初的数据
						MovementBoneData movement_bone_new = new MovementBoneData();
						movement_bone_new.init(movementBoneData);
						movement_bone_new.duration = 0;
						ArrayList<FrameData> frame_list = movementBoneData.getFrameDataList();
						for(int kk = 0;kk<frame_list.size();++kk){
							FrameData frame_data = frame_list.get(kk);
							FrameData frame_new = new FrameData();
						    frame_new.init(frame_data);
						    frame_new.x -= bone.x;
						    frame_new.y -= bone.y;
						    frame_new.skew_x -= bone.skew_x;
						    frame_new.skew_y -= bone.skew_y;
						    movement_bone_new.duration += frame_data.duration;
						    movement_bone_new.addFrameData(frame_new);
						}
						movementData.addMovementBone(movement_bone_new);
					}
				
				}
				
				
				// Once the converted bones are stored, the parsed movement bones' frame lists and
				// the list itself are cleared.
				for(int ii = 0;ii< movementBoneList.size();++ii){
					ArrayList<FrameData> frame_list =  movementBoneList.get(ii).getFrameDataList();
					frame_list.clear();
				}
				movementBoneList.clear();
				animationData.addMovementData(movementData);
			}
		}
	}

	private ArrayList<MovementBoneData> parseMovementBones(XmlReader.Element e) {
		ArrayList<MovementBoneData> list = new ArrayList<MovementBoneData>();
		int N =  e.getChildCount();
		for(int i = 0;i<N;++i){
			XmlReader.Element child = e.getChild(i);
			if(child.getName().equals("b")){
				MovementBoneData movementBoneData = new MovementBoneData();
				movementBoneData.name = child.get("name");
				movementBoneData.scale = child.getFloat("sc", 1);
				String delay = child.get("dl",null);
				if(delay!=null){
					movementBoneData.delay = Float.parseFloat(delay);
					// Delay is wrapped into (-1, 0]: the remainder keeps its sign, and a positive
					// remainder is shifted down by 1. Example: 1.25 gives 0.25 then -0.75, -0.3
					// stays -0.3, and 2.0 gives 0.
					movementBoneData.delay %= 1.0f;
					if(movementBoneData.delay >0.0f)
					{
						movementBoneData.delay -= 1.0f;
					}
				}
				 parseFrameData(child,movementBoneData);
				list.add(movementBoneData);
			}
		}
		return list;
	}

	/**
	 * Unlike bones, frame scale cX/cY defaults to 0 when absent; skews go from degrees to radians,
	 * and twE follows the same NaN and truncation rule as movements.
	 */
	private void parseFrameData(XmlReader.Element e,MovementBoneData bone_data) {
		int N = e.getChildCount();
		for(int i = 0;i<N;++i){
			XmlReader.Element child =  e.getChild(i);
			if(child.getName().equals("f")){
				FrameData frameData = new FrameData();
				frameData.x =  child.getFloat("x", 0);
				frameData.y =  child.getFloat("y", 0);
				frameData.skew_x =  child.getFloat("kX", 0) * MathUtils.degreesToRadians;
				frameData.skew_y =  child.getFloat("kY", 0) * MathUtils.degreesToRadians;
				frameData.scale_x =  child.getFloat("cX", 0);
				frameData.scale_y =  child.getFloat("cY", 0);
				frameData.z_order =  child.getInt("z", 0);
				frameData.duration =  child.getInt("dr",0);
				frameData.movement =  child.get("mov", null);
				frameData.event =  child.get("evt", null);
				
				frameData.display_index =  child.getInt("dI", 0);
				frameData.tween_rotate =  child.getInt("twR", 0);
				String easing = child.get("twE", null);
				if (easing != null) {
					if(easing.endsWith("NaN") ){
						frameData.tween_easing = -2;
					}else{
						frameData.tween_easing =  (int)Float.parseFloat(easing);
					}
				}
				bone_data.addFrameData(frameData);
			}
		}
	}

	/**
	 * pX and pY are read without defaults, so a missing pivot throws and the whole load returns
	 * null; width and height default to 0.
	 */
	private void parseTextureAtlas(XmlReader.Element e, Skeleton result) {
		int N = e.getChildCount();
		for(int i = 0;i<N;++i){
			XmlReader.Element cc = e.getChild(i);
			if(cc.getName().equals("SubTexture")){
				SubTextureData sub_texture = new SubTextureData();
				sub_texture.name = cc.get("name");
				sub_texture.pivot_x = cc.getFloat("pX");
				sub_texture.pivot_y = cc.getFloat("pY");
				sub_texture.width = cc.getInt("width",0);
				sub_texture.height = cc.getInt("height",0);
				result.addSubTextureData(sub_texture);
			}
		}
	}

	/**
	 * Scratch nodes overwritten before each conversion in parseArmature and parseMovements, so two
	 * parses must not run at the same time.
	 */
	private static NodeData child_node = new NodeData();
	private static NodeData parent_node = new NodeData();
	
}
