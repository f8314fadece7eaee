/*
 * Supplies NewsFragment pages from three parallel lists of title, date and content, showing the
 * last list entry as the first page. All three lists are read with the same index.
 */
package com.app.licd.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.app.licd.fragments.NewsFragment;

import java.util.ArrayList;

public class CustomViewPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<String> date;
    ArrayList<String> title;
    ArrayList<String> content;
    int noOfNews;
    boolean mTabletSize;


    public CustomViewPagerAdapter(FragmentManager fm, ArrayList<String> news_title, ArrayList<String> news_date, ArrayList<String> news_content, boolean isTabletSize) {
        super(fm);
        content = news_content;
        mTabletSize = isTabletSize;
        date = news_date;
        title = news_title;
        // Captured once here, so getItem keeps indexing from this count even if the lists change
        // later.
        noOfNews = content.size();

    }

    @Override
    public Fragment getItem(int position) {
        // Pages run in reverse: with 4 items, position 0 reads index 3 and position 3 reads index
        // 0.
        return NewsFragment.newInstance(title.get(noOfNews - (position + 1)), date.get(noOfNews - (position + 1)), content.get(noOfNews - (position + 1)), mTabletSize);
    }

    @Override
    public int getCount() {
        // The count comes from date while indexing uses content's size, so the lists must match in
        // length.
        return date.size();
    }
}
