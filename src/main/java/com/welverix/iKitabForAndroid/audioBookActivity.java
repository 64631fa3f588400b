/*
 * Streams an audiobook chapter by chapter, with play, pause, skip and seek controls. On creation a
 * background task fetches the chapter list with HTTP Basic authentication, parses titles out of
 * the response text and builds one audio URL per chapter; when the task finishes, initViews wires
 * the controls and a drawer that lists the chapters. Playback goes through one MediaPlayer at a
 * time: playChapter releases the current player and prepares a new one, onCompletion advances to
 * the next chapter, and updateProgress reschedules itself each second to move the seek bar and
 * time labels while audio plays.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * This is an Activity which implements basic functionalities of the media
 * player Play, pause, stop, seekTo are some. A seekBar is used for in-app
 * progress indication of buffering progress. A SeekBar is used for normal
 * progress indications.
 */

public class audioBookActivity extends Activity implements
		OnClickListener, OnTouchListener, OnCompletionListener,
		OnBufferingUpdateListener {

	// media player
	private MediaPlayer mediaPlayer;
	/**
	 * Length of the prepared chapter in milliseconds, read after each prepare and used to convert
	 * between playback position and seek-bar percent in both directions.
	 */
	private int durationMs;
	private TextView timePassedView, timeRemainView, bookTitleView, chapterTitleView;
	private ImageView coverImage;

	// buttons
	private Button playButton, forwardButton, backwardButton, menuButton, backButton;

	// seek bar for progress
	private SeekBar seekBar;
	/**
	 * Index into chapterTitles and chapterUrls; the forward, backward and completion handlers keep
	 * it between 0 and the last chapter.
	 */
	private int currentChapter = 0;

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private DrawerAdapter chapterAdapter;
	private String[] chapterTitles, chapterUrls;
	/**
	 * Chapter titles shown in the drawer, filled on the background thread before the adapter is
	 * built.
	 */
	ArrayList<String> chapterList = new ArrayList<String>();

	private View scroller;


	/**
	 * Sends a GET with a Basic Authorization header built from user and pass, and returns the body
	 * as text. Any failure is caught and printed, and the empty string is returned in its place.
	 */
	public static String fetchWithAuth(String URL, String user, String pass) {

		System.out.println("downloadURL started");
		InputStream is = null;
		String returnString = "";
		
		String login = user + ":" + pass;
		// NO_WRAP: a line break after the credentials would end the header early.
		String base64login = Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);
		
		String AuthBasicRealm = "Basic " + base64login;

		try {
			URL aURL = new URL(URL);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			conn.setRequestProperty("Authorization", AuthBasicRealm);
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(10000);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");

			// Starts the query
			conn.connect();
			int response = conn.getResponseCode();

			// Turning non-200 codes into an exception sends them to the same catch block as
			// network failures.
			if (response != 200) {
				System.out.println("Error: Got response code: " + response);
				throw new Exception("Error: Got response code: " + response);
			}

			is = conn.getInputStream();

			// Convert the InputStream into a string
			returnString = readStream(is);

		} catch (Exception e) {
			System.out.println("######Exception: " + e.toString());
		}
		return returnString;

	}

	/**
	 * Copies the stream into memory in 1024-byte chunks and decodes it with the platform default
	 * charset; an IOException yields the empty string.
	 */
	private static String readStream(InputStream is) {
		System.out.println("readStream: ");
		
		byte[] buffer = new byte[1024];
	    ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		int count;
		try {
			BufferedOutputStream bo = new BufferedOutputStream(byteArray);
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = is.read(buffer)) > 0)
			{
				bo.write(buffer, 0, count);	
			}
			
			// The buffered stream holds bytes until its buffer fills, so without this flush
			// byteArray could be missing the tail of the body.
			bo.flush();
			System.out.println("######byteArray: " + byteArray.toString());

			return byteArray.toString();
		} catch (IOException e) {
			System.out.println("######IOException: ");
			return "";
		}
		
	}

	// initializing the UI view buttons, seekBar, textViews etc
	private void initViews() {
		// This must run after the chapter list is loaded, because it reads chapterTitles for the
		// first label. The player is created here with no data source; the play button sets one
		// when it is first used.
		playButton = (Button) findViewById(R.id.play_button);
		playButton.setOnClickListener(this);

		forwardButton = (Button) findViewById(R.id.forward_button);
		forwardButton.setOnClickListener(this);

		backwardButton = (Button) findViewById(R.id.backward_button);
		backwardButton.setOnClickListener(this);
		// Playback starts at chapter 0, so there is no previous chapter to go back to.
		backwardButton.setEnabled(false);
		backwardButton.setAlpha(0.5f);
		
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);


		seekBar = (SeekBar) findViewById(R.id.SeekBarTestPlay);
		seekBar.setMax(99); // It means 100% .0-99
		seekBar.setOnTouchListener(this);

		bookTitleView = (TextView) findViewById(R.id.book_title);
		chapterTitleView = (TextView) findViewById(R.id.chap_title);
		
		timePassedView = (TextView) findViewById(R.id.time_passed);
		timeRemainView = (TextView) findViewById(R.id.time_remain);

		coverImage = (ImageView) findViewById(R.id.cover_image);

		bookTitleView.setText(((iKitabApp) getApplication()).getCurrentBook().getTitle());	
		chapterTitleView.setText(chapterTitles[currentChapter]);	
		timePassedView.setText("00:00");	
		timeRemainView.setText("00:29");
		coverImage.setBackgroundResource(R.drawable.cover_audio);
		coverImage.setAdjustViewBounds(true);

		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		
		chapterAdapter = new DrawerAdapter(this,
				R.layout.mdrawer_listview_audio_item, chapterList, true);
		drawerList.setAdapter(chapterAdapter);
		

		menuButton = (Button) findViewById(R.id.menu_button);
		// Toggles the chapter drawer: closes it when it is open, otherwise opens it.
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(drawerList)) {

					if (drawerLayout.isDrawerOpen(drawerList)) {
						drawerLayout.closeDrawer(drawerList);
					}
				} else {
					drawerLayout.openDrawer(drawerList);
				}
			}
		});

	}

	// Handler to update UI timer, progress bar etc,.
	private final Handler handler = new Handler();;

	/**
	 * Updates the seek bar and the time labels, and repeats every second while
	 * playing
	 * */

	private void updateProgress() {
		// Example: at 45000 ms into a 180000 ms chapter, 45000 / 180000 * 100 gives 25. The float
		// cast keeps the division from truncating to 0.
		seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / durationMs) * 100)); // This
																								// math
																								// construction
																								// give
																								// a
																								// percentage
																								// of
																								// "was
																								// playing"/"song
																								// length"
		
		System.out.println("#####mediaFileLengthInMilliseconds: " + durationMs);
		System.out.println("#####mediaPlayer getCurrentPosition(): " + mediaPlayer.getCurrentPosition());

		// Update the elapsed time
		timePassedView.setText(formatTime(mediaPlayer
				.getCurrentPosition()));

		// Update the remaining time
		timeRemainView.setText( formatTime(durationMs
				- mediaPlayer.getCurrentPosition()));


		// The loop reschedules only while audio plays, so pausing stops it; the play button calls
		// updateProgress again to restart it.
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				@Override
				public void run() {
					updateProgress();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}
	
	/**
	 * Formats milliseconds as zero-padded minutes and seconds: 125000 ms is 125 s, which is 2
	 * minutes and 5 seconds, so the result is "02:05". Minutes are not capped, so 6000000 ms
	 * prints as "100:00".
	 */
	public String formatTime(int passedTimeInMilisec) {
		
		int totalSecs = (passedTimeInMilisec / 1000);
		int minutes = totalSecs / 60;
		int seconds = totalSecs - (minutes * 60);
		String minutesText, secondsText;
		
		if (minutes < 10)
			minutesText = "0" + minutes;
		else
			minutesText = "" + minutes;
		
		if (seconds < 10)
			secondsText = "0" + seconds;
		else
			secondsText = "" + seconds;
		
		return minutesText + ":" + secondsText;
	}
	
	/**
	 * Switches to the given chapter. The old player is released and a new one is created, because
	 * a released player can't be reused. prepare blocks until the source is ready; if any step
	 * throws, the method returns before start and leaves the buttons as they were.
	 */
	public void playChapter(int chapter) {
		
		System.out.println("playChapter");
		
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();

		currentChapter = chapter;
		try {
			// Set Media Player
		
			mediaPlayer = new MediaPlayer();
			// Listeners belong to a single player instance, so they must be registered again on
			// each new one.
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setDataSource(chapterUrls[chapter]);
			chapterTitleView.setText(chapterTitles[currentChapter]);
			mediaPlayer.prepare();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		durationMs = mediaPlayer.getDuration();

		mediaPlayer.start();

		playButton.setBackgroundResource(R.drawable.rpause);

		updateProgress();
		
		// Button states follow the index: with three chapters, chapter 0 disables backward and
		// chapter 2 disables forward.
		if(currentChapter==0)
		{
			backwardButton.setEnabled(false);
			backwardButton.setAlpha(0.5f);
		}
		else
		{
			backwardButton.setEnabled(true);
			backwardButton.setAlpha(1f);
		}
		
		if(currentChapter==chapterUrls.length-1)
		{
			forwardButton.setEnabled(false);
			forwardButton.setAlpha(0.5f);
		}

		else
		{
			forwardButton.setEnabled(true);
			forwardButton.setAlpha(1f);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();
		finish();
	}

	/**
	 * Method which updates the SeekBar secondary progress by current song
	 * loading from URL position
	 * */
	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// percent is how much of the stream has buffered, shown as the bar's secondary track.
		seekBar.setSecondaryProgress(percent);
		System.out.println("percent: " + percent);
	}

	/**
	 * Handles clicks on the player buttons
	 * */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.play_button) {
			// code to play from URL
			try {

				// The source is set and prepared on every click. The exception is caught so that
				// the play/pause toggle below still runs when this step fails.
				mediaPlayer.setDataSource(chapterUrls[currentChapter]);
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}

			durationMs = mediaPlayer.getDuration();
			System.out.println("mediaFileLengthInMilliseconds: " +durationMs);

			// Starts playback when nothing is playing and pauses it otherwise, swapping the button
			// image to match.
			if (!(mediaPlayer.isPlaying())) {

				mediaPlayer.start();
				playButton.setBackgroundResource(R.drawable.rpause);
			} else {

				mediaPlayer.pause();
				playButton.setBackgroundResource(R.drawable.rplay);

			}
			updateProgress();
			return;
		}

		if (v.getId() == R.id.forward_button) {
			
			System.out.println("forward_button clicked cur chapt: " + currentChapter);
			
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			
			// At the last chapter the click only stops the current audio.
			if(currentChapter<chapterUrls.length-1)	
				currentChapter++;
			else
				return;

			timePassedView.setText("00:00");
			System.out.println("load chapter1: " + currentChapter);

			// playing next
			playChapter(currentChapter);
			return;
		}

		if (v.getId() == R.id.backward_button) {
			System.out.println("backward_button clicked cur chapt: " + currentChapter);

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			
			// At chapter 0 the click only stops the current audio.
			if(currentChapter>0)	
				currentChapter--;
			else
				return;
			
			timePassedView.setText("00:00");
			System.out.println("load chapter2: " + currentChapter);

			// playing previous
			playChapter(currentChapter);
			return;

		}
		
		if (v.getId() == R.id.back_button) {
			// Stops the audio and finishes the activity, the same as onBackPressed.
			super.onBackPressed();
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			finish();
		}
	}

	/**
	 * Plays the next chapter when the current one finishes
	 * */
	@Override
	public void onCompletion(MediaPlayer arg0) {

		// When the last chapter ends, playback simply stops.
		if(currentChapter<chapterUrls.length-1)	
		{
			currentChapter++;
			timePassedView.setText("00:00");
			playChapter(currentChapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_book_layout);

		scroller = findViewById(R.id.SCROLLER_ID);
		scroller.setFocusable(true);
		scroller.setFocusableInTouchMode(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		drawerList = (ListView) findViewById(R.id.right_drawer);
		
		// The chapter list is fetched off the main thread; initViews runs only after the task
		// finishes.
		ChapterLoadTask bookLoadTasks = new ChapterLoadTask();
		bookLoadTasks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class ChapterLoadTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(audioBookActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading message language follows the app's night mode flag.
			if (((iKitabApp) getApplication()).isNightMode())
				progressDialog.setMessage("\tجاري تنزيل لائحة الكتب...");
			else
				progressDialog.setMessage("\tLoading list of books...");

		}

		@Override
		protected Void doInBackground(Void... voids) {
			
			String responseContent = fetchWithAuth(
					"https://bookstore.example/ebook_perapp_service/OrderPurchase/getaudiobookchapters?idautosub=" + getIntent().getIntExtra("BOOKIDAUTO", 0),
					"YOUR_USERNAME", "YOUR_PASSWORD");

			// Newlines and double quotes are removed so that keys and values are bare text for the
			// index searches below.
			responseContent = responseContent.replaceAll("\n", "");
			responseContent = responseContent.replaceAll("\"", "");
			responseContent = responseContent.replaceAll("\"", "");

			System.out.println("responseContent getaudiobookchapters: " + responseContent);

			// Splitting on "}," gives one piece per chapter object. The arrays are sized for every
			// piece, including pieces that hold no chapter.
			String[] allArrayEntries= responseContent.split(Pattern.quote("},"));
			
			int chapterListSize =allArrayEntries.length;
			
			chapterTitles = new String[chapterListSize];
			chapterUrls = new String[chapterListSize];
			
			
			
			int i = 0;
			// Parsing stops at the first piece without "chapterid", so any later slots of
			// chapterTitles stay null.
			while(i<allArrayEntries.length && allArrayEntries[i].contains("chapterid"))
			{
				String currentEntry = allArrayEntries[i];
				System.out.println("currentEntry: " + currentEntry);
				
				int idIndexStart = currentEntry.indexOf("chapterid");
				
				int offset2 = 11;
				
				// The id runs from a fixed offset past where the "chapterid" key begins up to the
				// first comma. The piece is then cut after that comma, so the next search starts
				// at the title.
				int idIndexEnd = currentEntry.indexOf(",");
				
				String chapID = currentEntry.substring(idIndexStart+offset2, idIndexEnd);
				
				System.out.println("chapID: " + chapID);
				
				currentEntry = currentEntry.substring(idIndexEnd+1);
				
				System.out.println("currentEntry updated: " + currentEntry);
				
				
				int titleIndexStart = currentEntry.indexOf("chaptername");
				
				int offset3 = 13;
				
				// A title that contains a comma is cut short at that comma.
				int titleIndexEnd = currentEntry.indexOf(",");
				
				String chapTitle = currentEntry.substring(titleIndexStart+offset3, titleIndexEnd);
				
				System.out.println("chapTitle: " + chapTitle);
				
				chapterTitles[i] = chapTitle;
				
				currentEntry = currentEntry.substring(titleIndexEnd+1);
				
				System.out.println("currentEntry updated2: " + currentEntry);
				
				
				
				int lengthIndexStart = currentEntry.indexOf("chapterLength");
				
				int offset4 = 16;
				
				// The length runs to the end of the piece; like chapID, it is only printed.
				String chapLength = currentEntry.substring(lengthIndexStart+offset4);
				
				System.out.println("chapLength: " + chapLength);
				
				// The URL depends on the book and the entry position: i = 0 gives <idautosub>_1.mp3.
				chapterUrls[i] = "https://www.bookstore.example/audio/books/lb/" + getIntent().getIntExtra("BOOKIDAUTO", 0) + "_"+(i+1)+".mp3";
				
				
				
				i++;
			}
				

			// Copies titles until the first null slot left by the parse loop.
			for (int chapIndex = 0; chapIndex < chapterTitles.length; chapIndex++)
			{	
				if(chapterTitles[chapIndex]!=null)
					chapterList.add(chapterTitles[chapIndex]);
				
				else
					break;
				
			}
			
			// Adapters must be set on the UI thread, so the drawer update is posted through a view
			// instead of being done here.
			scroller.post(new Runnable() {
	            @Override
	            public void run() {
	            	chapterAdapter = new DrawerAdapter(audioBookActivity.this,
							R.layout.mdrawer_listview_audio_item, chapterList, true);
					drawerList.setAdapter(chapterAdapter);
					chapterAdapter.notifyDataSetChanged();
	            }
	        });

			

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// initViews reads chapterTitles, so it has to wait for doInBackground to finish; it
			// also builds its own adapter over the same chapterList.
			initViews();
			
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Seeks playback to the position selected on the seek bar
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int viewID = v.getId();
		if (viewID == R.id.SeekBarTestPlay) {
			if (mediaPlayer.isPlaying()) {
				SeekBar sb = (SeekBar) v;

				// The division happens first: for a 180000 ms chapter, 180000 / 100 is 1800, and
				// 1800 times progress 25 gives 45000 ms. Seeking happens only while audio plays.
				int playPositionInMillisecconds = (durationMs / 100) * sb.getProgress();			
				System.out.println("playPositionInMillisecconds: " + playPositionInMillisecconds);

				mediaPlayer.seekTo(playPositionInMillisecconds);
				
			}
		}
		// Returning false lets the SeekBar handle the touch itself and move its thumb.
		return false;
	}
}
