/*
 * Builds animations for a MOMLUIFrameLayout tree in levels. Level 0 holds the visible leaves, and
 * each higher level holds the parents of the level below together with their siblings. The walk
 * toward the root stops once nodeCount reaches ANI_MAX. The descendants of each level's nodes are
 * then dropped, because createAnimations already recurses into children. animations, levels and
 * nodeCount are rebuilt on every initAnimation call.
 */
package org.fenmevex.moml.framework.pub.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation.AnimationListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.fenmevex.moml.core.framework.AnimationBuilder;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Animates each view from the layout params saved by setOldValues to its current ones, with one
 * AnimationBuilder per view that has a snapshot. Call setOldValues before the layout changes,
 * then initAnimation, then startAnimation.
 */
public class MOMLInterpolationAnimation
{
	/**
	 * Holds the AnimationBuilders with parents before their children; it is null until
	 * initAnimation runs, so startAnimation and getAniCount need that call first.
	 */
	private ArrayList animations;
	/**
	 * Maps each snapshotted view to a copy of its layout params; a repeated setOldValues
	 * overwrites entries, and nothing here clears the map.
	 */
	private HashMap originalParams = new HashMap();

	private AnimationListener animationListener;
	/**
	 * Counts the nodes the level walk has met so far, compared with ANI_MAX to stop expanding
	 * toward the root.
	 */
	private int nodeCount = 0;
	public static final int ANI_MAX = 30;
	public static final int ANIDURATION = 1000;
	
	private ArrayList levels = new ArrayList();
	
	public void setOldValues(MOMLUIFrameLayout control)
	{
		// Hidden views and their whole subtrees get no snapshot, so createAnimations makes no
		// animator for them.
		if (control.getVisibility() == View.INVISIBLE
			|| control.getVisibility() == View.GONE)
			return;
		
		int count = control.childViews.size();
		
		ViewGroup.LayoutParams lp = control.getLayoutParams();
		// FrameLayout params keep their type so computeTranslation can read the margins.
		if (lp instanceof android.widget.FrameLayout.LayoutParams)
			originalParams.put(control, new android.widget.FrameLayout.LayoutParams((android.widget.FrameLayout.LayoutParams)lp));
		else
			originalParams.put(control, new ViewGroup.LayoutParams(lp));

		for (int i=0; i<count; ++i)
			setOldValues(control.childViews.get(i));
	}

	public void initAnimation(MOMLUIFrameLayout control, AnimationListener listener)
	{
		animations = new ArrayList();
		levels.clear();
		nodeCount = 0;
		animationListener = listener;
		buildAnimations(control);
	}
	
	private void addLeafLevel(MOMLUIFrameLayout control)
	{
		ArrayList nodes = new ArrayList();
		
		collectLeaves(control, nodes);
		levels.add(nodes);
	}
	
	private void collectLeaves(MOMLUIFrameLayout control, ArrayList nodes)
	{
		if (control.getVisibility() == View.INVISIBLE
			|| control.getVisibility() == View.GONE)
			return;
		
		int count = control.childViews.size();
		if (0 == count)
		{
			++nodeCount;
			nodes.add(control);
		}

		for (int i=0; i<count; ++i)
			collectLeaves(control.childViews.get(i), nodes);
	}

