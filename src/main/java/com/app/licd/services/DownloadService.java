/*
 * Downloads one file per intent from a URL into a folder on external storage, reporting progress
 * through a single foreground notification, a saved status in preferences and a status column in
 * the events database. onCreate builds the notification and puts the service in the foreground
 * before any intent is handled, and onHandleIntent then reuses that builder and id 101 so each
 * status replaces the previous one. IntentService hands intents to onHandleIntent one at a time on
 * a worker thread, so the shared fields are touched by one download at a time. The wake lock is
 * held only for the transfer and is released in the finally block.
 */
package com.app.licd.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.app.licd.R;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.extras.LeastICouldDoPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService
{
	/**
	 * Set only by acquireWakeLock, so it stays null if a download fails before reaching that call,
	 * which is why the finally block checks for null.
	 */
	PowerManager.WakeLock wakeLock;
	NotificationManager nm;
	/**
	 * Shared with onCreate; every later status change edits this builder's text and reposts it
	 * under id 101, replacing the shown notification.
	 */
	NotificationCompat.Builder builder;
	EventsDatabaseHelper mDatabaseHelper;
	public DownloadService()
	{
		super("DownloadService"); 
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		nm = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
		
		// Building the Notification
		builder = new NotificationCompat.Builder(this);
		builder.setOngoing(true);
		builder.setSmallIcon(R.drawable.launcher_icon);
		builder.setTicker("Downloading");
		builder.setContentTitle("LICD");
		builder.setContentText("Download Status");
		
		// Start Foreground with the ongoing notification
		startForeground(101, builder.build());
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		
		String urlToDownloadFrom = intent.getStringExtra("url_to_download");
		String extension = intent.getStringExtra("extension");
		String itemTitleToDownload = intent.getStringExtra("item_title");
		// Order is url, title, extension; the same array is stored with every status so the saved
		// status names the download it belongs to.
		String[] extras = {urlToDownloadFrom, itemTitleToDownload, extension}; 
	    try {
	    	// Created before the URL is parsed, so the catch block can still mark the row failed
	    	// when a malformed URL throws MalformedURLException, which is an IOException.
	    	mDatabaseHelper = new EventsDatabaseHelper(this);
	    	URL url = new URL(urlToDownloadFrom);
	         HttpURLConnection c = (HttpURLConnection) url.openConnection();
	         c.connect();
	          
	         builder.setContentText("Downloading");
	         nm.notify(101, builder.build());
	         // The wake lock is taken only after the connection opens. It is released in the
	         // finally block, whether the download ends or fails.
	         acquireWakeLock();
	         
	         LeastICouldDoPreferences.setDownloadedStatus(this, "Downloading", extras);
	         System.out.println(LeastICouldDoPreferences.getDownloadedStatus(this)[0]);
	         System.out.println("Response Code For bOOk ---> " + c.getResponseCode());
	        String PATH = Environment.getExternalStorageDirectory()+ "/mydownload1/";
	        File file = new File(PATH);
	         file.mkdirs();
	         // The file name is title plus "." plus extension, so title "Book" and extension "pdf"
	         // give mydownload1/Book.pdf.
	         File outputFile = new File(file, itemTitleToDownload+ "." +extension);
	         // The resolved path must lie inside the folder: a title like "../x" resolves outside
	         // it, fails this prefix test and goes through the failure branch below.
	         if (!outputFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
	        	 throw new IOException("Invalid file name: " + itemTitleToDownload + "." + extension);
	         }
	         FileOutputStream fos = new FileOutputStream(outputFile);
	         InputStream is = c.getInputStream();
	            byte[] buffer = new byte[1024];
	            int bytesRead = 0;
	            // read returns -1 at end of stream and may fill fewer than 1024 bytes, so only
	            // bytesRead bytes are written each pass.
	            while ((bytesRead = is.read(buffer)) != -1) {
	                fos.write(buffer, 0, bytesRead);
	            }
	            fos.close();
	            is.close();
	            builder.setContentText("Downloading Completed");
		         nm.notify(101, builder.build());
		         LeastICouldDoPreferences.setDownloadedStatus(this, "Downloading Completed", extras);
		         // The database row is found by the item title, not by URL.
		         mDatabaseHelper.updateStoreItemDownloadStatus("completed", itemTitleToDownload);
	            System.out.println("--pdf downloaded--ok--" + url);
	    } 
	           catch (IOException e) {
	               // On failure the notification, the saved status and the database row say so.
	               Log.w("ExternalStorage", "Error writing " + itemTitleToDownload, e);
	               builder.setContentText("Downloading Failed");
	               nm.notify(101, builder.build());
	               LeastICouldDoPreferences.setDownloadedStatus(this, "Downloading Failed", extras);
	               mDatabaseHelper.updateStoreItemDownloadStatus("failed", itemTitleToDownload);
	          }
	           finally {
	               if (wakeLock != null && wakeLock.isHeld()) {
	            	   wakeLock.release();
	               }
	           }
	    }
	  
	 public void acquireWakeLock()
	 {
		 // A partial wake lock keeps the CPU running while the screen may turn off; each call
		 // makes a new lock and overwrites the field.
		 wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		 wakeLock.acquire();
	 }
}
