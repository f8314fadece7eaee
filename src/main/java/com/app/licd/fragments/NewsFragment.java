/*
 * Shows one news item: a title, a date and an HTML body. newInstance passes them through the
 * argument bundle, and onCreate reads them back. onCreateView sets the title and date in a font
 * loaded from assets, renders the body in a WebView, and picks the tablet or phone layout. On
 * phones a hide control calls back into the host activity, which must be SplashScreenActivity.
 */
package com.app.licd.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.licd.R;
import com.app.licd.activity.SplashScreenActivity;

public class NewsFragment extends Fragment {
	
	String title;
	String date;
	String content;
	/**
	 * Chooses the tablet branch (no hide control, framed WebView) or the phone branch (colored
	 * panel, hide control shown).
	 */
	boolean mTabletSize;

	public static NewsFragment newInstance(String title,String date,String content,boolean tabletSize)
	{
		NewsFragment f = new NewsFragment();
		Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putString("date", date);
	    args.putString("content", content);
	    args.putBoolean("is_tablet", tabletSize);
	    f.setArguments(args);
	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing key gives null here, which the views later show as empty text.
		title = getArguments().getString("title");
		date = getArguments().getString("date");
		content = getArguments().getString("content");
		mTabletSize = getArguments().getBoolean("is_tablet");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_layout, null);
		LinearLayout newsLayout = (LinearLayout)view.findViewById(R.id.news_layout_portion);
		// The font is loaded again each time the view is created.
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "TwinMarker.ttf"); 
		ImageView hideNews = (ImageView)view.findViewById(R.id.hide_news);
		// The tap casts the host to SplashScreenActivity; any other host throws ClassCastException
		// on tap.
		hideNews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SplashScreenActivity)getActivity()).showNewsHideAnimation();
			}
		});
		TextView newsTitle = (TextView)view.findViewById(R.id.news_title);
		newsTitle.setText(title);
		newsTitle.setTypeface(typeface);
		TextView newsDate = (TextView)view.findViewById(R.id.news_date);
		newsDate.setText(date);
		newsDate.setTypeface(typeface);
		WebView newsContent = (WebView)view.findViewById(R.id.news_content);
		newsContent.setWebChromeClient(new WebChromeClient());
		newsContent.getSettings().setAllowFileAccess(true);
		// Tablet: the hide control is removed and the WebView gets its own background with 10 px
		// of right and bottom padding.
		if(mTabletSize)
		{
			hideNews.setVisibility(View.GONE);
			newsContent.setBackgroundResource(R.drawable.news_tab_background);
			newsContent.setPadding(0, 0, 10, 10);
		}
		else
		{
			newsLayout.setBackgroundColor(getResources().getColor(R.color.news_background));
			hideNews.setVisibility(View.VISIBLE);
		}
		// The body is loaded as UTF-8 HTML with an empty base URL and no history URL.
		newsContent.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);
		return view;
	}

}
