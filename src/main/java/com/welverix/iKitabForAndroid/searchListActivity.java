/*
 * Shows a searchable list of books handed over by the calling screen and returns the chosen book
 * id to it. onCreate reads parallel author, title and id arrays from the intent, loads the user's
 * stored cover pictures, pairs each book with its picture or a default image, and builds the first
 * full list. Each text change rebuilds the list from the same arrays, keeping books whose title or
 * author contains the typed text. selectBook sends the result back and closes the screen.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class searchListActivity extends Activity {
	   
	private EditText searchInput;
	private ListView listView;
	int searchLength;
	   
	private String[] authors;
	private String[] titles;
	private int[] bookIds;
	   
	private String userId;
	   
	private ArrayList<Category> bookPictures = new ArrayList<Category>();
	// cover picture per book, in the order of bookIds
	private byte[][] bookPictureData;
	/**
	 * Reads every pics row stored for userId into bookPictures as Category objects holding the
	 * row's id, user id and blob. With no rows the loop body never runs and the list stays empty.
	 */
	private void loadBookPictures(){
		PicsStore picsStore = new PicsStore(this);
		picsStore.open();

		Cursor cursor = picsStore.queryPicsForUser(""+userId);
		cursor.moveToFirst();
		int bookCount = cursor.getCount();			
		System.out.println("bookCount "+bookCount);
		
		for(int i=0; i < bookCount; i++){
			Integer picId = cursor.getInt(cursor.getColumnIndex("id"));
			String userId = cursor.getString(cursor.getColumnIndex("user_id"));
			byte[] pic = cursor.getBlob(cursor.getColumnIndex("pic"));

			Category bk = new Category(picId, userId, pic);
			//even if it is empty it's still OK
			bookPictures.add(bk);
			cursor.moveToNext();
		}
		cursor.close();
		picsStore.close();
	}
	
	/**
	 * Returns bookid together with searchlist set to true as RESULT_OK. finish does not end this
	 * method, so the log line after it still prints.
	 */
	public void selectBook(int bookId){
		Intent intent = new Intent();	          
		intent.putExtra("bookid", bookId);
		intent.putExtra("searchlist", true);
		System.out.println("RESULT_OK "+Activity.RESULT_OK);
		setResult(Activity.RESULT_OK, intent);
		finish();

		System.out.println("set bookid to: "+bookId);
	}
	
	private ArrayList<BookRecord> bookItems = new ArrayList<BookRecord>();
	SearchResultAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.main_list_view);  

	   listView = (ListView)findViewById(R.id.listview);

	   searchInput = (EditText) findViewById(R.id.search);
	   
	   //authorArray, titleArray, idArray
	   //userid
	   Bundle extras = getIntent().getExtras();
	   // The intent must carry extras; getExtras returns null without them and these lines throw.
	   // The arrays are read by the same index below, so titleArray and idArray must be at least
	   // as long as authorArray.
	   authors = extras.getStringArray("authorArray");
	   titles = extras.getStringArray("titleArray");
	   bookIds = extras.getIntArray("idArray");
	   userId = extras.getString("userid");
	   
	   
	   loadBookPictures();
	   bookPictureData = new byte[authors.length][];
	    
	   //prepare data for search list
	   for (int i=0; i < authors.length; i++){
		    int bookIdKey= bookIds[i];
		   byte[] pictureData = new byte[10];
		   boolean found = false;
		   //find matching picture
		   for(int k=0; k < bookPictures.size(); k++){
			   Category c = bookPictures.get(k);
			   int categoryId = c.getId();
			   // The loop does not break, so if several pictures share this id the last one wins.
			   if (categoryId == bookIdKey){
				   pictureData = c.getPic(); 
				   found = true;
			   }
		   }
		   
		   // A book with no stored picture gets the nopic drawable encoded as PNG bytes, so every
		   // entry ends up with image data.
		   if (!found){
			    Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
			    		R.drawable.nopic);
	
			    ByteArrayOutputStream stream = new ByteArrayOutputStream();
			    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			    pictureData = stream.toByteArray();
		   }
		   // Pictures are kept by book index so each text change can reuse them without matching
		   // against bookPictures again.
		   bookPictureData[i] = pictureData;

		   if (authors[i].contains("anyType")){
			   authors[i] = "";
		   }
		   
		   BookRecord item = new BookRecord(bookIds[i], titles[i], authors[i], pictureData);
		   bookItems.add(item);
	   }
	   
	   
	   adapter = new SearchResultAdapter(searchListActivity.this, bookItems);
       listView.setAdapter(adapter);
	   
       
       searchInput.addTextChangedListener(new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			    searchLength = searchInput.getText().length();
			    String userSearch = searchInput.getText().toString();
			    
			    //clear old items
			    bookItems.clear();
	  			for (int i=0; i < authors.length; i++){
	  				String author = authors[i];
	  				String title = titles[i];
	  				
	  				// Matching is a case-sensitive substring test on title or author. An empty
	  				// search matches every book, since contains of an empty string is true, which
	  				// brings back the full list.
	  				if( (title.contains(userSearch)) || (author.contains(userSearch))){
	  		 			    if (author.contains("anyType")){
	  		 			    	author = "";
	  		 			    }
	  		 			    
	  	 			    	BookRecord item = new BookRecord(bookIds[i], title, author, bookPictureData[i]);
	  	 			    	bookItems.add(item);
	  				}
	  			}
			
	  			 // bookItems is cleared and refilled in place, and a new adapter over it is set on
	  			 // the list after each change.
	  			 adapter = new SearchResultAdapter(searchListActivity.this, bookItems);
	  		     listView.setAdapter(adapter);
		}

 		   
       });
	}
	}
