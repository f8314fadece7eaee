/*
 * Creates one InfoFragment per page, passing the page position straight through, with one page
 * more than there are entries in Constants.imageId.
 */
package com.app.licd.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.app.licd.extras.Constants;
import com.app.licd.fragments.InfoFragment;

public class InfoViewPagerAdapter extends FragmentPagerAdapter {


    Context mContext;

    public InfoViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return InfoFragment.newInstance(mContext, position);
    }

    @Override
    public int getCount() {
        // With three ids this gives four pages, positions 0 to 3.
        return Constants.imageId.length + 1;
    }
}
