/*
 * Lists suggestion strings as rows of large text and, when a row is tapped, passes that row's
 * string to the host screen's showCategory. The constructor copies the given list, so later
 * changes to the caller's list do not show up in this adapter.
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

public class SuggestionAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	private ArrayList<String> items;

	public SuggestionAdapter(Context context, List<String> items){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = new ArrayList<String>();
		this.items.addAll(items);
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
		
		// A recycled row carries its ViewHolder as a tag, so findViewById runs only when a row is
		// first inflated.
		if(convertView == null){
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.suggestion_item, null);
			
			holder.titleView = (TextView)convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.titleView.setText(items.get(position));
		holder.titleView.setTextSize(20f);
		
		// The listener is replaced on every bind because a recycled row may now stand for a
		// different position. The context must be a mainPageShop, or the cast throws
		// ClassCastException on tap.
		convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		System.out.println("###item clicked");
  				    String category = items.get(position);
  				    ((mainPageShop)context).showCategory(category);
            }
        });
		
		return convertView;
	}

	public class ViewHolder{
		TextView titleView;
	}
}
