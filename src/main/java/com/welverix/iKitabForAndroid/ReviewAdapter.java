/*
 * Builds list rows for reviews: each row shows the reviewer name, title and body text for its
 * position and turns that position's int rating into five star images. The adapter holds four
 * parallel arrays given at construction, and getView reads all four at the same index, so they
 * must line up item by item. The row layout passed in must contain the three review TextViews and
 * the five star ImageViews looked up by id below.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ReviewAdapter extends ArrayAdapter<String> {
	private final Activity activity;
	private final String[] titles;
	private final String[] contents;
	private final String[] reviewerNames;
	/**
	 * Ratings at or below 0, or above 5, match no branch in getView and leave all five stars
	 * empty.
	 */
	private final int[] ratings;
	private int layoutId;

    public ReviewAdapter(Activity activity, String[] titles, String[] contents, String[] reviewerNames, int[] ratings, int rowLayoutId) {
        // ArrayAdapter is given only titles, so the row count equals titles.length; contents,
        // reviewerNames and ratings must be at least that long, or getView throws
        // ArrayIndexOutOfBoundsException for the later positions.
        super(activity, rowLayoutId, titles);
        this.activity = activity;
        this.titles = titles;
        this.contents = contents;
        this.reviewerNames = reviewerNames;
        this.ratings = ratings;
        this.layoutId = rowLayoutId;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
    	LayoutInflater li = activity.getLayoutInflater();
        View rowView = li.inflate(layoutId, null, true);	

        /**
         * row layout view must have these 3 TextViews defined with reviewer name, title and content
         */
        TextView displayName = (TextView) rowView.findViewById(R.id.display_name_review);
        displayName.setText(reviewerNames[position]);
        TextView title = (TextView) rowView.findViewById(R.id.title_review);
        title.setText(titles[position]);
        TextView content = (TextView) rowView.findViewById(R.id.content_review);
        content.setText(contents[position]);
        ImageView star1 = (ImageView) rowView.findViewById(R.id.star1);
        ImageView star2 = (ImageView) rowView.findViewById(R.id.star2);
        ImageView star3 = (ImageView) rowView.findViewById(R.id.star3);
        ImageView star4 = (ImageView) rowView.findViewById(R.id.star4);
        ImageView star5 = (ImageView) rowView.findViewById(R.id.star5);                
        
        int rating = ratings[position];
        
        /****set stars**/
        star1.setImageResource(R.drawable.empty_star);
        star2.setImageResource(R.drawable.empty_star);
        star3.setImageResource(R.drawable.empty_star);
        star4.setImageResource(R.drawable.empty_star);
        star5.setImageResource(R.drawable.empty_star);
        // The outer test picks the last star to fill: stars before it get full_star and stars
        // after it stay empty. The inner tests pick the fill of that last star. For an int rating
        // the value in each range is a whole number, so the quarter, half and three-quarter tests
        // fall through to full_star. Example: rating 3 enters the 2 to 3 branch, fails 2.25, 2.5
        // and 2.75, and sets star3 full, giving three full stars and two empty ones.
        if(rating>0 && rating<=1){
			if(rating<=0.25){
				star1.setImageResource(R.drawable.quarter_star);
			}else if(rating<=0.5){
				star1.setImageResource(R.drawable.half_star);
			}else if(rating<=0.75){
				star1.setImageResource(R.drawable.three_quarter_star);
			}else
				star1.setImageResource(R.drawable.full_star);    		
		}else if(rating>1 && rating<=2){
			star1.setImageResource(R.drawable.full_star);
			if(rating<=1.25){
				star2.setImageResource(R.drawable.quarter_star);
			}else if(rating<=1.5){
				star2.setImageResource(R.drawable.half_star);
			}else if(rating<=1.75){
				star2.setImageResource(R.drawable.three_quarter_star);
			}else
				star2.setImageResource(R.drawable.full_star);    		        		
		}else if(rating>2 && rating<=3){
			star1.setImageResource(R.drawable.full_star);
			star2.setImageResource(R.drawable.full_star);
			if(rating<=2.25){
				star3.setImageResource(R.drawable.quarter_star);
			}else if(rating<=2.5){
				star3.setImageResource(R.drawable.half_star);
			}else if(rating<=2.75){
				star3.setImageResource(R.drawable.three_quarter_star);
			}else
				star3.setImageResource(R.drawable.full_star);    		        		
		}else if(rating>3 && rating<=4){
			star1.setImageResource(R.drawable.full_star);
			star2.setImageResource(R.drawable.full_star);
			star3.setImageResource(R.drawable.full_star);
			if(rating<=3.25){
				star4.setImageResource(R.drawable.quarter_star);
			}else if(rating<=3.5){
				star4.setImageResource(R.drawable.half_star);
			}else if(rating<=3.75){
				star4.setImageResource(R.drawable.three_quarter_star);
			}else
				star4.setImageResource(R.drawable.full_star);    		        		
		}else if(rating>4 && rating<=5){
			star1.setImageResource(R.drawable.full_star);
			star2.setImageResource(R.drawable.full_star);
			star3.setImageResource(R.drawable.full_star);
			star4.setImageResource(R.drawable.full_star);
			if(rating<=4.25){
				star5.setImageResource(R.drawable.quarter_star);
			}else if(rating<=4.5){
				star5.setImageResource(R.drawable.half_star);
			}else if(rating<=4.75){
				star5.setImageResource(R.drawable.three_quarter_star);
			}else
				star5.setImageResource(R.drawable.full_star);    		        		
		}
        	        
        return rowView;
    }
	
}
