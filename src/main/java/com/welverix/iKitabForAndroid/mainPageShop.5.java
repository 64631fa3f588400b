package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welverix.iKitabForAndroid.inapp.Book;
import com.welverix.iKitabForAndroid.inapp.ProductInfo;
import java.io.File;
import java.security.Security;
import java.util.ArrayList;

/*
 * Main shop screen: the store front with its latest-release, top-chart and free-book rows, the
 * user's library, the unlimited subscription grid, search, and the two navigation drawers.
 */
public class mainPageShop extends AppCompatActivity implements BookRecyclerAdapter.OnItemClickListener, View.OnTouchListener {
    String userToken;
    private Boolean categoryShown;
    private Boolean emptyLibraryShown;
    private ShelfBookAdapter libraryAdapter;
    private Boolean bookSelected;
    private BookShelfAdapter libraryBooksAdapter;
    private Boolean homeViewPending;
    private int languageId;
    private ShelfAdapter categoryAdapter;
    private Boolean hasCover;
    private Boolean categoriesLoaded;
    String storagePath;
    private TextView ttlView;
    private TextView shopLabel;
    private String appKey;
    private int[] latestReleaseIds;
    private TextView libraryLabel;
    private int[] topChartIds;
    private TextView subscriptionLabel;
    private int[] bookIds;
    private TextView favLabel;
    private String currentText;
    private int[] subscriptionBookIds;
    private ImageView bannerImage;
    private int[] freeBookIds;
    private View rootView;
    private boolean subscriptionLoaded;
    private Button settingsButton;
    private Button refreshButton;
    private int bookIndex;
    private Button subscriptionButton;
    private ListView drawerListView;
    private String lastSearch;
    private Button actionButton;
    private ListView bookListView;
    private Button searchButton;
    private DrawerLayout drawerLayout;
    private Button categoriesSubButton;
    private Button categoriesSubButtonEng;
    private Button subscribeButton;
    private EditText searchEditText;
    private Dialog confirmDialog;
    private Context appContext;
    private Dialog bookOptionsDialog;
    private BookRecyclerAdapter topChartAdapter;
    private BookRecyclerAdapter freeBooksAdapter;
    private int screenLayout;
    private BookRecyclerAdapter latestReleaseAdapter;
    private boolean isFirstLoad;
    private boolean isInitialized;
    private Button menuButton;
    private int libraryPageIndex;
    private Button deleteButton;
    private Button restoreButton;
    private GridView bookGrid;
    private Button deleteButtonEng;
    private GridView categoryGrid;
    private Button restoreButtonEng;
    private GridView restoreGrid;
    private Button refreshButtonEng;
    private GridView searchGrid;
    private Button genLibButton;
    private GridView subscriptionBooksGrid;
    private Context context;
    private Button myLibraryButton;
    private GridView subscriptionGrid;
    private Activity activity;
    private Button favButton;
    private PurchasedBookAdapter bookAdapter;
    private ProgressDialog loadingDialog;
    private Button arabicPurchasedTab;
    private BookListAdapter bookListAdapter;
    private ProgressDialog signOutDialog;
    private Button englishPurchasedTab;
    private RestoreBookAdapter restoreAdapter;
    private ProgressDialog loadingProgressDialog;
    private Button arabicSubscriptionTab;
    private SearchResultAdapter searchResultAdapter;
    private ProgressDialog loadingMoreDialog;
    private Button englishSubscriptionTab;
    private ShopBookAdapter subscriptionBooksAdapter;
    private ProgressBar progressBar;
    private RecyclerView latestReleaseList;
    private BookGridAdapter subscriptionGridAdapter;
    private RecyclerView topChartList;
    private ScrollView contentScroll;
    private RecyclerView freeBooksList;
    private ListView suggestionListView;
    private TextView latestReleaseLabel;
    private ListView categoriesList;
    private TextView topChartLabel;
    private TextView freeLabel;
    private TextView catLabel;
    private Button latestReleaseMoreButton;
    private Button topChartMoreButton;
    private Button freeMoreButton;
    private SearchSuggestionAdapter suggestionAdapter;
    private Button loadMoreButton;
    private DrawerAdapter drawerAdapter;
    private Boolean isSortAscending;
    private DrawerAdapter rightDrawerAdapter;
    private Boolean freeOnlyFlag;
    private Boolean deleteMode;
    private Boolean hasSubscription;
    private Boolean isRestoreDone;
    private ArrayList<BookRecord> libraryBooks = new ArrayList<>();
    private ArrayList<BookRecord> categoryBooks = new ArrayList<>();
    private ArrayList<BookRecord> bookRecords = new ArrayList<>();
    private ArrayList<BookRecord> freeBooks = new ArrayList<>();
    private ArrayList<BookRecord> subscriptionBooks = new ArrayList<>();
    private ArrayList<BookRecord> libraryBooksBackup = new ArrayList<>();
    private ArrayList<BookRecord> subscriptionBooksBackup = new ArrayList<>();
    private ArrayList<Integer> categoryIds = new ArrayList<>();
    private ArrayList<Integer> bookIdList = new ArrayList<>();
    private ArrayList<BookRecord> restoreBooks = new ArrayList<>();
    private ArrayList<Integer> hiddenBookIds = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<Book> subscriptionItems;
    private ArrayList<Book> categoryItems;
    private ProductInfo[] inAppProducts;
    ArrayList<String> productTitles;
    private ArrayList<String> drawerItems;
    private ArrayList<Book> searchResults;

