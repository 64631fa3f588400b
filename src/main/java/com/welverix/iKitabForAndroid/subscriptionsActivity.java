/*
 * Shows eight category tiles, each an image with a caption, and opens the detail screen for the
 * tapped category. The app-wide isNightMode flag chooses between the _ar string resources and the
 * plain ones for the header and captions, and it is also sent to the detail screen as the lang
 * extra. Every tile's listener builds the same kind of intent and differs only in the subtitle,
 * subprefix and catid it sends.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class subscriptionsActivity extends Activity {
    
    @Override protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// requestWindowFeature must run before setContentView, or Android throws an
	// AndroidRuntimeException.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
	setContentView(R.layout.subscription_page_normal);
		
	TextView title_label = (TextView) findViewById(R.id.title_label);
	// The header text is chosen once here from isNightMode and is not updated if the flag changes
	// while this screen stays open.
	title_label.setText(((iKitabApp)getApplication()).isNightMode()?"الاشتراكات":"Categories");
	
	// The back button only finishes this screen, returning to the screen that started it.
	Button backButton = (Button) findViewById(R.id.back);
	backButton.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}});
	final ImageView lit_pic = (ImageView) findViewById(R.id.lit_pic);
	final ImageView rel_pic = (ImageView) findViewById(R.id.rel_pic);
	final ImageView eco_pic = (ImageView) findViewById(R.id.eco_pic);
	final ImageView wom_pic = (ImageView) findViewById(R.id.wom_pic);
	final ImageView pol_pic = (ImageView) findViewById(R.id.pol_pic);
	final ImageView health_pic = (ImageView) findViewById(R.id.health_pic);
	final ImageView teen_pic = (ImageView) findViewById(R.id.teen_pic);
	final ImageView bio_pic = (ImageView) findViewById(R.id.bio_pic);
	
	// Background images are fixed per tile and do not depend on isNightMode.
	lit_pic.setBackgroundResource(R.drawable.literature1);
	rel_pic.setBackgroundResource(R.drawable.religion1);
	eco_pic.setBackgroundResource(R.drawable.business);
	wom_pic.setBackgroundResource(R.drawable.family);
	pol_pic.setBackgroundResource(R.drawable.pol);
	health_pic.setBackgroundResource(R.drawable.health1);
	teen_pic.setBackgroundResource(R.drawable.teenagers);
	bio_pic.setBackgroundResource(R.drawable.bio);
	
	// Each click reads isNightMode again, so the subtitle and lang extras follow the flag at tap
	// time, while the captions were set once in onCreate.
	lit_pic.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The detail screen receives subtitle (the caption string for the current mode),
			// subprefix (a fixed lowercase string per tile), catid and lang. Every tile starts it
			// for a result with request code 0.
			Intent intent = new Intent(subscriptionsActivity.this, subscriptionsDetailsActivity.class);
			intent.putExtra("subtitle", ((iKitabApp)getApplication()).isNightMode()?getString(R.string.lit_title_ar):getString(R.string.lit_title));
			intent.putExtra("subprefix", "lit");
			// catid values do not follow tile order: lit 1, religion 2, business 3, women 4, bio
			// 5, health 6, teen 7, politic 8.
			intent.putExtra("catid", 1);
			intent.putExtra("lang", ((iKitabApp)getApplication()).isNightMode());
			subscriptionsActivity.this.startActivityForResult(intent,0);
		}});
	rel_pic.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(subscriptionsActivity.this, subscriptionsDetailsActivity.class);
			intent.putExtra("subtitle", ((iKitabApp)getApplication()).isNightMode()?getString(R.string.rel_title_ar):getString(R.string.rel_title));
			intent.putExtra("subprefix", "religion");
			intent.putExtra("catid", 2);
			intent.putExtra("lang", ((iKitabApp)getApplication()).isNightMode());
			subscriptionsActivity.this.startActivityForResult(intent,0);
		}});
	eco_pic.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(subscriptionsActivity.this, subscriptionsDetailsActivity.class);
			intent.putExtra("subtitle", ((iKitabApp)getApplication()).isNightMode()?getString(R.string.eco_title_ar):getString(R.string.eco_title));
			intent.putExtra("subprefix", "business");
			intent.putExtra("catid", 3);
			intent.putExtra("lang", ((iKitabApp)getApplication()).isNightMode());
			subscriptionsActivity.this.startActivityForResult(intent,0);
		}});
	wom_pic.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(subscriptionsActivity.this, subscriptionsDetailsActivity.class);
			intent.putExtra("subtitle", ((iKitabApp)getApplication()).isNightMode()?getString(R.string.wom_title_ar):getString(R.string.wom_title));
			intent.putExtra("subprefix", "women");
			intent.putExtra("catid", 4);
			intent.putExtra("lang", ((iKitabApp)getApplication()).isNightMode());
			subscriptionsActivity.this.startActivityForResult(intent,0);
		}});
	pol_pic.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(subscriptionsActivity.this, subscriptionsDetailsActivity.class);
			intent.putExtra("subtitle", ((iKitabApp)getApplication()).isNightMode()?getString(R.string.pol_title_ar):getString(R.string.pol_title));
			intent.putExtra("subprefix", "politic");
			// This is the fifth tile but sends catid 8, and the last tile, bio, sends 5, so the
			// ids have to be kept per tile and not worked out from position.
			intent.putExtra("catid", 8);
			intent.putExtra("lang", ((iKitabApp)getApplication()).isNightMode());
			subscriptionsActivity.this.startActivityForResult(intent,0);
		}});
	health_pic.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(subscriptionsActivity.this, subscriptionsDetailsActivity.class);
			intent.putExtra("subtitle", ((iKitabApp)getApplication()).isNightMode()?getString(R.string.health_title_ar):getString(R.string.health_title));
			intent.putExtra("subprefix", "health");
			intent.putExtra("catid", 6);
			intent.putExtra("lang", ((iKitabApp)getApplication()).isNightMode());
			subscriptionsActivity.this.startActivityForResult(intent,0);
		}});
	teen_pic.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(subscriptionsActivity.this, subscriptionsDetailsActivity.class);
			intent.putExtra("subtitle", ((iKitabApp)getApplication()).isNightMode()?getString(R.string.teen_title_ar):getString(R.string.teen_title));
			intent.putExtra("subprefix", "teen");
			intent.putExtra("catid", 7);
			intent.putExtra("lang", ((iKitabApp)getApplication()).isNightMode());
			subscriptionsActivity.this.startActivityForResult(intent,0);
		}});
	bio_pic.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(subscriptionsActivity.this, subscriptionsDetailsActivity.class);
			intent.putExtra("subtitle", ((iKitabApp)getApplication()).isNightMode()?getString(R.string.bio_title_ar):getString(R.string.bio_title));
			intent.putExtra("subprefix", "bio");
			intent.putExtra("catid", 5);
			intent.putExtra("lang", ((iKitabApp)getApplication()).isNightMode());
			subscriptionsActivity.this.startActivityForResult(intent,0);
		}});
	
	// The captions are looked up by id, so the layout must define all eight or the setText calls
	// below throw NullPointerException.
	final TextView lit_title = (TextView) findViewById(R.id.lit_title);
	final TextView rel_title = (TextView) findViewById(R.id.rel_title);
	final TextView eco_title = (TextView) findViewById(R.id.eco_title);
	final TextView wom_title = (TextView) findViewById(R.id.wom_title);
	final TextView pol_title = (TextView) findViewById(R.id.pol_title);
	final TextView health_title = (TextView) findViewById(R.id.health_title);
	final TextView teen_title = (TextView) findViewById(R.id.teen_title);
	final TextView bio_title = (TextView) findViewById(R.id.bio_title);
	
	// Both branches set the same eight captions, from the _ar resources when isNightMode is true
	// and from the plain resources otherwise, matching the subtitle each tile sends.
	if(((iKitabApp)getApplication()).isNightMode()){
		lit_title.setText(getString(R.string.lit_title_ar));
		rel_title.setText(getString(R.string.rel_title_ar));
		eco_title.setText(getString(R.string.eco_title_ar));
		wom_title.setText(getString(R.string.wom_title_ar));
		pol_title.setText(getString(R.string.pol_title_ar));
		health_title.setText(getString(R.string.health_title_ar));
		teen_title.setText(getString(R.string.teen_title_ar));
		bio_title.setText(getString(R.string.bio_title_ar));
	}else{
		lit_title.setText(getString(R.string.lit_title));
		rel_title.setText(getString(R.string.rel_title));
		eco_title.setText(getString(R.string.eco_title));
		wom_title.setText(getString(R.string.wom_title));
		pol_title.setText(getString(R.string.pol_title));
		health_title.setText(getString(R.string.health_title));
		teen_title.setText(getString(R.string.teen_title));
		bio_title.setText(getString(R.string.bio_title));
	}
    }
}
