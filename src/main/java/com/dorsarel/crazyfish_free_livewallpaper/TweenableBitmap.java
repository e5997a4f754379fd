package com.dorsarel.crazyfish_free_livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import aurelienribon.tweenengine.Tweenable;

/**
 * Draws a bitmap with the scale, skew, rotation, position and alpha that tweens write into the
 * inherited fields.
 */
public class TweenableBitmap extends TweenableObject implements Tweenable {// see TweenableObject for fields and methods to overide
	private Matrix matrix = new Matrix();
	public boolean Visible = true;
	
	private Paint paint;
	public Bitmap drawObject;
	
	
	public TweenableBitmap(Context context, Bitmap drawObject) {
		this.drawObject = drawObject;
		
		paint = new Paint();
		paint.setFilterBitmap(true);
	}

	public void onDraw(Canvas c, float offset) {
		if (Visible) {
			// The single Matrix is reset and reused each frame rather than allocated.
			matrix.reset();// no object reinstantiation!
			
			if (scale_sx != 1 || scale_sy != 1) {
				matrix.postScale(scale_sx, scale_sy, scale_x, scale_y);
			}
			
			// Skew fields default to 0, no skew, so the skew step is applied only when one is set.
			if (skew_kx != 0 || skew_ky != 0) {
				matrix.postSkew(skew_kx, skew_ky, skew_x, skew_y);
			}
			
			if (rotation_degrees != 0) {
				// Rotation pivots are fractions of the bitmap size, for example 0.5, 0.5 on a 64
				// by 32 bitmap pivots at 32, 16.
				matrix.postRotate(rotation_degrees, rotation_px * drawObject.getWidth(), rotation_py * drawObject.getHeight());
			}
			// Translation is applied last so that scale, skew and rotation act around the bitmap's
			// own origin.
			matrix.postTranslate(x + offset , y);

			// Alpha is set every frame, so the bitmap turns opaque again when alpha returns to 255.
			paint.setAlpha((int)alpha);// 255 is maximum
			c.drawBitmap(drawObject, matrix, paint);
		}
	}
}
