package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.ebook.webservice.DeleteBookTask;
import com.welverix.iKitabForAndroid.inapp.ProductInfo;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import com.welverix.iKitabForAndroid.OnItemClickListener;

/**
 * Shop, library and subscription screens share one activity; hasBooks, bookSelected and tabsShown
 * record which view is current.
 */
public class mainPageShop extends AppCompatActivity 
implements OnItemClickListener, View.OnTouchListener {
	
	String userToken;
	private Boolean bookSelected;
	private ShelfBookAdapter libraryAdapter;
	private Boolean homeViewPending;
	private int savedScrollPosition;
	private HiddenBooksAdapter hiddenBooksAdapter;
	private Boolean hasBooks;
	private ShopBookAdapter subscriptionAdapter;
	private Boolean tabsShown;
	String storagePath;
	private TextView shopLabel;
	private TextView libraryLabel;
	private TextView subscriptionLabel;
	private ImageView bannerImage;
	private View rootView;
	private Button libraryMenuButton;
	private ListView drawerListView;
	private ListView categoryListView;
	private PopupWindow popupWindow;
	private Button arabicAllBooksTab;
	private Button categoriesSubButtonEng;
	private Button searchButton;
	private Dialog confirmDialog;
	private String currentBookId;
	private Button arabicPurchasedButton;
	private Button changePasswordEng;
	private GridView bookGrid;
	private Button deleteButtonEng;
	private GridView categoryGrid;
	private Button arabicUnlimitedButton;
	private GridView subscriptionGrid;
	private Context context;
	private GridView searchGrid;
	private Activity activity;
	private BookShelfAdapter libraryBooksAdapter;
	private ProgressDialog loadingDialog;
	private Button arabicPurchasedTab;
	private Button contactButtonEng;
	private Button arabicSubscriptionTab;
	private Button englishSubscriptionTab;
	private SubscriptionGridAdapter subscriptionGridAdapter;
	private RecyclerView bookListRecycler1;
	private RecyclerView bestSellersList;
	private ScrollView contentScroll;
	private RecyclerView bookListRecycler3;
	private TextView featuredTitle;
	private TextView categoryTitle;
	private TextView featuredTitle2;
	private TextView catLabel;
	private Button allBooksButton2;
	private Button freeBooksButton;
	private Button button;
	private Button backToShopButton;
	private DrawerAdapter drawerAdapter;
	private DrawerAdapter categoryDrawerAdapter;
	private ArrayList<BookRecord> libraryBooks = new ArrayList<BookRecord>();
	private ArrayList<BookRecord> shopBooks = new ArrayList<BookRecord>();
	private ArrayList<BookRecord> subscriptionBooks = new ArrayList<BookRecord>();
	private ArrayList<Integer> bookIds2 = new ArrayList<Integer>();
	private ArrayList<BookRecord> hiddenBooks = new ArrayList<BookRecord>();
	private ArrayList<Integer> hiddenBookIds = new ArrayList<Integer>();
	private ArrayList<Category> shelfItems = new ArrayList<Category>();
	private ProductInfo[] inAppProducts;
	ArrayList<String> bookTitles;
	private ArrayList<String> drawerItems;
	String bookFilePath;
	String currentUrl;
	String currentDestPath;
	int storageProgress;

	private void showSettingsDialog() {
		
		
		String [] values = {
				"Sign out",
				"Change Password",
				"Contact Us",
				"restore",
				"dismiss"
		};

		// Entries are replaced by position, so both arrays must keep the order the click handler
		// expects.
		if( ((iKitabApp)getApplication()).isNightMode() ) {
			values[0] = "تسجيل الخروج";
			values[1] = "تغيير كلمة السر";
			values[2] = "الاتصال بنا";
			values[3] = "استعادة الكتب";
			values[4] = "رجوع";
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				R.layout.setting_layout,
				values);


		// confirmDialog must already be created with a listView1 view.
		ListView listView = (ListView)confirmDialog.findViewById(R.id.listView1);     
		listView .setAdapter(adapter);
		listView.setFadingEdgeLength(5);
		

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog is closed before any branch, so every choice, including the last,
				// dismisses it.
				confirmDialog.dismiss();

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				// Rows map by position: 0 is sign in or out, 1 is change password, 2 is contact.
				// Without a token, row 0 opens the login page with request code 0.
				if (position == 0) {
					if (userToken == null) {
						Intent intent = new Intent(context, loginPage.class);
						startActivityForResult(intent, 0);
						return;
					} else {
						// The Arabic and English variants of each dialog use separate ids, 4/21
						// and 5/22.
						if( ((iKitabApp)getApplication()).isNightMode() ) {
							showDialog(4);
						} else {
							showDialog(21);
						}
					}

				} else if (position == 1) {
					if( ((iKitabApp)getApplication()).isNightMode() ) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				} else if (position == 2) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "support@bookshop.example" });
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "iKitab client");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");

					// With no email app installed, the chooser fails and a short toast is shown
					// instead.
					try {
						startActivity(Intent.createChooser(emailIntent,
								"Send mail..."));

					} catch (ActivityNotFoundException ex) {
						Toast.makeText(mainPageShop.this,
								"There are no email clients installed.",
								Toast.LENGTH_SHORT).show();
					}
				}  else if (position == 3) {
					confirmDialog.dismiss();
				}
				
			}
		});
		

	}
	
	/**
	 * Opens the same change-password dialog as row 1 of the settings list.
	 */
	public void showAccountDialog() {
		if( ((iKitabApp)getApplication()).isNightMode() ) {
			showDialog(5);
		} else {
			showDialog(22);
		}
	}
	
	
	/**
	 * Reads until read() returns 0 or -1 and decodes with the platform default charset. An
	 * IOException yields "", which callers cannot tell apart from an empty body.
	 */
	private static String readStream(InputStream is) {
		System.out.println("readStream: " );
		byte[] biffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		
		try {

			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(bo);
			while ((len = is.read(biffer)) > 0) {
				bufferedOutputStream.write(biffer, 0, len);
			}
			
			bufferedOutputStream.flush();
			System.out.println("######byteArray: " + new String(bo.toByteArray()));
			return new String(bo.toByteArray());

		} catch (IOException e) {
			System.out.println("######IOException: " );
			return "";
			
		}
	}
	
	private void onDownloadTick(int perc) {
		
	}
	
	private void startDownloadBook(String bookUrl, String destPath) {
		System.out.println("startDownloadBook url: "+bookUrl +", destPath: "+destPath);
		// The last requested URL and path are kept in fields and overwritten by each new download.
		currentUrl = bookUrl;
		currentDestPath = destPath;
			new BookDownloadTask().execute(currentUrl, currentDestPath);
	}
	
	private void startDownloadPdfBook(String bookUrl, String destPath) {
		System.out.println("startDownloadPDFBook url: "+bookUrl +", destPath: "+destPath);

        currentUrl = bookUrl;
        // ".pdf" is appended to the given path, so "/x/book" is saved as "/x/book.pdf".
        currentDestPath = destPath+".pdf";
    		new DownloadPdfTask().execute(currentUrl, currentDestPath);
	}
	
	private void clearDownloadState() {
		
	}
	
	private void extractZipBook(final String zipFile, String targetPath, String barcode) {
		
		// Clearing the target first keeps files from an earlier extraction from mixing with the
		// new ones.
		File newTargetDir = new File(targetPath);
		if (newTargetDir.exists()) {
			deleteRecursively(newTargetDir);
		}
		try {
			ZipFile zFile_7z = new ZipFile(zipFile);
			
			// The barcode is used as the password only for encrypted archives.
			if (zFile_7z.isEncrypted()) {
				zFile_7z.setPassword(barcode);
			}
			zFile_7z.extractAll(targetPath);
			
		} catch (ZipException e) {
			e.printStackTrace();
		}
	}
	
	public void openBook(final int bookIndex) {
		// inAppProducts is indexed by list position plus one, and entry 0 never backs a list row;
		// this matches the loops in switchLanguage that start at 1. Position 0 opens
		// inAppProducts[1].
		currentBookId = inAppProducts[bookIndex + 1].getId();
		
		// Runs on the thread pool so it is not queued behind other AsyncTasks on the default
		// serial executor.
		new EbookIdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		bookSelected = true;
		homeViewPending = hasBooks = false;
		// Holds the array index, not the list position, so switchLanguage can reread the same
		// title from inAppProducts directly.
		savedScrollPosition = bookIndex + 1;
		
		if(((iKitabApp)getApplication()).isNightMode()) {
			catLabel.setText(inAppProducts[bookIndex + 1].getTitle());
		} else {
			catLabel.setText(inAppProducts[bookIndex + 1].getEnTitle());
		}
		
		bookListRecycler1.setVisibility(View.GONE);
		bestSellersList.setVisibility(View.GONE);
		bookListRecycler3.setVisibility(View.GONE);
		allBooksButton2.setVisibility(View.GONE);
		freeBooksButton.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		featuredTitle.setVisibility(View.GONE);
		categoryTitle.setVisibility(View.GONE);
		featuredTitle2.setVisibility(View.GONE);
		bookGrid.setVisibility(View.GONE);
		bannerImage.setVisibility(View.GONE);
		// Only the category grid and the back button stay visible in this view.
		categoryGrid.setVisibility(View.VISIBLE);
		searchGrid.setVisibility(View.GONE);
		contentScroll.setVisibility(View.GONE);
		backToShopButton.setVisibility(View.VISIBLE);
		arabicPurchasedButton.setVisibility(View.GONE);
		changePasswordEng.setVisibility(View.GONE);
		deleteButtonEng.setVisibility(View.GONE);
		arabicUnlimitedButton.setVisibility(View.GONE);
		searchButton .setVisibility(View.GONE);
		arabicAllBooksTab.setVisibility(View.GONE);
		categoriesSubButtonEng.setVisibility(View.GONE);
		englishSubscriptionTab.setVisibility(View.GONE);
		arabicSubscriptionTab.setVisibility(View.GONE);
		contactButtonEng.setVisibility(View.GONE);
		arabicPurchasedTab.setVisibility(View.GONE);
		
		rootView.post(new Runnable() {
			public void run() {
			
			}
		});
}

	public void addBookToLibrary(BookRecord data) {
		// The book folder is the file name up to its last dot, so "a.b.zip" gives
		// storagePath/userToken/a.b. Names without a dot use the whole name.
		if (data.getFileName().contains(".")) {
			String fldrName = data.getFileName().substring(0,
					data.getFileName().lastIndexOf("."));
			String path = this.storagePath + "/" + userToken
					+ "/" + fldrName;
			File bookDirectory = new File(path);
			// The folder is created even when the book is already known and no row is inserted.
			if (!bookDirectory.exists()) {
				bookDirectory.mkdirs();
			}
			// Books already in the library or hidden by the user are never inserted again.
			if (!bookIds2.contains(data.getBookId())
					&& !hiddenBookIds.contains(data.getBookId())) {
				BookDatabase db = new BookDatabase(mainPageShop.this, "");
				db.open();
				long insertedId = db.insertBook(data);
				data.getCover();
				// insertBook returns -1 when the row was not written; only in that case is the id
				// left out of bookIds2.
				if (insertedId != -1) {
					bookIds2.add(data.getBookId());


					// Posted so the adapter refresh runs on the UI thread.
					rootView.post(new Runnable() { @Override public void run() { libraryAdapter.notifyDataSetChanged(); } });
				}
				db.close();
			}
		} else {
			String fldrName = data.getFileName();
			String path = this.storagePath + "/" + userToken
					+ "/" + fldrName;
			File bookDirectory = new File(path);
			if (!bookDirectory.exists()) {
				bookDirectory.mkdirs();
			}
			if (!bookIds2.contains(data.getBookId())
					&& !hiddenBookIds.contains(data.getBookId())) {
				BookDatabase db = new BookDatabase(mainPageShop.this, "");
				db.open();
				long insertId = db.insertBook(data);
				if (insertId == -1) {
					System.out.println("not inserting book " + data.getTitle());
				} else {
					
					libraryBooks.add(data);
					bookIds2.add(data.getBookId());
					
					rootView.post(new Runnable() { @Override public void run() { libraryAdapter.notifyDataSetChanged(); } });
					
				}
				db.close();
			}
		}
	}

	public void createBookDirectory(BookRecord data) {
		
		// Unlike addBookToLibrary, a file name without a dot gets no folder here.
		if (data.getFileName().contains(".")) {
			String fldrName = data.getFileName().substring(0,
					data.getFileName().lastIndexOf("."));
			String path = this.storagePath + "/" + userToken
					+ "/" + fldrName;
			File bookDirectory = new File(path);
			if (!bookDirectory.exists()) {
				bookDirectory.mkdirs();
			}
		}
	}

	public void switchLanguage() {
		// isNightMode() returning true selects the Arabic strings throughout this class.
		boolean nightMode = ((iKitabApp) getApplication()).isNightMode();
		((iKitabApp) getApplication()).setNightMode(!nightMode);
		((iKitabApp) getApplication()).isNightMode();
		Toast toast = Toast.makeText(this,
				!((iKitabApp) getApplication()).isNightMode() ? "\u0650English Language"
						: "\u0627\u0644\u0644\u0641\u0629 \u0627\u0644\u0639\u0631\u0628\u064a\u0629",
				Toast.LENGTH_LONG);
		((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setTextSize(27.0F);
		toast.show();
		
		// refresh the header and tabs of whichever view is currently shown
		if (hasBooks) {
			if (((iKitabApp) getApplication()).isNightMode()) {
				deleteButtonEng.setVisibility(View.GONE);
				arabicUnlimitedButton.setVisibility(View.GONE);
				arabicPurchasedButton.setVisibility(View.VISIBLE);
				changePasswordEng.setVisibility(View.VISIBLE);
				libraryMenuButton.setVisibility(View.VISIBLE);
				catLabel.setText("\u0645\u0643\u062a\u0628\u062a\u064a");
			} else {
				arabicPurchasedButton.setVisibility(View.GONE);
				changePasswordEng.setVisibility(View.GONE);
				deleteButtonEng.setVisibility(View.VISIBLE);
				arabicUnlimitedButton.setVisibility(View.VISIBLE);
				libraryMenuButton.setVisibility(View.GONE);
				catLabel.setText("My Library");
			}
			if (((iKitabApp) getApplication()).isNightMode()) {
				categoriesSubButtonEng.setVisibility(View.GONE);
				arabicAllBooksTab.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.VISIBLE);
				arabicSubscriptionTab.setVisibility(View.VISIBLE);
				contactButtonEng.setVisibility(View.GONE);
				englishSubscriptionTab.setVisibility(View.GONE);
			} else {
				categoriesSubButtonEng.setVisibility(View.GONE);
				arabicAllBooksTab.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.GONE);
				arabicSubscriptionTab.setVisibility(View.GONE);
				contactButtonEng.setVisibility(View.VISIBLE);
				englishSubscriptionTab.setVisibility(View.VISIBLE);
			}
			// With tabs hidden, the tab buttons set just above are all turned off again.
			if (tabsShown) {
				catLabel.setVisibility(View.GONE);
			} else {
				categoriesSubButtonEng.setVisibility(View.GONE);
				arabicAllBooksTab.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.GONE);
				arabicSubscriptionTab.setVisibility(View.GONE);
				contactButtonEng.setVisibility(View.GONE);
				englishSubscriptionTab.setVisibility(View.GONE);
			}
		} else if (bookSelected) {
			if (((iKitabApp) getApplication()).isNightMode()) {
				catLabel.setText(inAppProducts[savedScrollPosition].getTitle());
			} else {
				catLabel.setText(inAppProducts[savedScrollPosition].getEnTitle());
			}
		} else if (tabsShown) {
			catLabel.setVisibility(View.GONE);
			if (!((iKitabApp) getApplication()).isNightMode()) {
				categoriesSubButtonEng.setVisibility(View.GONE);
				arabicAllBooksTab.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.GONE);
				arabicSubscriptionTab.setVisibility(View.GONE);
				contactButtonEng.setVisibility(View.VISIBLE);
				englishSubscriptionTab.setVisibility(View.VISIBLE);
			} else {
				categoriesSubButtonEng.setVisibility(View.GONE);
				arabicAllBooksTab.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.VISIBLE);
				arabicSubscriptionTab.setVisibility(View.VISIBLE);
				contactButtonEng.setVisibility(View.GONE);
				englishSubscriptionTab.setVisibility(View.GONE);
			}
		}
		
		if (((iKitabApp) getApplication()).isNightMode()) {
			shopLabel.setText("\u0627\u0644\u0645\u062a\u062c\u0631   ");
			libraryLabel.setText("\u0645\u0643\u062a\u0628\u062a\u0643");
			subscriptionLabel.setText("\u0627\u0634\u062a\u0631\u0627\u0643\u0627\u062a");
		} else {
			shopLabel.setText("Shop   ");
			libraryLabel.setText("Library");
			subscriptionLabel.setText("Subscription");
		}
		
		// Drawer order is fixed: sign in or out, change password, change language, contact.
		drawerItems = new ArrayList<String>();
		if (!((iKitabApp) getApplication()).isNightMode()) {
			if (userToken == null) {
				drawerItems.add("Sign In                ");
			} else {
				drawerItems.add("Sign Out                ");
			}
			drawerItems.add("Change Password");
			drawerItems.add("Change Language");
			drawerItems.add("Contact Us                ");
		} else {
			if (userToken == null) {
				drawerItems.add("\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644");
			} else {
				drawerItems.add("\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062e\u0631\u0648\u062c");
			}
			drawerItems.add("\u062a\u063a\u064a\u064a\u0631 \u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631");
			drawerItems.add("\u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0644\u063a\u0629");
			drawerItems.add("\u0627\u062a\u0635\u0644 \u0628\u0646\u0627");
		}
		
		rootView.post(new Runnable() {
			@Override
			public void run() {
				drawerAdapter = new DrawerAdapter(mainPageShop.this,
						R.layout.mdrawer_listview_item_en, drawerItems, false);
				drawerListView.setAdapter(drawerAdapter);
				drawerAdapter.notifyDataSetChanged();
			}
		});
		
		String moreText;
		if (!((iKitabApp) getApplication()).isNightMode()) {
			moreText = "more";
		} else {
			moreText = "\u0645\u0632\u064a\u062f";
		}
		allBooksButton2.setText(moreText);
		freeBooksButton.setText(moreText);
		button.setText(moreText);
		
		bookTitles = new ArrayList<String>();
		DrawerAdapter newDrawerAdapter;
		if (!((iKitabApp) getApplication()).isNightMode()) {
			featuredTitle.setText("Latest Releases");
			categoryTitle.setText("Top Chart");
			featuredTitle2.setText("Free Books");
			// Titles are taken from index 1 up to the first null entry, so a null ends the list
			// even if later entries exist.
			for (int i = 1; i < inAppProducts.length && inAppProducts[i] != null; i++) {
				bookTitles.add(inAppProducts[i].getEnTitle());
			}
			categoryDrawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item, bookTitles, true);
			categoryListView.setAdapter(categoryDrawerAdapter);
			newDrawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item_en, drawerItems, false);
		} else {
			featuredTitle.setText("\u0622\u062e\u0631 \u0627\u0644\u0627\u0635\u062f\u0627\u0631\u0627\u062a");
			categoryTitle.setText("\u0627\u0644\u0623\u0643\u062b\u0631 \u0645\u0628\u064a\u0639\u0627");
			featuredTitle2.setText("\u0643\u062a\u0628 \u0645\u062c\u0627\u0646\u064a\u0629");
			for (int i = 1; i < inAppProducts.length && inAppProducts[i] != null; i++) {
				bookTitles.add(inAppProducts[i].getTitle());
			}
			categoryDrawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item, bookTitles, true);
			categoryListView.setAdapter(categoryDrawerAdapter);
			newDrawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item_en, drawerItems, false);
		}
		drawerAdapter = newDrawerAdapter;
		drawerListView.setAdapter(newDrawerAdapter);
		drawerAdapter.notifyDataSetChanged();
		categoryDrawerAdapter.notifyDataSetChanged();
	}

	public void sendContactEmail() {
		// ACTION_SENDTO with a mailto: URI limits the choice to email apps. If none resolves,
		// nothing happens.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@bookshop.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "iKitab client");
		if (emailIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(emailIntent);
		}
	}

	public void deleteBook(BookRecord book) {
		GridView shownGrid;
		// hasBooks false means the subscription grid is showing; true means the library grid.
		if (!hasBooks) {
			// subscription book: remove it on the server, then from the list
			System.out.println("deleteabook");
			final DeleteBookTask deleteTask = new DeleteBookTask(userToken, book.getLanguageCode());
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						deleteTask.deleteBook();
					} catch (Exception e) {
					}
				}
			});
			thread.start();
			try {
				// Blocks until the server call ends. Exceptions in it are dropped, so the book
				// leaves the local list whatever the server answered.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("deleteabook remove from array");
			System.out.println("bk.getIdautosub(): " + book.getLanguageCode());
			// Only the first entry with a matching getIdAutoSub() is removed.
			for (int i = 0; i < subscriptionBooks.size(); i++) {
				BookRecord other = subscriptionBooks.get(i);
				System.out.println("bk1.getIdautosub(): " + other.getLanguageCode());
				if (other.getLanguageCode().equals(book.getLanguageCode())) {
					subscriptionBooks.remove(i);
					System.out.println("deleteabook removed");
					break;
				}
			}
			rootView.post(new Runnable() { @Override public void run() { subscriptionAdapter.notifyDataSetChanged(); } });
			System.out.println("deleteabook reload array");
			subscriptionGridAdapter = new SubscriptionGridAdapter(context, subscriptionBooks, shelfItems, Boolean.FALSE);
			subscriptionGrid.setAdapter(subscriptionGridAdapter);
			subscriptionGridAdapter.notifyDataSetChanged();
			shownGrid = subscriptionGrid;
		} else {
			// library book: hide it, drop it from the database and delete its file
			ArchiveBookStore hiddenDb = new ArchiveBookStore(this);
			hiddenDb.open();
			hiddenDb.insertBook(book);
			hiddenBooks.add(book);
			hiddenBookIds.add(book.getBookId());
			rootView.post(new Runnable() { @Override public void run() { hiddenBooksAdapter.notifyDataSetChanged(); } });
			hiddenDb.close();
			
			BookDatabase db = new BookDatabase(this, "");
			db.open();
			Cursor cursor = db.getBook(book.getBookId(), userToken);
			if (cursor != null) {
				cursor.moveToFirst();
				cursor.getCount();
			}
			db.deleteBook(book.getBookId(), userToken);
			for (int i = 0; i < libraryBooks.size(); i++) {
				if (libraryBooks.get(i).getBookId() == book.getBookId()) {
					libraryBooks.remove(i);
					// Boxing selects ArrayList.remove(Object), which removes the id value. An int
					// argument would remove by index instead.
					bookIds2.remove(Integer.valueOf(book.getBookId()));
					break;
				}
			}
			Cursor cursorAfter = db.getBook(book.getBookId(), userToken);
			if (cursorAfter != null) {
				cursorAfter.moveToFirst();
				cursorAfter.getCount();
			}
			db.close();
			
			String userPath = storagePath + "/" + userToken;
			// The file sits in a folder named after itself without its last extension. For
			// example, "abc.epub" is at storagePath/userToken/abc/abc.epub. Only the file is
			// deleted; the folder stays.
			String bookPath = userPath + "/"
					+ (book.getFileName().contains(".")
							? book.getFileName().substring(0, book.getFileName().lastIndexOf("."))
							: book.getFileName())
					+ "/" + book.getFileName();
			File bookFile = new File(bookPath);
			if (bookFile.exists()) {
				bookFile.delete();
			}
			rootView.post(new Runnable() { @Override public void run() { libraryAdapter.notifyDataSetChanged(); } });
			libraryBooksAdapter = new BookShelfAdapter(context, libraryBooks, shelfItems, Boolean.TRUE);
			bookGrid.setAdapter(libraryBooksAdapter);
			libraryBooksAdapter.notifyDataSetChanged();
			shownGrid = bookGrid;
		}
		shownGrid.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Returns only the result of deleting the top file; failures on children are ignored. A
	 * missing path returns false.
	 */
	public boolean deleteRecursively( File file) {
		if (file.exists()) {
			File[] children = file.listFiles();
			if( children == null ) return true;
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					deleteRecursively(children[i]);
				} else {
					children[i].delete();
				}
			}
		}
		return file.delete();
	}

	public int getRemoteContentLength(URL url) {
		// Returns -1 when the length is unknown, exceeds an int, or any exception occurs. The
		// connection performs a full request just to read the header.
		int length = -1;
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			length = connection.getContentLength();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}
}
