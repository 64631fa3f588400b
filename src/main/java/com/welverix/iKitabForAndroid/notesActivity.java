/*
 * Lists the current book's notes. In onCreate, it copies them once from NotesRepository into an
 * in-memory list of BookmarkEntry objects and closes the repository. Tapping a row stores that
 * entry on the application object as the selected bookmark, marks a sync as pending and closes the
 * screen. Each row's delete button removes the note from the database and from the list, then
 * informs an optional DataChangeListener. Text goes through ArabicText.reshape, and the
 * application's night-mode flag picks between paired string resources.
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

public class notesActivity extends ListActivity {
	private Context context;
	private ArrayList<BookmarkEntry> notes;
	private NoteAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("notesActivity");
    	super.onCreate(savedInstanceState);
    	System.out.println("onCreate notes Activity");
    	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notes_layout); 
		
		context = this;
		TextView ttl = (TextView) findViewById(R.id.notes_ttl);
		// isNightMode chooses which of the two title strings is shown; either one is reshaped.
		ttl.setText(ArabicText.reshape((((iKitabApp) getApplication()).isNightMode()) ? getString(R.string.notes_title) : getString(R.string.notes_title_eng)));
		ttl.setTextSize(26);
		notes = new ArrayList<BookmarkEntry>();
		
	 	NotesRepository adapter1 = new NotesRepository(this);
		adapter1.open();
		System.out.println("notesDBAdapter");
		// Only notes of the application's current book are loaded.
		Integer bookId = ((iKitabApp) getApplication()).getCurrentBook().getBookId();
		Cursor noteCursor = adapter1.getNotesForBook(bookId); //select rows and put in cursor
		int noteCount = noteCursor.getCount();
		noteCursor.moveToFirst();
		System.out.println("noteCursor");
		// Walks exactly getCount rows from the first; on an empty result the loop does not run and
		// the list's empty view shows instead.
		for (int i = 0 ;i < noteCount;i++){
			int id = noteCursor.getInt(noteCursor.getColumnIndex("_id"));
			String content = noteCursor.getString(noteCursor.getColumnIndex("note_content"));
			Integer spine = noteCursor.getInt(noteCursor.getColumnIndex("spine_index"));
			Integer pgNum = noteCursor.getInt(noteCursor.getColumnIndex("page_number"));
			Integer font = noteCursor.getInt(noteCursor.getColumnIndex("font"));
			// Rows are copied into BookmarkEntry objects so the cursor and repository can be
			// closed before the list is shown.
			BookmarkEntry entry = new BookmarkEntry(id,bookId,content,spine,pgNum,font);
			notes.add(entry);
			noteCursor.moveToNext();

		}
		noteCursor.close();
		adapter1.close();
		System.out.println("adapter.close()");
		// The adapter shares the notes list, so a removal from it shows in the list after
		// notifyDataSetChanged.
		adapter =new NoteAdapter(this,R.layout.notes_layout,notes);

		setListAdapter(adapter);
		
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		System.out.println("ListView");   
		// The layout must give the list an empty view that is a TextView.
		TextView tv  = (TextView) lv.getEmptyView();
		if (((iKitabApp) getApplication()).isNightMode()){//true== arabic:false==english)
			tv.setText(ArabicText.reshape(getString(R.string.no_notes)));
		}else{
			tv.setText(ArabicText.reshape(getString(R.string.no_notes_eng)));
		}
		System.out.println("TextView");


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// position indexes notes directly, which holds because the adapter shows that same
				// list.
				BookmarkEntry bookmark = (BookmarkEntry) notes.get(position);
	        	((iKitabApp) getApplication()).setSelectedBookmark(bookmark);
	        	
	        	((iKitabApp) getApplication()).setSyncPending(true);
				finish();
			}
		});
	
	}

	/**
	 * Inflates note_row for each note, shows its reshaped title and binds a delete button.
	 */
	private class NoteAdapter extends ArrayAdapter<BookmarkEntry> {

		/**
		 * A std array adapter with an interface to change the elements. 
		 */
		private ArrayList<BookmarkEntry> notes;
		

		public NoteAdapter(Context context,int textViewId, ArrayList<BookmarkEntry> notes) {
			super(context,textViewId, notes);
			this.notes=notes;
			
		
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			System.out.println("getView note ");
			
			// Reuses convertView when the list supplies one and inflates note_row only for new
			// rows.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.note_row, null);
			} 
			final BookmarkEntry note = notes.get(position);  //this is the item,bookmark, where title and text resides.
			
			if (note != null) {
				// set view items and text
				TextView Ttl = (TextView) v.findViewById(R.id.note_text);
			
				if (Ttl != null) {
					Ttl.setText(ArabicText.reshape(note.getTitle()));

				}
				
				Button del = (Button) v.findViewById(R.id.delete_note_btn);
				if (del != null) {
					
					// Deletes the note by its id in the database, then removes the entry at this
					// row's position from the shared list and refreshes the adapter.
					del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NotesRepository adapter = new NotesRepository(context);
							adapter.open();
							adapter.deleteNote(note.getId());
							adapter.close();
							notes.remove(position);
							notesActivity.this.adapter.notifyDataSetChanged();
						
							// listener may be null; when set, it is told after the list has been
							// updated.
							if (listener != null)
								listener.onDataChanged();

						}
					});
				}
			}
			
			return v;
		}
	
	}
	
	/**
	 * Optional hook, assigned from outside, that runs after each deletion.
	 */
	public DataChangeListener listener;


}
