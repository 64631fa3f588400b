/*
 * Lets the reader adjust font size, brightness and background colour, previewing each choice in a
 * WebView sample. Starting values come in as intent extras, and the seek bars and three background
 * buttons update the fields and the preview as they change. When back is pressed, the current
 * background, font size and brightness are returned with RESULT_OK and isSettings. Labels switch
 * between Arabic and English according to isArabic.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class bookSettingsActivity extends Activity {
	// User defined
	private int fontSize;
	/**
	 * Brightness on the seek bar's 0–100 scale, divided by 100 to give the preview's alpha.
	 */
	private float brightness;
	private boolean isArabic;
	/**
	 * 0 means white, 1 means night and 2 means sepia; any other starting value renders the sepia
	 * style.
	 */
	private int background;

	// Views
	private SeekBar fontSeekBar;
	private SeekBar brightnessSeekBar;
	private Button sepiaButton;
	private Button nightButton;
	private Button whiteButton;
	private WebView sampleView;

	/**
	 * styledHtml is rebuilt by each background button. fontMarkup is built once in onCreate from
	 * the starting font size, so later font changes reach the preview only through
	 * setDefaultFontSize.
	 */
	String styledHtml = "";
	String fontMarkup = "";

	@Override
	public void onBackPressed() {
		// Returns the chosen settings instead of calling super, so the caller receives them
		// through onActivityResult.
		System.out.println("onBackPressed");
		Intent returnIntent = new Intent();
		returnIntent.putExtra("isSettings", true);
		returnIntent.putExtra("background", background);
		returnIntent.putExtra("fontSize", fontSize);
		returnIntent.putExtra("brightness", brightness);
		setResult(RESULT_OK, returnIntent);
		finish();
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.settings_phone);

		super.onCreate(savedInstanceState);

		// The caller must supply extras, or the reads below throw. A missing key reads as 0, 0f or
		// false.
		Bundle extras = getIntent().getExtras();

		this.fontSize = extras.getInt("fontSize");
		this.brightness = extras.getFloat("brightness");
		this.background = extras.getInt("currentBack");
		this.isArabic = extras.getBoolean("isArabic");

		// Integer division: for example, fontSize 30 gives 5 and fontSize 20 gives 3.
		int currentFontSetting = fontSize / 6;

		TextView textFont = (TextView) findViewById(R.id.Text_font);
		TextView textBrightness = (TextView) findViewById(R.id.Text_brightness);
		TextView textBack = (TextView) findViewById(R.id.Textback);

		brightnessSeekBar = (SeekBar) findViewById(R.id.seekBarbright);
		fontSeekBar = (SeekBar) findViewById(R.id.seekBarfont);

		fontSeekBar.setProgress(fontSize);
		// The cast truncates; for example, a brightness of 55.7 shows as 55.
		brightnessSeekBar.setProgress((int) brightness);

		sepiaButton = (Button) findViewById(R.id.button_sepia);
		nightButton = (Button) findViewById(R.id.button_night);
		whiteButton = (Button) findViewById(R.id.button_white);

		sampleView = (WebView) findViewById(R.id.sample_view);
		sampleView.getSettings().setJavaScriptEnabled(true);

		if (isArabic) {
			whiteButton.setText("خلفية بيضاء");

			textFont.setText("        حجم الخط           ");
			textBrightness.setText("        قوة الضوء           ");
			textBack.setText("        خلفية القراءة           ");

			fontMarkup = "<p><i><font size='" + (currentFontSetting) + "'>حجم الخط</font></i></p>";
		}
		else {
			whiteButton.setText("White mode");

			textFont.setText("Font Size");
			textBrightness.setText("Brightness");
			textBack.setText("Background");

			fontMarkup = "<p><i><font size='" + (currentFontSetting) + "'>font size</font></i></p>";
		}

		if (background == 0) {
			styledHtml = "<html><body style='color: #000000; background-color: #ffffff'><h2>" + fontMarkup + "</h2></body></html>";
		}
		else if (background == 1) {
			styledHtml = "<html><body style='color: #ffffff; background-color: #000000'><h2>" + fontMarkup + "</h2></body></html>";
		}
		else {
			styledHtml = "<html><body style='color: #000000; background-color: #FFF8E5'><h2>" + fontMarkup + "</h2></body></html>";
		}
		// Wrapped in a right-to-left document with no base URL. The string is passed as UTF-8
		// text/html.
		sampleView.loadDataWithBaseURL(null, "<html dir='rtl'><body>" + styledHtml + "</body></html>", "text/html", "utf-8", null);

		// For example, a brightness of 40 gives alpha 0.4, which makes the preview more
		// transparent.
		float currentBrightnessSet = brightness / 100;
		System.out.println("currentBrightnessSet: " + currentBrightnessSet);
		sampleView.setAlpha(currentBrightnessSet);

		int currentFontSet = fontSize / 6;
		// For example, fontSize 48 gives a default font size of 8.
		sampleView.getSettings().setDefaultFontSize(currentFontSet);

		whiteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The WebView background is set along with the HTML, so areas outside the body
				// match the chosen mode.
				sampleView.setBackgroundColor(Color.WHITE);

				styledHtml = "<html><body style='color: #000000; background-color: #ffffff'><h2>" + fontMarkup + "</h2></body></html>";
				sampleView.loadDataWithBaseURL(null, "<html dir='rtl'><body>" + styledHtml + "</body></html>", "text/html", "utf-8", null);
				// Recorded so that onBackPressed returns white as the choice.
				background = 0;
			}
		});

		if (isArabic) {
			nightButton.setText("خلفية ليلية");
		}
		else {
			nightButton.setText("night mode");
		}

		nightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				background = 1;
				styledHtml = "<html><body style='color: #ffffff; background-color: #000000'><h2>" + fontMarkup + "</h2></body></html>";
				sampleView
						.loadDataWithBaseURL(null, "<html dir='rtl'><body>" + styledHtml + "</body></html>", "text/html", "utf-8", null);

				sampleView.setBackgroundColor(Color.BLACK);
			}
		});

		if (isArabic) {
			sepiaButton.setText("خلفية هادئة");
		}
		else {
			sepiaButton.setText("sepia mode");
		}
		sepiaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				styledHtml = "<html><body style='color: #000000; background-color: #FFF8E5'><h2>" + fontMarkup + "</h2></body></html>";
				sampleView
						.loadDataWithBaseURL(null, "<html dir='rtl'><body>" + styledHtml + "</body></html>", "text/html", "utf-8", null);

				sampleView.setBackgroundColor(Color.parseColor("#FFF8E5"));

				background = 2;

			}
		});

		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				System.out.println(".....111.......");

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				System.out.println(".....222.......");

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Stores the raw progress, which is the value returned on back.
				brightness = progress;
				float currentBrightness = brightness / 100;
				System.out.println("currentBrightnessSet: " + currentBrightness);
				sampleView.setAlpha(currentBrightness);

			}
		});

		// With a range of 0 to 100, the preview font size runs from 0 up to 100 / 6 = 16.
		fontSeekBar.setMax(100);
		fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				System.out.println(".....111.......");

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				System.out.println(".....222.......");

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				System.out.println(".....333......." + progress);
				// Stored unscaled and returned on back. Only the preview uses the divided value.
				fontSize = progress;
				int currentFont = fontSize / 6;
				sampleView.getSettings().setDefaultFontSize(currentFont);

			}
		});
	}
}
