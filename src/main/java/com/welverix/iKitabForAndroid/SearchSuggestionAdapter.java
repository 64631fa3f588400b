/*
 * Shows a list of suggestion strings, one suggestion_item row each, and on a tap passes the row's
 * text to the mainPageShop's searchForWordSub. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	private ArrayList<String> items;
	
	public SearchSuggestionAdapter(Context context, List<String> data) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		// Copies data so later changes to the caller's list are not shown; null data throws in
		// addAll.
		this.items = new ArrayList<String>();
		this.items.addAll(data);
	}
	

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		 // Only a newly inflated row gets a new holder; a recycled row already carries one in its
		 // tag.
		 if (convertView == null) {
			 holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.suggestion_item, null);
	            holder.title = (TextView) convertView
	                    .findViewById(R.id.title);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        holder.title.setText(items.get(position));
	        // The size is in scaled pixels, the default unit for this TextView call.
	        holder.title.setTextSize(20);
			 
			 // The listener is replaced on every bind, so a recycled row searches for the text at
			 // its current position; the context must be a mainPageShop or the cast throws.
			 convertView.setOnClickListener(new View.OnClickListener() {
				 
	            @Override
	            public void onClick(View v) {
	            	System.out.println("###item clicked");
	            	String searchContent = items.get(position);
	            	System.out.println("###item clicked content: "+searchContent);
	            	((mainPageShop)context).searchForWordSub(searchContent);
	            	
				}
	        });
			 
			 return convertView;
	}
	
	public class ViewHolder {
	    TextView title;
	}

}
