/*
 * Builds pages of ComicFragment where page 0 gets an empty image URI and each later page gets the
 * Image_Uri column of one cursor row, shifted down by one. Every getItem call repositions the one
 * shared cursor, so the cursor must stay open while the adapter is in use.
 */
package com.app.licd.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.licd.fragments.ComicFragment;

public class CustomComicViewPagerAdapter extends FragmentPagerAdapter {

    Cursor cursor;
    int mScreenWidth;
    boolean isTablet;
    Context mContext;


    public CustomComicViewPagerAdapter(Context context, FragmentManager fm, Cursor cursor, int width, boolean isTabletSize) {
        super(fm);
        this.cursor = cursor;
        this.cursor.moveToFirst();
        this.mContext = context;
        mScreenWidth = width;
        isTablet = isTabletSize;
    }

    @Override
    public Fragment getItem(int position) {
        ComicFragment fragment;
        if (position > 0) {
            // Page positions are offset by the blank first page, so position 3 reads cursor row 2;
            // position 0 takes the else branch and never moves the cursor.
            cursor.moveToPosition(position - 1);
            fragment = ComicFragment.newInstance(cursor.getString(cursor.getColumnIndex("Image_Uri")), mContext, mScreenWidth, isTablet);
        } else
            fragment = ComicFragment.newInstance("", mContext, mScreenWidth, isTablet);
        return fragment;
    }

    @Override
    public int getCount() {
        // The extra page is the leading blank one, so a cursor with 5 rows gives 6 pages.
        return cursor.getCount() + 1;
    }
}