	/**
	 * Example: root R has children A (leaves a1, a2) and B (leaf b1). Level 0 is [a1, a2, b1] with
	 * nodeCount 3. b1 adds R's 2 children plus 3 descendants, making 8, and level 1 becomes [A,
	 * B]; a2 and a1 find A already there. Level 1 adds nothing because R has no superView.
	 */
	private void expandLevel(int level)
	{
		ArrayList nodes = (ArrayList)levels.get(level);
		ArrayList parents = new ArrayList();
		
		for (int i=nodes.size()-1; i>=0; --i)
		{
			MOMLUIFrameLayout control = (MOMLUIFrameLayout)nodes.get(i);
			
			MOMLUIFrameLayout superView = control.superView;
			if (superView == null)
				return;
			boolean isAlreadyAdded = false;
			for (int j=0; j<parents.size(); ++j)
			{
				MOMLUIFrameLayout parent = (MOMLUIFrameLayout)parents.get(j);
				if (parent.equals(superView))
				{
					isAlreadyAdded = true;
					break;
				}
			}
			// nodeCount grows even when the limit then blocks the add, so once it reaches ANI_MAX
			// no later node in this level adds its siblings.
			if (!isAlreadyAdded && superView.superView != null)
			{
				nodeCount += countSiblingDescendants(superView);//count node will be processed.
				if (nodeCount < ANI_MAX)
				{
					for (MOMLUIFrameLayout view : superView.superView.childViews)
						parents.add(view);
				}
			}
		}
		if (parents.size() > 0)
			levels.add(parents);
		if (nodeCount < ANI_MAX && parents.size() > 0)
			expandLevel(level+1);
	}
	
	private int countSiblingDescendants(MOMLUIFrameLayout parent)
	{
		if (parent.superView == null)
			return 0;
		int count = parent.superView.childViews.size();
		
		int size = count;
		for (int i=0; i<size; ++i)
		{
			MOMLUIFrameLayout child = parent.superView.childViews.get(i);
			if (child.childViews.size() > 0)
			{
				count += countDescendants(child);
			}
		}
		return count;
	}
	
	private int countDescendants(MOMLUIFrameLayout parent)
	{
		int count = parent.childViews.size();
		
		int size = count;
		for (int i=0; i<size; ++i)
		{
			MOMLUIFrameLayout child = parent.childViews.get(i);
			if (child.childViews.size() > 0)
			{
				count += countDescendants(child);
			}
		}
		return count;
	}

	/**
	 * Removes every descendant of parent from levels 0 to bottomLevel, so no view gets two
	 * animators.
	 */
	private void removeFromLevels(MOMLUIFrameLayout parent, int bottomLevel)
	{
		int count = parent.childViews.size();
		for (int i=0; i<count; ++i)
		{
			MOMLUIFrameLayout child = parent.childViews.get(i);
			for (int j=bottomLevel; j>=0; --j)
			{
				ArrayList nodes = (ArrayList)levels.get(j);
				nodes.remove(child);
			}
			removeFromLevels(child, bottomLevel);
		}
	}
	
	private void buildAnimations(MOMLUIFrameLayout control)
	{
		addLeafLevel(control);
		
		if (nodeCount < ANI_MAX)
			expandLevel(0);
		
		for (int i=levels.size()-1; i>=0; --i)
		{
			// A copy is iterated because removeFromLevels may remove from level i itself. In the
			// example, A and B clear a1, a2 and b1 from level 0.
			ArrayList nodes = new ArrayList((ArrayList)levels.get(i));
			for (MOMLUIFrameLayout node : (ArrayList<MOMLUIFrameLayout>)nodes)
				removeFromLevels(node, i);
		}

		applyLevels();
	}

	private void applyLevels()
	{
		// Top-level nodes use no parent scale; their descendants get propagateScale true through
		// the recursion.
		for (int i=levels.size()-1; i>=0; --i)
		{
			ArrayList nodes = (ArrayList)levels.get(i);
			for (MOMLUIFrameLayout node : (ArrayList<MOMLUIFrameLayout>)nodes)
				createAnimations(node, false);
		}
	}
	
