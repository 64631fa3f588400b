package com.welverix.iKitabForAndroid;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

/**
 * Hosts the TOC, bookmark, note and highlight tabs; a boolean extra picks the tab shown first.
 */
public class TOCTabLayout extends TabActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tab_layout);

		// Get the extras from the intent
		Intent intent = getIntent();
		// Callers must start this activity with extras; getExtras() returns null when none were
		// put.
		Bundle extras = intent.getExtras();

		TabHost tabHost = getTabHost();

		int tabhost_start = tabHost.getCurrentTab();
		System.out.println("tabhost: " + tabhost_start);

		// TOC Tabs
		if (!extras.getBoolean("fix")) {
			Intent songsIntent = new Intent().setClass(this,
					TOCActivity.class);

			// Initialize a TabSpec for each tab and add it to the TabHost
			tabHost.addTab(tabHost
					.newTabSpec("toc")
					.setIndicator("",
							getResources().getDrawable(R.drawable.toc_tab_cust))
					.setContent(songsIntent));
		} else {
			// Marks the note tab for selection unless TOC or BM is also set.
			extras.putBoolean("NOTE", true);
		}

		// Bookmark Tabs
		Intent artistsIntent = new Intent().setClass(this,
				BookmarksActivity.class);

		// The tabs are chosen below by their tags, since without the TOC tab the later ones move
		// down one index.
		tabHost.addTab(tabHost
				.newTabSpec("bm")
				.setIndicator(
						"",
						getResources()
								.getDrawable(R.drawable.bookmark_tab_cust))
				.setContent(artistsIntent));

		// Tab for Notes
		Intent notesIntent = new Intent().setClass(this,
				notesActivity.class);

		tabHost.addTab(tabHost
				.newTabSpec("note")
				.setIndicator("",
						getResources().getDrawable(R.drawable.notes_tab_cust))
				.setContent(notesIntent));

		// Tab for Highlights
		Intent playlistIntent = new Intent().setClass(this,
				HighlightsActivity.class);

		tabHost.addTab(tabHost
				.newTabSpec("highlight")
				.setIndicator("",getResources().getDrawable(R.drawable.highlight_tab_cust))
				.setContent(playlistIntent));

		// if its TOC, then load the toc tab, if its bookmark, load the bm tab and so on
		if (extras.getBoolean("TOC")) {
			System.out.println("its a toc");
			tabHost.setCurrentTabByTag("toc");
		} else if (extras.getBoolean("BM")) {
			System.out.println("its a bookmark");
			tabHost.setCurrentTabByTag("bm");
		} else if (extras.getBoolean("NOTE")) {
			System.out.println("its a note");
			tabHost.setCurrentTabByTag("note");
		} else if (extras.getBoolean("HIGHLIGHT")) {
			System.out.println("its a highlight");
			tabHost.setCurrentTabByTag("highlight");
		} else {
			// With no flag set, the TabHost stays on its default tab.
			return;
		}

	}
}
