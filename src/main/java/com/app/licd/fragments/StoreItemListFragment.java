/*
 * Builds the store screen as a pinned-header list. The first section, "Purchased", comes from the
 * local database; the sections after it come from two JSON downloads, one for section layout and
 * thumbnails and one for titles, descriptions and prices. The lists headers and itemCount hold one
 * entry per section, while content, itemId, itemtitle, itemDescription and itemCost hold one per
 * row. StoreAsyncTask runs either the catalogue fetch (request id "0"), which ends by building the
 * list view, or a download-URL lookup for a bought row (request id "1"). That lookup ends by
 * writing the row to the database as "requested", rebuilding the list and starting
 * DownloadService. Purchases go out through OnItemBuyOptionFromAdapterListener and come back
 * through refreshItemList.
 */
package com.app.licd.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.licd.R;
import com.app.licd.activity.BaseActivity;
import com.app.licd.adapters.StoreListAdapter;
import com.app.licd.database.EventsDatabaseHelper;
import com.app.licd.networkutils.ImageDownloader;
import com.app.licd.services.DownloadService;
import com.app.licd.widgets.PinnedHeaderListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreItemListFragment extends Fragment implements BaseActivity.OnValuePickerListener,StoreListAdapter.OnItemBuyOptionSelectedListener,ImageDownloader.OnBookUrlDownLoadListener{
	
	StoreListAdapter mAdapter;
	PinnedHeaderListView listView;
	ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Entry 0 is always "Purchased", then one title per JSON section.
	 */
	ArrayList<String> headers = new ArrayList<String>();
	/**
	 * Row ids across all sections; JSON ids already present are skipped, so a purchased item is
	 * listed once.
	 */
	ArrayList<String> itemId = new ArrayList<String>();
	ArrayList<String> itemtitle = new ArrayList<String>();
	ArrayList<String> itemDescription = new ArrayList<String>();
	ArrayList<String> content = new ArrayList<String>();
	/**
	 * Rows per section, in header order; entry 0 is the purchased count, or 0 when none.
	 */
	ArrayList<Integer> itemCount = new ArrayList<Integer>();
	/**
	 * Price text per row; purchased rows read "Already Owned".
	 */
	ArrayList<String> itemCost = new ArrayList<String>();
	/**
	 * The row last passed to onItemBuyOptionSelected; refreshItemList and the request "1" result
	 * both use it.
	 */
	int selectedPosition = 0;
	/**
	 * Filled by ImageDownloader through setBookDownloadServiceParameters during a request "1"
	 * lookup; read when the row is stored and the service starts.
	 */
	String urlToDownloadBookFrom = new String();
	String itemTitleToDownload = new String();
	public boolean isBtnClicked = false;
	EventsDatabaseHelper mDatabaseHelper;
	RelativeLayout relLayout;
	RelativeLayout loadingPanel;
	/**
	 * Raw arrays from the two catalogue downloads, parsed on the background thread.
	 */
	JSONArray jsonThumbnails;
	JSONArray jsonDescription;
	/**
	 * The latest task, cancelled in onDestroyView.
	 */
	StoreAsyncTask storeAsyncTask;

	OnItemBuyOptionFromAdapterListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pinned_list_layout, null);
		relLayout = (RelativeLayout) view.findViewById(R.id.rel_layout);
		loadingPanel = (RelativeLayout) view.findViewById(R.id.pinned_list_loading_panel);

		setContentForListView();
		// Registered so a later request "1" can hand back the download URL and title.
		imageDownloader.setOnBookUrlDownloadListener(this);
		return view;
	}

	public void setOnItemBuyOptionFromAdapterListener(OnItemBuyOptionFromAdapterListener listener)
	{
		mListener = listener;
	}

	/**
	 * Purchased rows come first, in cursor order, so their indexes match the database query. With
	 * two stored rows, itemCount starts as [2] and itemCost as two "Already Owned". The catalogue
	 * fetch then appends the other sections.
	 */
	private void setContentForListView() {

		headers.add("Purchased");

		mDatabaseHelper = new EventsDatabaseHelper(getActivity());
		Cursor cursor = mDatabaseHelper.getStoreItems();

		if(cursor != null && cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {

				itemCount.add(cursor.getCount());
				do {
					content.add(cursor.getString(cursor.getColumnIndex("Store_Item_Thumbnail")));
					itemDescription.add(cursor.getString(cursor.getColumnIndex("Store_Item_Description")));
					itemId.add(cursor.getString(cursor.getColumnIndex("Store_Item_Id")));
					itemtitle.add(cursor.getString(cursor.getColumnIndex("Store_Item_Title")));
					itemCost.add("Already Owned");
				} while (cursor.moveToNext()) ;
			}
		}

		else
		{
			// A zero count keeps the Purchased header aligned with itemCount even when it has no
			// rows.
			itemCount.add(0);
		}
		if(cursor != null) {
			cursor.close();
		}
		
		// Request "0" ignores the third argument, so "None" is never parsed.
		startDownloadingDataFromInternet("http://internal.store.example/products/products.json","0","None");

	}

	/**
	 * Runs after a request "1" lookup. The type is computed and the row stored before the lists
	 * are replaced, because both read the old lists. The fresh empty lists are then rebuilt, so
	 * the item moves into Purchased.
	 */
	public void updateStoreDatabaseForPurchasedItemForFragment(int itemNo)
	{
		String itemType = getItemType(itemNo)+"";
		mDatabaseHelper.addStoreItems(itemId.get(itemNo), itemDescription.get(itemNo), itemtitle.get(itemNo), content.get(itemNo), "requested", urlToDownloadBookFrom, itemType);

		// The old list view goes; onDownloadingUriComplete adds a new one once the rebuild's fetch
		// ends.
		relLayout.removeView(listView);
		relLayout.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.VISIBLE);
		headers = new ArrayList<String>();
		itemId = new ArrayList<String>();
		itemtitle = new ArrayList<String>();
		itemDescription = new ArrayList<String>();
		content = new ArrayList<String>();
		itemCount = new ArrayList<Integer>();
		itemCost = new ArrayList<String>();

		setContentForListView();

		// Must follow addStoreItems: getFileExtension reads back the type stored above.
		startBackgroundDownloadService();
	}

	/**
	 * Rows within Purchased plus the first catalogue section give 1, the rest give 2. With
	 * itemCount [2,5,3], rows 0–6 give 1 and row 7 gives 2. Needs at least two entries in
	 * itemCount.
	 */
	private int getItemType(int itemNo)
	{
		int purchasedCount = itemCount.get(0);
		int bookCount = itemCount.get(1);

		if((purchasedCount+bookCount)>itemNo)
		{
			return 1;
		}

		else
		{
			return 2;
		}
	}

	/**
	 * With no active network only a toast appears and no task runs, so on request "0" the loading
	 * panel stays.
	 */
	private void startDownloadingDataFromInternet(String url,String requestId,String itemClickedNo)
	{
		ConnectivityManager mngr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo aNetworkInfo = mngr.getActiveNetworkInfo();

		if(aNetworkInfo != null && aNetworkInfo.isAvailable()) {
			storeAsyncTask = new StoreAsyncTask();
			storeAsyncTask.execute(url,requestId,itemClickedNo);
		}

		else
		{
			Toast.makeText(getActivity().getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
		}
	}

	private void startBackgroundDownloadService()
	{
		Intent intentService = new Intent(getActivity(), DownloadService.class);

		String extension = getFileExtension(urlToDownloadBookFrom);

		intentService.putExtra("extension", extension);
		intentService.putExtra("url_to_download", urlToDownloadBookFrom);
		intentService.putExtra("item_title", itemTitleToDownload);

		getActivity().startService(intentService);
	}

	/**
	 * Reads the stored download type for the URL: "1" gives pdf, "2" gives mp4, and anything else
	 * or no row gives an empty string.
	 */
	private String getFileExtension(String url)
	{
		String extension = new String();
		String typeOfItem = new String();
		Cursor cursor = mDatabaseHelper.getItemType(url);
		if(cursor.moveToFirst()){

			typeOfItem = cursor.getString(cursor.getColumnIndex("Store_Item_Download_Type"));
		}
		cursor.close();

		if(typeOfItem.equalsIgnoreCase("1"))
		{
			extension="pdf";
		}

		else if(typeOfItem.equalsIgnoreCase("2"))
		{
			extension = "mp4";
		}
		return extension;
	}
	/**
	 * Each call builds a new list view and adapter over the current lists; buy buttons in the
	 * adapter call back into onItemBuyOptionSelected.
	 */
	private void onDownloadingUriComplete()
	{
		listView = new PinnedHeaderListView(getActivity());
		mAdapter = new StoreListAdapter(getActivity().getApplicationContext(), headers, content,itemCount,itemtitle,itemDescription,itemId,itemCost);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		listView.setAdapter(mAdapter);
		mAdapter.setOnItemBuyoptionSelectedListener(this);

		relLayout.addView(listView, lp);

		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				// Only Purchased rows respond to taps; store rows are bought through the adapter's
				// buy option.
				if(section == 0)
				{
					// The tapped row's own status and URL, in the order the Purchased section was built
					// from; the preferences hold only the latest download.
					Cursor item = mDatabaseHelper.getStoreItems();
					item.moveToPosition(position);
					String[] currentStatus = {item.getString(item.getColumnIndex("Store_Item_Status")), item.getString(item.getColumnIndex("Store_Item_Url"))};
					item.close();

					// "completed" opens the file, "requested" shows a wait message, and any other
					// status does nothing.
					if(currentStatus[0].equalsIgnoreCase("completed"))
					{
						gotoPrescribedActivity(currentStatus[1],itemtitle.get(position));
					}
					else if(currentStatus[0].equalsIgnoreCase("requested"))
					{
						Toast.makeText(getActivity(), "Downlaoding... Please Wait", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	@Override
	public void onItemBuyOptionSelected(int position) {

		// Saved before the callback so the later refreshItemList uses this row; the id must parse
		// as an int and mListener must be set.
		selectedPosition = position;   
		mListener.onUpgardeOptionSelected(Integer.parseInt(itemId.get(position)));		
	}

	@Override
	public void onValuePick(String value, boolean btnClicked,int method) {
		isBtnClicked = btnClicked;

	}

	/**
	 * Called from ImageDownloader on the background thread, before onPostExecute reads these
	 * fields.
	 */
	@Override
	public void setBookDownloadServiceParameters(String urlItemDownload,String itemtitle) {
		urlToDownloadBookFrom = urlItemDownload;
		itemTitleToDownload = itemtitle;
	}
	/**
	 * Takes the URL, the request id and the row index as a string, and returns the request id so
	 * onPostExecute can branch on it.
	 */
	public class StoreAsyncTask extends AsyncTask<String,Void,String>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				
				// The thumbnails are parsed before the descriptions; each parser appends to its
				// own lists.
				if(params[1].equalsIgnoreCase("0"))
				{
					jsonThumbnails = imageDownloader.downloadStoreData(params[0],getActivity());
					
					jsonDescription = imageDownloader.downloadStoreData("http://internal.store.example/products/inapp.php",getActivity());
					
					setJSONThumbnailsParser();
					
					setJSONDescriptionParser();
				}
				
				else
				{
					// The row index only matters here; request "1" passes selectedPosition as
					// text.
					imageDownloader.downLoadbookUrl(getActivity(), params[0], itemtitle.get(Integer.parseInt(params[2])));
				}
				
			} catch (IOException e) {
				
			}

			// An IOException is swallowed, so onPostExecute still runs with whatever was parsed or
			// stored.
			return params[1];
		}


		/**
		 * Ids already in the list are skipped, which keeps purchased items out of the store
		 * sections. Each new id adds its title, description and price at the same index. An entry
		 * that fails to parse is skipped and the loop goes on.
		 */
		private void setJSONDescriptionParser() {

			if(jsonDescription !=null)
			{

				for(int i=0 ;i<jsonDescription.length();i++)
				{
					try{
						JSONObject jObject = jsonDescription.getJSONObject(i);
						String itemID = jObject.getString("id");
						if(!itemId.contains(itemID))
						{
							itemId.add(itemID);

							String title = jObject.getString("title");
							itemtitle.add(title);
							String itemDescp = jObject.getString("description");
							itemDescription.add(itemDescp);
							String itemPrice = jObject.getString("price");
							itemCost.add(itemPrice);
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}		
				}
			}
		}
		/**
		 * Each section adds a header and counts only image URLs not already in content. For
		 * example, a section with product ids [a, b, a] adds two URLs and a count of 2.
		 */
		private void setJSONThumbnailsParser() {
			if(jsonThumbnails !=null)
			{

				for(int i=0 ;i<jsonThumbnails.length();i++)
				{
					try{
						JSONObject jObject = jsonThumbnails.getJSONObject(i);


						String title = jObject.getString("sectionTitle");
						System.out.println("Headers Are --------"+title);

						headers.add(title);

						JSONArray jArray = jObject.getJSONArray("sectionProductIDs");

						int totalItemCount =0;
						for(int j =0;j<jArray.length();j++)
						{
							String url = jArray.getString(j);
							String finalUrl = "http://internal.store.example/products/"+url+".jpg";
							if(!content.contains(finalUrl))
							{
								content.add(finalUrl);

								System.out.println("Final Urls-------------------->>>>>>>"+finalUrl);
								totalItemCount++;

							}
						}
						// Added even when zero, so itemCount keeps one entry per header.
						itemCount.add(totalItemCount);

					}
					catch (JSONException e) {
						e.printStackTrace();
					}		
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// "0" shows the finished list; any other id stores and downloads the row at
			// selectedPosition.
			if(result.equalsIgnoreCase("0"))
			{
				onDownloadingUriComplete();
				loadingPanel.setVisibility(View.GONE);
				relLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				updateStoreDatabaseForPurchasedItemForFragment(selectedPosition);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Implemented by the host to start a purchase for a store item id.
	 */
	public interface OnItemBuyOptionFromAdapterListener
	{
		void onUpgardeOptionSelected(int itemId);
	}

	/**
	 * Request "1" fetches the details for the selected item; the result leads to
	 * updateStoreDatabaseForPurchasedItemForFragment.
	 */
	public void refreshItemList()
	{
		startDownloadingDataFromInternet("http://internal.store.example/products/getdetails.php?id="+itemId.get(selectedPosition), "1",(selectedPosition)+"");
	}

	public void purchaseFinishedrefreshItemList()
	{
		refreshItemList();
	}

	/**
	 * Picks the extension from the stored type for the URL and opens the downloaded file through a
	 * chooser. If no app handles the intent, nothing opens.
	 */
	public void gotoPrescribedActivity(String url,String title)
	{
		final boolean isIntentSafe;
		String typeOfItem = new String();
		String extension=new String();
		final String headTitle = "open with";

		Cursor cursor = mDatabaseHelper.getItemType(url);
		if(cursor.moveToFirst()){

			typeOfItem = cursor.getString(cursor.getColumnIndex("Store_Item_Download_Type"));
		}
		cursor.close();

		if(typeOfItem.equalsIgnoreCase("1"))
		{
			extension = "pdf";
		}

		else if(typeOfItem.equalsIgnoreCase("2"))
		{
			extension = "mp4";
		}


		// For example, the title "Issue 1" with type "1" gives mydownload1/Issue 1.pdf under
		// external storage.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/mydownload1/"+title+"."+extension );						               
		Uri location = Uri.fromFile(file);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A video goes as video/mp4, which players match; a book as application/pdf.
		intent.setDataAndType(location, (extension.equals("mp4") ? "video/" : "application/")+extension);


		PackageManager packageManager = getActivity().getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		isIntentSafe = activities.size() > 0;

		// Start an activity if it's safe
		if (isIntentSafe) {
			Intent chooser = Intent.createChooser(intent, headTitle);
			startActivity(chooser);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A cancelled AsyncTask skips onPostExecute, so a finished fetch no longer touches the
		// destroyed views.
		if(storeAsyncTask !=null)
		{
			storeAsyncTask.cancel(true);
		}
	}
}
