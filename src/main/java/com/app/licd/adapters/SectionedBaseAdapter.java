package com.app.licd.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections. Its flat rows are each section's header followed by that section's
 * items, so with counts [2,3] rows 0 and 3 are headers and row 4 is item 0 of section 1.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER_VIEW_TYPE = 0;
	private static final int ITEM_VIEW_TYPE = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	/** The section that a flat row belongs to; rows past the end belong to the last section. */
	public final int getSectionForPosition(int position) {
		int sectionStart = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int sectionEnd = sectionStart + getCountForSection(section) + 1;
			if (position < sectionEnd) {
				return section;
			}
			sectionStart = sectionEnd;
		}
		return Math.max(getSectionCount() - 1, 0);
	}

	/** The item index of a flat row within its section, -1 for a section header. */
	public int getPositionInSectionForPosition(int position) {
		int sectionStart = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int sectionEnd = sectionStart + getCountForSection(section) + 1;
			if (position < sectionEnd) {
				return position - sectionStart - 1;
			}
			sectionStart = sectionEnd;
		}
		return -1;
	}

	public final boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}
}