    /**
     * Builds every view and listener of the screen in one pass. Click and text listeners run only
     * after this method returns, so they may use views looked up further down; code that runs
     * directly in this method may not.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Value 1 is Window.FEATURE_NO_TITLE. Window features must be requested before
        // setContentView, or the call throws.
        requestWindowFeature(1);
        Configuration screenConfiguration = getResources().getConfiguration();
        // Default used when the field below cannot be read: 1 is SCREENLAYOUT_SIZE_SMALL.
        screenLayout = 1;
        try {
            Class<?> configClass = screenConfiguration.getClass();
            java.lang.reflect.Field field = configClass.getDeclaredField("screenLayout");
            // Masking with 15 (SCREENLAYOUT_SIZE_MASK) keeps only the size class: 1 small, 2
            // normal, 3 large, 4 xlarge. For example, a large long screen gives 3.
            screenLayout = field.getInt(screenConfiguration) & 15;
        } catch (Exception e) {
            // keep the default size class
        }
        int screenSize = screenLayout;
        // The same layout is used for every size class.
        setContentView(R.layout.main_page_normal);
        this.context = this;
        this.activity = this;
        // The launching intent must carry extras with a "status" string. Both getExtras() here and
        // the equals check further down need them to be non-null.
        String loginStatus = getIntent().getExtras().getString("status");
        System.out.println("main page shop status: " + loginStatus);
        // Adds the provider at the end of the preference list. If a provider with the same name is
        // already installed, addProvider returns -1 and nothing changes, so running onCreate again
        // adds no duplicate.
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Re-creating an existing channel id keeps the settings
        // already stored for it, so later edits to lights, colour or a higher importance here do
        // not reach devices that already have the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("This is my channel");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Initial mode flags, all false, which means the shop front. homeViewPending selects
        // library behaviour in the search watcher and in the delete, refresh and shop buttons.
        // emptyLibraryShown selects the subscription-books grid. bookSelected sends searches to
        // the subscription catalogue.
        this.isFirstLoad = true;
        this.isInitialized = false;
        this.currentText = "";
        this.homeViewPending = false;
        // Upper bound for category paging, in steps of twelve. The scroll listener on categoryGrid
        // raises it by 12.
        this.libraryPageIndex = 12;
        this.categoriesLoaded = false;
        this.categoryShown = false;
        this.deleteMode = false;
        this.isRestoreDone = false;
        this.emptyLibraryShown = false;
        this.bookSelected = false;
        this.subscriptionLoaded = false;
        // hasSubscription, freeOnlyFlag and isSortAscending are not set here. They stay null until
        // the subscription button assigns them, so unboxing them before then throws.
        this.hasCover = false;
        // getCurrentUser may return null for a signed-out user. In that case getUserId throws, the
        // catch leaves userToken null, and the drawer offers Sign In instead of Sign Out.
        KeyValuePair currentUser = ((iKitabApp) getApplication()).getCurrentUser();
        ((iKitabApp) getApplication()).setCurrentUser(currentUser);
        try {
            this.userToken = currentUser.getValue();
            ((iKitabApp) getApplication()).setCurrentUser(currentUser);
        } catch (Exception e) {
            this.userToken = null;
        }
        getWindowManager().getDefaultDisplay().getSize(new Point());
        this.rootView = findViewById(R.id.shop_lin);
        findViewById(R.id.lin_lay);
        this.rootView.setFocusable(true);
        this.rootView.setFocusableInTouchMode(true);
        this.suggestionListView = (ListView) findViewById(R.id.suggestions);
        // In every setVisibility call in this method, 8 is View.GONE and 0 is View.VISIBLE.
        this.suggestionListView.setVisibility(8);
        this.categoriesList = (ListView) findViewById(R.id.categories);
        this.categoriesList.setVisibility(8);
        this.bannerImage = (ImageView) findViewById(R.id.SZA_LOGO);
        this.bannerImage.setVisibility(8);
        // Both calls run before the grids, lists and labels below are looked up, so those fields
        // are still null while they execute.
        loadShopBooks();
        loadLibraryBooks();
        this.shopLabel = (TextView) findViewById(R.id.gen_lib_button_txt);
        this.libraryLabel = (TextView) findViewById(R.id.my_library_button_txt);
        this.subscriptionLabel = (TextView) findViewById(R.id.subscription_button_txt);
        this.favLabel = (TextView) findViewById(R.id.fav_button_txt);
        this.arabicPurchasedTab = (Button) findViewById(R.id.purchased_books);
        this.arabicSubscriptionTab = (Button) findViewById(R.id.subscription_books);
        this.englishPurchasedTab = (Button) findViewById(R.id.purchased_books_eng);
        this.englishSubscriptionTab = (Button) findViewById(R.id.subscription_books_eng);
        this.arabicPurchasedTab.setVisibility(8);
        this.arabicSubscriptionTab.setVisibility(8);
        this.englishPurchasedTab.setVisibility(8);
        this.englishSubscriptionTab.setVisibility(8);
        // The Arabic and English tab pairs are separate buttons. Only the pair for the current
        // language gets its text here, and all four stay hidden until a view shows them.
        if (((iKitabApp) getApplication()).isNightMode()) {
            this.shopLabel.setText("المتجر   ");
            this.libraryLabel.setText("مكتبتك");
            this.subscriptionLabel.setText("اشتراكات");
            this.favLabel.setText("المفضلة");
            this.arabicPurchasedTab.setText(" كتب تم شراؤها ");
            this.arabicSubscriptionTab.setText(" كتب الاشتراك ");
        } else {
            this.shopLabel.setText("Shop   ");
            this.libraryLabel.setText("Library");
            this.subscriptionLabel.setText("Subscription");
            this.favLabel.setText("favourite");
            this.englishPurchasedTab.setText(" Purchased Books ");
            this.englishSubscriptionTab.setText(" Subscription Books ");
        }
        // Each tab hands showCategory a fixed literal. The Arabic and English buttons of a pair
        // pass different strings.
        this.arabicPurchasedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.showCategory("مكتبتي");
            }
        });
        this.englishPurchasedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.showCategory("My Library");
            }
        });
        this.arabicSubscriptionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.showCategory("بلا حدود");
            }
        });
        this.englishSubscriptionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.showCategory("unlimted");
            }
        });
        this.searchEditText = (EditText) findViewById(R.id.search_bar);
        // Filters whichever list is showing as the user types. Library mode (homeViewPending) and
        // subscription-books mode (emptyLibraryShown) filter locally; otherwise the text starts a
        // network suggestion lookup. Any setText on this field runs this watcher too, including
        // the setText("") calls in the buttons below.
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Matching below uses case-sensitive String.contains. The text is not lower-cased.
                String lowercaseSearchWord = mainPageShop.this.searchEditText.getText().toString();
                int i = 0;
                if (mainPageShop.this.homeViewPending) {
                    // An empty field rebuilds the list from the snapshot taken in
                    // beforeTextChanged, leaving out any id found in hiddenBookIds.
                    if (lowercaseSearchWord.length() == 0) {
                        // The list is emptied in place rather than replaced, so libraryAdapter and
                        // every other holder of this list keep seeing the same instance.
                        while (mainPageShop.this.libraryBooks.size() > 0) {
                            mainPageShop.this.libraryBooks.remove(0);
                        }
                        for (; i < mainPageShop.this.libraryBooksBackup.size(); i++) {
                            BookRecord book = mainPageShop.this.libraryBooksBackup.get(i);
                            if (!mainPageShop.this.hiddenBookIds.contains(book.getBookId())) {
                                mainPageShop.this.libraryBooks.add(mainPageShop.this.libraryBooksBackup.get(i));
                            }
                        }
                    } else {
                        // A non-empty query narrows the list already on screen, not the snapshot.
                        // Typing "ab" and then deleting back to "a" still shows only titles or
                        // authors containing "ab". The full set returns only when the field is
                        // emptied.
                        for (; i < mainPageShop.this.libraryBooks.size(); i++) {
                            BookRecord abook = mainPageShop.this.libraryBooks.get(i);
                            if (!abook.getTitle().contains(lowercaseSearchWord) && !abook.getAuthor().contains(lowercaseSearchWord)) {
                                // Step back after a removal, because the next element has shifted
                                // into index i.
                                mainPageShop.this.libraryBooks.remove(i);
                                i--;
                            }
                        }
                    }
                    // A new adapter is built on every keystroke. It gets Boolean.FALSE where the
                    // delete buttons pass deleteMode.
                    mainPageShop.this.bookAdapter = new PurchasedBookAdapter(mainPageShop.this.context, mainPageShop.this.libraryBooks, mainPageShop.this.categories, Boolean.FALSE);
                    mainPageShop.this.bookGrid.setAdapter(mainPageShop.this.bookAdapter);
                    mainPageShop.this.bookAdapter.notifyDataSetChanged();
                } else if (!mainPageShop.this.emptyLibraryShown) {
                    // Shop search runs only once the text contains a space, and it uses everything
                    // before the last space: "war and pea" sends "war and", and "war " sends
                    // "war". Text with no space does nothing here; the search button handles that
                    // case.
                    if (lowercaseSearchWord.contains(" ")) {
                        lowercaseSearchWord = lowercaseSearchWord.substring(0, lowercaseSearchWord.lastIndexOf(" "));
                        // When nothing comes before the last space (for example a single leading "
                        // "), dialog 11 is shown instead of a search.
                        if (lowercaseSearchWord.equalsIgnoreCase("")) {
                            mainPageShop.this.showDialog(11);
                            return;
                        }
                        // Without a network connection the keystroke is dropped silently.
                        if (!((iKitabApp) mainPageShop.this.getApplication()).isNetworkAvailable()) {
                            return;
                        }
                        // Stored on this UI thread before either suggestion task is started.
                        mainPageShop.this.lastSearch = lowercaseSearchWord;
                        // bookSelected chooses the subscription catalogue over the ebook store.
                        if (mainPageShop.this.bookSelected) {
                            new SubscriptionSuggestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            return;
                        }
                        new EbookSuggestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                } else {
                    // Subscription-books mode mirrors the library branch, but it restores the
                    // snapshot without checking hiddenBookIds.
                    if (lowercaseSearchWord.length() == 0) {
                        while (mainPageShop.this.subscriptionBooks.size() > 0) {
                            mainPageShop.this.subscriptionBooks.remove(0);
                        }
                        for (; i < mainPageShop.this.subscriptionBooksBackup.size(); i++) {
                            BookRecord book2 = mainPageShop.this.subscriptionBooksBackup.get(i);
                            mainPageShop.this.subscriptionBooks.add(mainPageShop.this.subscriptionBooksBackup.get(i));
                        }
                    } else {
                        for (; i < mainPageShop.this.subscriptionBooks.size(); i++) {
                            BookRecord abook2 = mainPageShop.this.subscriptionBooks.get(i);
                            if (!abook2.getTitle().contains(lowercaseSearchWord) && !abook2.getAuthor().contains(lowercaseSearchWord)) {
                                mainPageShop.this.subscriptionBooks.remove(i);
                                i--;
                            }
                        }
                    }
                    mainPageShop.this.subscriptionBooksAdapter = new ShopBookAdapter(mainPageShop.this.context, mainPageShop.this.subscriptionBooks, mainPageShop.this.categories, Boolean.FALSE);
                    mainPageShop.this.subscriptionBooksGrid.setAdapter(mainPageShop.this.subscriptionBooksAdapter);
                    mainPageShop.this.subscriptionBooksAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Snapshots the full list before the first edit. The copy is taken only while the
                // backup is empty, so it keeps the list as it stood at that edit. Later changes to
                // the list do not reach the backup while it holds entries.
                if (mainPageShop.this.homeViewPending) {
                    if (mainPageShop.this.libraryBooksBackup.size() == 0) {
                        for (int i = 0; i < mainPageShop.this.libraryBooks.size(); i++) {
                            mainPageShop.this.libraryBooksBackup.add(mainPageShop.this.libraryBooks.get(i));
                        }
                    }
                } else if (mainPageShop.this.emptyLibraryShown && mainPageShop.this.subscriptionBooksBackup.size() == 0) {
                    for (int i2 = 0; i2 < mainPageShop.this.subscriptionBooks.size(); i2++) {
                        mainPageShop.this.subscriptionBooksBackup.add(mainPageShop.this.subscriptionBooks.get(i2));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        this.deleteButton = (Button) findViewById(R.id.del_button);
        this.deleteButton.setVisibility(8);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips delete mode and rebuilds the adapter with the new flag, so
                // every cell is redrawn.
                mainPageShop.this.deleteMode = !mainPageShop.this.deleteMode;
                // The subscription-books grid stays at 0 (visible) unless the library branch sets
                // this to 8.
                int subGridVisibility = 0;
                if (mainPageShop.this.homeViewPending) {
                    mainPageShop.this.bookAdapter = new PurchasedBookAdapter(mainPageShop.this.context, mainPageShop.this.libraryBooks, mainPageShop.this.categories, mainPageShop.this.deleteMode);
                    mainPageShop.this.bookGrid.setAdapter(mainPageShop.this.bookAdapter);
                    mainPageShop.this.bookAdapter.notifyDataSetChanged();

                    mainPageShop.this.bookGrid.setVisibility(0);
                    if (mainPageShop.this.hasCover) {
                        mainPageShop.this.bannerImage.setVisibility(0);
                    }
                    subGridVisibility = 8;
                    mainPageShop.this.restoreGrid.setVisibility(8);
                    mainPageShop.this.searchGrid.setVisibility(8);
                } else {
                    // Outside the library, this button acts only while the subscription-books grid
                    // is showing.
                    if (!mainPageShop.this.emptyLibraryShown) {
                        return;
                    }
                    mainPageShop.this.subscriptionBooksAdapter = new ShopBookAdapter(mainPageShop.this.context, mainPageShop.this.subscriptionBooks, mainPageShop.this.categories, mainPageShop.this.deleteMode);
                    mainPageShop.this.subscriptionBooksGrid.setAdapter(mainPageShop.this.subscriptionBooksAdapter);
                    mainPageShop.this.subscriptionBooksAdapter.notifyDataSetChanged();
                }
                mainPageShop.this.subscriptionBooksGrid.setVisibility(subGridVisibility);
            }
        });
        this.deleteButtonEng = (Button) findViewById(R.id.del_button_eng);
        this.deleteButtonEng.setVisibility(8);
        this.deleteButtonEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.deleteMode = !mainPageShop.this.deleteMode;
                int subGridVisibility = 0;
                if (mainPageShop.this.homeViewPending) {
                    mainPageShop.this.bookAdapter = new PurchasedBookAdapter(mainPageShop.this.context, mainPageShop.this.libraryBooks, mainPageShop.this.categories, mainPageShop.this.deleteMode);
                    mainPageShop.this.bookGrid.setAdapter(mainPageShop.this.bookAdapter);
                    mainPageShop.this.bookAdapter.notifyDataSetChanged();

                    mainPageShop.this.bookGrid.setVisibility(0);
                    if (mainPageShop.this.hasCover) {
                        mainPageShop.this.bannerImage.setVisibility(0);
                    }
                    subGridVisibility = 8;
                    mainPageShop.this.restoreGrid.setVisibility(8);
                    mainPageShop.this.searchGrid.setVisibility(8);
                } else {
                    mainPageShop.this.subscriptionBooksAdapter = new ShopBookAdapter(mainPageShop.this.context, mainPageShop.this.subscriptionBooks, mainPageShop.this.categories, mainPageShop.this.deleteMode);
                    mainPageShop.this.subscriptionBooksGrid.setAdapter(mainPageShop.this.subscriptionBooksAdapter);
                    mainPageShop.this.subscriptionBooksAdapter.notifyDataSetChanged();
                }
                mainPageShop.this.subscriptionBooksGrid.setVisibility(subGridVisibility);
            }
        });
        this.restoreButton = (Button) findViewById(R.id.restore_button);
        this.restoreButton.setVisibility(8);
        this.restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRestoreDone is true while the restore grid is showing. A press with it false
                // opens the grid; the next press closes it and brings back the library grid.
                if (mainPageShop.this.isRestoreDone) {
                    mainPageShop.this.restoreGrid.setVisibility(8);

                    mainPageShop.this.bookGrid.setVisibility(0);
                    // The banner comes back only when hasCover is set.
                    if (mainPageShop.this.hasCover) {
                        mainPageShop.this.bannerImage.setVisibility(0);
                    }
                } else {
                    // Rebuilt on every open, so the grid reflects the current restoreBooks.
                    mainPageShop.this.restoreAdapter = new RestoreBookAdapter(mainPageShop.this.context, mainPageShop.this.restoreBooks);
                    mainPageShop.this.restoreGrid.setAdapter(mainPageShop.this.restoreAdapter);
                    mainPageShop.this.restoreAdapter.notifyDataSetChanged();

                    mainPageShop.this.restoreGrid.setVisibility(0);
                    mainPageShop.this.bookGrid.setVisibility(8);
                    mainPageShop.this.bannerImage.setVisibility(8);
                }
                mainPageShop.this.searchGrid.setVisibility(8);
                mainPageShop.this.isRestoreDone = !mainPageShop.this.isRestoreDone;
            }
        });
        this.restoreButtonEng = (Button) findViewById(R.id.restore_button_eng);
        this.restoreButtonEng.setVisibility(8);
        this.restoreButtonEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainPageShop.this.isRestoreDone) {
                    mainPageShop.this.restoreGrid.setVisibility(8);

                    mainPageShop.this.bookGrid.setVisibility(0);
                    if (mainPageShop.this.hasCover) {
                        mainPageShop.this.bannerImage.setVisibility(0);
                    }
                } else {
                    mainPageShop.this.restoreAdapter = new RestoreBookAdapter(mainPageShop.this.context, mainPageShop.this.restoreBooks);
                    mainPageShop.this.restoreGrid.setAdapter(mainPageShop.this.restoreAdapter);
                    mainPageShop.this.restoreAdapter.notifyDataSetChanged();

                    mainPageShop.this.restoreGrid.setVisibility(0);
                    mainPageShop.this.bookGrid.setVisibility(8);
                    mainPageShop.this.bannerImage.setVisibility(8);
                }
                mainPageShop.this.searchGrid.setVisibility(8);
                mainPageShop.this.isRestoreDone = !mainPageShop.this.isRestoreDone;
            }
        });
        this.menuButton = (Button) findViewById(R.id.menu_button);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search first runs the text watcher, which restores the full list in
                // library or subscription-books mode.
                mainPageShop.this.searchEditText.setText("");
                // Any open drawer is closed first. Only when both are closed does this open the
                // right drawer (bookListView, which lists the product titles).
                if (mainPageShop.this.drawerLayout.isDrawerOpen((View) mainPageShop.this.bookListView) || mainPageShop.this.drawerLayout.isDrawerOpen((View) mainPageShop.this.drawerListView)) {
                    if (mainPageShop.this.drawerLayout.isDrawerOpen((View) mainPageShop.this.bookListView)) {
                        mainPageShop.this.drawerLayout.closeDrawer(mainPageShop.this.bookListView);
                    } else if (mainPageShop.this.drawerLayout.isDrawerOpen((View) mainPageShop.this.drawerListView)) {
                        mainPageShop.this.drawerLayout.closeDrawer(mainPageShop.this.drawerListView);
                    }
                } else {
                    mainPageShop.this.drawerLayout.openDrawer(mainPageShop.this.bookListView);
                }
            }
        });
        this.favButton = (Button) findViewById(R.id.fav_button);
        this.favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainPageShop.this.context, favBooksDisplayActivity.class);
                // Every screen started from this activity uses request code 0, so onActivityResult
                // cannot tell them apart by code.
                mainPageShop.this.startActivityForResult(intent, 0);
            }
        });
        this.settingsButton = (Button) findViewById(R.id.settings_button);
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.searchEditText.setText("");
                if (mainPageShop.this.drawerLayout.isDrawerOpen((View) mainPageShop.this.bookListView) || mainPageShop.this.drawerLayout.isDrawerOpen((View) mainPageShop.this.drawerListView)) {
                    if (mainPageShop.this.drawerLayout.isDrawerOpen((View) mainPageShop.this.bookListView)) {
                        mainPageShop.this.drawerLayout.closeDrawer(mainPageShop.this.bookListView);
                    } else if (mainPageShop.this.drawerLayout.isDrawerOpen((View) mainPageShop.this.drawerListView)) {
                        mainPageShop.this.drawerLayout.closeDrawer(mainPageShop.this.drawerListView);
                    }
                } else {
                    // Mirrors the menu button, but opens the left drawer with the account entries.
                    mainPageShop.this.drawerLayout.openDrawer(mainPageShop.this.drawerListView);
                }
            }
        });
        this.refreshButton = (Button) findViewById(R.id.refresh_button);
        this.refreshButton.setVisibility(8);
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the library, refresh shows the library again. Elsewhere it empties
                // subscriptionItems and fetches the subscription ids again.
                if (mainPageShop.this.homeViewPending) {
                    mainPageShop.this.showMyLibrary();
                } else {
                    mainPageShop.this.subscriptionItems.clear();
                    new SubscriptionIdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
        this.refreshButtonEng = (Button) findViewById(R.id.refresh_button_eng);
        this.refreshButtonEng.setVisibility(8);
        this.refreshButtonEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainPageShop.this.homeViewPending) {
                    mainPageShop.this.showMyLibrary();
                } else {
                    mainPageShop.this.subscriptionItems.clear();
                    new SubscriptionIdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
        this.subscribeButton = (Button) findViewById(R.id.goToSubscribe);
        // The button image reflects the stored subscription state. It is chosen again below after
        // a successful subscription.
        if (((iKitabApp) getApplication()).isSyncing())
            subscribeButton.setBackgroundResource(R.drawable.ikitab_unl_choose);
        else
            subscribeButton.setBackgroundResource(R.drawable.ikitab_unl_1000);

        this.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.searchEditText.setText("");
                System.out.println("goToSubscribe clicked");
                // Subscribers skip the details screen. For every user, the tabs, the action button
                // and the restore buttons are hidden.
                if (!((iKitabApp) getApplication()).isSyncing()) {
                    Intent subscribeIntent = new Intent(mainPageShop.this.context, subscriptionsDetailsActivity.class);
                    subscribeIntent.putExtra("subtitle", ((iKitabApp) getApplication()).isNightMode() ? "iKitab بلا حدود" : "iKitab Unlimited");
                    subscribeIntent.putExtra("subprefix", "mega");
                    subscribeIntent.putExtra("catid", 18);
                    subscribeIntent.putExtra("lang", ((iKitabApp) getApplication()).isNightMode());
                    startActivityForResult(subscribeIntent, 0);
                }
                arabicPurchasedTab.setVisibility(8);
                englishPurchasedTab.setVisibility(8);
                arabicSubscriptionTab.setVisibility(8);
                englishSubscriptionTab.setVisibility(8);
                actionButton.setVisibility(8);
                restoreButton.setVisibility(8);
                restoreButtonEng.setVisibility(8);
            }
        });
        this.subscriptionButton = (Button) findViewById(R.id.subscription_button);
        this.subscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.searchEditText.setText("");
                mainPageShop.this.languageId = 1;
                // A fetch starts only while subscriptionLoaded is false.
                if (!mainPageShop.this.subscriptionLoaded)
                    new SubscriptionIdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                mainPageShop.this.categoryShown = false;
                mainPageShop.this.hasSubscription = false;
                mainPageShop.this.freeOnlyFlag = false;
                mainPageShop.this.isSortAscending = false;
                mainPageShop.this.homeViewPending = false;
                // From here on, the search watcher and the search button go to the subscription
                // catalogue.
                mainPageShop.this.bookSelected = true;
                mainPageShop.this.refreshButtonEng.setVisibility(0);

                if (((iKitabApp) mainPageShop.this.getApplication()).isNightMode()) {
                    mainPageShop.this.catLabel.setText("iKitab بلا حدود");
                    mainPageShop.this.arabicPurchasedTab.setText(" كتب تم شراؤها ");
                    mainPageShop.this.arabicSubscriptionTab.setText(" كتب الاشتراك ");
                } else {
                    mainPageShop.this.catLabel.setText("iKitab Unlimited");
                    mainPageShop.this.englishPurchasedTab.setText(" Purchased Books ");
                    mainPageShop.this.englishSubscriptionTab.setText(" Subscription Books ");
                }
                mainPageShop.this.latestReleaseList.setVisibility(8);
                mainPageShop.this.topChartList.setVisibility(8);
                mainPageShop.this.freeBooksList.setVisibility(8);
                mainPageShop.this.latestReleaseMoreButton.setVisibility(8);
                mainPageShop.this.topChartMoreButton.setVisibility(8);
                mainPageShop.this.freeMoreButton.setVisibility(8);
                mainPageShop.this.latestReleaseLabel.setVisibility(8);
                mainPageShop.this.topChartLabel.setVisibility(8);
                mainPageShop.this.freeLabel.setVisibility(8);
                mainPageShop.this.bookGrid.setVisibility(8);
                mainPageShop.this.bannerImage.setVisibility(8);
                mainPageShop.this.categoryGrid.setVisibility(8);
                mainPageShop.this.subscriptionGrid.setVisibility(0);
                mainPageShop.this.contentScroll.setVisibility(8);
                mainPageShop.this.loadMoreButton.setVisibility(0);
                mainPageShop.this.deleteButton.setVisibility(8);
                mainPageShop.this.restoreButton.setVisibility(8);
                mainPageShop.this.deleteButtonEng.setVisibility(8);
                mainPageShop.this.restoreButtonEng.setVisibility(8);
                mainPageShop.this.refreshButton.setVisibility(8);
                mainPageShop.this.subscribeButton.setVisibility(0);
                mainPageShop.this.categoriesSubButton.setVisibility(8);
                mainPageShop.this.subscriptionBooksGrid.setVisibility(8);
                mainPageShop.this.categoriesSubButton.setVisibility(8);
                mainPageShop.this.searchGrid.setVisibility(8);
                mainPageShop.this.restoreGrid.setVisibility(8);
                mainPageShop.this.arabicPurchasedTab.setVisibility(8);
                mainPageShop.this.arabicSubscriptionTab.setVisibility(8);
                mainPageShop.this.englishPurchasedTab.setVisibility(8);
                mainPageShop.this.englishSubscriptionTab.setVisibility(8);
                mainPageShop.this.rootView.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        // When the launching screen reports a completed subscription, the screen opens straight on
        // the subscription grid.
        if (loginStatus.equals("successfull-subscription")) {
            this.searchEditText.setText("");
            this.languageId = 1;
            new SubscriptionIdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            this.categoryShown = false;
            this.homeViewPending = false;
            this.bookSelected = true;
            this.emptyLibraryShown = false;
            System.out.println("successfull-subscription if statement setUnlimitedSubscribed");
            ((iKitabApp) this.getApplication()).setSyncing(true);
            if (((iKitabApp) getApplication()).isSyncing())
                subscribeButton.setBackgroundResource(R.drawable.ikitab_unl_choose);
            else
                subscribeButton.setBackgroundResource(R.drawable.ikitab_unl_1000);

            this.refreshButton.setVisibility(8);
            this.refreshButtonEng.setVisibility(8);
            if (((iKitabApp) this.getApplication()).isNightMode()) {
                this.catLabel.setText("iKitab بلا حدود");
                this.arabicPurchasedTab.setText(" كتب تم شراؤها ");
                this.arabicSubscriptionTab.setText(" كتب الاشتراك ");
                this.refreshButton.setVisibility(0);
            } else {
                this.catLabel.setText("iKitab Unlimited");
                this.englishPurchasedTab.setText(" Purchased Books ");
                this.englishSubscriptionTab.setText(" Subscription Books ");
                this.refreshButtonEng.setVisibility(0);
            }
            this.latestReleaseList.setVisibility(8);
            this.topChartList.setVisibility(8);
            this.freeBooksList.setVisibility(8);
            this.latestReleaseMoreButton.setVisibility(8);
            this.topChartMoreButton.setVisibility(8);
            this.freeMoreButton.setVisibility(8);
            this.latestReleaseLabel.setVisibility(8);
            this.topChartLabel.setVisibility(8);
            this.freeLabel.setVisibility(8);
            this.bookGrid.setVisibility(8);
            this.bannerImage.setVisibility(8);
            this.categoryGrid.setVisibility(8);
            this.subscriptionGrid.setVisibility(0);
            this.searchGrid.setVisibility(8);
            this.contentScroll.setVisibility(8);
            this.loadMoreButton.setVisibility(0);
            this.deleteButton.setVisibility(8);
            this.restoreButton.setVisibility(8);
            this.deleteButtonEng.setVisibility(8);
            this.restoreButtonEng.setVisibility(8);
            this.subscribeButton.setVisibility(0);
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        this.categoriesSubButton = (Button) findViewById(R.id.categories_sub_button);
        this.categoriesSubButton.setVisibility(8);
        this.categoriesSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.searchEditText.setText("");
                mainPageShop.this.categoriesList.setVisibility(0);
            }
        });
        this.categoriesSubButtonEng = (Button) findViewById(R.id.categories_sub_button_eng);
        this.categoriesSubButtonEng.setVisibility(8);
        this.categoriesSubButtonEng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.searchEditText.setText("");
                mainPageShop.this.categoriesList.setVisibility(0);
            }
        });
        this.contentScroll = (ScrollView) findViewById(R.id.scrollViewContent);
        this.contentScroll.setOnTouchListener(this);
        // Returns to the shop front. Both branches show the three rows and their labels and hide
        // the grids; only the library branch also resets the mode flags.
        this.genLibButton = (Button) findViewById(R.id.gen_lib_button);
        this.genLibButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.searchEditText.setText("");
                if (mainPageShop.this.homeViewPending) {
                    mainPageShop.this.homeViewPending = false;
                    mainPageShop.this.categoryShown = false;
                    mainPageShop.this.bookSelected = false;
                    mainPageShop.this.emptyLibraryShown = false;
                    mainPageShop.this.refreshButton.setVisibility(8);
                    mainPageShop.this.refreshButtonEng.setVisibility(8);

                    mainPageShop.this.latestReleaseList.setVisibility(0);
                    mainPageShop.this.topChartList.setVisibility(0);
                    mainPageShop.this.freeBooksList.setVisibility(0);
                    mainPageShop.this.latestReleaseMoreButton.setVisibility(8);
                    mainPageShop.this.topChartMoreButton.setVisibility(8);
                    mainPageShop.this.freeMoreButton.setVisibility(8);
                    mainPageShop.this.latestReleaseLabel.setVisibility(0);
                    mainPageShop.this.topChartLabel.setVisibility(0);
                    mainPageShop.this.freeLabel.setVisibility(0);
                    mainPageShop.this.catLabel.setVisibility(8);
                    mainPageShop.this.subscriptionBooksGrid.setVisibility(8);
                    mainPageShop.this.bookGrid.setVisibility(8);
                    mainPageShop.this.bannerImage.setVisibility(8);
                    mainPageShop.this.categoryGrid.setVisibility(8);
                    mainPageShop.this.subscriptionGrid.setVisibility(8);
                    mainPageShop.this.arabicPurchasedTab.setVisibility(8);
                    mainPageShop.this.arabicSubscriptionTab.setVisibility(8);
                    mainPageShop.this.englishPurchasedTab.setVisibility(8);
                    mainPageShop.this.englishSubscriptionTab.setVisibility(8);
                    if (((iKitabApp) mainPageShop.this.getApplication()).isNightMode()) {
                        mainPageShop.this.deleteButton.setVisibility(8);
                        mainPageShop.this.restoreButton.setVisibility(8);
                    } else {
                        mainPageShop.this.deleteButtonEng.setVisibility(0);
                        mainPageShop.this.restoreButtonEng.setVisibility(0);
                    }
                    mainPageShop.this.searchGrid.setVisibility(8);
                    mainPageShop.this.contentScroll.setVisibility(0);
                } else {
                    mainPageShop.this.latestReleaseList.setVisibility(0);
                    mainPageShop.this.topChartList.setVisibility(0);
                    mainPageShop.this.freeBooksList.setVisibility(0);
                    mainPageShop.this.refreshButton.setVisibility(8);
                    mainPageShop.this.refreshButtonEng.setVisibility(8);
                    mainPageShop.this.latestReleaseMoreButton.setVisibility(8);
                    mainPageShop.this.topChartMoreButton.setVisibility(8);
                    mainPageShop.this.freeMoreButton.setVisibility(8);
                    mainPageShop.this.latestReleaseLabel.setVisibility(0);
                    mainPageShop.this.topChartLabel.setVisibility(0);
                    mainPageShop.this.freeLabel.setVisibility(0);
                    mainPageShop.this.catLabel.setVisibility(8);
                    mainPageShop.this.subscriptionBooksGrid.setVisibility(8);
                    mainPageShop.this.bookGrid.setVisibility(8);
                    mainPageShop.this.bannerImage.setVisibility(8);
                    mainPageShop.this.categoryGrid.setVisibility(8);
                    mainPageShop.this.subscriptionGrid.setVisibility(8);
                    mainPageShop.this.restoreGrid.setVisibility(8);
                    mainPageShop.this.searchGrid.setVisibility(8);
                    mainPageShop.this.deleteButton.setVisibility(8);
                    mainPageShop.this.restoreButton.setVisibility(8);
                    mainPageShop.this.deleteButtonEng.setVisibility(8);
                    mainPageShop.this.restoreButtonEng.setVisibility(8);
                    mainPageShop.this.contentScroll.setVisibility(0);
                    mainPageShop.this.subscribeButton.setVisibility(8);
                    mainPageShop.this.categoriesSubButton.setVisibility(8);
                    mainPageShop.this.arabicPurchasedTab.setVisibility(8);
                    mainPageShop.this.arabicSubscriptionTab.setVisibility(8);
                    mainPageShop.this.englishPurchasedTab.setVisibility(8);
                    mainPageShop.this.englishSubscriptionTab.setVisibility(8);
                }
            }
        });
        this.myLibraryButton = (Button) findViewById(R.id.my_library_button);
        this.myLibraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPageShop.this.searchEditText.setText("");
                // Ignored while homeViewPending is set. The sign-in check reads the application's
                // current user at press time, not the userToken captured in onCreate.
                if (!mainPageShop.this.homeViewPending) {
                    if (((iKitabApp) mainPageShop.this.getApplication()).getCurrentUser() == null) {
                        Intent intent = new Intent(mainPageShop.this.context, loginPage.class);
                        mainPageShop.this.startActivityForResult(intent, 0);
                    } else {
                        mainPageShop.this.showMyLibrary();
                    }
                }
            }
        });

        this.latestReleaseLabel = (TextView) findViewById(R.id.latest_release_label);
        this.topChartLabel = (TextView) findViewById(R.id.top_chart_label);
        this.freeLabel = (TextView) findViewById(R.id.free_label);
        this.catLabel = (TextView) findViewById(R.id.cat_label);
        if (!((iKitabApp) getApplication()).isNightMode()) {
            this.latestReleaseLabel.setText("Latest Releases");
            this.topChartLabel.setText("Top Chart");
            this.freeLabel.setText("Free Books");
            this.catLabel.setText("My Library");
            this.englishPurchasedTab.setText(" Purchased Books ");
            this.englishSubscriptionTab.setText(" Subscription Books ");
        } else {
            this.latestReleaseLabel.setText("آخر الاصدارات");
            this.topChartLabel.setText("الأكثر مبيعا");
            this.freeLabel.setText("كتب مجانية");
            this.catLabel.setText("مكتبتي");
            this.arabicPurchasedTab.setText(" كتب تم شراؤها ");
            this.arabicSubscriptionTab.setText(" كتب الاشتراك ");
        }
        this.latestReleaseMoreButton = (Button) findViewById(R.id.latest_release_load_more_button);
        this.latestReleaseMoreButton.setVisibility(8);
        this.topChartMoreButton = (Button) findViewById(R.id.top_chart_load_more_button);
        this.freeMoreButton = (Button) findViewById(R.id.free_load_more_button);
        this.topChartMoreButton.setVisibility(8);
        this.freeMoreButton.setVisibility(8);
        if (!((iKitabApp) getApplication()).isNightMode()) {
            this.latestReleaseMoreButton.setText("more");
            this.topChartMoreButton.setText("more");
            this.freeMoreButton.setText("more");
        } else {
            this.latestReleaseMoreButton.setText("مزيد");
            this.topChartMoreButton.setText("مزيد");
            this.freeMoreButton.setText("مزيد");
        }

        this.loadMoreButton = (Button) findViewById(R.id.load_more);
        this.loadMoreButton.setVisibility(8);
        this.ttlView = (TextView) findViewById(R.id.ttl_view);
        this.ttlView.setVisibility(8);
        // setCancelable(false) on these progress dialogs means neither the back button nor an
        // outside touch dismisses them; they close only through an explicit dismiss.
        this.loadingDialog = new ProgressDialog(this.context);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setMessage(ArabicText.reshape(getString(R.string.open_in_progress)));

        this.signOutDialog = new ProgressDialog(this.context);
        this.signOutDialog.setCancelable(false);
        this.signOutDialog.setMessage(ArabicText.reshape(getString(R.string.signout_in_progress)));

        this.loadingProgressDialog = new ProgressDialog(this.context);
        this.loadingProgressDialog.setCancelable(false);
        this.loadingProgressDialog.setMessage(ArabicText.reshape(getString(R.string.loading_in_progress)));

        this.loadingMoreDialog = new ProgressDialog(this.context);
        this.loadingMoreDialog.setCancelable(false);
        this.loadingMoreDialog.setMessage(ArabicText.reshape(getString(R.string.loading_in_progress)));
        // For non-Arabic users, the messages set above are replaced with the plain English
        // strings.
        if (!((iKitabApp) getApplication()).isNightMode()) {
            this.loadingDialog.setMessage(getString(R.string.open_in_progress_eng));
            this.signOutDialog.setMessage(getString(R.string.signout_in_progress_eng));
            this.loadingProgressDialog.setMessage(getString(R.string.loading_in_progress_eng));
            this.loadingMoreDialog.setMessage(getString(R.string.loading_in_progress_eng));
        }
        // Both option dialogs use the library_settings layout and cannot be cancelled by the user.
        this.confirmDialog = new Dialog(this.context);
        this.confirmDialog.setCancelable(false);
        this.confirmDialog.setContentView(R.layout.library_settings);
        showSettingsDialog();

        this.bookOptionsDialog = new Dialog(this.context);
        this.bookOptionsDialog.setCancelable(false);
        this.bookOptionsDialog.setContentView(R.layout.library_settings);
        showBookOptionsDialog();
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        this.appKey = ((iKitabApp) getApplication()).getLanguageCode();

        this.storagePath = this.getFilesDir().getAbsolutePath();
        String unzipDirPath = this.storagePath + "/BookUnZipDir";
        File destBookPath = new File(unzipDirPath);
        // Anything left in BookUnZipDir under internal storage is removed every time this screen
        // is created.
        if (destBookPath.exists()) {
            deleteRecursively(destBookPath);
        }
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.drawerListView = (ListView) findViewById(R.id.left_drawer);
        this.bookListView = (ListView) findViewById(R.id.right_drawer);
        new FreeBookIdsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        // The four account entries are added in the same order in both languages. The first reads
        // Sign In or Sign Out depending on whether userToken is null.
        if (!((iKitabApp) getApplication()).isNightMode()) {
            if (this.userToken == null) {
                this.drawerItems.add("Sign In                ");
            } else {
                this.drawerItems.add("Sign Out                ");
            }
            this.drawerItems.add("Change Password");
            this.drawerItems.add("Change Language");
            this.drawerItems.add("Contact Us                ");

            // The loop starts at index 1, so entry 0 never gets a drawer row, and it stops at the
            // first null. For [p0, p1, p2, null, p4] the drawer lists p1 and p2 only.
            for (int i = 1; i < this.inAppProducts.length && this.inAppProducts[i] != null; i++) {
                this.productTitles.add(this.inAppProducts[i].getTitle());
            }
        } else {
            if (this.userToken == null) {
                this.drawerItems.add("تسجيل الدخول");
            } else {
                this.drawerItems.add("تسجيل الخروج");
            }
            this.drawerItems.add("تغيير كلمة المرور");
            this.drawerItems.add("تغيير اللغة");
            this.drawerItems.add("اتصل بنا");

            // Same walk as the English branch, but using the Arabic titles.
            for (int i = 1; i < this.inAppProducts.length && this.inAppProducts[i] != null; i++) {
                this.productTitles.add(this.inAppProducts[i].getArabicTitle());
            }
        }
        // The right drawer lists product titles; the left drawer lists the account entries.
        this.rightDrawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item, this.productTitles, true);
        this.bookListView.setAdapter(this.rightDrawerAdapter);
        this.drawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item_en, this.drawerItems, false);
        this.drawerListView.setAdapter(this.drawerAdapter);

        this.searchButton = (Button) findViewById(R.id.search_button);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the watcher, the button sends the whole text, including anything after
                // the last space. bookSelected chooses the catalogue the same way as in the
                // watcher.
                String searchWord = mainPageShop.this.searchEditText.getText().toString();
                if (mainPageShop.this.bookSelected) {
                    mainPageShop.this.searchForWordSub(searchWord);
                } else {
                    mainPageShop.this.searchForWord(searchWord);
                }
            }
        });

        this.libraryBooks.size();
        this.libraryAdapter = new ShelfBookAdapter(this, R.layout.main, this.libraryBooks);
        this.libraryBooksAdapter = new BookShelfAdapter(this, R.layout.main, this.restoreBooks);
        this.categoryAdapter = new ShelfAdapter(this, R.layout.main, this.categoryBooks);
        this.appContext = this;

        new BookListLoaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        ArrayList<String> items = new ArrayList<>();
        items.add("title1");
        items.add("title2");
        items.add("title3");
        LinearLayoutManager latestBookLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        latestBookLayoutManager.setReverseLayout(true);

        LinearLayoutManager bestBookLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bestBookLayoutManager.setReverseLayout(true);
        this.topChartList = (RecyclerView) findViewById(R.id.top_chart_recycle_view);
        this.topChartList.setLayoutManager(bestBookLayoutManager);
        // The last argument tells the three rows apart: 1 is latest releases, 2 is top chart, 3 is
        // free books. All three rows report clicks to this activity.
        this.topChartAdapter = new BookRecyclerAdapter(topChartIds, this.appContext, this.userToken, 2);
        this.topChartAdapter.setOnItemClickListener(this);
        this.topChartList.setAdapter(this.topChartAdapter);

        LinearLayoutManager freeBookLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        freeBookLayoutManager.setReverseLayout(true);
        this.freeBooksList = (RecyclerView) findViewById(R.id.free_recycle_view);
        this.freeBooksList.setLayoutManager(freeBookLayoutManager);
        this.freeBooksAdapter = new BookRecyclerAdapter(freeBookIds, this.appContext, this.userToken, 3);
        this.freeBooksAdapter.setOnItemClickListener(this);
        this.freeBooksList.setAdapter(this.freeBooksAdapter);

        this.latestReleaseList = (RecyclerView) findViewById(R.id.latest_release_recycle_view);
        this.latestReleaseList.setLayoutManager(latestBookLayoutManager);
        this.latestReleaseAdapter = new BookRecyclerAdapter(latestReleaseIds, this.appContext, this.userToken, 1);
        this.latestReleaseAdapter.setOnItemClickListener(this);
        latestReleaseList.setAdapter(this.latestReleaseAdapter);
        // Runs only on a fresh start, not when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            onDownloadTick(0);
        }
        this.bookGrid = (GridView) findViewById(R.id.gridview);
        this.bookGrid.setVisibility(8);
        this.bookAdapter = new PurchasedBookAdapter(this.context, this.libraryBooks, this.categories, Boolean.FALSE);
        this.bookGrid.setAdapter(this.bookAdapter);
        this.bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });

        // The library grid shares the scroll view's touch handling in onTouch.
        this.bookGrid.setOnTouchListener(this);
        this.subscriptionBooksGrid = (GridView) findViewById(R.id.subgridview);
        this.subscriptionBooksGrid.setVisibility(8);
        this.subscriptionBooksAdapter = new ShopBookAdapter(this.context, this.subscriptionBooks, this.categories, Boolean.FALSE);
        this.subscriptionBooksGrid.setAdapter(this.subscriptionBooksAdapter);
        this.subscriptionBooksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        // True when the user holds the unlimited subscription; this value is passed to the grid
        // adapter.
        Boolean islimited = ((iKitabApp) getApplication()).isSyncing();
        this.subscriptionGrid = (GridView) findViewById(R.id.subscription_gridview);
        this.subscriptionGrid.setVisibility(8);
        this.subscriptionGridAdapter = new BookGridAdapter(this.context, this.subscriptionItems, this.subscriptionBookIds, this.userToken, islimited);
        this.subscriptionGrid.setAdapter(subscriptionGridAdapter);
        this.subscriptionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });

        this.restoreGrid = (GridView) findViewById(R.id.restore_gridview);
        this.restoreGrid.setVisibility(8);
        this.restoreAdapter = new RestoreBookAdapter(this.context, this.restoreBooks);
        this.restoreGrid.setAdapter(this.restoreAdapter);
        this.restoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });

        this.searchGrid = (GridView) findViewById(R.id.search_gridview);
        this.searchGrid.setVisibility(8);
        this.searchResultAdapter = new SearchResultAdapter(this.context, this.searchResults, Boolean.FALSE);
        this.searchGrid.setAdapter(this.searchResultAdapter);
        this.searchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        this.categoryGrid = (GridView) findViewById(R.id.catgridview);
        this.categoryGrid.setVisibility(8);
        this.bookListAdapter = new BookListAdapter(this.context, this.categoryItems, this.bookIds, this.userToken, Boolean.FALSE);
        this.categoryGrid.setAdapter(this.bookListAdapter);
        this.categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        // loads the next page of twelve category books once the grid is scrolled to its end
        this.categoryGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView aview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This condition is also true for an empty grid (0 + 0 >= 0), and it is checked on
                // every scroll callback, not once per arrival at the end.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    System.out.println("End has been reached");
                    // Paging proceeds only while bookIndex is a multiple of twelve. In between,
                    // end-of-list callbacks do nothing.
                    if (mainPageShop.this.bookIds != null && mainPageShop.this.bookIndex % 12 == 0) {
                        // The bound rises by 12 on each qualifying callback, even when no task
                        // starts. Example: with bookIndex 0 and libraryPageIndex 12, the bound
                        // becomes 24, bookIndex becomes 1, and one EbookInfoTask starts.
                        mainPageShop.this.libraryPageIndex = mainPageShop.this.libraryPageIndex + 12;
                        // A task starts only while bookIndex is below both the last index of
                        // bookIds and the page bound. If bookIds has length 1, no task starts.
                        if (mainPageShop.this.bookIndex < mainPageShop.this.bookIds.length - 1 && mainPageShop.this.bookIndex < mainPageShop.this.libraryPageIndex) {
                            mainPageShop.this.bookIndex = mainPageShop.this.bookIndex + 1;
                            new EbookInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }
        });

        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 2);
        this.progressBar.setVisibility(8);
    }
}
