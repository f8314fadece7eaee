/*
 * Each page is built from the position argument that newInstance stores and onCreate reads back
 * before any view exists. onCreateView inflates the same layout for every page and then either
 * sets its image or shows the feedback button. A tap on that button asks the hosting InfoActivity
 * to show its web view.
 */
package com.app.licd.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.app.licd.R;
import com.app.licd.activity.InfoActivity;
import com.app.licd.extras.Constants;

/**
 * One page of the info pager: page n shows Constants.imageId[n], and the page after the last image
 * holds the feedback button.
 */
public class InfoFragment extends Fragment {

	int position;

	public static InfoFragment newInstance(Context context, int position)
	{
		InfoFragment f = new InfoFragment();
		Bundle args = new Bundle();
		// Arguments are kept when the fragment is recreated, so the page index survives a
		// rotation.
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root ignores the layout's own root layout parameters.
		View view = inflater.inflate(R.layout.info_fragment_layout, null);
		// With three images, positions 0 to 2 show an image and position 3 shows the button.
		if (position < Constants.imageId.length) {
			((ImageView) view.findViewById(R.id.info_image)).setImageResource(Constants.imageId[position]);
		} else {
			Button feedback = (Button) view.findViewById(R.id.feedback_button);
			feedback.setVisibility(View.VISIBLE);
			// The host must be an InfoActivity, or the cast in the handler fails.
			feedback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((InfoActivity) getActivity()).showWebView();
				}
			});
		}
		return view;
	}
}
