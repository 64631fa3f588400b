/*
 * Shows suggestion strings as suggestion_item rows and, when one is tapped, hands its text to the
 * mainPageShop's searchForWord. Recycled rows reuse a ViewHolder stored in the view's tag.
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

public class SuggestionListAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	private ArrayList<String> items;
	
	public SuggestionListAdapter(Context context, List<String> data) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		// The data is copied, so the adapter keeps its contents if the caller's list changes
		// later.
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
		// Ids are simply positions; items is filled only in the constructor.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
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
	        holder.title.setTextSize(20);
			 
			 // Set on every bind so that a reused row searches for the text at its current
			 // position; a context that is not a mainPageShop makes the cast throw.
			 convertView.setOnClickListener(new View.OnClickListener() {
				 
	            @Override
	            public void onClick(View v) {
	            	System.out.println("###item clicked");
	            	String title = items.get(position);
	            	((mainPageShop)context).searchForWord(title);
	            	
				}
	        });
			 
			 return convertView;
	}
	
	public class ViewHolder {
	    TextView title;
	}

}
