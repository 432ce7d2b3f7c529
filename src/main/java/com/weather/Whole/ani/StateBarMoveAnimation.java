/*
 * Slides a FrameLayout by rewriting its topMargin on each frame instead of transforming the
 * drawing, so the layout really moves and its touch area moves with it.
 */
package com.weather.Whole.ani;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * Moves a layout by animating its FrameLayout.LayoutParams.topMargin from start to end.
 */
public class StateBarMoveAnimation extends Animation{
	private FrameLayout layout;
	private int nStart;
	private int nEnd;

	public StateBarMoveAnimation(FrameLayout layout, int start, int end) {
		this.layout = layout;
		this.nStart = start;
		this.nEnd = end;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The cast needs the layout's parent to be a FrameLayout; the margin changes linearly, so
		// 0 to -100 at time 0.25 gives -25.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
		lp.topMargin = (int) (nStart + (nEnd - nStart) * interpolatedTime);
		// setLayoutParams 会重新布局
		layout.setLayoutParams(lp);
	}
}
