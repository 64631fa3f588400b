package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Single activity that switches between the shop home rows, the library, the unlimited grid and
 * the other grids. It does so by toggling the visibility of every view, and it keeps the book
 * lists and their id lists that those grids show.
 */
public class mainPageShop extends AppCompatActivity implements BookRowAdapter.ItemClickListener, View.OnTouchListener {
    String userName;
    private Boolean isCategoryView;
    private Boolean isUnlimitedView;
    private BookShelfAdapter libraryAdapter;
    private Boolean isShopView;
    private int selectedCategoryId;
    private ArchiveBooksAdapter archiveAdapter;
    private Boolean isLibraryView;
    private int categoryPage;
    private ShopLoader shopLoader;
    private Boolean showBanner;
    private Boolean hideTitle;
    String storagePath;
    private TextView emptyLibraryText;
    private TextView bookTitleText;
    private String pendingDownloadUrl;
    private int[] bestSellerIds;
    private TextView priceText;
    private String downloadPath;
    private int[] featuredIds;
    private TextView authorText;
    private BookRecord selectedBook;
    private int[] freeBookIds;
    private TextView descriptionText;
    private String currentCategory;
    private int[] newBookIds;
    private ImageView bannerImage;
    private ProgressDialog downloadDialog;
    private int[] categoryIds;
    private View rootView;
    private boolean isLoading;
    private Button shopButton;
    private int loadedCount;
    private Button arabicLibraryButton;
    String[] categoryNames;
    private int currentPage;
    private Button searchButton;
    private ListView drawerList;
    private String searchQuery;
    private Button settingsButton;
    private ListView rightDrawerList;
    private Button backButton;
    private DrawerLayout drawerLayout;
    private PopupWindow popupWindow;
    private Button accountButton;
    private Button logoutButton;
    private Button categoriesButton;
    private EditText searchEditText;
    private Dialog confirmDialog;
    private Context appContext;
    private Dialog bookOptionsDialog;
    private BookRowAdapter bestSellersAdapter;
    private ImageView selectedBookCover;
    private BookRowAdapter featuredAdapter;
    private int selectedPosition;
    private BookRowAdapter newBooksAdapter;
    private boolean isDownloading;
    private boolean isFirstLoad;
    private String languageCode;
    private Button refreshButton;
    private int screenWidth;
    private Button arabicPurchasedTab;
    private int screenHeight;
    private Button arabicSubscriptionTab;
    private GridView libraryGrid;
    private Button englishPurchasedTab;
    private GridView categoryGrid;
    private Button englishSubscriptionTab;
    private GridView searchGrid;
    private Button englishLibraryButton;
    private GridView freeBooksGrid;
    private Button freeBooksButton;
    private GridView unlimitedGrid;
    private Context context;
    private Button giftButton;
    private GridView purchasedGrid;
    private Activity activity;
    private Button moreButton;
    private CategoryGridAdapter categoryGridAdapter;
    private ProgressDialog loadingDialog;
    private Button arabicPurchasedButton;
    private FreeBooksGridAdapter freeBooksGridAdapter;
    private ProgressDialog restoreDialog;
    private Button englishPurchasedButton;
    private SearchGridAdapter searchGridAdapter;
    private ProgressDialog purchaseDialog;
    private Button arabicSubscriptionButton;
    private UnlimitedGridAdapter unlimitedGridAdapter;
    private ProgressDialog syncDialog;
    private Button englishSubscriptionButton;
    private PurchasedGridAdapter purchasedGridAdapter;
    private ProgressBar progressBar;
    private RecyclerView bestSellersRecycler;
    private SubscriptionGridAdapter subscriptionGridAdapter;
    private RecyclerView featuredRecycler;
    private ScrollView homeScroll;
    private RecyclerView newBooksRecycler;
    private ListView suggestionsList;
    private TextView bestSellersTitle;
    private ListView categoriesList;
    private TextView featuredTitle;
    private ArrayList<String> suggestions;
    private TextView newBooksTitle;
    private TextView pageTitle;
    private Button bestSellersMoreButton;
    private DrawerMenuAdapter drawerMenuAdapter;
    private Button featuredMoreButton;
    private SuggestionAdapter categoryListAdapter;
    private Button newBooksMoreButton;
    private SuggestionListAdapter suggestionListAdapter;
    private Button subscribeButton;
    private BookCellAdapter purchasedBooksAdapter;
    private Boolean isLoggedIn;
    private BookCellAdapter subscriptionBooksAdapter;
    private Boolean isRestored;
    private Boolean isPurchasedView;
    private Boolean hasSubscription;
    private Boolean isSubscriptionView;
    /**
     * libraryBooks and libraryBookIds are kept in step: the loader adds to both, and deletion
     * removes from both.
     */
    private ArrayList<BookRecord> libraryBooks = new ArrayList<>();
    private ArrayList<BookRecord> bestSellerBooks = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<BookRecord> featuredBooks = new ArrayList<>();
    private ArrayList<BookRecord> newBooks = new ArrayList<>();
    private ArrayList<BookRecord> freeBooks = new ArrayList<>();
    private ArrayList<BookRecord> searchResults = new ArrayList<>();
    private ArrayList<BookRecord> unlimitedBooks = new ArrayList<>();
    private ArrayList<Integer> libraryBookIds = new ArrayList<>();
    private ArrayList<Integer> unlimitedBookIds = new ArrayList<>();
    /**
     * archivedBooks and archivedBookIds are always added to together.
     */
    private ArrayList<BookRecord> archivedBooks = new ArrayList<>();
    private ArrayList<Integer> archivedBookIds = new ArrayList<>();
    private ArrayList<Category> subCategories = new ArrayList<>();
    private ArrayList<com.welverix.iKitabForAndroid.inapp.Book> bestSellerProducts;
    private ArrayList<com.welverix.iKitabForAndroid.inapp.Book> featuredProducts;
    private ArrayList<com.welverix.iKitabForAndroid.inapp.Book> newProducts;
    private com.welverix.iKitabForAndroid.inapp.ProductInfo[] products;
    ArrayList<String> productIds;
    private ArrayList<String> drawerItems;
    private ArrayList<String> categoryTitles;
    private ArrayList<com.welverix.iKitabForAndroid.inapp.Book> subscriptionProducts;
    String lastDownloadUrl2;
    String currentUrl;
    String currentDestPath;
    int coverIndex;

