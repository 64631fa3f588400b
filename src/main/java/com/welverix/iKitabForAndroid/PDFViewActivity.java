/*
 * Displays a PDF book from a file path and remembers the reader's page in the current book record.
 * onCreate reads the path, password and part count from the intent and picks the start page. A
 * stored page wins when the record is locked; otherwise the start page is partCount times 20.
 * PDFView then loads the file with this activity as its listener, and m() keeps pageNumber
 * current. Both the back key and a "finish_activity" broadcast store pageNumber in the book
 * record, lock it, write it through BookDatabase and finish.
 */
package com.welverix.iKitabForAndroid;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.test.PDFView;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

public class PDFViewActivity extends AppCompatActivity implements com.github.barteksc.test.k.f_2,
		com.github.barteksc.test.k.d_2, com.github.barteksc.test.k.g_2
{

	PDFView pdfView;
	/**
	 * The value 20 is overwritten in onCreate before the document opens; afterwards m() holds the
	 * latest page reported.
	 */
	Integer pageNumber = 20;
	String title, bookPath, password;
	/**
	 * pageChanges starts at 1 and changes only in m().
	 */
	int partCount, pageChanges = 1;
	/**
	 * Static, like appContext, so both refer to the most recently created viewer; onCreate sets
	 * them before any save can run.
	 */
	private static BookRecord sharedState;

	@Override
	public void onBackPressed()
	{
		System.out.println("onBackPressed");
		System.out.println("PageNumber: " + pageNumber);
		// The page is stored first, then lock marks the record so the next onCreate reopens at
		// this page rather than at partCount times 20.
		sharedState.setLastChapter(pageNumber);
		sharedState.lock();
		String languageCode = ((iKitabApp) this.getApplication()).getLanguageCode();
		BookDatabase db = new BookDatabase(appContext, languageCode);
		db.open();
		db.updateBook(sharedState);
		db.close();
		finish();
	}

	private static Context appContext;
	private BroadcastReceiver finishReceiver;

	/** The finish receiver goes with its viewer, so a closed viewer stores no page. */
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pdfView = (PDFView) findViewById(R.id.pdfView);
		System.out.println("onCreate called#");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		appContext = this;
		sharedState = ((iKitabApp) this.getApplication()).getCurrentBook();

		Bundle extras = getIntent().getExtras();
		bookPath = extras.getString("BOOKDIRPATH");
		password = extras.getString("PASSWORD");
		partCount = extras.getInt("PARTCOUNT");
		extras.getInt("bookid");
		extras.getBoolean("ISLOADED");
		// For example, PARTCOUNT 3 starts at page 60, unless the record is locked, in which case
		// its saved last chapter is used.
		pageNumber = partCount * 20;
		if (sharedState.isLocked())
		{
			pageNumber = sharedState.getLastChapter();
		}
		System.out.println("#########path: " + bookPath);
		System.out.println("partCount: " + partCount);
		// With no BOOKDIRPATH extra nothing loads, but the receiver below is still registered, so
		// onDestroy has one to unregister.
		if (bookPath != null)
		{
			displayFromUri(bookPath, password);
		}

		// Only this action string triggers the save-and-close path in the receiver.
		IntentFilter intFilter = new IntentFilter("finish_activity");

		registerReceiver(finishReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (action.equals("finish_activity"))
				{
					// pageNumber is already the page in the merged book, as onBackPressed saves it.
					sharedState.setLastChapter(pageNumber);
					sharedState.lock();
					String languageCode = ((iKitabApp) PDFViewActivity.this.getApplication()).getLanguageCode();
					BookDatabase db = new BookDatabase(appContext, languageCode);
					db.open();
					db.updateBook(sharedState);
					db.close();
					finish();
				}
			}
		}, intFilter);
	}

	private void displayFromUri(String path, String password)
	{
		title = "";
		System.out.println("Path: " + path);
		System.out.println("displayFromUri called#");
		// The password is given to the view before the file is configured, since opening it may
		// need it.
		pdfView.setPassword(password);
		
		// The configurator from v() takes the start page and this activity as listener three
		// times, and c() is called only after every option is set.
		PDFView.b_2 config = pdfView.v(Uri.fromFile(new File(path)));
		config.a(pageNumber);
		config.e(this);
		config.b(true);
		config.d(this);
		config.g(new com.github.barteksc.test.m.a_2(this));
		config.h(10);
		config.f(this);
		config.c();
	}

	/**
	 * PERMISSION_CODE must match in onRequestPermissionsResult for the picker to open.
	 */
	private static final int REQUEST_CODE = 42;
	private static final int PERMISSION_CODE = 42042;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		System.out.println("onCreateOptionsMenu called#");
		getMenuInflater().inflate(R.menu.actionbar, menu);
		return true;
	}

	void launchPicker()
	{
		System.out.println("launchPicker called#");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("application/pdf");
		try
		{
			startActivityForResult(intent, REQUEST_CODE);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, R.string.error_puchase_book, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		System.out.println("onRequestPermissionsResult called#");
		// The picker opens only when the code matches and the first result is granted; an empty
		// result array does nothing.
		if (requestCode == PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			launchPicker();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any OK result reopens the stored bookPath with the stored password.
		if (resultCode == RESULT_OK)
		{
			data.getData();
			System.out.println("onActivityResult called#");
			displayFromUri(bookPath, password);
		}
	}

	private static final String logTag = PDFViewActivity.class.getSimpleName();

	/**
	 * Walks the outline depth first and logs each entry with a prefix one dash longer per level:
	 * "-" at the top, "--" for a child, "---" for a grandchild.
	 */
	public void printBookmarks(List<PdfDocument.Bookmark> tree, String sep)
	{
		System.out.println("printBookmarksTree called#");
		for (PdfDocument.Bookmark b : tree)
		{
			Log.e(logTag, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
			if (b.hasChildren())
			{
				printBookmarks(b.getChildren(), sep + "-");
			}
		}
	}

	/**
	 * Called with the page count once the document loads, it logs the metadata and then the full
	 * outline.
	 */
	@Override
	public void d(int nbPages)
	{
		System.out.println("loadComplete called#");
		PdfDocument.Meta meta = pdfView.getDocumentMeta();
		Log.e(logTag, "title = " + meta.getTitle());
		Log.e(logTag, "author = " + meta.getAuthor());
		Log.e(logTag, "subject = " + meta.getSubject());
		Log.e(logTag, "keywords = " + meta.getKeywords());
		Log.e(logTag, "creator = " + meta.getCreator());
		Log.e(logTag, "producer = " + meta.getProducer());
		Log.e(logTag, "creationDate = " + meta.getCreationDate());
		Log.e(logTag, "modDate = " + meta.getModDate());

		printBookmarks(pdfView.getTableOfContents(), "-");

	}

	/**
	 * A page that fails to load is only logged, and reading continues.
	 */
	@Override
	public void i(int page, Throwable t)
	{
		Log.e(logTag, "Cannot load page " + page);
	}

	/**
	 * Records the reported page and shows it one higher in the title; with title empty after
	 * displayFromUri, page 4 of 120 shows " 5 / 120". pageChanges grows only once the page is past
	 * 25.
	 */
	@Override
	public void m(int page, int pageCount)
	{
		pageNumber = page;
		System.out.println("onPageChanged: " + pageNumber);
		System.out.println("page: " + page);
		System.out.println("pageCount: " + pageCount);
		if (pageNumber > 25)
			pageChanges++;
		setTitle(String.format("%s %s / %s", title, page + 1, pageCount));
	}
}
