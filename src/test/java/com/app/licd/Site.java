package com.app.licd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.support.v4.view.ViewPager;

import com.app.licd.activity.ArchiveActivity;
import com.app.licd.activity.SplashScreenActivity;
import com.app.licd.networkutils.ImageDownloader;
import com.app.licd.utils.IabHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import webhost.SiteServer;

/** The sample site served as the app's web hosts, and waiting for the app's background work. */
public final class Site {

	private static HttpServer server;

	/** Serves stubs/site as the app's proxy and clears what earlier tests left in static fields. */
	public static void start() throws IOException {
		if (server == null) {
			server = SiteServer.startAsProxy(new File("stubs/site"));
		}
		ImageDownloader.archiveTitles.clear();
		ImageDownloader.archiveImageDates.clear();
		IabHelper.reset();
	}

	/** Starts the home screen and waits until it has stored the feed and shown the news. */
	public static SplashScreenActivity startHome() throws Exception {
		SplashScreenActivity home = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		final ViewPager news = (ViewPager) home.findViewById(R.id.news_pager);
		waitUntil(() -> news.getAdapter() != null);
		return home;
	}

	/** Opens the archive screen as the home's buttons do, for "archive" or "favourites". */
	public static ArchiveActivity openArchive(String fromAction) {
		return Robolectric.buildActivity(ArchiveActivity.class, new Intent().putExtra("From_Action", fromAction)).setup()
				.get();
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
