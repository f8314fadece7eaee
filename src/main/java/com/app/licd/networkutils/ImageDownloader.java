/*
 * Fetches remote feeds over HttpURLConnection and turns them into app data. Strip feeds and the
 * hidden archive are parsed by XmlParser and written through EventsDatabaseHelper. News goes into
 * lists supplied by the caller, store data into a JSONArray, and book files to external storage.
 * downloadUri and getCompleteData share the instance list imageDateForDownloading, whose dates
 * line up by index with the parsed URIs. downloadArchiveData reads the static archiveImageDates
 * and archiveTitles after parsing. downLoadbookUrl passes its result to the book listener stored
 * by its setter.
 */
package com.app.licd.networkutils;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.extras.LeastICouldDoPreferences;
import com.app.licd.xmlutils.XmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageDownloader {


	OnBookUrlDownLoadListener mBookUrlDownloadListener;
	OnConnectionUnsuccessfullListener mOnConnectionUnsuccessfullListener;
	public interface OnUriLoadListener {
		void imageUriLoadComplete(ArrayList<String> imageUri);
	}

	public interface OnBookUrlDownLoadListener {
		void setBookDownloadServiceParameters(String urlForDownloading,String filename);
	}
	public  interface OnConnectionUnsuccessfullListener{
		void showNetworkError();
	}

	public void setOnBookUrlDownloadListener(
			OnBookUrlDownLoadListener listener) {
		mBookUrlDownloadListener = listener;
	}
	public void setOnConnectionUnsuccessfullListener(OnConnectionUnsuccessfullListener listener){
		mOnConnectionUnsuccessfullListener = listener;
	}

	String[] FROM = { "Image_Uri", "Image_Date" };
	String selectionId = "0";
	String ORDERBY = "Image_Date DESC ";
	String trimmedDate;
	/**
	 * Holds the feed dates in the same order as the URIs returned by the parser. getCompleteData
	 * clears and refills this list.
	 */
	ArrayList<String> imageDateForDownloading = new ArrayList<String>();
	/**
	 * adf reads archive dates like 20130720, sdf reads and writes feed dates like 2013-07-20, and
	 * rdf writes the slash form 2013/07/20 that goes into the database.
	 */
	private final SimpleDateFormat adf = new SimpleDateFormat("yyyyMMdd",
			Locale.US);
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.US);
	private final SimpleDateFormat rdf = new SimpleDateFormat("yyyy/MM/dd",
			Locale.US);
	/**
	 * These fields are static, so every ImageDownloader instance reads and writes the same lists
	 * and the same latestStrip.
	 */
	public static ArrayList<String> archiveTitles = new ArrayList<String>();
	public static ArrayList<String> archiveImageDates = new ArrayList<String>();
	public static String latestStrip = new String();

	public boolean downloadUri(String mainUrl,
			ArrayList<String> imageDateDownloaded, Context context)
			throws IOException {
		InputStream is = null;
		ArrayList<String> imageUri = null;

		int isFavouriteValue = 0;
		EventsDatabaseHelper mDatabaseHelper = new EventsDatabaseHelper(context);
		XmlParser xmlParser = new XmlParser();
		try {
			URL url = new URL(mainUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			int responseCode = conn.getResponseCode();

			System.out.println("Response Code" + responseCode);
			is = conn.getInputStream();
			imageUri = xmlParser.parse(is, imageDateForDownloading, latestStrip);
			// If the saved latest strip id equals the one just parsed, the method returns before
			// touching the database, so stored rows stay as they are.
			if (LeastICouldDoPreferences.getLatestStripId(context)
					.equalsIgnoreCase(latestStrip))
				return true;
			// For premium users the feed is fetched again through getCompleteData with a limit of
			// 8000. That call replaces both imageUri and the dates in imageDateForDownloading.
			if (LeastICouldDoPreferences.getPrimiumShip(context))

				imageUri = getCompleteData(mainUrl, 8000,
						this.imageDateForDownloading);
			LeastICouldDoPreferences.setLatestStripId(context, latestStrip);
			// The table is emptied before the loop, so the database ends up holding only this
			// download's rows.
			mDatabaseHelper.deleteTable();
			for (int i = 0; i < imageUri.size(); i++) {
				// Replaces a malformed date value in the feed with a fixed date.
				if (imageDateForDownloading.get(i).equalsIgnoreCase(
						"Auto- D-ra")) {
					imageDateForDownloading.set(i, "2013-07-20");
				}
				String[] formattedDate= getFormattedDate(imageDateForDownloading.get(i));
				// For "2013-07-20", trimmedDate is "2013-07", trimmedYear is "2013" and
				// formattedDate[1] is "2013/07/20".
				String trimmedDate = formattedDate[0].substring(0, 7);
				String trimmedYear = formattedDate[0].substring(0, 4);
				System.out.println("FormattedDate:2: ::"+formattedDate[1] +"Formatted Year"+trimmedYear);
				mDatabaseHelper.addEvent(trimmedDate, formattedDate[1], imageUri.get(i),
						isFavouriteValue,trimmedYear);
				System.out.println("Image Uri :: " + imageUri.get(i));

			}
			Cursor cursor = mDatabaseHelper.getEvents(null, null);
			System.out
					.println("------------------Cursor Size-------------------------"
							+ cursor.getCount());
			cursor.close();
			mDatabaseHelper.close();
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return true;
	}

	private ArrayList<String> getCompleteData(String mainUrl, long limit,
			ArrayList<String> imageDateDownloaded) throws IOException {
		XmlParser xmlParser = new XmlParser();
		InputStream is = null;
		// Cleared first so the dates appended by the parser start at index 0 and line up with the
		// new URI list.
		imageDateDownloaded.clear();
		ArrayList<String> imageUri = new ArrayList<String>();
		// The limit is appended as a query string, for example mainUrl plus "?limit=8000".
		String urlComplete = mainUrl + "?" + "limit=" + limit;
		try {
			URL url = new URL(urlComplete);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			int responseCode = conn.getResponseCode();

			System.out.println("Response Code" + responseCode);
			is = conn.getInputStream();
			imageUri = xmlParser.parse(is, imageDateDownloaded, latestStrip);

		} finally {
			if (is != null) {
				is.close();
			}
		}
		return imageUri;
	}

	/**
	 * Returns {yyyy-MM-dd, yyyy/MM/dd}, so "2013-07-20" gives {"2013-07-20", "2013/07/20"}.
	 * When parsing fails, both elements fall back to the current date.
	 */
	private String[] getFormattedDate(String imageDateFormatting) {
		Date date;
		String formattedDate[] = new String[2];
		try {
			date = sdf.parse(imageDateFormatting);
		} catch (ParseException e) {
			date = new Date();
			e.printStackTrace();
		}
		formattedDate[0]=sdf.format(date);
		formattedDate[1]=rdf.format(date);
		return formattedDate  ;
	}
	private String getArchivedateFormatted(String imageDateFormatting) {
		Date date;
		try {
			 date = adf.parse(imageDateFormatting);
		} catch (ParseException e) {
			 date = new Date();
			e.printStackTrace();
		}
		// For "20130720" this returns "2013/07/20". Input that fails to parse gives today's date.
		return rdf.format(date);
	}

	public boolean downLoadImages(ArrayList<String> imageUri,
			ArrayList<String> imageDate, Context context, int[] dimens)
			throws IOException {
		InputStream is = null;

		boolean downloadComplete = false;

		String path = Environment.getExternalStorageDirectory().toString();
		File location = new File(path, "/Captures/");
		if (!location.exists()) {
			// Creates the Captures folder under external storage when it does not already exist.
			location.mkdirs();
		}
		for (int i = 0; i < imageUri.size(); i++) {
			if (downloadComplete)
				is.close();
		}
		return true;
	}

	public void downloadNewsData(String newsurl, Context context,
			ArrayList<String> newsContent, ArrayList<String> newsTitle,
			ArrayList<String> newsDate, ArrayList<String> avatars)
			throws IOException {
		InputStream is = null;
		XmlParser xmlParser = new XmlParser();
		try {
			URL url = new URL(newsurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			int responseCode = conn.getResponseCode();

			System.out.println("Response Code" + responseCode);
			is = conn.getInputStream();
			// The parser fills the four caller lists. Nothing is returned.
			xmlParser.newsParse(is, newsContent, newsTitle, newsDate, avatars);

		} finally {
			if (is != null) {
				is.close();
			}
		}

	}

	public JSONArray downloadStoreData(String storeUrl, Context context)
			throws IOException {
		JSONArray jObj = null;
		InputStream is = null;
		String json = "";
		try {
			URL url = new URL(storeUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			int responseCode = conn.getResponseCode();

			System.out.println("Response Code" + responseCode);
			// The body is read only on HTTP 200. Any other response code leaves jObj null.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();

				try {
					// The body is decoded as ISO-8859-1, and each line is appended with a newline.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					json = sb.toString();
				} catch (Exception e) {
					Log.e("Buffer Error", "Error converting result " + e.toString());
				}

				try {
					// A body that is not a JSON array is logged, and the method returns null.
					jObj = new JSONArray(json);
				} catch (JSONException e) {
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}

			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return jObj;
	}

	public void downloadArchiveData(Context context, String url)
			throws IOException {
		InputStream is = null;
		ArrayList<String> archiveUri = new ArrayList<String>();
		EventsDatabaseHelper mDatabaseHelper = new EventsDatabaseHelper(context);
		XmlParser xmlParser = new XmlParser();
		try {
			URL urlArchive = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlArchive
					.openConnection();
			conn.connect();
			int responseCode = conn.getResponseCode();

			System.out.println("Response Code" + responseCode);
			// The archive is parsed only on HTTP 200. The database helper is closed in the finally
			// block on every path.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				archiveUri = xmlParser.parseArchiveData(is);
				// The stored archive is replaced only when the first date differs from the saved
				// one. A feed with no arcs leaves it as it is.
				if (!archiveImageDates.isEmpty() && !archiveImageDates
						.get(0)
						.equalsIgnoreCase(
								LeastICouldDoPreferences
										.getHiddenArchiveLastDate(context))) {
					mDatabaseHelper.deleteHiddenArchiveData();
					LeastICouldDoPreferences.setHiddenArchiveLastDate(context,
							archiveImageDates.get(0));
					// Entry i of archiveUri, archiveImageDates and archiveTitles describes the
					// same item, so the three lists must line up by index.
					for (int i = 0; i < archiveUri.size(); i++) {
						// Archive dates arrive as yyyyMMdd and are stored as yyyy/MM/dd, so
						// 20130720 is stored as 2013/07/20.
						String formattedDate = getArchivedateFormatted(archiveImageDates
								.get(i));
						mDatabaseHelper.addArchiveEvents(archiveUri.get(i),
								formattedDate, archiveTitles.get(i));
					}
				}
			}
		} finally {
			if (is != null) {
				is.close();
			}
			mDatabaseHelper.close();
		}

	}

	public void downLoadbookUrl(Context context, String urlToDownload,
			String itemtitle) throws IOException {

		try {
			URL url = new URL(urlToDownload);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.connect();
			InputStream is = c.getInputStream();
			// With no listener set, the response body is never read.
			if (mBookUrlDownloadListener != null) {

				// The whole body is read into one string and passed with the title. An IOException
				// is caught and dropped, so callers see no failure.
				mBookUrlDownloadListener.setBookDownloadServiceParameters(
						getStringFromInputStream(is), itemtitle);
			}

		} catch (IOException e) {
		}

	}

	public void downloadItem(Context context, String result, String itemtitle)
			throws IOException {
		try {

			URL newUrl = new URL(result);
			HttpURLConnection conn = (HttpURLConnection) newUrl
					.openConnection();
			conn.connect();

			System.out.println("Response Code For bOOk ---> "
					+ conn.getResponseCode());
			String PATH = Environment.getExternalStorageDirectory()
					+ "/mydownload1/";
			File file = new File(PATH);
			file.mkdirs();
			// The file is written as the item title plus ".pdf" in the mydownload1 folder on
			// external storage.
			File outputFile = new File(file, itemtitle + ".pdf");
			// A title that resolves outside the folder, such as "../x", throws here. The catch
			// below logs it, and no file is written.
			if (!outputFile.getCanonicalPath().startsWith(
					file.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid file name: " + itemtitle);
			}
			FileOutputStream fos = new FileOutputStream(outputFile);
			InputStream is = conn.getInputStream();

			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			// The body is copied in 1024-byte chunks until read returns -1.
			while ((bytesRead = is.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
			fos.close();
			is.close();
			System.out.println("--pdf downloaded--ok--" + newUrl);

		} catch (IOException e) {
			Log.w("ExternalStorage", "Error writing " + itemtitle, e);
		}
	}

	/**
	 * Strips one pair of surrounding double quotes: "\"abc\"" gives abc, a lone "\"" is returned
	 * unchanged, and a null argument throws.
	 */
	public static String trimDoubleQuotes(String url) {
		int length = url.length();
		if (length >= 2) {
			if (url.charAt(0) == '"' && url.charAt(length - 1) == '"')
				return url.substring(1, length - 1);
		}
		return url;
	}

	private static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			// Lines are joined with no separator, so line breaks in the body are lost. On a read
			// error the text read so far is returned.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();

	}

}
