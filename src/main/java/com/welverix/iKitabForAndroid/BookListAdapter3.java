/*
 * Binds a copied list of Books to list rows, showing the author, the cover bitmap and, unless
 * subscribed, a price. A tap goes to the mainPageShop's subscribed or store detail screen. The
 * cover is whatever bitmap the Book already holds, and nothing is downloaded here.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverix.iKitabForAndroid.inapp.Book;

import java.util.ArrayList;

public class BookListAdapter3 extends BaseAdapter {

	private Context context;
	private ArrayList<Book> books = new ArrayList<Book>();
	private Boolean subscribed;

	public BookListAdapter3(Context context, ArrayList<Book> data,Boolean subscribed) {
		this.context = context;
		// Copies the books into the adapter's own list, so later changes to the caller's list are
		// not shown; null data gives an empty list.
		if(data!=null)
		{
			for(int i=0;i<data.size();i++)
				books.add(data.get(i));
			
		
		}
		else books = new ArrayList<Book>();
		this.subscribed = subscribed;
	}

	@Override
	public Book getItem(int position) {
		return books.get(position);
	}

	public int getCount() {
		System.out.println("books.size(): "+books.size());
		return books.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.cat_drawer_listview_item, null);
			
		}

		TextView auth = (TextView) convertView.findViewById(R.id.author);
		TextView rate = (TextView) convertView.findViewById(R.id.price);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.cover);
		System.out.println("position: "+position);
		System.out.println("books size1: "+books.size());
		String author = books.get(position).getAuthor();
		// An author containing "anyType" is shown as an empty string.
		if(author.contains("anyType"))author = "";
		auth.setText(author);
		// subscribed is unboxed here and in the click listener, so a null value throws.
		if(subscribed)
			rate.setText("");
		else
			rate.setText(" سعرنا: "+books.get(position).getPrice()+"$ ");
		
		thumb.setImageBitmap(books.get(position).getCoverImage());
		convertView.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(v.getTag().toString());
				if(subscribed)//send to subscribe page
					((mainPageShop)context).openSubscribedBookDetails(books.get(pos));
				else //send to store page
					((mainPageShop)context).openBookDetails(books.get(pos));
			}
		});

		return convertView;
	}

}
