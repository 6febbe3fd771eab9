/*
 * Runs named animation actions on the layouts they name, keeping one AnimationController per name.
 * applyAnimations walks an AnimationActionList in order, gets or creates the controller for each
 * action's name and hands it to applyAction, which resolves the layout through the context's UI
 * manager, scales coordinates by the layout's type ratios and queues steps by type code. Nothing
 * plays until startAll starts every controller; controllers stay in the map, so later calls add to
 * the same ones.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class AnimationManager {
	/**
	 * Raw map from action name to AnimationController; entries are added in applyAnimations and
	 * never removed in this class.
	 */
	private HashMap animators = null;	
	private MOMLContext context = null;
	private AnimationManager owner = null;

	public AnimationManager(MOMLContext context) {
		this.context = context;
		owner = this;
		animators = new HashMap();
	}

	
	public final boolean applyAnimations(AnimationActionList actionList) {
		if (actionList == null) {
			return false;
		}
		
		for (int i = 0; i < actionList.size(); i++) {
			AnimationAction action = actionList.get(i);
			String name = action.getName();
			
			AnimationController tmpController = (AnimationController)animators.get(name);
			// The controller is stored before applyAction checks the layout, so a name that
			// resolves to nothing still gets an empty controller, whose start does nothing.
			if (tmpController == null) {
				tmpController = new AnimationController();
				AnimationManager self = this.owner;
				animators.put(name, tmpController);
			}
			applyAction(name, tmpController, action.getType(), action);			
		}
		return true;
	}
	
	/**
	 * A null or empty name resolves to no layout, which makes applyAction skip the action.
	 */
	private MOMLUIFrameLayout findLayout(CallContext context, final String name) {
		MOMLUIFrameLayout ret = null;
		// レイアウトを取得
		if (name != null && !name.equals("")) {
			UIFrameManager uiMgr = this.context.getUIManager();					
			ret = uiMgr.resolveCallTarget(
					context,
					name,
					false);			
		}
		return ret;
	}

	private void applyAction(final String name,
			AnimationController controller,
			int type,
			AnimationAction action) {
		
		// The action's script serves as the call context for resolving the name.
		MOMLUIFrameLayout layout = findLayout(action.getScript(), name);
		if (layout == null) {
			return;
		}
		float fromX = 0.0f;
		float fromY = 0.0f;
		float toX = 0.0f;
		float toY = 0.0f;
		int angle = 0;
		float pivotX = 0.0f;
		float pivotY = 0.0f;			

		// 23: 回転
		if (type == 23) {
			// Pivots and from positions are scaled per axis, typeRatio(0) for x and typeRatio(1)
			// for y, so a fromX of 10 with ratio 1.5 becomes 15. toX and toY are passed unscaled;
			// for 13 and 14 toX is the percentage computeScaleFactor expects.
			angle = action.getAngle();
			pivotX = action.getPivotX() * layout.getTypeRatio(0);
			pivotY = action.getPivotY() * layout.getTypeRatio(1);
		} else {
			fromX = action.getFromX() * layout.getTypeRatio(0);
			fromY = action.getFromY() * layout.getTypeRatio(1);							
			
			if (type == 14 ||
					type == 13) {
				toX = action.getToX();
				toY = action.getToY();
			} else {
				toX = action.getToX();
				toY = action.getToY();				
			}
		}
		
		Interpolator interpolator = InterpolatorFactory.getInstance().getInterpolator(
				action.getInterpolatorName());
		
		// Unknown type codes queue nothing.
		switch (type) {
		case 2:										
			controller.addFade(layout,
					type,
					action.getRepeatCount(),
					action.getRepeatMode(),
					interpolator,
					action.getDuration(),
					action.getScript());
			break;

			case 1:
				controller.addFadeOut(layout,
						type,
						action.getRepeatCount(),
						action.getRepeatMode(),
						interpolator,
						action.getDuration(),
						action.getScript());
				break;
			case 12:
			case 14:
				// Types 11 to 14 and 31 to 34 first make a hidden layout visible so it shows while
				// animating; fades do this in the controller, while 15, 16 and 23 never do.
				if (layout.getVisibility() == View.INVISIBLE) {
					layout.setMomlVisibility("visible");
				}
				
				controller.addTransformOut(layout,
						type,
						fromX,
						fromY,
						toX,
						toY,
						action.getRepeatCount(),
						action.getRepeatMode(),
						interpolator,
						action.getDuration(),
						action.getScript());
				break;
			case 11:
			case 13:
				if (layout.getVisibility() == View.INVISIBLE) {
					layout.setMomlVisibility("visible");
				}
				
				controller.addTransform(layout,
						type,
						fromX,
						fromY,
						toX,
						toY,
						action.getRepeatCount(),
						action.getRepeatMode(),
						interpolator,
						action.getDuration(),
						action.getScript());
				break;
			case 15:
				controller.addTransform(layout,
						type,
						fromX,
						fromY,
						toX,
						toY,
						action.getRepeatCount(),
						action.getRepeatMode(),
						interpolator,
						action.getDuration(),
						action.getScript());
				break;
			case 16:
				controller.addTransformOut(layout,
						type,
						fromX,
						fromY,
						toX,
						toY,
						action.getRepeatCount(),
						action.getRepeatMode(),
						interpolator,
						action.getDuration(),
						action.getScript());
				break;
			case 23:
				controller.addRotate(layout,
						type,
						angle,
						pivotX,
						pivotY,
						action.getRepeatCount(),
						action.getRepeatMode(),
						interpolator,
						action.getDuration(),
						action.getScript());
				break;
			case 31:
			case 32:
				if (layout.getVisibility() == View.INVISIBLE) {
					layout.setMomlVisibility("visible");
				}
				
				// All four points are scaled, x by typeRatio(0) and y by typeRatio(1).
				float p_1_x = action.x1 * layout.getTypeRatio(0);
				float p_1_y = action.y1 * layout.getTypeRatio(1);
				float p_2_x = action.x2 * layout.getTypeRatio(0);
				float p_2_y = action.y2 * layout.getTypeRatio(1);
				float p_3_x = action.x3 * layout.getTypeRatio(0);
				float p_3_y = action.y3 * layout.getTypeRatio(1);
				float p_4_x = action.x4 * layout.getTypeRatio(0);
				float p_4_y = action.y4 * layout.getTypeRatio(1);
				
				controller.addPoly(layout,
						type,
						action.side,
						p_1_x,
						p_1_y,
						p_2_x,
						p_2_y,
						p_3_x,
						p_3_y,
						p_4_x,
						p_4_y,
					action.getRepeatCount(),
					action.getRepeatMode(),
					interpolator,
					action.getDuration(),
					action.getScript());
				break;
			case 33:
			case 34:
				if (layout.getVisibility() == View.INVISIBLE) {
					layout.setMomlVisibility("visible");
				}
				
				// Only the first point is used, and both its coordinates get one ratio chosen by
				// side: typeRatio(1) for left or right, typeRatio(0) for bottom or top, per-axis
				// ratios for any other side. For example, side left, x1 20 and typeRatio(1) 2 give
				// p_1_x 40.
				p_1_x = action.x1 * layout.getTypeRatio(0);
				p_1_y = action.y1 * layout.getTypeRatio(1);
				if (action.side.equals("left") || action.side.equals("right")) {
					p_1_x = action.x1 * layout.getTypeRatio(1);
					p_1_y = action.y1 * layout.getTypeRatio(1);					
				} else if (action.side.equals("bottom") || action.side.equals("top")) {
					p_1_x = action.x1 * layout.getTypeRatio(0);
					p_1_y = action.y1 * layout.getTypeRatio(0);					
				}

				controller.addPoly(layout,
						type,
						action.side,
						p_1_x,
						p_1_y,
						0.0f,
						0.0f,
						0.0f,
						0.0f,
						0.0f,
						0.0f,
					action.getRepeatCount(),
					action.getRepeatMode(),
					interpolator,
					action.getDuration(),
					action.getScript());
				break;
			default:
				return;
				
		}

	}

	

	/**
	 * 管理しているアニメーションを一斉に開始する.
	 */
	public final void startAll() {
		// HashMap iteration order is unspecified, so controllers start in no fixed order.
		for (Iterator it = this.animators.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry)it.next();
			AnimationController anim = (AnimationController)animators.get(entry.getKey());
			anim.start();
		}
		
	}
}
