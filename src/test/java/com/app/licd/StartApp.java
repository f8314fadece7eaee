/*
 * Launches the splash activity under Robolectric with native graphics and waits until its news
 * pager has an adapter. It then prints the shown view tree, lists each stored comic's date and
 * image URI, and draws the decor view into a bitmap. Qualifiers from the system property are
 * applied first, because they must be set before the activity is built.
 */
package com.app.licd;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.licd.activity.SplashScreenActivity;
import com.app.licd.database.EventsDatabaseHelper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, the host's part: serves the sample site, launches the home screen, lets its
 * downloads finish, prints what it shows and writes it to target/home.png. -Dqualifiers=sw600dp
 * starts the tablet home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (System.getProperty("qualifiers") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		}
		Site.start();
		final SplashScreenActivity home = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		final ViewPager news = (ViewPager) home.findViewById(R.id.news_pager);
		// The pager exists as soon as setup returns, but its adapter may not, so the wait checks
		// the adapter.
		Site.waitUntil(() -> news.getAdapter() != null);
		Thread.sleep(1000);
		// The condition is always true, so what this call does before returning depends on Site,
		// not on app state.
		Site.waitUntil(() -> true);

		System.out.println("== the home screen shows");
		print(home.getWindow().getDecorView(), "");
		System.out.println("== stored comics");
		Cursor comics = new EventsDatabaseHelper(home).getEvents(null, "Image_Date DESC");
		while (comics.moveToNext()) {
			System.out.println(comics.getString(comics.getColumnIndex("Image_Date")) + "  "
					+ comics.getString(comics.getColumnIndex("Image_Uri")));
		}

		View screen = home.getWindow().getDecorView();
		// The bitmap takes its size from the laid-out decor view. With native graphics, drawing
		// onto its canvas fills real pixels for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("== screen written to target/home.png");
	}

	/**
	 * Walks the tree depth first. A view that is not shown is skipped with its whole subtree,
	 * since isShown also checks ancestors. Children of a ListView gain a "- " prefix added to the
	 * parent's indent.
	 */
	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			System.out.println(indent + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + (view instanceof android.widget.ListView ? "- " : ""));
			}
		}
	}
}