    public mainPageShop() {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        bestSellerProducts = new ArrayList<>();
        featuredProducts = new ArrayList<>();
        newProducts = new ArrayList<>();
        // Room for 30 product entries; the array does not grow.
        products = new com.welverix.iKitabForAndroid.inapp.ProductInfo[30];
        productIds = new ArrayList<>();
        drawerItems = new ArrayList<>();
        categoryTitles = new ArrayList<>();
        subscriptionProducts = new ArrayList<>();
        lastDownloadUrl2 = "";
        currentUrl = "";
        currentDestPath = "";
        coverIndex = 0;
    }

    /**
     * Does nothing when no popup window has been set.
     */
    private void dismissPopup() {
        PopupWindow window = popupWindow;
        if (window != null) {
            window.dismiss();
        }
    }

    // Fetches the given URL with basic authentication and returns the body, or "" on any failure.
    public static String downloadURL(String url, String user, String password) {
        System.out.println("downloadURL started");
        // getBytes uses the platform default charset for the user name and password.
        byte[] credentials = (user + ":" + password).getBytes();
        StringBuilder builder = new StringBuilder().append("Basic ").append(Base64.encodeToString(credentials, 0));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", builder.toString());
            // A stalled read gives up after 15 seconds and a connect attempt after 10.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Only exactly 200 counts as success. Every other status, including other 2xx codes,
            // is thrown and turned into "" below.
            if (responseCode != 200) {
                System.out.println("Error: Got response code: " + responseCode);
                throw new Exception("Error: Got response code: " + responseCode);
            }
            return readStreamToString(connection.getInputStream());
        } catch (Exception e) {
            System.out.println("######Exception: " + e.toString());
            return "";
        }
    }

    // Loads the user's archived books from the archive store.
    private void loadArchiveBooks() {
        ArchiveBookStore store = new ArchiveBookStore(this);
        store.open();
        Cursor cursor = store.getBooks(userName);
        // The loop is driven by getCount, so an empty cursor adds nothing. Each row is fully read
        // before moveToNext advances.
        cursor.moveToFirst();
        int count = cursor.getCount();
        for (int index = 0; index < count; index++) {
            Integer bookId = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
            String coverImage = cursor.getString(cursor.getColumnIndex("cover_image"));
            String dateText = cursor.getString(cursor.getColumnIndex("date"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            // Only a stored 1 means true; any other number reads as false.
            boolean language = cursor.getInt(cursor.getColumnIndex("language")) == 1;
            String itemFormat = cursor.getString(cursor.getColumnIndex("item_format"));
            String desc = cursor.getString(cursor.getColumnIndex("desc"));
            // Dates are stored as day/month/year separated by slashes. Text that does not parse
            // leaves the book's date null.
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Date date = null;
            try {
                date = format.parse(dateText);
            } catch (ParseException e) {}
            // These columns are stored as text and parsed here. A value that is not a whole number
            // throws NumberFormatException, which is not caught, so loading stops partway with the
            // earlier rows already added.
            int lastPage = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_page_accessed")));
            int lastChap = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_chap_accessed")));
            int autoSubId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("idautosub")));
            String expiry = cursor.getString(cursor.getColumnIndex("expiry"));
            // parseBoolean yields true only for "true" in any letter case; any other text, or
            // null, reads as false.
            Boolean isResume = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_resume")));
            int available = Integer.parseInt(cursor.getString(cursor.getColumnIndex("available")));
            String logLine = "$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: " + lastPage + " lastChapAccessed: " + lastChap
                    + " isresume: " + isResume;
            int partCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("part_count")));
            BookRecord book = new BookRecord(bookId, title, author, password, coverImage, date, language, itemFormat, url, userName, fileName,
                    autoSubId, expiry, desc, available, partCount);
            book.setLastPage(lastPage);
            book.setLastChapter(lastChap);
            if (isResume) {
                book.lock();
            } else {
                book.unlock();
            }
            // In the archive, resume is forced on only when the last page is not 1 and the last
            // chapter is not 0, overriding a stored is_resume of false. For example, page 1 with
            // chapter 3 keeps the stored flag.
            if (lastPage != 1 && lastChap != 0) {
                book.lock();
            }
            archivedBooks.add(book);
            archivedBookIds.add(book.getBookId());
            cursor.moveToNext();
        }
        cursor.close();
        store.close();
    }

    // Loads the user's library books, including stored cover pictures, from the local database.
    private void loadLibraryBooks() {
        BookDatabase db = new BookDatabase(this, "");
        db.open();
        Cursor cursor = db.getBooks(userName);
        cursor.moveToFirst();
        int count = cursor.getCount();
        for (int index = 0; index < count; index++) {
            Integer bookId = cursor.getInt(cursor.getColumnIndex("id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String author = cursor.getString(cursor.getColumnIndex("author"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String fileName = cursor.getString(cursor.getColumnIndex("file_name"));
            String coverImage = cursor.getString(cursor.getColumnIndex("cover_image"));
            String dateText = cursor.getString(cursor.getColumnIndex("date"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            boolean language = cursor.getInt(cursor.getColumnIndex("language")) == 1;
            String itemFormat = cursor.getString(cursor.getColumnIndex("item_format"));
            String desc = cursor.getString(cursor.getColumnIndex("desc"));
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Date date = null;
            try {
                date = format.parse(dateText);
            } catch (ParseException e) {}
            // Same rule as in the archive loader: non-numeric text in these columns stops the load
            // with an uncaught NumberFormatException.
            int lastPage = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_page_accessed")));
            int lastChap = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_chap_accessed")));
            int autoSubId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("idautosub")));
            String expiry = cursor.getString(cursor.getColumnIndex("expiry"));
            Boolean isResume = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_resume")));
            String logLine = "$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: " + lastPage + " lastChapAccessed: " + lastChap
                    + " isresume: " + isResume;
            System.out.println("output: " + logLine);
            int available = Integer.parseInt(cursor.getString(cursor.getColumnIndex("available")));
            int partCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("part_count")));
            BookRecord book = new BookRecord(bookId, title, author, password, coverImage, date, language, itemFormat, url, userName, fileName,
                    autoSubId, expiry, desc, available, partCount);
            // The picture column is optional. A null blob leaves the cover unset, and bytes
            // BitmapFactory cannot decode also leave it null, which the check below reports.
            byte[] blob = cursor.getBlob(cursor.getColumnIndex("pic"));
            if (blob != null) {
                book.setCover(BitmapFactory.decodeByteArray(blob, 0, blob.length));
            }
            book.setLastPage(lastPage);
            book.setLastChapter(lastChap);
            if (isResume) {
                book.lock();
            } else {
                book.unlock();
            }
            // In the library, any non-zero last chapter forces resume on, whatever the last page
            // and the stored is_resume flag say. For example, page 1 with chapter 3 enables resume
            // here.
            if (lastChap != 0) {
                book.lock();
            }
            if (book.getCover() == null) {
                System.out.println("#iKitab book fetched with null cover ");
            }
            libraryBooks.add(book);
            libraryBookIds.add(bookId);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }

    // Maps a category name (Arabic or English) to its category id; unknown names map to 18.
    private int getCategoryId(String category) {
        // Clears the search box as a side effect of every call. Names are compared exactly, case
        // included, against the Arabic and English spellings as written. Ids run from 1 to 8 in
        // the order tested.
        searchEditText.setText("");
        if (!category.equals("\u0623\u062f\u0628") && !category.equals("Litterature")) {
            if (!category.equals("\u062f\u064a\u0646") && !category.equals("religion")) {
                if (!category.equals("\u062a\u062c\u0627\u0631\u0629") && !category.equals("Business")) {
                    if (!category.equals("\u0627\u0644\u0645\u0631\u0623\u0629 \u0648 \u0627\u0644\u0639\u0627\u0626\u0644\u0629")
                            && !category.equals("Women & Family")) {
                        if (!category.equals("\u0633\u064a\u0631\u0629") && !category.equals("Biography")) {
                            if (!category.equals("\u0635\u062d\u0629") && !category.equals("Health")) {
                                if (!category.equals("\u0645\u0631\u0627\u0647\u0642\u0629") && !category.equals("Teenagers")) {
                                    if (!category.equals("\u0633\u064a\u0627\u0633\u0629") && !category.equals("Politics")) {
                                        return 18;
                                    }
                                    return 8;
                                }
                                return 7;
                            }
                            return 6;
                        }
                        return 5;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Switches to the library grid and hides the home rows and the other grids. It then shows the
     * purchased and subscription tabs for the current language and runs the user check in the
     * background.
     */
    private void goToLibrary() {
        System.out.println("goToMyLibrary");
        isLibraryView = Boolean.TRUE;
        isShopView = Boolean.FALSE;
        bestSellersRecycler.setVisibility(View.GONE);
        featuredRecycler.setVisibility(View.GONE);
        newBooksRecycler.setVisibility(View.GONE);
        bestSellersMoreButton.setVisibility(View.GONE);
        featuredMoreButton.setVisibility(View.GONE);
        newBooksMoreButton.setVisibility(View.GONE);
        bestSellersTitle.setVisibility(View.GONE);
        featuredTitle.setVisibility(View.GONE);
        newBooksTitle.setVisibility(View.GONE);
        pageTitle.setVisibility(View.VISIBLE);
        libraryGrid.setVisibility(View.VISIBLE);
        // The banner is only ever shown here, never hidden, so with showBanner false it keeps
        // whatever visibility it had before.
        if (showBanner) {
            bannerImage.setVisibility(View.VISIBLE);
        }
        categoryGrid.setVisibility(View.GONE);
        purchasedGrid.setVisibility(View.GONE);
        searchGrid.setVisibility(View.GONE);
        freeBooksGrid.setVisibility(View.GONE);
        unlimitedGrid.setVisibility(View.GONE);
        homeScroll.setVisibility(View.GONE);
        categoriesButton.setVisibility(View.GONE);
        englishLibraryButton.setVisibility(View.GONE);
        arabicLibraryButton.setVisibility(View.GONE);
        Button libraryButton;
        // Both library buttons were hidden above; only the one for the current language is shown
        // again below.
        if (!((iKitabApp) getApplication()).isNightMode()) {
            pageTitle.setText("My Library");
            englishPurchasedButton.setText(" Purchased Books ");
            englishSubscriptionButton.setText(" Subscription Books ");
            englishPurchasedTab.setVisibility(View.VISIBLE);
            englishSubscriptionTab.setVisibility(View.VISIBLE);
            arabicPurchasedTab.setVisibility(View.GONE);
            arabicSubscriptionTab.setVisibility(View.GONE);
            libraryButton = englishLibraryButton;
        } else {
            pageTitle.setText("\u0645\u0643\u062a\u0628\u062a\u064a");
            arabicPurchasedButton.setText(" \u0643\u062a\u0628 \u062a\u0645 \u0634\u0631\u0627\u0624\u0647\u0627 ");
            arabicSubscriptionButton.setText(" \u0643\u062a\u0628 \u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643 ");
            arabicPurchasedTab.setVisibility(View.VISIBLE);
            arabicSubscriptionTab.setVisibility(View.VISIBLE);
            englishPurchasedTab.setVisibility(View.GONE);
            englishSubscriptionTab.setVisibility(View.GONE);
            libraryButton = arabicLibraryButton;
        }
        libraryButton.setVisibility(View.VISIBLE);
        // This runs after the title was made visible above, so hideTitle wins.
        if (hideTitle) {
            pageTitle.setVisibility(View.GONE);
        }
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new UserCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Switches to the unlimited grid and hides the home rows, the library grid and the banner.
     * Both the library and shop flags are cleared, and the unlimited books are then loaded in the
     * background.
     */
    private void goToUnlimited() {
        isShopView = isLibraryView = Boolean.FALSE;
        isUnlimitedView = Boolean.TRUE;
        bestSellersRecycler.setVisibility(View.GONE);
        featuredRecycler.setVisibility(View.GONE);
        newBooksRecycler.setVisibility(View.GONE);
        bestSellersMoreButton.setVisibility(View.GONE);
        featuredMoreButton.setVisibility(View.GONE);
        newBooksMoreButton.setVisibility(View.GONE);
        bestSellersTitle.setVisibility(View.GONE);
        featuredTitle.setVisibility(View.GONE);
        newBooksTitle.setVisibility(View.GONE);
        pageTitle.setVisibility(View.VISIBLE);
        libraryGrid.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        purchasedGrid.setVisibility(View.GONE);
        searchGrid.setVisibility(View.GONE);
        freeBooksGrid.setVisibility(View.GONE);
        unlimitedGrid.setVisibility(View.VISIBLE);
        homeScroll.setVisibility(View.GONE);
        categoriesButton.setVisibility(View.GONE);
        arabicLibraryButton.setVisibility(View.GONE);
        englishLibraryButton.setVisibility(View.GONE);
        Button subscriptionTab;
        if (!((iKitabApp) getApplication()).isNightMode()) {
            pageTitle.setText("iKitab Unlimited");
            englishPurchasedButton.setText(" Purchased Books ");
            englishSubscriptionButton.setText(" Subscription Books ");
            englishPurchasedTab.setVisibility(View.VISIBLE);
            arabicPurchasedTab.setVisibility(View.GONE);
            subscriptionTab = arabicSubscriptionTab;
        } else {
            pageTitle.setText(" \u0628\u0644\u0627 \u062d\u062f\u0648\u062f");
            arabicPurchasedButton.setText(" \u0643\u062a\u0628 \u062a\u0645 \u0634\u0631\u0627\u0624\u0647\u0627 ");
            arabicSubscriptionButton.setText(" \u0643\u062a\u0628 \u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643 ");
            arabicPurchasedTab.setVisibility(View.VISIBLE);
            englishPurchasedTab.setVisibility(View.GONE);
            subscriptionTab = englishSubscriptionTab;
        }
        subscriptionTab.setVisibility(View.GONE);
        // Uses the thread pool for the same reason as the user check in goToLibrary.
        new UnlimitedBooksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    // Fills the book options dialog: delete the book, report a problem by e-mail, or dismiss.
    private void initBookOptionsList() {
        // Order matters: the click handler below acts on positions 0, 1 and 2, and the Arabic
        // labels replace the English ones at the same indices.
        String[] options = {"Delete Book from Library", "Inform support about a problem with the book", "dismiss"};
        if (((iKitabApp) getApplication()).isNightMode()) {
            options[0] = "\u062d\u0630\u0641 \u0627\u0644\u0643\u062a\u0627\u0628";
            options[1] = "\u0627\u0639\u0644\u0627\u0645 \u0627\u0644\u062f\u0639\u0645 \u0639\u0646 \u062e\u0637\u0627 \u0641\u064a \u0647\u0630\u0627 \u0627\u0644\u0643\u062a\u0627\u0628";
            options[2] = "\u0631\u062c\u0648\u0639";
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.setting_layout, options);
        ListView listView = (ListView) bookOptionsDialog.findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setFadingEdgeLength(5);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                mainPageShop.this.bookOptionsDialog.dismiss();
                new AlertDialog.Builder(mainPageShop.this.context);
                int removeIndex = 0;
                if (position == 0) {
                    // The selected cover's view id is the book id.
                    int id = mainPageShop.this.selectedBookCover.getId();
                    for (int index = 0; index < mainPageShop.this.libraryBooks.size(); index++) {
                        BookRecord book = (BookRecord) mainPageShop.this.libraryBooks.get(index);
                        if (book.getBookId().intValue() == id) {
                            // Books are kept under a per-user folder inside storagePath.
                            String userFolder = mainPageShop.this.storagePath + "/" + mainPageShop.this.userName;
                            // The book sits in a folder named after its file name up to the last
                            // dot. So "novel.epub" is found at
                            // storagePath/userName/novel/novel.epub, and "a.b.pdf" uses the folder
                            // "a.b". A name with no dot is used whole for both parts.
                            String bookPath = userFolder + "/"
                                    + (book.getFileName().contains(".") ? book.getFileName().substring(0, book.getFileName().lastIndexOf(".")) : book.getFileName())
                                    + "/" + book.getFileName();
                            File file = new File(bookPath);
                            // Only the book file is removed; its folder stays, and the result of
                            // delete is not checked.
                            if (file.exists()) {
                                file.delete();
                            }
                            // Move the book to the archive.
                            ArchiveBookStore store = new ArchiveBookStore(mainPageShop.this);
                            store.open();
                            // The archive row is written before the library row is deleted below,
                            // so for a moment the book is in both stores.
                            store.insertBook(book);
                            mainPageShop.this.archivedBooks.add(book);
                            mainPageShop.this.archivedBookIds.add(book.getBookId());
                            // Posting queues the archive grid refresh on the UI thread, to run
                            // after this click handler returns.
                            mainPageShop.this.rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainPageShop.this.archiveAdapter.notifyDataSetChanged();
                                }
                            });
                            store.close();
                            BookDatabase db = new BookDatabase(mainPageShop.this, "");
                            db.open();
                            Cursor cursor = db.getBook(book.getBookId(), mainPageShop.this.userName);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                cursor.getCount();
                            }
                            db.deleteBook(book.getBookId(), mainPageShop.this.userName);
                            for (; removeIndex < mainPageShop.this.libraryBooks.size(); removeIndex++) {
                                if (((BookRecord) mainPageShop.this.libraryBooks.get(removeIndex)).getBookId() == book.getBookId()) {
                                    mainPageShop.this.libraryBooks.remove(removeIndex);
                                    // libraryBookIds holds Integer objects, so this call removes
                                    // the first element equal to the book id, not the element at
                                    // that position. Passing an int here would switch to removal
                                    // by index.
                                    mainPageShop.this.libraryBookIds.remove(book.getBookId());
                                    break;
                                }
                            }
                            Cursor cursorAfterDelete = db.getBook(book.getBookId(), mainPageShop.this.userName);
                            if (cursorAfterDelete != null) {
                                cursorAfterDelete.moveToFirst();
                                cursorAfterDelete.getCount();
                            }
                            db.close();
                            // Likewise for the library grid, queued after both libraryBooks and
                            // libraryBookIds have lost the book.
                            mainPageShop.this.rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainPageShop.this.libraryAdapter.notifyDataSetChanged();
                                }
                            });
                            // Stops at the first library entry with this id.
                            break;
                        }
                    }
                    // The cover is hidden even when no library book matched the id.
                    mainPageShop.this.selectedBookCover.setVisibility(View.GONE);
                    return;
                }
                if (position == 1) {
                    int id = mainPageShop.this.selectedBookCover.getId();
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("message/rfc822");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{"complaints@store.example"});
                    intent.putExtra("android.intent.extra.SUBJECT", "iKitab client");
                    intent.putExtra("android.intent.extra.TEXT",
                            " An error has occured with the book: " + id + ", for the user: " + mainPageShop.this.userName
                            + "on android device");
                    try {
                        mainPageShop.this.startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mainPageShop.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 2) {
                    mainPageShop.this.bookOptionsDialog.dismiss();
                }
            }
        });
    }
}
