package com.app.licd.extras;

import com.app.licd.R;

/**
 * Values shared by the screens. The info pager shows one page for each of these images, then its
 * feedback page.
 */
public interface Constants {

	int[] imageId = { R.drawable.info_page_1, R.drawable.info_page_2, R.drawable.info_page_3 };
}
