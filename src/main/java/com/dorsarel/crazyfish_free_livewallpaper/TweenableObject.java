/*
 * Holds the animatable properties of a sprite and exposes them to the tween engine by type code.
 * getTweenValues copies the fields for a type into the caller's array and returns how many it
 * wrote. onTweenUpdated writes the engine's interpolated values back in the same order, so the two
 * switches must keep matching orders for every type.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

public class TweenableObject {
	// Variables to tween
	public float x = 0;
	public float y = 0;
	/**
	 * scale_sx and scale_sy are the factors and default to 1, while scale_x and scale_y are the
	 * pivot point of the scale.
	 */
	public float scale_sx = 1;
	public float scale_sy = 1;
	public float scale_x = 0;
	public float scale_y = 0;
	public float skew_x = 0;
	public float skew_y = 0;
	/**
	 * skew_kx and skew_ky are the skew factors, and skew_x and skew_y are its pivot.
	 */
	public float skew_kx = 0;
	public float skew_ky = 0;
	public float rotation_degrees = 0;
	/**
	 * TweenableBitmap multiplies these by the bitmap's width and height, so 0.5 and 0.5 rotate
	 * about the centre.
	 */
	public float rotation_px = 0;
	public float rotation_py = 0;
	public float animation_index = 0;
	/**
	 * Ranges 0 to 255, where 255 is fully opaque.
	 */
	public float alpha = 255;

	// Possible tween types, to use in switch statements
	public static final int ALPHA = 8;
	public static final int ANIMATIONINDEX = 7;
	public static final int ROTATIONXY = 6;
	public static final int SKEWXY = 5;
	public static final int SCALEXY = 4;
	public static final int XY = 3;
	public static final int Y = 2;
	public static final int X = 1;

	/**
	 * returnValues must hold at least 4 entries for SCALEXY and SKEWXY. For a new bubble, SCALEXY
	 * writes 0.2, 0.2, 0, 0 and returns 4.
	 */
	public int getTweenValues(int tweenType, float[] returnValues) {
		int returnValuesSize;

		switch (tweenType) {
		case X:
			returnValues[0] = x;
			returnValuesSize = 1;
			break;
		case Y:
			returnValues[0] = y;
			returnValuesSize = 1;
			break;
		case XY:
			returnValues[0] = x;
			returnValues[1] = y;
			returnValuesSize = 2;
			break;
		case SCALEXY:
			returnValues[0] = scale_sx;
			returnValues[1] = scale_sy;
			returnValues[2] = scale_x;
			returnValues[3] = scale_y;
			returnValuesSize = 4;
			break;
		case SKEWXY:
			returnValues[0] = skew_kx;
			returnValues[1] = skew_ky;
			returnValues[2] = skew_x;
			returnValues[3] = skew_y;
			returnValuesSize = 4;
			break;
		case ROTATIONXY:
			returnValues[0] = rotation_degrees;
			returnValues[1] = rotation_px;
			returnValues[2] = rotation_py;
			returnValuesSize = 3;
			break;
		case ANIMATIONINDEX:
			returnValues[0] = animation_index;
			returnValuesSize = 1;

			break;
		case ALPHA:
			returnValues[0] = alpha;
			returnValuesSize = 1;
			break;
		default:
			returnValuesSize = 0;
			// An unknown type writes nothing and returns 0; the assert fires only when assertions
			// are enabled.
			assert(false);
			break;
		}
		return returnValuesSize;
	}

	/**
	 * For example, a Y tween halfway from 50 to -25 passes 12.5 in newValues[0], which lands in y.
	 */
	public void onTweenUpdated(int tweenType, float[] newValues) {
		switch (tweenType) {
		case X:
			x = newValues[0];
			break;
		case Y:
			y = newValues[0];
			break;
		case XY:
			x = newValues[0];
			y = newValues[1];
			break;
		case SCALEXY:
			scale_sx = newValues[0];
			scale_sy = newValues[1];
			scale_x = newValues[2];
			scale_y = newValues[3];
			break;
		case SKEWXY:
			skew_kx = newValues[0];
			skew_ky = newValues[1];
			skew_x = newValues[2];
			skew_y = newValues[3];
			break;
		case ROTATIONXY:
			rotation_degrees = newValues[0];
			rotation_px = newValues[1];
			rotation_py = newValues[2];
			break;
		case ANIMATIONINDEX:
			animation_index = newValues[0];
			break;
		case ALPHA:
			alpha = newValues[0];
			break;
		default:
			assert false;
			break;
		}
	}
}
