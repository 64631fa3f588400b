/*
 * Shows the current book's table of contents and returns the chosen entry to the application
 * object. onCreate takes the TableOfContents from getLocalDataSource() and lists its nav points
 * through TocAdapter, one reshaped text row each. Tapping an entry passes its NavPoint to
 * setCatalogProvider, calls setLoggedIn(true) and closes the screen. The title and empty text
 * switch between _eng and non-_eng strings by isNightMode().
 */
package com.welverix.iKitabForAndroid;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welverix.iKitabForAndroid.m.NavPoint;
import com.welverix.iKitabForAndroid.m.TableOfContents;

import java.util.ArrayList;

import app.text.arabic.ArabicText;

public class TOCActivity extends ListActivity {

	private TableOfContents tableOfContents;
	private TocAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("TOCActivity");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.table_of_contents);
		TextView tocTitle = (TextView)findViewById(R.id.toc_ttl);
		// Only the night-mode title goes through ArabicText.reshape; the English title is set as
		// it is.
		tocTitle.setText(((iKitabApp)this.getApplication()).isNightMode() ? ArabicText.reshape(getString(R.string.toc_title)) : getString(R.string.toc_title_eng));
		tocTitle.setTextSize(26);
		tableOfContents = ((iKitabApp)this.getApplication()).getLocalDataSource();
		// The adapter and the click listener both read getNavPoints(), so a position maps to the
		// same NavPoint in both places.
		adapter = new TocAdapter(this, R.layout.table_of_contents, tableOfContents.getNavPoints());
		setListAdapter(adapter);

		ListView listView = getListView();
		listView.setTextFilterEnabled(true);

		TextView emptyText = (TextView)listView.getEmptyView();
		emptyText.setText(ArabicText.reshape(getString(((iKitabApp)this.getApplication()).isNightMode() ? R.string.no_toc_items : R.string.no_toc_items_eng)));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				System.out.println("onItemClick toc activity setOnItemClickListener");
				// The position is cast and used as the index into the same nav point list the
				// adapter displays.
				NavPoint nav =  tableOfContents.getNavPoints().get((int)position);
				((iKitabApp) TOCActivity.this.getApplication()).setCatalogProvider(nav);
				((iKitabApp) TOCActivity.this.getApplication()).setLoggedIn(true);
				TOCActivity.this.finish();
			}
		});

	}

	/**
	 * Binds each NavPoint to a table_toc_item row showing its getText() value, reshaped.
	 */
	private class TocAdapter extends ArrayAdapter<NavPoint> {

		private ArrayList<NavPoint> items;

		public TocAdapter(Context context, int textViewResourceId, ArrayList<NavPoint> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("position: "+position);
			View v = convertView;
			// A recycled row keeps its view, and only its text is rebound for the new position.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.table_toc_item, null);
			}
			NavPoint navPoint = items.get(position);
			// A null entry leaves a recycled row's old text in place.
			if (navPoint != null) {

				TextView itemView = (TextView)v.findViewById(R.id.np_text);
				if(itemView != null) {
					itemView.setText(ArabicText.reshape(navPoint.getText()));
				}

			}
			return v;
		}

	}

}
