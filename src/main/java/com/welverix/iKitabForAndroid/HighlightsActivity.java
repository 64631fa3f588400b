/*
 * Lists the current book's stored highlights and lets the user open one or delete one. onCreate
 * reads every HighlightDb row for the current book id into SpineItem objects in the highlights
 * list, which HighlightAdapter shares by reference. Tapping a row passes its item to the
 * application object through setActiveProfile, calls setWifiOnly(true) and closes the screen. A
 * row's delete button removes the row by id, drops it from the shared list and refreshes. The
 * title and empty text switch between _eng and non-_eng strings by isNightMode().
 */
package com.welverix.iKitabForAndroid;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.text.arabic.ArabicText;

public class HighlightsActivity extends ListActivity {

	private HighlightAdapter adapter;
	/**
	 * The same list instance backs the adapter, so removals from a row's delete button also change
	 * what the click listener indexes.
	 */
	private ArrayList<SpineItem> highlights;
	private Context context;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("HighlightsActivity");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.highlight_layout);
		context=this;

		TextView bmTitle = (TextView)findViewById(R.id.highlights_ttl);
		String title = ArabicText.reshape(getString(((iKitabApp)this.getApplication()).isNightMode() ? R.string.high_title : R.string.high_title_eng));
		bmTitle.setText(title);
		bmTitle.setTextSize(26);

		highlights = new ArrayList<SpineItem>();
		HighlightDb repo = new HighlightDb(this); 
		repo.open();
		Integer bookId = ((iKitabApp)this.getApplication()).getCurrentBook().getBookId();
		System.out.println("bookId:" + bookId);
		Cursor csr = repo.queryByBook(bookId);
		// With zero rows the loop never runs and the list view falls back to its empty text.
		int bmCount = csr.getCount();
		System.out.println("bmCount:" + bmCount);
		csr.moveToFirst();
		

		for (int counter = 0; counter < bmCount; counter++) {
			System.out.println("KEY_ROWID:_id");
			int bmId = csr.getInt(csr.getColumnIndex("_id"));
			String highlightContent = csr.getString(csr.getColumnIndex("highlight_content"));
			System.out.println("highlightContent:" + highlightContent);
			Integer spIndex = csr.getInt(csr.getColumnIndex("spine_index"));
			System.out.println("spIndex:" + spIndex);
			Integer pgNumber = csr.getInt(csr.getColumnIndex("page_number"));
			System.out.println("pgNumber:" + pgNumber);
			Integer color = csr.getInt(csr.getColumnIndex("color"));
			System.out.println("color:" + color);
			Integer nodeNum = csr.getInt(csr.getColumnIndex("node_num"));
			System.out.println("nodeNum:" + nodeNum);

			// Each row becomes a SpineItem with its arguments in the order id, book id, content,
			// color, node number, spine index and page number.
			SpineItem highlight = new SpineItem(bmId, bookId, highlightContent, color,nodeNum, spIndex, pgNumber);
			highlights.add(highlight);
			csr.moveToNext();
		}
		csr.close();
		repo.close();

		System.out.println("highlightAdapter:");
		adapter = new HighlightAdapter(this, R.layout.highlight_layout, highlights);
		setListAdapter(adapter);

		ListView listView = getListView();
		listView.setTextFilterEnabled(true);

		TextView emptyText = (TextView)listView.getEmptyView();
		// The empty-list text reuses the bookmark screen's no_bms strings.
		String emptyList = ArabicText.reshape(getString(((iKitabApp)this.getApplication()).isNightMode() ? R.string.no_bms : R.string.no_bms_eng));
		emptyText.setText(emptyList);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped position indexes highlights directly because the adapter shows that
				// list in order.
				SpineItem re = highlights.get((int)position);
				((iKitabApp) HighlightsActivity.this.getApplication()).setActiveProfile(re);
				((iKitabApp) HighlightsActivity.this.getApplication()).setWifiOnly(true);
				finish();
			}
		});

	}

	/**
	 * Binds each SpineItem to a highlight_row whose text is getHref(), reshaped, with a delete
	 * button tied to that item.
	 */
	private class HighlightAdapter extends ArrayAdapter<SpineItem> {

		private ArrayList<SpineItem> items;

		public HighlightAdapter(Context context, int textViewResourceId, ArrayList<SpineItem> highlights) {
			super(context, textViewResourceId, highlights);
			this.items = highlights;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row keeps its view, and its text and delete listener are rebound below,
			// so the captured position always matches the shown item.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.highlight_row, null);
			}
			final SpineItem highlight = items.get(position);
			if (highlight != null) {
				TextView itemView = (TextView)v.findViewById(R.id.highlight_text);
				if(itemView != null) {
					itemView.setText(ArabicText.reshape(highlight.getHref()));
				}
				Button deleteBtn = (Button) v.findViewById(R.id.delete_highlight_btn);
				if(deleteBtn != null) {
					deleteBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HighlightDb bmRepo = new HighlightDb(context);
							bmRepo.open();
							// The delete goes by the item's getId(), and then the entry at the
							// captured position is removed so the list matches storage.
							bmRepo.deleteById(highlight.getId());
							items.remove(position);
							adapter.notifyDataSetChanged();
						}  
					});
				}
			}
			return v;
		}
	}
}