	private void createAnimations(MOMLUIFrameLayout control, boolean propagateScale)
	{
		AnimationBuilder animator;

		ViewGroup.LayoutParams oldValues = (ViewGroup.LayoutParams)originalParams.get(control);
		ViewGroup.LayoutParams newValues = control.getLayoutParams();
		
		animator = null;
		
		// An animator needs both a snapshot and current params; translation also needs FrameLayout
		// params on both sides.
		if (oldValues != null && newValues != null)
		{
			animator = new AnimationBuilder();
			animator.setView(control);
			
			if (newValues instanceof android.widget.FrameLayout.LayoutParams
				&& oldValues instanceof android.widget.FrameLayout.LayoutParams )
			{
				float[] translation = computeTranslation(control, (android.widget.FrameLayout.LayoutParams)oldValues, (android.widget.FrameLayout.LayoutParams)newValues, propagateScale);
				if (translation[0] != 0.0 || translation[1] != 0.0)
					animator.addTranslate(translation[0], translation[1]);
			}
			float[] scale = computeScale(control, oldValues, newValues, propagateScale);
			if (scale[0] != 0.0 || scale[1] != 0.0)
				animator.addScale(scale[0], scale[1]);
		}

		if (animator != null)
			animations.add(animator);
		
		// Children come after their parent's animator is added, which keeps parents first in the
		// list.
		int count = control.childViews.size();
		for (int i=0; i<count; ++i)
			createAnimations(control.childViews.get(i), true);
	}

	public void startAnimation()
	{
		// With no animators nothing starts and the listener is never called.
		final int count = animations.size();
		for (int i=0; i<count; ++i)
		{
			AnimationBuilder animation = (AnimationBuilder)animations.get(i);
			
			if (i == count-1)	// last animation only has callback function.
				animation.start(animationListener);
			else
				animation.start(null);
		}
	}
	
	private float[] getParentScale(MOMLUIFrameLayout view)
	{
		float[] scale = unitScale();
		MOMLUIFrameLayout superView = view.superView;
		if (superView != null)
		{
			ViewGroup.LayoutParams oldValues = (ViewGroup.LayoutParams)originalParams.get(superView);
			ViewGroup.LayoutParams newValues = superView.getLayoutParams();
			// Uses float division of the parent's snapshot size by its current size; the result
			// stays 1 when there is no parent or no snapshot.
			if (oldValues != null && newValues != null)
			{
				scale[0] = (float)oldValues.width / newValues.width;
				scale[1] = (float)oldValues.height / newValues.height;
			}
		}
		return scale;
	}
	
	private float[] computeScale(MOMLUIFrameLayout view, ViewGroup.LayoutParams oldValues, ViewGroup.LayoutParams newValues, boolean propagateScale)
	{
		float[] scale = new float[2];
		
		float[] parentScale = unitScale();
		if (propagateScale)
			parentScale = getParentScale(view);
		
		// Example: a parent width of 200 now 100 gives parentScale 2. A child 50 wide before and
		// after gets (50 / 2) / 50 = 0.5, so parentScale times scale is the child's own ratio, 1.
		scale[0] = (oldValues.width / parentScale[0]) / newValues.width;
		scale[1] = (oldValues.height / parentScale[1]) / newValues.height;
		return scale;
	}
	
	private float[] computeTranslation(MOMLUIFrameLayout view, android.widget.FrameLayout.LayoutParams oldValues, android.widget.FrameLayout.LayoutParams newValues, boolean propagateScale)
	{
		float[] translation = new float[2];
		
		float[] parentScale = unitScale();
		if (propagateScale)
			parentScale = getParentScale(view);
		
		// Amounts to the old margin minus the new margin times parentScale: parentScale 2, old
		// leftMargin 10 and new 30 give (5 - 30) * 2 = -50.
		translation[0] = (oldValues.leftMargin / parentScale[0] - newValues.leftMargin) * parentScale[0];
		translation[1] = (oldValues.topMargin / parentScale[1] - newValues.topMargin) * parentScale[1];
		return translation;
	}
	
	public int getAniCount()
	{
		return animations.size();
	}
	
	private static float[] unitScale()
	{
		float[] scale = new float[2];
		scale[0] = 1.0f;
		scale[1] = 1.0f;
		return scale;
	}
}
