/*
 * Shows a dictionary result, or, when there is none, a field for entering a new search word, with
 * the whole view built in code. onCreate reads isEmpty and result from the launching intent's
 * extras. When isEmpty is true, it shows an input prefilled with an Arabic hint plus a search
 * button. Otherwise it wraps result in a right-to-left HTML page inside a WebView. The search
 * button returns RESULT_OK with isdict set to true and the typed word, then closes the activity.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class DictActivity extends Activity
{

	public ImageButton searchButton;
	EditText searchInput;
	String result = "";
	private WebView webView;
	/**
	 * Taken from the "isEmpty" extra, it decides which of the two views is added to the layout.
	 */
	private boolean isEmpty;
	RelativeLayout layout;

	@Override
	public void onBackPressed()
	{
		System.out.println("onBackPressed");
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		extras.getBoolean("isArabic");
		isEmpty = extras.getBoolean("isEmpty");
		result = extras.getString("result");
		searchButton = new ImageButton(this);
		searchInput = new EditText(this);
		layout = new RelativeLayout(this);

		// creates the search button
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 0.08F;
		buttonParams.setMargins(0, 0, 100, 0);

		searchButton.setLayoutParams(buttonParams);
		searchButton.setImageResource(R.drawable.ic_search);
		searchButton.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						System.out.println("setOnClickListener////// button clicked");
						String text = searchInput.getText().toString();
						Intent intent = new Intent();
						intent.putExtra("isdict", true);
						intent.putExtra("word", text);
						// The result must be set before onBackPressed calls finish, or the caller
						// would not receive the word.
						setResult(RESULT_OK, intent);
						onBackPressed();
					}
				});
		System.out.println("searchButton: " + searchButton);

		searchInput.setText("التعريف غير متوفر، ادخل جذر الكلمة و حاول مجدداً");

		searchInput.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// textCleared starts true, so the first touch wipes the prefilled hint once and
				// later touches keep what the user typed. Returning false lets the EditText still
				// handle the touch itself, such as placing the cursor.
				if (textCleared)
				{
					searchInput.setText("");
					textCleared = false;
				}
				return false;
			}
		});

		// creates the input text field
		LinearLayout.LayoutParams inputTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputTextParams.weight = 0.94F;
		inputTextParams.setMargins(0, 0, 10, 0);
		inputTextParams.gravity = 1;
		searchInput.setLayoutParams(inputTextParams);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		if (isEmpty)
		{
			layout.addView(searchInput, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(searchButton, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		else
		{
			// dir='rtl' lays the page out right to left. result is inserted as raw markup, so it
			// renders as HTML rather than plain text.
			String fixedText = "<html dir='rtl'><body>" + result + "</body></html>";
			webView.loadDataWithBaseURL(null, fixedText, "text/html", "utf-8", null);
			layout.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		setContentView(layout);

	}

	/**
	 * Read and cleared by the input's touch listener in onCreate.
	 */
	boolean textCleared = true;
}
