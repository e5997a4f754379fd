package com.dorsarel.crazyfish_free_livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the app as Android would, with Robolectric as the host, and saves what it shows under
 * target/. Not a test: run one method, e.g. mvn -q test -Dtest=AppStart#wallpaper; the README
 * lists the options.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.class)
public class AppStart {
	/**
	 * -Dsize=WIDTHxHEIGHT (480x800); -Dsteps, split by spaces: a number runs the wallpaper for
	 * that many seconds and saves a frame, x,y touches the screen there, offset=F scrolls the
	 * launcher to F (0 to 1).
	 */
	@Test
	public void wallpaper() throws Exception {
		String[] size = System.getProperty("size", "480x800").split("x");
		Wallpaper.WallpaperEngine engine = WallpaperHost.start(Integer.parseInt(size[0]),
				Integer.parseInt(size[1]));
		int frame = 0;
		for (String step : System.getProperty("steps", "1 1").trim().split("\\s+")) {
			if (step.startsWith("offset=")) {
				engine.onOffsetsChanged(Float.parseFloat(step.substring(7)), 0, 0.25f, 0, 0, 0);
			} else if (step.contains(",")) {
				String[] point = step.split(",");
				WallpaperHost.tap(engine, Float.parseFloat(point[0]), Float.parseFloat(point[1]));
				System.out.println("touched " + step);
			} else {
				WallpaperHost.run((long) (Float.parseFloat(step) * 1000));
				save(WallpaperHost.screen, "wallpaper-" + (++frame));
			}
		}
		System.out.println(WallpaperHost.posted + " frames drawn");
		engine.onVisibilityChanged(false);
		engine.onDestroy();
		System.out.println("stored preferences: " + new TreeMap<String, Object>(RuntimeEnvironment
				.getApplication().getSharedPreferences(Wallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
				.getAll()));
	}

	/** -Dclick=set, more or banner clicks that view after the screen is saved. */
	@Test
	public void launcher() throws Exception {
		ActivityController<SetLiveWallpaperActivity> controller = Robolectric
				.buildActivity(SetLiveWallpaperActivity.class).setup();
		SetLiveWallpaperActivity activity = controller.get();
		saveWindow(activity, "launcher");
		String click = System.getProperty("click", "");
		int id = click.equals("set") ? R.id.setlivewallpaper_button
				: click.equals("more") ? R.id.more_apps_button
				: click.equals("banner") ? R.id.banner : 0;
		if (id != 0) {
			activity.findViewById(id).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			System.out.println("started: " + started);
			System.out.println("finished: " + activity.isFinishing());
		}
		controller.pause().stop().destroy();
	}

	/** A tall screen, so the whole list shows. */
	@Test
	@Config(qualifiers = "h780dp")
	public void settings() throws Exception {
		saveWindow(Robolectric.buildActivity(WallpaperSettings.class).setup().get(), "settings");
	}

	private static void saveWindow(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		save(bitmap, name);
	}

	private static void save(Bitmap bitmap, String name) throws Exception {
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
