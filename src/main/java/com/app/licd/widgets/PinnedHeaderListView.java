/*
 * The list registers itself as its own scroll listener and keeps any listener set from outside in
 * mOnScrollListener, passing each callback on. On each scroll it asks the adapter which section
 * the first visible row is in, then reuses or rebuilds that section's header view. The header is
 * never added as a child, so it is measured and laid out by hand. mHeaderOffset, zero or negative,
 * shifts the header up when the next header is closer than one header height. dispatchDraw paints
 * the header over the rows at that offset, and dispatchTouchEvent sends a gesture that starts over
 * it to the header, in the header's own coordinates.
 */
package com.app.licd.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.licd.adapters.SectionedBaseAdapter;

/**
 * A list of a SectionedBaseAdapter that keeps the header of the section at its top pinned there,
 * pushed up by the next header as that scrolls in. Touches on the pinned header go to it, so its
 * buttons work.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/** Told of each pinned header the list creates. */
	public interface OnHeaderViewCreateListener {
		void onHeaderViewCreated(View headerView, int section);
	}

	private OnScrollListener mOnScrollListener;
	private SectionedBaseAdapter mAdapter;
	private View mCurrentHeader;
	/**
	 * -1 matches no section, so the first scroll always builds a header.
	 */
	private int mCurrentSection = -1;
	private int mHeaderOffset;
	private boolean mTouchOnHeader;

	public PinnedHeaderListView(Context context) {
		super(context);
		// Calling super registers this view as the real listener, while the overridden setter only
		// stores an outside listener.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter leaves mAdapter null, so no header is pinned.
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		// This stops a header from the old adapter from being drawn over the new rows.
		mCurrentHeader = null;
		mCurrentSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Clearing the header here means dispatchDraw and touch routing ignore it.
		if (mAdapter == null || mAdapter.getCount() == 0 || visibleItemCount == 0) {
			mCurrentHeader = null;
			return;
		}
		int section = mAdapter.getSectionForPosition(firstVisibleItem);
		if (section != mCurrentSection || mCurrentHeader == null) {
			// The old header is passed as convertView so the adapter can reuse it.
			mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
			mCurrentSection = section;
			measureHeader();
		} else if (mCurrentHeader.getWidth() != getWidth() - getPaddingLeft() - getPaddingRight()) {
			measureHeader();
		}
		mHeaderOffset = 0;
		// The scan starts at the second visible row and stops at the first header found. If the
		// header is 40 pixels tall and the next header's top is at 25, the offset becomes -15.
		for (int i = 1; i < visibleItemCount; i++) {
			if (mAdapter.isSectionHeader(firstVisibleItem + i)) {
				// Child i is the view of row firstVisibleItem + i, since children are counted from
				// the first visible row.
				int top = getChildAt(i).getTop();
				if (top < mCurrentHeader.getMeasuredHeight()) {
					mHeaderOffset = top - mCurrentHeader.getMeasuredHeight();
				}
				break;
			}
		}
		// A redraw is forced so dispatchDraw paints the new header and offset.
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void measureHeader() {
		// Width is the list's inner width exactly. Height is exact when the header's layout params
		// give a fixed height, and otherwise unspecified so the header takes its own height.
		int width = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (mCurrentHeader.getLayoutParams() != null && mCurrentHeader.getLayoutParams().height > 0) {
			height = MeasureSpec.makeMeasureSpec(mCurrentHeader.getLayoutParams().height, MeasureSpec.EXACTLY);
		}
		mCurrentHeader.measure(width, height);
		// The header is laid out at the origin, and its on-screen place is applied by the
		// translate in dispatchDraw.
		mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCurrentHeader != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), mHeaderOffset);
			mCurrentHeader.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a down event decides the route. A down below the header's bottom edge, or one
			// the header does not handle, goes to the list.
			mTouchOnHeader = mCurrentHeader != null && ev.getY() < mHeaderOffset + mCurrentHeader.getMeasuredHeight()
					&& dispatchToHeader(ev);
		} else if (mTouchOnHeader) {
			dispatchToHeader(ev);
		}
		// While mTouchOnHeader is set, the list's own handling never sees the gesture.
		return mTouchOnHeader || super.dispatchTouchEvent(ev);
	}

	private boolean dispatchToHeader(MotionEvent ev) {
		// The event is shifted into the header's coordinates and then shifted back, so the caller
		// gets it unchanged.
		ev.offsetLocation(-getPaddingLeft(), -mHeaderOffset);
		boolean handled = mCurrentHeader.dispatchTouchEvent(ev);
		ev.offsetLocation(getPaddingLeft(), mHeaderOffset);
		return handled;
	}

	/**
	 * Tells a tap as a section and a position within it; parent is the list itself.
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
			// The list's adapter must be a SectionedBaseAdapter for this cast.
			SectionedBaseAdapter adapter = (SectionedBaseAdapter) parent.getAdapter();
			int section = adapter.getSectionForPosition(rawPosition);
			int position = adapter.getPositionInSectionForPosition(rawPosition);
			// Position -1 marks a section header row.
			if (position == -1) {
				onSectionClick(parent, view, section, id);
			} else {
				onItemClick(parent, view, section, position, id);
			}
		}

		public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
	}
}
