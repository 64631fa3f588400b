package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Stand-in for the sectioned list library's adapter (not served by any registry): rows grouped
 * in sections, the first row of each showing its section's header, and the pinned header that
 * AmazingListView keeps at the top told which section it shows.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	/** The row's own view. */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Shows or hides the section header within a row; hasSection when the row starts a section. */
	protected abstract void bindSectionHeader(View view, int position, boolean hasSection);

	/** Sets the pinned header for the section of the row at position, at this opacity (0-255). */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/** More rows were asked for from this position on. */
	protected abstract void onNextPageRequested(int position);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}
}
