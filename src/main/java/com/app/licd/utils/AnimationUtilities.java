/*
 * Static helpers that each inflate one animation resource with AnimationUtils.loadAnimation and
 * return it. The class keeps no state: the Context is used only to reach the app's resources. Each
 * call inflates the XML again and returns a new Animation, so a caller can set listeners or
 * durations on the result without affecting other callers. Most helpers come in in/out pairs for
 * one screen or element, meant to be started on the incoming and outgoing views.
 */
package com.app.licd.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.app.licd.R;

public class AnimationUtilities 
{
	
	/**
	 * A missing or malformed resource fails inside loadAnimation at the call, not when the
	 * animation starts.
	 */
	public static Animation slideTopAnim(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.slide_top);
	}
	
	/**
	 * Paired with newsAnimRightIn for the news view.
	 */
	public static Animation newsAnimRightOut(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.news_anim_out_right);
	}
	
	/**
	 * Paired with grrFadeOut; use the pair on one view to show and then hide it.
	 */
	public static Animation grrFadeIn(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.grrr_fade_in);
	}
	
	public static Animation newsAnimRightIn(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.news_anim_in_right);
	}
	
	public static Animation websiteAnimRightOut(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.website_anim_out_right);
	}
	
	public static Animation grrFadeOut(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.grrr_fade_out);
	}
	
	public static Animation websiteAnimRightIn(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.website_anim_in_right);
	}
	/**
	 * Paired with homeScreenSlideLeftIn.
	 */
	public static Animation homeScreenSlideLeftOut(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.home_screen_slide_left_out);
	}
	public static Animation homeScreenSlideLeftIn(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.home_screen_slide_left_in);
	}
	public static Animation infoScreenRightIn(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.info_slide_right_in);
	}
	public static Animation infoScreenRightOut(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.info_slide_right_out);
	}
	public static Animation redBarSlideIn(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.red_bar_slide_in);
	}
	public static Animation redBarSlideOut(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.red_bar_slide_out);
	}
	/**
	 * Paired with favoritesSlideTopIn.
	 */
	public static Animation favoritesSlideTopOut(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.favorites_slide_top_out);
	}
	public static Animation favoritesSlideTopIn(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.favorites_slide_top_in);
	}
	/**
	 * Paired with archivesSlideLeftIn.
	 */
	public static Animation archivesSlideLeftOut(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.archives_slide_left_out);
	}
	public static Animation archivesSlideLeftIn(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.archives_slide_left_in);
	}
	/**
	 * Paired with bookmarksSlideLeftIn.
	 */
	public static Animation bookmarksSlideLeftOut(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.bookmarks_slide_left_out);
	}
	public static Animation bookmarksSlideLeftIn(Context mContext)
	{
		return AnimationUtils.loadAnimation(mContext, R.anim.bookmarks_slide_left_in);
	}
}
