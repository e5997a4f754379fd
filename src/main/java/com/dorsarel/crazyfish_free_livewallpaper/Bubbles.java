/*
 * Animates bubble sprites rising across the wallpaper. Each bubble starts at 0.2 scale and is
 * tweened over SETTINGS_BUBBLE_TIME milliseconds to full size while its y moves to -25. onDraw
 * paints all bubbles, drops those whose y has gone below 0, then advances the shared tween manager
 * one step.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import android.content.Context;
import android.graphics.Canvas;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenGroup;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import java.util.Vector;

public class Bubbles {
	private float OPTION_WIDTH;
	private float OPTION_HEIGHT;
	private int SETTINGS_BUBBLE_TIME = 5000;

	private Vector<TweenableBitmap> Bubbles;
	private Vector<TweenableBitmap> Bubbles_Removable;

	private TweenManager tweenManager = new TweenManager();
	private Context context;
	private BitmapLoader Graphics;

	public Bubbles(Context context, float global_width, float global_height, BitmapLoader Graphics) {
		this.context = context;
		this.Graphics = Graphics;
		
		OPTION_HEIGHT = global_height;
		OPTION_WIDTH = global_width;

		Bubbles = new Vector<TweenableBitmap>();
		Bubbles_Removable = new Vector<TweenableBitmap>();

		tweenManager.clear();
	}

	public int size() {
		return Bubbles.size();
	}

	public void AddRandomBubble() {
		float x = (float)(Math.random() * OPTION_WIDTH);
		// Starting 50 pixels below the bottom edge makes the bubble enter from off screen.
		float y = OPTION_HEIGHT + 50;

		AddBubble(x, y);
	}

	public void AddBubble(float x, float y) {
		// Every bubble shares the one cached bubble bitmap from the loader.
		TweenableBitmap Bubble = new TweenableBitmap(context, Graphics.GetEntry(R.drawable.bubble));
		Bubble.x = x;
		Bubble.y = y;

		Bubble.scale_sx = 0.2f;
		Bubble.scale_sy = 0.2f;
		Bubbles.add(Bubble);

		// Both tweens share duration and linear easing, so a bubble reaches full size as it
		// reaches y -25; the scale tween also drives the scale pivot to 0,0.
		tweenManager.add(new TweenGroup().pack(
			Tween.to(Bubble, TweenableBitmap.SCALEXY, SETTINGS_BUBBLE_TIME, Linear.INOUT).target(1.0f, 1.0f, 0, 0),
			Tween.to(Bubble, TweenableBitmap.Y, SETTINGS_BUBBLE_TIME, Linear.INOUT).target(-25)).start());
	}

	public void onDraw(Canvas c, float offset_x) {
		for (int location=0;location<Bubbles.size();location++) {
			Bubbles.get(location).onDraw(c, offset_x);

			// A bubble is dropped once y turns negative, during the last stretch toward -25. It is
			// collected in a second list so the vector is not altered while this loop indexes it.
			if (Bubbles.get(location).y < 0) {
				Bubbles_Removable.add(Bubbles.get(location));
			}

		}

		if (Bubbles_Removable.size()>0) {// remove bubbles left the suface
			Bubbles.removeAll(Bubbles_Removable);
			Bubbles_Removable.clear();
		}
		update();
	}

	public void update() {
		tweenManager.update();
	}
}
