/*
 * Caches decoded drawable bitmaps, all scaled by one fixed x/y factor, keyed by resource id. Two
 * parallel vectors hold ids and bitmaps at matching positions. GetEntry loads on a miss,
 * ReplaceEntry swaps one slot's image in place, and Recycle frees every cached bitmap.
 */
package com.dorsarel.crazyfish_free_livewallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Vector;

public class BitmapLoader {
	/**
	 * The id at position i names the bitmap at position i, so both vectors must always be changed
	 * together.
	 */
	Vector<Integer> indeces = new Vector<Integer>();
	Vector<Bitmap> bitmaps = new Vector<Bitmap>();
	
	public float scale_x;
	public float scale_y;
	
	private Context context;
	
	public BitmapLoader(Context context, float scale_x, float scale_y) {
		this.context = context;
		this.scale_x = scale_x;
		this.scale_y = scale_y;
	}
	
	public void Recycle() {
		if (bitmaps!=null) {
			for (int ii=0;ii<bitmaps.size();ii++) {
				bitmaps.get(ii).recycle();
			}
		}
		System.gc();
	}
	
	public Bitmap GetEntry(int resource_id) {
		Bitmap s;
		
		int index = indeces.indexOf(resource_id);
		if (index!=-1) {
			s = bitmaps.get(index);
		}else {
			AddEntry(resource_id);
			// After AddEntry the id is present, so this recursive call returns the new bitmap from
			// the cache.
			s = GetEntry(resource_id);
		}
		return s;
	}
	
	private void AddEntry(int resource_id) {
		indeces.add(resource_id);
		bitmaps.add(LoadBitmap(context.getResources(), resource_id, scale_x, scale_y));
	}
	
	public Bitmap ReplaceEntry(int resource_id_tobereplaced, int resource_id) {
		Bitmap s;
		
		int index = indeces.indexOf(resource_id_tobereplaced);
		if (index!=-1) {
			bitmaps.get(index).recycle();
			System.gc();
			
			// The slot keeps its position so the two vectors stay aligned; if the old id was never
			// cached, the new one is simply added through GetEntry.
			indeces.set(index, resource_id);
			s = LoadBitmap(context.getResources(), resource_id, scale_x, scale_y);
			bitmaps.set(index, s);
		}else {
			s = GetEntry(resource_id);
		}
		
		return s;
	}
	
	public static Bitmap LoadBitmap(Resources resources, int resource_id, float scale_x, float scale_y) {
		Bitmap b;
		
		BitmapFactory.Options BitmapOption = new BitmapFactory.Options();
		BitmapOption.inScaled = false;// don't scale image according to resolution...we handle this manually below
		BitmapOption.inPurgeable = true;
		
		try {
			b = BitmapFactory.decodeResource(resources, resource_id, BitmapOption);
		}catch (Error e) {// not enough memory
			System.gc();// -> collect the rest
			b = BitmapFactory.decodeResource(resources, resource_id, BitmapOption);
		}
		
		if (scale_x!=1f || scale_y!=1f) {
			// For example, a 200x100 image with scales 1.5 and 0.5 becomes 300x50, and fractional
			// sizes are truncated by the int casts.
			b = Bitmap.createScaledBitmap(b, (int)(scale_x * b.getWidth()), (int)(scale_y * b.getHeight()), true);
		}
		return b;
	}
}
