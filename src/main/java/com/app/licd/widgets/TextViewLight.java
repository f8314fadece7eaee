/*
 * TextView whose three constructors each replace the typeface with one loaded from the
 * TwinMarker.ttf asset, so layouts using it get that font without further setup.
 */
package com.app.licd.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewLight extends TextView
{
	private Context mContext;

	public TextViewLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		createFont();
	}

	public TextViewLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		createFont();
	}

	public TextViewLight(Context context)
	{
		super(context);
		mContext = context;
		createFont();
	}
	
	public void createFont()
	{
		// The font is read from assets again for every view created, not cached.
		Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "TwinMarker.ttf");
		setTypeface(typeface);
	}
	
	 @Override
	 public void setTypeface(Typeface tf) {
	    super.setTypeface(tf);
	  }
}
