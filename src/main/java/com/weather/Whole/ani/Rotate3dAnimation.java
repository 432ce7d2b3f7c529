/*
 * Turns a view about the vertical axis through a fixed point while pushing it back or bringing it
 * forward. A Camera created in initialize is reused for every frame, and applyTransformation
 * builds each frame's matrix from the interpolated angle and depth.
 */
package com.weather.Whole.ani;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view around the Y axis through (centerX, centerY). With reverse the view moves away
 * (depth 0 to depthZ) while turning, without it comes back (depthZ to 0).
 */
public class Rotate3dAnimation extends Animation{
	private float fFromDegrees;
	private float fToDegrees;
	private float fCenterX;
	private float fCenterY;
	private float fDepthZ;
	private boolean blnReverse;
	private Camera objCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		fFromDegrees = fromDegrees;
		fToDegrees = toDegrees;
		fCenterX = centerX;
		fCenterY = centerY;
		fDepthZ = depthZ;
		blnReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Created here rather than in the constructor, so applyTransformation needs initialize to
		// have run first, as the platform does before the first frame.
		objCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear between the angles: from 0 to 90, time 0.5 gives 45.
		float degrees = fFromDegrees + (fToDegrees - fFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		objCamera.save();
		// 远离或拉近
		if (blnReverse) {
			// Reverse moves away: at time 0.5 with depthZ 300 the view sits 150 deep.
			objCamera.translate(0.0f, 0.0f, fDepthZ * interpolatedTime);
		} else {
			objCamera.translate(0.0f, 0.0f, fDepthZ * (1.0f - interpolatedTime));
		}
		objCamera.rotateY(degrees);
		objCamera.getMatrix(matrix);
		// save and restore return the reused camera to its neutral state for the next frame.
		objCamera.restore();

		// 以中心点旋转
		matrix.preTranslate(-fCenterX, -fCenterY);
		// The camera rotates about the origin, so the matrix first moves the centre to the origin
		// and afterwards moves it back; without both, the view would swing around its top-left
		// corner.
		matrix.postTranslate(fCenterX, fCenterY);
	}
}
