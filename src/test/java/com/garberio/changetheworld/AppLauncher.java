/*
 * Launches the principal activity under Robolectric, with PetitionSite answering requests, and
 * saves two screenshots. Between checks, Host.waitFor runs the services and the main looper. It
 * waits first until the grid's first image has loaded, then until the drawer has slid away. The
 * site is started before the activity is built.
 */
package com.garberio.changetheworld;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.garberio.changetheworld.ui.activity.PrincipalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would from the launcher, with the site stand-in running, and writes
 * what the screen shows to target/screen-start.png (the first start, drawer open) and
 * target/screen-list.png (the drawer closed over the Recommended list). Not a test: the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Host.startSite();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		PrincipalActivity activity = Robolectric.buildActivity(PrincipalActivity.class, launch).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// Children in the grid are not enough: a drawable on the first image shows that its
		// download finished.
		Host.waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
		save(activity.getWindow().getDecorView(), "target/screen-start.png");

		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		drawer.closeDrawers();
		// Android draws a frame, and moves the sliding drawer with it, on every vsync.
		Host.waitFor(() -> {
			// Each call moves the drawer's slide one step.
			drawer.computeScroll();
			return !drawer.isDrawerVisible(Gravity.START);
		});
		save(activity.getWindow().getDecorView(), "target/screen-list.png");
	}

	private static void save(View view, String path) throws Exception {
		// The bitmap takes the decor view's laid-out size, so the image matches the window.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + path);
	}
}
