package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welverix.iKitabForAndroid.inapp.bookDetailsPurchaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class mainPageShop extends AppCompatActivity
		implements BookRecyclerAdapter.OnItemClickListener, View.OnTouchListener {

	/**
	 * Activity context
	 */
	private Context context;

	/**
	 * Main Activity
	 */
	private Activity activity;

	private ImageView bannerImage;

	private ListView leftDrawerList;

	/**
	 * Container for books list in main screen
	 */
	private GridView bookGrid;
	private GridView coverGrid;
	private GridView categoryGrid;
	private RecyclerView bestSellersList;
	private RecyclerView bookListRecycler3;
	private RecyclerView bookListRecycler1;


	private Button arabicUnlimitedButton;
	private Button deleteButtonEng;
	private Button arabicPurchasedButton;
	private Button changePasswordButton;
	private Button allBooksButton;

	/**
	 * Loading dialog box
	 */
	private ProgressDialog myProgressDialog;

	/**
	 * Main container for main page contents
	 */
	private ScrollView contentScroll;

	/**
	 * Category list in search book menu
	 */
	private ListView categoriesList;

	/**
	 * Search list in search book menu
	 */
	private GridView searchGrid;

	/**
	 * Search button
	 */
	private Button searchButton;

	/**
	 * back button
	 */
	private Button backButton;

	/**
	 * Search String in search text box
	 */
	private EditText searchEditText;

	/**
	 * Title of categories list
	 */
	private TextView catLabel;

	/**
	 * Currently selected book
	 */
	private BookRecord selectedBook;

	/**
	 * Root view for main page
	 */
	private View rootView;

	/**
	 * Path of the book file to open
	 */
	private String destinationPath;

	/**
	 * User's token
	 */
	String userToken;

	/**
	 * Base storage directory for books
	 */
	String storagePath;

	/**
	 * Word of the current search
	 */
	String searchQuery;

	private Boolean categoriesLoaded;
	private Boolean homeViewPending;
	private Boolean emptyLibraryShown;
	private Boolean bookSelected;
	private Boolean deleteMode;

	private Boolean hasCover;
	private Boolean hasBooks;


	/**
	 * Entries are added alongside libraryBooks, one id per book.
	 */
	private ArrayList<Integer> bookIds2 = new ArrayList<>();

	/**
	 * Container for downloaded book info
	 */
	private ArrayList<BookRecord> libraryBooks = new ArrayList<>();

	private ArrayList<BookRecord> listeners = new ArrayList<>();

	/**
	 * Adapter for book list
	 */
	private PurchasedBookAdapter bookAdapter;

	/**
	 * Adapter for restoring books list
	 */
	private RestoreBookAdapter recentBooksAdapter;



	/**
	 * Current category run from drawer
	 */
	private String currentCategory;

	private ArrayList<BookRecord> categoryBooks2 = new ArrayList<>();

	private ArrayList<BookRecord> libraryBooks2 = new ArrayList<>();

	/**
	 * Index-aligned with libraryBooks2. Removals in moveBookToLibrary rely on matching positions.
	 */
	private ArrayList<Integer> hiddenBookIds = new ArrayList<>();

	private ArrayList<Category> bookItems = new ArrayList<>();

	private DrawerMenuAdapter categoryAdapter;

	private BookRecyclerAdapter bestSellerAdapter;

	private BookRecyclerAdapter categoryAdapter2;

	private BookRecyclerAdapter freeBookAdapter;

	private TextView categoryTitle, featuredTitle, featuredTitle2;

	/**
	 * This button field is shadowed by same-named locals inside showCategory.
	 */
	private Button allBooksButton2, freeBooksButton, button;

	private ShelfBookAdapter libraryAdapter;

	private GridView categoryGrid2;

	private GridView categoryGrid3;

	@Override
	public void itemClick2(View view, int position) {
		// The view tag must be a numeric string: 1, 2 and 3 select the free, best-seller and
		// category adapters. A null tag throws NullPointerException, and a non-numeric one throws
		// NumberFormatException.
		int listId = Integer.parseInt(view.getTag().toString());
		com.welverix.iKitabForAndroid.inapp.Book box = null;
		if (listId == 1) {
			box = freeBookAdapter.getBook(position);
		} else if (listId == 2) {
			box = bestSellerAdapter.getBook(position);
		} else if (listId == 3) {
			box = categoryAdapter2.getBook(position);
		}

		// Any other tag leaves box null, which openBookDetails ignores.
		openBookDetails(box);
	}


	public void showCategory(String category) {
		currentCategory = category;
		categoriesList.setVisibility(View.GONE);
		// The library branch is chosen by exact match, while the unlimited check further down uses
		// contains().
		if (currentCategory.equals("مكتبتي")) {
			homeViewPending = true;
			bookSelected = false;
			emptyLibraryShown = false;
			hasBooks = false;
			bookListRecycler1.setVisibility(View.GONE);
			bestSellersList.setVisibility(View.GONE);
			bookListRecycler3.setVisibility(View.GONE);
			allBooksButton2.setVisibility(View.GONE);
			freeBooksButton.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
			featuredTitle.setVisibility(View.GONE);
			categoryTitle.setVisibility(View.GONE);
			featuredTitle2.setVisibility(View.GONE);
			catLabel.setVisibility(View.VISIBLE);
			bookGrid.setVisibility(View.VISIBLE);
			// hasCover and categoriesLoaded are boxed Booleans. They must be assigned before this
			// runs, since unboxing null throws NullPointerException.
			if (hasCover)
				bannerImage.setVisibility(View.VISIBLE);
			categoryGrid.setVisibility(View.GONE);
			searchGrid.setVisibility(View.GONE);
			categoryGrid3.setVisibility(View.GONE);
			categoryGrid2.setVisibility(View.GONE);
			coverGrid.setVisibility(View.GONE);
			arabicPurchasedButton.setVisibility(View.GONE);
			changePasswordButton.setVisibility(View.GONE);
			deleteButtonEng.setVisibility(View.GONE);
			arabicUnlimitedButton.setVisibility(View.GONE);
			contentScroll.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			allBooksButton.setVisibility(View.GONE);
			// This runs after catLabel was made visible above, so once categories are loaded the
			// label stays hidden.
			if (categoriesLoaded)
				catLabel.setVisibility(View.GONE);
			// This local shadows the button field used a few lines up, so only the chosen drawer
			// button is hidden here.
			Button button;
			// When isNightMode() is true, the Arabic label and Arabic button set are shown.
			// Otherwise the English ones are.
			if (!((iKitabApp) getApplication()).isNightMode()) {
				catLabel.setText("My Library");
				deleteButtonEng.setVisibility(View.VISIBLE);
				arabicUnlimitedButton.setVisibility(View.VISIBLE);
				arabicPurchasedButton.setVisibility(View.GONE);
				button = changePasswordButton;
			} else {
				catLabel.setText("مكتبتي");
				arabicPurchasedButton.setVisibility(View.VISIBLE);
				changePasswordButton.setVisibility(View.VISIBLE);
				deleteButtonEng.setVisibility(View.GONE);
				button = arabicUnlimitedButton;
			}
			button.setVisibility(View.GONE);

		} else {
			bookSelected = true;
			homeViewPending = false;
			emptyLibraryShown = false;
			hasBooks = false;
			bookListRecycler1.setVisibility(View.GONE);
			bestSellersList.setVisibility(View.GONE);
			bookListRecycler3.setVisibility(View.GONE);
			allBooksButton2.setVisibility(View.GONE);
			freeBooksButton.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
			featuredTitle.setVisibility(View.GONE);
			categoryTitle.setVisibility(View.GONE);
			featuredTitle2.setVisibility(View.GONE);
			catLabel.setVisibility(View.VISIBLE);
			bookGrid.setVisibility(View.GONE);
			bannerImage.setVisibility(View.GONE);
			categoryGrid.setVisibility(View.GONE);
			searchGrid.setVisibility(View.GONE);
			categoryGrid3.setVisibility(View.VISIBLE);
			categoryGrid2.setVisibility(View.GONE);
			coverGrid.setVisibility(View.GONE);
			arabicPurchasedButton.setVisibility(View.GONE);
			changePasswordButton.setVisibility(View.GONE);
			deleteButtonEng.setVisibility(View.GONE);
			arabicUnlimitedButton.setVisibility(View.GONE);
			contentScroll.setVisibility(View.GONE);
			catLabel.setText(currentCategory);
			searchButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			allBooksButton.setVisibility(View.GONE);
			Button button = ((iKitabApp) getApplication()).isNightMode() ? arabicPurchasedButton : deleteButtonEng;
			button.setVisibility(View.VISIBLE);
			// Category names containing either marker, with "unlimted" spelled as it stands, sync
			// through UnlimitedSyncTask. All others load the library.
			if (!(category.contains("بلا حدود")
					|| category.contains("unlimted"))) {
				// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
				// queuing behind them on the default serial executor.
				new LoadLibraryTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				System.out.println("unlimted sync booked books");
				new UnlimitedSyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Files[0] is read first, so an empty array throws ArrayIndexOutOfBoundsException, which the
	 * IOException handler below does not catch.
	 */
	public void createEncryptedZip(String[] Files, String ZippedFileName,
			String ZipPassword) {
		try {
			String FirstFile = Files[0];
			d.f.b.l.u0 parameters = new d.f.b.l.u0();
			// getBytes() uses the platform default charset, so the same password can give
			// different bytes on devices with different defaults.
			parameters.b(ZipPassword.getBytes());
			d.f.b.l.n0 file = new d.f.b.l.n0(
					FirstFile, parameters);
			file.l0(true);

			d.f.b.l.s0 so = new d.f.b.l.s0(
					ZippedFileName);
			d.f.b.l.s s = new d.f.b.l.s(
					file, so);

			d.f.b.n.a_2 gtdm = new d.f.b.n.a_2(s);

			// Append the remaining files to the first document
			for (int i = 1; i < Files.length; i++) {
				System.out.println("Files[i]" + Files[i]);
				String thisFile = Files[i];
				// Each appended file gets its own parameter object, built from the same password
				// bytes as the first file.
				d.f.b.l.u0 parameters1 = new d.f.b.l.u0();
				parameters1.b(ZipPassword.getBytes());
				d.f.b.l.n0 thisFilez = new d.f.b.l.n0(
						thisFile, parameters1);
				thisFilez.l0(true);
				d.f.b.l.s lol = new d.f.b.l.s(
						thisFilez);
				gtdm.a(lol, 1, lol.k0());
				lol.close();
			}
			s.close();

		} catch (IOException e) {
			System.out.println("#################IOException caught");
			e.printStackTrace();
		}
	}

	public void openBookContent(BookRecord bk) {
		System.out.println("openBookContent");

		System.out.println("#####bk: "+bk.getLastPage());

		searchEditText.setText("");
		selectedBook = bk;
		if (selectedBook.getPageCount() == 1) {
			// Books with a page count of 1 or 2 only show a dialog, whose id depends on night
			// mode. The dialog is posted so it runs on the UI thread after this call returns.
			rootView.post(new Runnable() {
				@Override
				public void run() {
					showDialog(((iKitabApp) getApplication())
							.isNightMode() ? 37 : 39);
				}
			});
		} else if (selectedBook.getPageCount() == 2) {
			rootView.post(new Runnable() {
				@Override
				public void run() {
					showDialog(((iKitabApp) getApplication())
							.isNightMode() ? 36 : 38);
				}
			});
		} else {
			((iKitabApp) getApplication()).setCurrentBook(selectedBook);
			String bookName;
			final String temp;

			// Only the last extension is stripped: "a.b.epub" gives "a.b", and a name without a
			// dot is used whole.
			if (selectedBook.getFileName().contains(".")) {
				bookName = selectedBook.getFileName().substring(0,
						selectedBook.getFileName().lastIndexOf("."));
			} else {
				bookName = selectedBook.getFileName();
			}

			// Books live under storagePath/userToken/bookName/fileName, so a book is looked up per
			// user token.
			final String baseDir = storagePath + "/" + userToken;
			final String bookZipPath = baseDir + "/"
					+ bookName + "/" + selectedBook.getFileName();

			// The url value picks the viewer: "o" opens the audio activity, "d" the PDF path, and
			// anything else the zip and reader path.
			if(selectedBook.getUrl().equals("o")) {

				// Launch book now
				Bundle bundle = new Bundle();
				bundle.putInt("BOOKID", selectedBook.getBookId());
				bundle.putInt("BOOKIDAUTO", selectedBook.getLanguageCode());

				Intent intent = new Intent(context, audioBookActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);

			} else if(selectedBook.getUrl().equals("d")) {
				temp = bookZipPath + ".pdf";
				System.out.println("temp: " + temp);

				Thread t;
				if (new File(temp).exists() == false) {
					System.out.println("######selectedBook.getLoadReached() " + selectedBook.getReadProgress());
					System.out.println("######selectedBook.getCurrentPart() " + selectedBook.getRatingCount());
					System.out.println("File(bookZipPath)).exists() false");
					if (selectedBook.getPartCount() == 1) {
						System.out.println("entered if 3");
						if (!(new File(temp).exists())) {
							System.out.println("######openBookContent1");
							startDownloadBook(selectedBook.getFormat() + ".pdf", temp);
							return;
						} else {
							System.out.println("######openBookContent2");
							myProgressDialog.show();
							t = new Thread(new Runnable() {
								@Override
								public void run() {
									((iKitabApp) getApplication()).setCurrentBook(selectedBook);
									destinationPath = bookZipPath + ".pdf";
									System.out.println("destinationPath: " + destinationPath);
									rootView.post(new Runnable() {
										@Override
										public void run() {
											Bundle bun = new Bundle();
											bun.putString("BOOKDIRPATH", destinationPath);
											bun.putString("PASSWORD", selectedBook.getPublisher());
											bun.putInt("PARTCOUNT", selectedBook.getPartCount());
											bun.putBoolean("ISLOADED", false);
											Intent intent = new Intent(context,
													PDFViewActivity.class);
											intent.putExtras(bun);
											startActivityForResult(intent, 0);
										}
									});
								}
							});
						}
					} else if (selectedBook.getReadProgress() > 1) {
						System.out.println("######openBookContent3");
						return;
					} else {
						System.out.println("######openBookContent4");

						selectedBook.setRatingCount(1);
						String dest = bookZipPath + "_" + selectedBook.getRatingCount();
						String urlpath = selectedBook.getFormat() + "_" + selectedBook.getRatingCount() + ".pdf";
						System.out.print("urlpath: " + urlpath);
						System.out.print("destpath: " + dest);
						System.out.print("selectedBook.getLoadReached(): " + selectedBook.getReadProgress());
						if (!(new File(dest).exists())) {
							System.out.print("####destpath does not exists ");
							BookDatabase bookSQL = new BookDatabase(this, "");
							bookSQL.openDatabase();
							// Progress is saved as 1 before the first part is requested, and the
							// method then returns without opening anything.
							selectedBook.setReadProgress(1);
							Boolean updateRes = bookSQL.updateBook(selectedBook);
							if(updateRes) {
								System.out.println("updated successfully");
							} else {
								System.out.println("not updated");
							}
							bookSQL.closeDatabase();
							startDownloadPdfBook(urlpath, dest);
							return;
						} else if (selectedBook.getReadProgress() < selectedBook.getPartCount()) {
							int part = selectedBook.getReadProgress();
							// A stored progress of 0 is treated as part 2. For example, with
							// readProgress 0 and partCount 3 this downloads format_2.pdf to
							// bookZipPath_2.pdf.
							part = part == 0 ? 2 : part;

							urlpath = selectedBook.getFormat() + "_" + part + ".pdf";

							dest = bookZipPath + "_" + part + ".pdf";
							System.out.print("dest: " + dest);

							BookDatabase bookSQL = new BookDatabase(this, "");
							bookSQL.openDatabase();
							// The new part is written to the database before the download starts,
							// so the record shows that part even if the download fails.
							selectedBook.setReadProgress(part);
							Boolean updateRes = bookSQL.updateBook(selectedBook);
							if(updateRes) {
								System.out.println("updated successfully");
							} else {
								System.out.println("not updated");
							}
							bookSQL.closeDatabase();
							startDownloadBook(urlpath, dest);
							return;
						} else {
							System.out.print("####destpath exists ");

							myProgressDialog.show();
							t = new Thread(new Runnable() {
								@Override
								public void run() {
									((iKitabApp) getApplication()).setCurrentBook(selectedBook);
									destinationPath = bookZipPath + ".pdf";
									System.out.println("destinationPath: " + destinationPath);
									rootView.post(new Runnable() {
										@Override
										public void run() {
											Bundle bun = new Bundle();
											bun.putString("BOOKDIRPATH", destinationPath);
											bun.putString("PASSWORD", selectedBook.getPublisher());
											bun.putInt("PARTCOUNT", selectedBook.getPartCount());
											bun.putBoolean("ISLOADED", false);
											Intent intent = new Intent(context,
													PDFViewActivity.class);
											intent.putExtras(bun);
											startActivityForResult(intent, 0);
										}
									});
								}
							});
						}
					}
				} else {
					System.out.println("File(bookZipPath)).exists() true");
					myProgressDialog.show();
					if(selectedBook.getPartCount() > 1) {
						System.out.println("selectedBook.getLoadReached(): " + selectedBook.getReadProgress());
					}

					destinationPath = bookZipPath + ".pdf";

					t = new Thread(new Runnable() {
						@Override
						public void run() {
							String destinationDir = storagePath + "/BookUnZipDir";
							System.out.println("destinationPath 33333: " + destinationPath);
							((iKitabApp) getApplication())
									.setCurrentBook(selectedBook);

							rootView.post(new Runnable() {
								@Override
								public void run() {
									Bundle bun = new Bundle();
									bun.putString("BOOKDIRPATH", destinationPath);
									bun.putString("PASSWORD", selectedBook.getPublisher());
									bun.putInt("PARTCOUNT", selectedBook.getPartCount());
									bun.putBoolean("ISLOADED", true);

									Intent intent;
									intent = new Intent(context, PDFViewActivity.class);


									intent.putExtras(bun);
									startActivityForResult(intent, 0);
								}
							});

						}
					});
				}
				// Every path that reaches this line has either assigned t or returned, as Java's
				// definite-assignment rule requires, so the thread started here is the one
				// prepared by the branch just taken.
				t.start();
			} else {
				System.out.println("epub bookZipPath: "+bookZipPath);

				// if book isn't local, download it
				if (!(new File(bookZipPath).exists())) {
					if (((iKitabApp) getApplication()).isNetworkAvailable()) {
						startDownloadBook(selectedBook.getFormat(), bookZipPath);
					} else {
						// With no local copy and no network, only a dialog is shown and nothing is
						// downloaded.
						int dialogid;
						if (((iKitabApp) getApplication())
								.isNightMode()) {
							dialogid = 1;
						} else {
							dialogid = 19;
						}
						showDialog(dialogid);
					}
				} else {
					myProgressDialog.show();
					final String bookDir = bookName;

					// start thread to unzip
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							String destinationDir = storagePath + "/BookUnZipDir";
							extractZipBook(bookZipPath, destinationDir, selectedBook.getPublisher());
							((iKitabApp) getApplication())
									.setCurrentBook(selectedBook);

							Bundle bundle = new Bundle();
							bundle.putString("BOOKDIRPATH", baseDir + "/" + bookDir);

							rootView.post(new Runnable() {
								@Override
								public void run() {
									Intent intent;
									if (selectedBook.getUrl().equals("f")) {
										intent = new Intent(context, BookReader.class);
									} else {
										intent = new Intent(context, BookReader.class);
									}
									startActivityForResult(intent, 0);
								}
							});
						}
					});
					t.start();
				}
			}
		}
	}

	public void openBookDetails(com.welverix.iKitabForAndroid.inapp.Book book) {
		// A null book is ignored, so no details screen opens.
		if(book == null) return;
		searchEditText.setText("");

		Intent intent = new Intent(context, bookDetailsPurchaseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", book.getTitle());
		bundle.putString("author", book.getAuthor());
		bundle.putString("desc", book.getDescription());
		bundle.putInt("id", book.getIdAutoSub());
		bundle.putDouble("price", book.getPrice());
		bundle.putBoolean("lang", book.isLang());
		bundle.putString("category", book.getCategory());
		bundle.putString("datepublished", book.getPublishedDate());
		bundle.putInt("numOfPages", book.getPages());
		bundle.putString("url", book.getCover());
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	public void openSubscribedBookDetails(com.welverix.iKitabForAndroid.inapp.Book book) {
		if(book == null) return;
		searchEditText.setText("");

		System.out.println("openBookInfoFromSub title: "+book.getTitle()+", " +
				"author: "+book.getAuthor()+", desc: "+book.getDescription()+", id: "+book.getId()+", " +
				"price: "+book.getPrice()+", idautosub: "+book.getIdAutoSub());

		Intent intent = new Intent(context, bookDetailsPurchaseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", book.getTitle());
		bundle.putString("author", book.getAuthor());
		bundle.putString("desc", book.getDescription());
		// This sends getId(), where openBookDetails sends getIdAutoSub(). It also passes the cover
		// bitmap and the current syncing state as isSubscribed.
		bundle.putInt("id", book.getId());
		bundle.putDouble("price", book.getPrice());
		bundle.putBoolean("lang", book.isLang());
		bundle.putString("category", book.getCategory());
		bundle.putString("datepublished", book.getPublishedDate());
		bundle.putInt("numOfPages", book.getPages());
		bundle.putParcelable("cover", book.getCoverImage());
		bundle.putBoolean("fromSubscription", true);
		bundle.putBoolean("isSubscribed", ((iKitabApp) getApplication()).isSyncing());
		bundle.putString("url", book.getCover());
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * This touches views directly, so it must be called on the UI thread.
	 */
	public void moveBookToLibrary(BookRecord book) {
		ArchiveBookStore bookDao = new ArchiveBookStore(this);
		bookDao.openDatabase();
		bookDao.removeBook(book.getBookId(), userToken);

		for (int i = 0; i < libraryBooks2.size(); i++) {
			if (libraryBooks2.get(i).getBookId() == book.getBookId()) {
				libraryBooks2.remove(i);
				// hiddenBookIds must stay index-aligned with libraryBooks2, because both are
				// removed at the same index; the break means only the first matching entry goes.
				hiddenBookIds.remove(i);
				break;
			}
		}
		bookDao.closeDatabase();

		// Update local database
		BookDatabase bookSQLBooks = new BookDatabase(this, "");
		bookSQLBooks.openDatabase();
		bookSQLBooks.addBook(book);

		// libraryBooks and bookIds2 are appended together, so they stay parallel.
		libraryBooks.add(book);
		bookIds2.add(book.getBookId());
		bookSQLBooks.closeDatabase();

		rootView.post(new Runnable() {
			@Override
			public void run() {
				// The shelf adapter is refreshed on a later UI-thread pass, after the adapters
				// below are already replaced.
				libraryAdapter.notifyDataSetChanged();
			}
		});

		bookAdapter = new PurchasedBookAdapter(context, libraryBooks,
				bookItems, Boolean.FALSE);
		bookGrid.setAdapter(bookAdapter);
		bookAdapter.notifyDataSetChanged();
		// The purchased grid is rebuilt but hidden, so the screen stays on the restore list in
		// categoryGrid2.
		bookGrid.setVisibility(View.GONE);

		bannerImage.setVisibility(View.GONE);

		recentBooksAdapter = new RestoreBookAdapter(context,
				libraryBooks2);
		categoryGrid2.setAdapter(recentBooksAdapter);
		recentBooksAdapter.notifyDataSetChanged();
		categoryGrid2.setVisibility(View.VISIBLE);
	}

	public void searchForWord(String word) {
		leftDrawerList.setVisibility(View.GONE);
		// The query is stored in a field rather than passed to the task, so it must be set before
		// the task starts.
		searchQuery = word;
		new SearchEbookTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void searchForWordSub(String word) {
		leftDrawerList.setVisibility(View.GONE);
		System.out.println("searchForWordSub: "+word);
		searchQuery = word;
		new SearchSubscriptionTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
