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
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Toast;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.net.Uri;
import android.widget.LinearLayout;
import app.ebook.webservice.DeleteBookTask;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.ReaderProperties;
import com.itextpdf.kernel.utils.PdfMerger;
import com.welverix.iKitabForAndroid.inapp.bookDetailsPurchaseActivity;
import android.graphics.Bitmap;
import util.storage.StoragePaths;
import android.content.DialogInterface;
import android.view.Gravity;
import app.ebook.webservice.PasswordChanger;
import app.text.arabic.ArabicText;
import java.net.UnknownHostException;
import org.xmlpull.v1.XmlPullParserException;
import soap.client.ServerException;
import android.view.MotionEvent;
import app.ebook.webservice.SignoutRequest;
import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URLConnection;
import app.ebook.webservice.BookedBooksSync;
import app.ebook.webservice.SubscriptionBooks;
import app.ebook.webservice.UserCategoriesRequest;
import app.ebook.webservice.CheckUser;
import app.ebook.webservice.PurchasedBooks;
import app.ebook.webservice.CategoryBooksLoader;
import app.ebook.webservice.SubscriptionBooksLoader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import app.ebook.webservice.CategoryLoader;

/**
 * Single activity that switches between the shop home rows, the library, the unlimited grid and
 * the other grids. It does so by toggling the visibility of every view, and it keeps the book
 * lists and their id lists that those grids show.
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
    private BookListAdapter3 searchResultAdapter;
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
    private ArrayList<Integer> bookIdList = new ArrayList<>();
    private ArrayList<BookRecord> restoreBooks = new ArrayList<>();
    private ArrayList<Integer> hiddenBookIds = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<Book> subscriptionItems;
    private ArrayList<Book> categoryItems;
    private ProductInfo[] inAppProducts;
    ArrayList<String> productTitles;
    private ArrayList<String> drawerItems;
    private ArrayList<Book> searchResults = new ArrayList<>();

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
        loadLibraryBooks();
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
                if (mainPageShop.this.drawerLayout.isDrawerOpen(mainPageShop.this.bookListView) || mainPageShop.this.drawerLayout.isDrawerOpen(mainPageShop.this.drawerListView)) {
                    if (mainPageShop.this.drawerLayout.isDrawerOpen(mainPageShop.this.bookListView)) {
                        mainPageShop.this.drawerLayout.closeDrawer(mainPageShop.this.bookListView);
                    } else if (mainPageShop.this.drawerLayout.isDrawerOpen(mainPageShop.this.drawerListView)) {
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
                if (mainPageShop.this.drawerLayout.isDrawerOpen(mainPageShop.this.bookListView) || mainPageShop.this.drawerLayout.isDrawerOpen(mainPageShop.this.drawerListView)) {
                    if (mainPageShop.this.drawerLayout.isDrawerOpen(mainPageShop.this.bookListView)) {
                        mainPageShop.this.drawerLayout.closeDrawer(mainPageShop.this.bookListView);
                    } else if (mainPageShop.this.drawerLayout.isDrawerOpen(mainPageShop.this.drawerListView)) {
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
                    mainPageShop.this.goToLibrary();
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
                    mainPageShop.this.goToLibrary();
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
                deleteButton.setVisibility(8);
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
                        mainPageShop.this.deleteButtonEng.setVisibility(8);
                        mainPageShop.this.restoreButtonEng.setVisibility(8);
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
                        mainPageShop.this.goToLibrary();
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
        initBookOptionsList();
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
                this.productTitles.add(this.inAppProducts[i].getPrice());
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
                // In the library the button opens the book list over the library's own books; the
                // chosen one comes back as a "searchlist" result.
                if (mainPageShop.this.homeViewPending) {
                    int count = mainPageShop.this.libraryBooks.size();
                    String[] authorArray = new String[count];
                    String[] titleArray = new String[count];
                    int[] idArray = new int[count];
                    for (int i = 0; i < count; i++) {
                        BookRecord book = mainPageShop.this.libraryBooks.get(i);
                        authorArray[i] = book.getAuthor();
                        titleArray[i] = book.getTitle();
                        idArray[i] = book.getLanguageCode();
                    }
                    Intent intent = new Intent(mainPageShop.this.context, searchListActivity.class);
                    intent.putExtra("authorArray", authorArray);
                    intent.putExtra("titleArray", titleArray);
                    intent.putExtra("idArray", idArray);
                    intent.putExtra("userid", mainPageShop.this.userToken);
                    mainPageShop.this.startActivityForResult(intent, 0);
                } else if (mainPageShop.this.bookSelected) {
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
        this.searchResultAdapter = new BookListAdapter3(this.context, this.searchResults, Boolean.FALSE);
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
                    // Paging proceeds only once the chain has stopped at the page bound; while it
                    // runs, end-of-list callbacks do nothing.
                    if (mainPageShop.this.bookIds != null && mainPageShop.this.bookIndex == mainPageShop.this.libraryPageIndex) {
                        // The bound rises by 12 and the chain goes on with the next index.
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
    }
    private Boolean isCategoryView;
    private Boolean isUnlimitedView;
    private Boolean isShopView;
    private int selectedCategoryId;
    private int categoryPage;
    private TextView emptyLibraryText;
    private TextView bookTitleText;
    private String pendingDownloadUrl;
    private int[] bestSellerIds;
    private TextView priceText;
    private String downloadPath;
    private int[] featuredIds;
    private TextView authorText;
    private BookRecord selectedBook;
    private TextView descriptionText;
    private String currentCategory;
    private int[] newBookIds;
    private ProgressDialog downloadDialog;
    private boolean isLoading;
    private Button shopButton;
    private int loadedCount;
    private int currentPage;
    private String searchQuery;
    private Button backButton;
    private PopupWindow popupWindow;
    private Button accountButton;
    private Button logoutButton;
    private ImageView selectedBookCover;
    private int selectedPosition;
    private boolean isDownloading;
    private String languageCode;
    private int screenWidth;
    private int screenHeight;
    private Button freeBooksButton;
    private Button giftButton;
    private Button moreButton;
    private ProgressDialog restoreDialog;
    private ProgressDialog purchaseDialog;
    private ProgressDialog syncDialog;
    private ArrayList<String> suggestions;
    private SuggestionAdapter categoryListAdapter;
    private SuggestionListAdapter suggestionListAdapter;
    private Boolean isLoggedIn;
    private Boolean isRestored;
    private Boolean isPurchasedView;
    private Boolean isSubscriptionView;
    /**
     * libraryBooks and libraryBookIds are kept in step: the loader adds to both, and deletion
     * removes from both.
     */
    private ArrayList<BookRecord> bestSellerBooks = new ArrayList<>();
    private ArrayList<BookRecord> featuredBooks = new ArrayList<>();
    private ArrayList<BookRecord> newBooks = new ArrayList<>();
    private ArrayList<BookRecord> unlimitedBooks = new ArrayList<>();
    private ArrayList<Integer> bookIds2 = new ArrayList<>();
    private ArrayList<Integer> unlimitedBookIds = new ArrayList<>();
    /**
     * archivedBooks and archivedBookIds are always added to together.
     */
    private ArrayList<Category> subCategories = new ArrayList<>();
    private ArrayList<com.welverix.iKitabForAndroid.inapp.Book> newProducts;
    private ArrayList<String> categoryTitles;
    String lastDownloadUrl2;
    String currentUrl;
    String currentDestPath;
    int coverIndex;

    public mainPageShop() {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        categoryItems = new ArrayList<>();
        ebookCache = new ArrayList<>();
        newProducts = new ArrayList<>();
        // Room for 30 product entries; the array does not grow.
        inAppProducts = new com.welverix.iKitabForAndroid.inapp.ProductInfo[30];
        productTitles = new ArrayList<>();
        drawerItems = new ArrayList<>();
        categoryTitles = new ArrayList<>();
        subscriptionItems = new ArrayList<>();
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
        StringBuilder builder = new StringBuilder().append("Basic ").append(Base64.encodeToString(credentials, Base64.NO_WRAP));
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
            return readStream(connection.getInputStream());
        } catch (Exception e) {
            System.out.println("######Exception: " + e.toString());
            return "";
        }
    }

    // Loads the user's archived books from the archive store.
    private void loadArchiveBooks() {
        ArchiveBookStore store = new ArchiveBookStore(this);
        store.open();
        Cursor cursor = store.queryBooks(userToken);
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
            // is_resume is stored as 1 or 0.
            Boolean isResume = cursor.getInt(cursor.getColumnIndex("is_resume")) == 1;
            int available = Integer.parseInt(cursor.getString(cursor.getColumnIndex("available")));
            String logLine = "$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: " + lastPage + " lastChapAccessed: " + lastChap
                    + " isresume: " + isResume;
            int partCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("part_count")));
            BookRecord book = new BookRecord(bookId, title, author, password, coverImage, date, language, itemFormat, url, userToken, fileName,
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
            restoreBooks.add(book);
            hiddenBookIds.add(book.getBookId());
            cursor.moveToNext();
        }
        cursor.close();
        store.close();
    }

    // Loads the user's library books, including stored cover pictures, from the local database.
    private void loadLibraryBooks() {
        BookDatabase db = new BookDatabase(this, "");
        db.open();
        Cursor cursor = db.getBooksForUser(userToken);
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
            Boolean isResume = cursor.getInt(cursor.getColumnIndex("is_resume")) == 1;
            String logLine = "$$$$$$$$$$$$$$$$$$$$$$$$$$$$ lastPageAccessed: " + lastPage + " lastChapAccessed: " + lastChap
                    + " isresume: " + isResume;
            System.out.println("output: " + logLine);
            int available = Integer.parseInt(cursor.getString(cursor.getColumnIndex("available")));
            int partCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("part_count")));
            BookRecord book = new BookRecord(bookId, title, author, password, coverImage, date, language, itemFormat, url, userToken, fileName,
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
            bookIds2.add(bookId);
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
        homeViewPending = Boolean.TRUE;
        isShopView = Boolean.FALSE;
        latestReleaseList.setVisibility(View.GONE);
        topChartList.setVisibility(View.GONE);
        freeBooksList.setVisibility(View.GONE);
        latestReleaseMoreButton.setVisibility(View.GONE);
        topChartMoreButton.setVisibility(View.GONE);
        freeMoreButton.setVisibility(View.GONE);
        latestReleaseLabel.setVisibility(View.GONE);
        topChartLabel.setVisibility(View.GONE);
        freeLabel.setVisibility(View.GONE);
        catLabel.setVisibility(View.VISIBLE);
        bookGrid.setVisibility(View.VISIBLE);
        // The banner is only ever shown here, never hidden, so with showBanner false it keeps
        // whatever visibility it had before.
        if (hasCover) {
            bannerImage.setVisibility(View.VISIBLE);
        }
        categoryGrid.setVisibility(View.GONE);
        subscriptionBooksGrid.setVisibility(View.GONE);
        searchGrid.setVisibility(View.GONE);
        restoreGrid.setVisibility(View.GONE);
        subscriptionGrid.setVisibility(View.GONE);
        contentScroll.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.GONE);
        categoriesSubButtonEng.setVisibility(View.GONE);
        categoriesSubButton.setVisibility(View.GONE);
        Button libraryButton;
        // Both library buttons were hidden above; only the one for the current language is shown
        // again below.
        if (!((iKitabApp) getApplication()).isNightMode()) {
            catLabel.setText("My Library");
            englishPurchasedTab.setText(" Purchased Books ");
            englishSubscriptionTab.setText(" Subscription Books ");
            englishPurchasedTab.setVisibility(View.VISIBLE);
            englishSubscriptionTab.setVisibility(View.VISIBLE);
            arabicPurchasedTab.setVisibility(View.GONE);
            arabicSubscriptionTab.setVisibility(View.GONE);
            libraryButton = categoriesSubButtonEng;
        } else {
            catLabel.setText("\u0645\u0643\u062a\u0628\u062a\u064a");
            arabicPurchasedTab.setText(" \u0643\u062a\u0628 \u062a\u0645 \u0634\u0631\u0627\u0624\u0647\u0627 ");
            arabicSubscriptionTab.setText(" \u0643\u062a\u0628 \u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643 ");
            arabicPurchasedTab.setVisibility(View.VISIBLE);
            arabicSubscriptionTab.setVisibility(View.VISIBLE);
            englishPurchasedTab.setVisibility(View.GONE);
            englishSubscriptionTab.setVisibility(View.GONE);
            libraryButton = categoriesSubButton;
        }
        libraryButton.setVisibility(View.VISIBLE);
        // This runs after the title was made visible above, so hideTitle wins.
        if (categoriesLoaded) {
            catLabel.setVisibility(View.GONE);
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
        isShopView = homeViewPending = Boolean.FALSE;
        isUnlimitedView = Boolean.TRUE;
        latestReleaseList.setVisibility(View.GONE);
        topChartList.setVisibility(View.GONE);
        freeBooksList.setVisibility(View.GONE);
        latestReleaseMoreButton.setVisibility(View.GONE);
        topChartMoreButton.setVisibility(View.GONE);
        freeMoreButton.setVisibility(View.GONE);
        latestReleaseLabel.setVisibility(View.GONE);
        topChartLabel.setVisibility(View.GONE);
        freeLabel.setVisibility(View.GONE);
        catLabel.setVisibility(View.VISIBLE);
        bookGrid.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        subscriptionBooksGrid.setVisibility(View.GONE);
        searchGrid.setVisibility(View.GONE);
        restoreGrid.setVisibility(View.GONE);
        subscriptionGrid.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.GONE);
        categoriesSubButton.setVisibility(View.GONE);
        categoriesSubButtonEng.setVisibility(View.GONE);
        Button subscriptionTab;
        if (!((iKitabApp) getApplication()).isNightMode()) {
            catLabel.setText("iKitab Unlimited");
            englishPurchasedTab.setText(" Purchased Books ");
            englishSubscriptionTab.setText(" Subscription Books ");
            englishPurchasedTab.setVisibility(View.VISIBLE);
            arabicPurchasedTab.setVisibility(View.GONE);
            subscriptionTab = arabicSubscriptionTab;
        } else {
            catLabel.setText(" \u0628\u0644\u0627 \u062d\u062f\u0648\u062f");
            arabicPurchasedTab.setText(" \u0643\u062a\u0628 \u062a\u0645 \u0634\u0631\u0627\u0624\u0647\u0627 ");
            arabicSubscriptionTab.setText(" \u0643\u062a\u0628 \u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643 ");
            arabicPurchasedTab.setVisibility(View.VISIBLE);
            englishPurchasedTab.setVisibility(View.GONE);
            subscriptionTab = englishSubscriptionTab;
        }
        subscriptionTab.setVisibility(View.GONE);
        // Uses the thread pool for the same reason as the user check in goToLibrary.
        new SubscriptionIdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    // Opens the book options dialog for a library book; the dialog reads the book id from the
    // selected cover's view id.
    public void showBookOptions(BookRecord book) {
        selectedBookCover = new ImageView(context);
        selectedBookCover.setId(book.getBookId());
        bookOptionsDialog.show();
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
                        BookRecord book = mainPageShop.this.libraryBooks.get(index);
                        if (book.getBookId().intValue() == id) {
                            // Books are kept under a per-user folder inside storagePath.
                            String userFolder = mainPageShop.this.storagePath + "/" + mainPageShop.this.userToken;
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
                            mainPageShop.this.restoreBooks.add(book);
                            mainPageShop.this.hiddenBookIds.add(book.getBookId());
                            // Posting queues the archive grid refresh on the UI thread, to run
                            // after this click handler returns.
                            mainPageShop.this.rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainPageShop.this.restoreAdapter.notifyDataSetChanged();
                                }
                            });
                            store.close();
                            BookDatabase db = new BookDatabase(mainPageShop.this, "");
                            db.open();
                            Cursor cursor = db.getBook(book.getBookId(), mainPageShop.this.userToken);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                cursor.getCount();
                            }
                            db.deleteBook(book.getBookId(), mainPageShop.this.userToken);
                            for (; removeIndex < mainPageShop.this.libraryBooks.size(); removeIndex++) {
                                if (mainPageShop.this.libraryBooks.get(removeIndex).getBookId() == book.getBookId()) {
                                    mainPageShop.this.libraryBooks.remove(removeIndex);
                                    // libraryBookIds holds Integer objects, so this call removes
                                    // the first element equal to the book id, not the element at
                                    // that position. Passing an int here would switch to removal
                                    // by index.
                                    mainPageShop.this.bookIds2.remove(book.getBookId());
                                    break;
                                }
                            }
                            Cursor cursorAfterDelete = db.getBook(book.getBookId(), mainPageShop.this.userToken);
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
                                    mainPageShop.this.bookAdapter.notifyDataSetChanged();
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
                            " An error has occured with the book: " + id + ", for the user: " + mainPageShop.this.userToken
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
	
	private int savedScrollPosition;
	private String currentBookId;
	private ArrayList<BookRecord> shopBooks = new ArrayList<BookRecord>();
	String bookFilePath;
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
	
	/**
	 * Sets the subscribe button's image from the stored subscription state, on the UI thread, so
	 * the loader threads can call it.
	 */
	private void postSubscribeButtonState() {
		rootView.post(new Runnable() {
			public void run() {
				if (((iKitabApp) getApplication()).isSyncing())
					subscribeButton.setBackgroundResource(R.drawable.ikitab_unl_choose);
				else
					subscribeButton.setBackgroundResource(R.drawable.ikitab_unl_1000);
			}
		});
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
		currentBookId = inAppProducts[bookIndex + 1].getSku();
		
		// Runs on the thread pool so it is not queued behind other AsyncTasks on the default
		// serial executor.
		new EbookIdsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		categoryShown = true;
		bookSelected = false;
		homeViewPending = false;
		// Holds the array index, not the list position, so switchLanguage can reread the same
		// title from inAppProducts directly.
		savedScrollPosition = bookIndex + 1;
		
		if(((iKitabApp)getApplication()).isNightMode()) {
			catLabel.setText(inAppProducts[bookIndex + 1].getPrice());
		} else {
			catLabel.setText(inAppProducts[bookIndex + 1].getTitle());
		}
		
		latestReleaseList.setVisibility(View.GONE);
		topChartList.setVisibility(View.GONE);
		freeBooksList.setVisibility(View.GONE);
		latestReleaseMoreButton.setVisibility(View.GONE);
		topChartMoreButton.setVisibility(View.GONE);
		freeMoreButton.setVisibility(View.GONE);
		latestReleaseLabel.setVisibility(View.GONE);
		topChartLabel.setVisibility(View.GONE);
		freeLabel.setVisibility(View.GONE);
		bookGrid.setVisibility(View.GONE);
		bannerImage.setVisibility(View.GONE);
		// Only the category grid and the back button stay visible in this view.
		categoryGrid.setVisibility(View.VISIBLE);
		searchGrid.setVisibility(View.GONE);
		contentScroll.setVisibility(View.GONE);
		genLibButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
		restoreButton.setVisibility(View.GONE);
		deleteButtonEng.setVisibility(View.GONE);
		restoreButtonEng.setVisibility(View.GONE);
		subscribeButton .setVisibility(View.GONE);
		categoriesSubButton.setVisibility(View.GONE);
		categoriesSubButtonEng.setVisibility(View.GONE);
		englishSubscriptionTab.setVisibility(View.GONE);
		arabicSubscriptionTab.setVisibility(View.GONE);
		englishPurchasedTab.setVisibility(View.GONE);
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
		toast.show();
		
		// refresh the header and tabs of whichever view is currently shown
		if (homeViewPending) {
			if (((iKitabApp) getApplication()).isNightMode()) {
				deleteButtonEng.setVisibility(View.GONE);
				restoreButtonEng.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				restoreButton.setVisibility(View.VISIBLE);
				catLabel.setText("\u0645\u0643\u062a\u0628\u062a\u064a");
			} else {
				deleteButton.setVisibility(View.GONE);
				restoreButton.setVisibility(View.GONE);
				deleteButtonEng.setVisibility(View.VISIBLE);
				restoreButtonEng.setVisibility(View.VISIBLE);
				catLabel.setText("My Library");
			}
			if (((iKitabApp) getApplication()).isNightMode()) {
				categoriesSubButtonEng.setVisibility(View.GONE);
				categoriesSubButton.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.VISIBLE);
				arabicSubscriptionTab.setVisibility(View.VISIBLE);
				englishPurchasedTab.setVisibility(View.GONE);
				englishSubscriptionTab.setVisibility(View.GONE);
			} else {
				categoriesSubButtonEng.setVisibility(View.GONE);
				categoriesSubButton.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.GONE);
				arabicSubscriptionTab.setVisibility(View.GONE);
				englishPurchasedTab.setVisibility(View.VISIBLE);
				englishSubscriptionTab.setVisibility(View.VISIBLE);
			}
			// With tabs hidden, the tab buttons set just above are all turned off again.
			if (categoriesLoaded) {
				catLabel.setVisibility(View.GONE);
			} else {
				categoriesSubButtonEng.setVisibility(View.GONE);
				categoriesSubButton.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.GONE);
				arabicSubscriptionTab.setVisibility(View.GONE);
				englishPurchasedTab.setVisibility(View.GONE);
				englishSubscriptionTab.setVisibility(View.GONE);
			}
		} else if (categoryShown) {
			if (((iKitabApp) getApplication()).isNightMode()) {
				catLabel.setText(inAppProducts[savedScrollPosition].getPrice());
			} else {
				catLabel.setText(inAppProducts[savedScrollPosition].getTitle());
			}
		} else if (categoriesLoaded) {
			catLabel.setVisibility(View.GONE);
			if (!((iKitabApp) getApplication()).isNightMode()) {
				categoriesSubButtonEng.setVisibility(View.GONE);
				categoriesSubButton.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.GONE);
				arabicSubscriptionTab.setVisibility(View.GONE);
				englishPurchasedTab.setVisibility(View.VISIBLE);
				englishSubscriptionTab.setVisibility(View.VISIBLE);
			} else {
				categoriesSubButtonEng.setVisibility(View.GONE);
				categoriesSubButton.setVisibility(View.GONE);
				arabicPurchasedTab.setVisibility(View.VISIBLE);
				arabicSubscriptionTab.setVisibility(View.VISIBLE);
				englishPurchasedTab.setVisibility(View.GONE);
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
		latestReleaseMoreButton.setText(moreText);
		topChartMoreButton.setText(moreText);
		freeMoreButton.setText(moreText);
		
		productTitles = new ArrayList<String>();
		DrawerAdapter newDrawerAdapter;
		if (!((iKitabApp) getApplication()).isNightMode()) {
			latestReleaseLabel.setText("Latest Releases");
			topChartLabel.setText("Top Chart");
			freeLabel.setText("Free Books");
			// Titles are taken from index 1 up to the first null entry, so a null ends the list
			// even if later entries exist.
			for (int i = 1; i < inAppProducts.length && inAppProducts[i] != null; i++) {
				productTitles.add(inAppProducts[i].getTitle());
			}
			rightDrawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item, productTitles, true);
			bookListView.setAdapter(rightDrawerAdapter);
			newDrawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item_en, drawerItems, false);
		} else {
			latestReleaseLabel.setText("\u0622\u062e\u0631 \u0627\u0644\u0627\u0635\u062f\u0627\u0631\u0627\u062a");
			topChartLabel.setText("\u0627\u0644\u0623\u0643\u062b\u0631 \u0645\u0628\u064a\u0639\u0627");
			freeLabel.setText("\u0643\u062a\u0628 \u0645\u062c\u0627\u0646\u064a\u0629");
			for (int i = 1; i < inAppProducts.length && inAppProducts[i] != null; i++) {
				productTitles.add(inAppProducts[i].getPrice());
			}
			rightDrawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item, productTitles, true);
			bookListView.setAdapter(rightDrawerAdapter);
			newDrawerAdapter = new DrawerAdapter(this, R.layout.mdrawer_listview_item_en, drawerItems, false);
		}
		drawerAdapter = newDrawerAdapter;
		drawerListView.setAdapter(newDrawerAdapter);
		drawerAdapter.notifyDataSetChanged();
		rightDrawerAdapter.notifyDataSetChanged();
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
		// homeViewPending false means the subscription grid is showing; true means the library grid.
		if (!homeViewPending) {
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
			rootView.post(new Runnable() { @Override public void run() { subscriptionBooksAdapter.notifyDataSetChanged(); } });
			System.out.println("deleteabook reload array");
			subscriptionBooksAdapter = new ShopBookAdapter(context, subscriptionBooks, categories, Boolean.FALSE);
			subscriptionBooksGrid.setAdapter(subscriptionBooksAdapter);
			subscriptionBooksAdapter.notifyDataSetChanged();
			shownGrid = subscriptionBooksGrid;
		} else {
			// library book: hide it, drop it from the database and delete its file
			ArchiveBookStore hiddenDb = new ArchiveBookStore(this);
			hiddenDb.open();
			hiddenDb.insertBook(book);
			restoreBooks.add(book);
			hiddenBookIds.add(book.getBookId());
			rootView.post(new Runnable() { @Override public void run() { restoreAdapter.notifyDataSetChanged(); } });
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
			bookAdapter = new PurchasedBookAdapter(context, libraryBooks, categories, Boolean.TRUE);
			bookGrid.setAdapter(bookAdapter);
			bookAdapter.notifyDataSetChanged();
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

	/**
	 * Activity context
	 */

	/**
	 * Main Activity
	 */



	/**
	 * Container for books list in main screen
	 */



	/**
	 * Loading dialog box
	 */

	/**
	 * Main container for main page contents
	 */

	/**
	 * Category list in search book menu
	 */

	/**
	 * Search list in search book menu
	 */

	/**
	 * Search button
	 */

	/**
	 * back button
	 */

	/**
	 * Search String in search text box
	 */

	/**
	 * Title of categories list
	 */

	/**
	 * Currently selected book
	 */

	/**
	 * Root view for main page
	 */

	/**
	 * Path of the book file to open
	 */
	private String destinationPath;

	/**
	 * User's token
	 */

	/**
	 * Base storage directory for books
	 */

	/**
	 * Word of the current search
	 */




	/**
	 * Entries are added alongside libraryBooks, one id per book.
	 */

	/**
	 * Container for downloaded book info
	 */

	private ArrayList<BookRecord> listeners = new ArrayList<>();

	/**
	 * Adapter for book list
	 */

	/**
	 * Adapter for restoring books list
	 */



	/**
	 * Current category run from drawer
	 */

	private ArrayList<BookRecord> categoryBooks2 = new ArrayList<>();


	/**
	 * Index-aligned with libraryBooks2. Removals in moveBookToLibrary rely on matching positions.
	 */







	/**
	 * This button field is shadowed by same-named locals inside showCategory.
	 */




	@Override
	public void itemClick2(View view, int position) {
		// The view tag must be a numeric string: 1, 2 and 3 select the free, best-seller and
		// category adapters. A null tag throws NullPointerException, and a non-numeric one throws
		// NumberFormatException.
		int listId = Integer.parseInt(view.getTag().toString());
		com.welverix.iKitabForAndroid.inapp.Book box = null;
		if (listId == 1) {
			box = latestReleaseAdapter.getBook(position);
		} else if (listId == 2) {
			box = topChartAdapter.getBook(position);
		} else if (listId == 3) {
			box = freeBooksAdapter.getBook(position);
		}

		// Any other tag leaves box null, which openBookDetails ignores.
		openBookDetails(box);
	}


	public void showCategory(String category) {
		currentCategory = category;
		categoriesList.setVisibility(View.GONE);
		// The library branch is chosen by exact match, while the unlimited check further down uses
		// contains().
		if (currentCategory.equals("مكتبتي") || currentCategory.equals("My Library")) {
			homeViewPending = true;
			bookSelected = false;
			emptyLibraryShown = false;
			categoryShown = false;
			latestReleaseList.setVisibility(View.GONE);
			topChartList.setVisibility(View.GONE);
			freeBooksList.setVisibility(View.GONE);
			latestReleaseMoreButton.setVisibility(View.GONE);
			topChartMoreButton.setVisibility(View.GONE);
			freeMoreButton.setVisibility(View.GONE);
			latestReleaseLabel.setVisibility(View.GONE);
			topChartLabel.setVisibility(View.GONE);
			freeLabel.setVisibility(View.GONE);
			catLabel.setVisibility(View.VISIBLE);
			bookGrid.setVisibility(View.VISIBLE);
			// hasCover and categoriesLoaded are boxed Booleans. They must be assigned before this
			// runs, since unboxing null throws NullPointerException.
			if (hasCover)
				bannerImage.setVisibility(View.VISIBLE);
			categoryGrid.setVisibility(View.GONE);
			subscriptionGrid.setVisibility(View.GONE);
			subscriptionBooksGrid.setVisibility(View.GONE);
			restoreGrid.setVisibility(View.GONE);
			searchGrid.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			restoreButton.setVisibility(View.GONE);
			deleteButtonEng.setVisibility(View.GONE);
			restoreButtonEng.setVisibility(View.GONE);
			contentScroll.setVisibility(View.GONE);
			subscribeButton.setVisibility(View.GONE);
			loadMoreButton.setVisibility(View.GONE);
			// This runs after catLabel was made visible above, so once categories are loaded the
			// label stays hidden.
			if (categoriesLoaded)
				catLabel.setVisibility(View.GONE);
			// This local shadows the button field used a few lines up, so only the chosen drawer
			// button is hidden here.
			Button freeMoreButton;
			// When isNightMode() is true, the Arabic label and Arabic button set are shown.
			// Otherwise the English ones are.
			if (!((iKitabApp) getApplication()).isNightMode()) {
				catLabel.setText("My Library");
				deleteButtonEng.setVisibility(View.VISIBLE);
				restoreButtonEng.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				freeMoreButton = restoreButton;
			} else {
				catLabel.setText("مكتبتي");
				deleteButton.setVisibility(View.VISIBLE);
				restoreButton.setVisibility(View.VISIBLE);
				deleteButtonEng.setVisibility(View.GONE);
				freeMoreButton = restoreButtonEng;
			}
			freeMoreButton.setVisibility(View.GONE);

		} else {
			bookSelected = true;
			homeViewPending = false;
			emptyLibraryShown = false;
			categoryShown = false;
			latestReleaseList.setVisibility(View.GONE);
			topChartList.setVisibility(View.GONE);
			freeBooksList.setVisibility(View.GONE);
			latestReleaseMoreButton.setVisibility(View.GONE);
			topChartMoreButton.setVisibility(View.GONE);
			freeMoreButton.setVisibility(View.GONE);
			latestReleaseLabel.setVisibility(View.GONE);
			topChartLabel.setVisibility(View.GONE);
			freeLabel.setVisibility(View.GONE);
			catLabel.setVisibility(View.VISIBLE);
			bookGrid.setVisibility(View.GONE);
			bannerImage.setVisibility(View.GONE);
			categoryGrid.setVisibility(View.GONE);
			subscriptionGrid.setVisibility(View.GONE);
			subscriptionBooksGrid.setVisibility(View.VISIBLE);
			restoreGrid.setVisibility(View.GONE);
			searchGrid.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			restoreButton.setVisibility(View.GONE);
			deleteButtonEng.setVisibility(View.GONE);
			restoreButtonEng.setVisibility(View.GONE);
			contentScroll.setVisibility(View.GONE);
			catLabel.setText(currentCategory);
			subscribeButton.setVisibility(View.GONE);
			loadMoreButton.setVisibility(View.GONE);
			Button freeMoreButton = ((iKitabApp) getApplication()).isNightMode() ? deleteButton : deleteButtonEng;
			freeMoreButton.setVisibility(View.VISIBLE);
			// Category names containing either marker, with "unlimted" spelled as it stands, sync
			// through SyncBookedBooksTask. All others load that category's subscription books.
			if (!(category.contains("بلا حدود")
					|| category.contains("unlimted"))) {
				// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
				// queuing behind them on the default serial executor.
				new SubscriptionBooksLoadTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				System.out.println("unlimted sync booked books");
				new SyncBookedBooksTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Files[0] is read first, so an empty array throws ArrayIndexOutOfBoundsException, which the
	 * IOException handler below does not catch.
	 */
	public void mergeEncryptedPdfs(String[] Files, String MergedFileName,
			String PdfPassword) {
		try {
			String FirstFile = Files[0];
			ReaderProperties parameters = new ReaderProperties();
			// getBytes() uses the platform default charset, so the same password can give
			// different bytes on devices with different defaults.
			parameters.setPassword(PdfPassword.getBytes());
			PdfReader file = new PdfReader(
					FirstFile, parameters);
			file.setUnethicalReading(true);

			PdfWriter writer = new PdfWriter(
					MergedFileName);
			PdfDocument merged = new PdfDocument(
					file, writer);

			PdfMerger merger = new PdfMerger(merged);

			// Append the remaining files to the first document
			for (int i = 1; i < Files.length; i++) {
				System.out.println("Files[i]" + Files[i]);
				String thisFile = Files[i];
				// Each appended file gets its own parameter object, built from the same password
				// bytes as the first file.
				ReaderProperties parameters1 = new ReaderProperties();
				parameters1.setPassword(PdfPassword.getBytes());
				PdfReader partFile = new PdfReader(
						thisFile, parameters1);
				partFile.setUnethicalReading(true);
				PdfDocument part = new PdfDocument(
						partFile);
				merger.merge(part, 1, part.getNumberOfPages());
				part.close();
			}
			merged.close();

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
							loadingDialog.show();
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
						// startDownloadPdfBook saves part 1 at dest plus ".pdf".
						if (!(new File(dest + ".pdf").exists())) {
							System.out.print("####destpath does not exists ");
							BookDatabase bookSQL = new BookDatabase(this, "");
							bookSQL.open();
							// Progress is saved as 1 before the first part is requested, and the
							// method then returns without opening anything.
							selectedBook.setReadProgress(1);
							Boolean updateRes = bookSQL.updateBook(selectedBook);
							if(updateRes) {
								System.out.println("updated successfully");
							} else {
								System.out.println("not updated");
							}
							bookSQL.close();
							startDownloadPdfBook(urlpath, dest);
							return;
						} else if (selectedBook.getReadProgress() < selectedBook.getPartCount()) {
							int part = selectedBook.getReadProgress();
							// The part after the last one requested; a stored progress of 0 is
							// treated as part 2. For example, with readProgress 1 and partCount 3
							// this downloads format_2.pdf to bookZipPath_2.pdf.
							part = part == 0 ? 2 : part + 1;

							urlpath = selectedBook.getFormat() + "_" + part + ".pdf";

							dest = bookZipPath + "_" + part + ".pdf";
							System.out.print("dest: " + dest);

							BookDatabase bookSQL = new BookDatabase(this, "");
							bookSQL.open();
							// The new part is written to the database before the download starts,
							// so the record shows that part even if the download fails.
							selectedBook.setReadProgress(part);
							Boolean updateRes = bookSQL.updateBook(selectedBook);
							if(updateRes) {
								System.out.println("updated successfully");
							} else {
								System.out.println("not updated");
							}
							bookSQL.close();
							startDownloadBook(urlpath, dest);
							return;
						} else {
							System.out.print("####destpath exists ");

							loadingDialog.show();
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
					loadingDialog.show();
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
					loadingDialog.show();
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
										intent = new Intent(context, BookReaderland.class);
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
		bundle.putInt("id", book.getId());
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
		// Besides what openBookDetails sends, this passes the cover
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
		bookDao.open();
		bookDao.deleteBook(book.getBookId(), userToken);

		for (int i = 0; i < restoreBooks.size(); i++) {
			if (restoreBooks.get(i).getBookId() == book.getBookId()) {
				restoreBooks.remove(i);
				// hiddenBookIds must stay index-aligned with libraryBooks2, because both are
				// removed at the same index; the break means only the first matching entry goes.
				hiddenBookIds.remove(i);
				break;
			}
		}
		bookDao.close();

		// Update local database
		BookDatabase bookSQLBooks = new BookDatabase(this, "");
		bookSQLBooks.open();
		bookSQLBooks.insertBook(book);

		// libraryBooks and bookIds2 are appended together, so they stay parallel.
		libraryBooks.add(book);
		bookIds2.add(book.getBookId());
		bookSQLBooks.close();

		rootView.post(new Runnable() {
			@Override
			public void run() {
				// The shelf adapter is refreshed on a later UI-thread pass, after the adapters
				// below are already replaced.
				libraryAdapter.notifyDataSetChanged();
			}
		});

		bookAdapter = new PurchasedBookAdapter(context, libraryBooks,
				categories, Boolean.FALSE);
		bookGrid.setAdapter(bookAdapter);
		bookAdapter.notifyDataSetChanged();
		// The purchased grid is rebuilt but hidden, so the screen stays on the restore list in
		// categoryGrid2.
		bookGrid.setVisibility(View.GONE);

		bannerImage.setVisibility(View.GONE);

		restoreAdapter = new RestoreBookAdapter(context,
				restoreBooks);
		restoreGrid.setAdapter(restoreAdapter);
		restoreAdapter.notifyDataSetChanged();
		restoreGrid.setVisibility(View.VISIBLE);
	}

	public void searchForWord(String word) {
		suggestionListView.setVisibility(View.GONE);
		// The query is stored in a field rather than passed to the task, so it must be set before
		// the task starts.
		searchQuery = word;
		new SearchEbookTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void searchForWordSub(String word) {
		suggestionListView.setVisibility(View.GONE);
		System.out.println("searchForWordSub: "+word);
		searchQuery = word;
		new SearchSubscriptionTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	
	

	// Handles the result of child activities: reopens a chosen book, starts a download
	// when the file is missing, or shows the purchase or login dialogs.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Runs before the result code is checked, so a cancelled child activity still clears the
		// search box and rebuilds the drawer.
		searchEditText.setText("");
		rebuildDrawerMenu();
		if(resultCode != RESULT_OK)
		{
			return;
		}
		
		// If no library book matches, _bookItem is left as the last element, or as a fresh
		// BookRecord when libraryBooks is empty.
		int bookId = intent.getIntExtra("bookid", 0);
		BookRecord _bookItem = new BookRecord();
		for(int i = 0; i < libraryBooks.size(); i ++)
		{
			_bookItem = libraryBooks.get(i);
			if(bookId == _bookItem.getBookId())
			{
				break;
			}
		}
		if (resultCode == RESULT_OK) {
			// This check is separate from the else-if chain below, so a result holding both
			// loginsuccess and another extra runs both handlers.
			if(intent.hasExtra("loginsuccess"))
			{
				goToLibrary();
			}
			if(intent.hasExtra("gotomylibrary"))
			{
				System.out.println("goToMyLibraryFromSub()");
				goToUnlimited();
			}
			else if(intent.hasExtra("purchasedBook"))
			{
				goToLibrary();
			}
			else if(intent.hasExtra("loadBook"))
			{
				if(intent.getExtras().getBoolean("loadBook"))
				{
					int bookID = intent.getExtras().getInt("bookID");
					BookRecord bookItem = new BookRecord();
					// This lookup matches on getItemId, not getBookId. With no match, bookItem is
					// left as the last list element, or as an empty BookRecord when the list is
					// empty.
					for(int i = 0; i < libraryBooks.size(); i ++)
					{
						bookItem = libraryBooks.get(i);
						if(bookID == bookItem.getLanguageCode())
						{
							break;
						}
					}
					
					// A PDF book opens as a tap in the library opens it: its parts are downloaded,
					// merged and shown.
					if(bookItem.getUrl().equals("d"))
					{
						openBookContent(bookItem);
					}
					else
					{
						// This path first adopts the looked-up book as selectedBook.
						selectedBook = bookItem;
						String appFolderPath = storagePath + "/" + userToken;
						String bookName = "";
						if(selectedBook.getFileName().contains("."))
						{
							bookName = selectedBook.getFileName().substring(0, selectedBook.getFileName().lastIndexOf("."));
						}
						else
						{
							bookName = selectedBook.getFileName();
						}
						final String shortName = bookName;
						final String bookFilePath = appFolderPath + "/" + bookName + "/" + selectedBook.getFileName();
						if(!new File(bookFilePath).exists())
						{
							
							String _bookFileName = selectedBook.getFormat();
							// A single-part book here uses the download URL as it is, with no
							// ".pdf" added.
							if(selectedBook.getPartCount() > 1)
							{
								_bookFileName = selectedBook.getFormat()+"_" +selectedBook.getRatingCount()+ ".pdf";
							}
							System.out.println("startDownloadBook2");
							startDownloadBook(_bookFileName, bookFilePath);
						}
						else
						{
							
								final String appFolderPath1 = appFolderPath;
								
								loadingDialog.show();
								Thread showpageThread = new Thread(new Runnable() 
								{
									public void run() 
									{
										String extractPath = storagePath + "/BookUnZipDir";
										// Extraction finishes on the worker thread before the
										// reader is started.
										extractZipBook(bookFilePath, extractPath, selectedBook.getPublisher());
										
										iKitabApp appState = ((iKitabApp)getApplication());
										appState.setCurrentBook(selectedBook);
										Bundle extras = new Bundle();
										extras.putString("BOOKDIRPATH", appFolderPath1 + "/" + shortName);
										rootView.post(new Runnable() {
											
											public void run() 
											{

												Intent _intent = null;
												if(selectedBook.getUrl().equals("f"))
												{
													_intent = new Intent(context, BookReaderland.class);
												}
												else
												{
													_intent = new Intent(context, BookReader.class);
												}
												startActivityForResult(_intent, 0);
											}
											
										});
									}
								});
								showpageThread.start();
							
						}
					}
				}
			}
			else if(intent.hasExtra("pdf_return"))
			{
				int bookId2 = intent.getExtras().getInt("bookID");
				int pageIndex = intent.getExtras().getInt("pageNumber");
			}
			else if(intent.hasExtra("searchlist"))
			{
				int bookID = intent.getExtras().getInt("bookid");
				BookRecord bookItem = new BookRecord();
				for(int i = 0; i < libraryBooks.size(); i ++)
				{
					bookItem = libraryBooks.get(i);
					if(bookID == bookItem.getLanguageCode())
					{
						break;
					}
				}
				selectedBook = bookItem;

				// Status 2 and status 1 each pick a dialog id according to the UI's language. The
				// dialog is posted so it shows after this callback returns.
				if(bookItem.getPageCount() == 2)
				{
					rootView.post(new Runnable() 
					{
						public void run() 
						{
							if( ((iKitabApp)getApplication()).isNightMode())
							{
								showDialog(36);
							}
							else
							{
								showDialog(38);
							}
						}
					});
				}
				else if(bookItem.getPageCount() == 1)
				{
					rootView.post(new Runnable() 
					{
						public void run() 
						{
							if( ((iKitabApp)getApplication()).isNightMode())
							{
								showDialog(37);
							}
							else
							{
								showDialog(39);
							}
						}
					});
				}
				else
				{
				
					// A book without a picture record keeps the cover its library record has.
					Category _bookFilter = null;
					for(int i = 0; i < categories.size(); i ++)
					{
						// Compares unboxed values, so equal ids match even when they are distinct
						// Integer objects. Either id being null throws.
						if(categories.get(i).getId().intValue() == selectedBook.getBookId().intValue())
						{
							_bookFilter = categories.get(i);
							break;
						}
					}
					// decodeByteArray returns null for undecodable data, which leaves the book
					// without a cover.
					if(_bookFilter != null)
					{
						Bitmap _coverImage =  BitmapFactory.decodeByteArray(_bookFilter.getPic(), 0, _bookFilter.getPic().length);
						selectedBook.setCover(_coverImage);
					}
					iKitabApp appState = ((iKitabApp)getApplication());
					appState.setCurrentBook(selectedBook);
					// Shown before either branch below, including the one that opens
					// bookInfoReview without reading the file.
					loadingDialog.show();
					
					
					String appFolderPath = storagePath + "/" + userToken;
					String bookName = "";
					if(bookItem.getFileName().contains("."))
					{
						bookName = bookItem.getFileName().substring(0, bookItem.getFileName().lastIndexOf("."));
					}
					else
					{
						bookName = bookItem.getFileName();
					}
					final String shortName = bookName;
					final String bookFilePath = appFolderPath + "/" + bookName + "/" + bookItem.getFileName();
					// A book that is not yet on disk opens the book info screen instead of
					// starting a download.
					if(!new File(bookFilePath).exists())
					{
						Thread showPageThread = new Thread(new Runnable() 
				        {
							public void run() 
				            {
				            	iKitabApp appState = ((iKitabApp)getApplication());
								appState.setCurrentBook(selectedBook);
								rootView.post(new Runnable() 
								{
									public void run() 
									{
										Intent _intent = new Intent(context, bookInfoReview.class);
										startActivityForResult(_intent, 0);
									}
								});
				            }
				        });
						showPageThread.start();
						
					}
					else
					{
						if(!new File(bookFilePath).exists())
						{
							startDownloadBook(selectedBook.getFormat(), bookFilePath);
						}
						else
						{
							if(!selectedBook.getUrl().equals("d"))
							{
								loadingDialog.show();
								Thread showpageThread = new Thread(new Runnable() 
								{
									public void run() 
									{
										String extractPath = storagePath + "/BookUnZipDir";
										extractZipBook(bookFilePath, extractPath, selectedBook.getPublisher());
										
										iKitabApp appState = ((iKitabApp)getApplication());
										appState.setCurrentBook(selectedBook);
										Bundle extras = new Bundle();
										extras.putString("BOOKDIRPATH", appFolderPath + "/" + shortName);

										rootView.post(new Runnable() {
											
											public void run() 
											{

												Intent _intent = null;
												if(selectedBook.getUrl().equals("f"))
												{
													_intent = new Intent(context, BookReaderland.class);
												}
												else
												{
													_intent = new Intent(context, BookReader.class);
												}
												startActivityForResult(_intent, 0);
											}
											
										});
									}
								});
								showpageThread.start();
							}
							else
							{
								loadingDialog.show();
								Thread showpageThread = new Thread(new Runnable() 
								{
									public void run() 
									{
										if(selectedBook.getPartCount() > 1)
										{
											destinationPath = StoragePaths.getBaseDir(context) + "_" +selectedBook.getRatingCount();
										}
										String extractPath = storagePath + "/BookUnZipDir";
										destinationPath = extractPath;
										
										iKitabApp appState = ((iKitabApp)getApplication());
										appState.setCurrentBook(selectedBook);
										rootView.post(new Runnable() {
											
											public void run() 
											{
													Bundle extras = new Bundle();
													extras.putString("BOOKDIRPATH", destinationPath);
													extras.putString("PASSWORD", selectedBook.getPublisher());
													extras.putInt("PARTCOUNT", selectedBook.getPartCount());
													extras.putBoolean("ISLOADED", false);
													
													Intent _intent = new Intent(context, PDFViewActivity.class);
													_intent.putExtras(extras);
													startActivityForResult(_intent, 0);
											}
											
										});
									}
								});
								showpageThread.start();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Closes any open dialog, then sends the user to the home screen instead of finishing, so this
	 * activity stays in its task. All three dialogs must already exist, or isShowing throws.
	 */
	@Override
    public void onBackPressed() 
	{
		if(bookOptionsDialog.isShowing())
		{
			bookOptionsDialog.dismiss();
		}
		if(confirmDialog.isShowing())
		{
			confirmDialog.dismiss();
		}
		if(loadingProgressDialog.isShowing())
		{
			loadingProgressDialog.dismiss();
		}
    	Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Typed as a list of BookRecord despite the name; nothing in the visible code reads or fills it.
     */

    // Most messages come as an Arabic dialog and an English dialog; isNightMode() decides which id is shown.
    @Override
    protected Dialog onCreateDialog(final int id) {
		// context must already be set when the first dialog is requested, because every builder
		// here is made from it. The inner views use this activity instead.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		switch (id) {

		// Arabic dialogs run their text through ArabicText.reshape and set Gravity.RIGHT so the
		// text lines up from the right. The English ones (19 and up) use the plain string and
		// Gravity.LEFT.
		case 1:
            TextView errorMessageTextView = new TextView(this);
			errorMessageTextView.setText(ArabicText.reshape(getString(R.string.conn_sync_fail)));
			errorMessageTextView.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicText.reshape(getString(R.string.conn_fail)));
			builder.setView(errorMessageTextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();

		case 2:
			TextView error2MessageTextView = new TextView(this);
			error2MessageTextView.setText(ArabicText.reshape(getString(R.string.sync_error_trylater)));
			error2MessageTextView.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicText.reshape(getString(R.string.sync_error)));
			builder.setView(error2MessageTextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();

		case 5:
			// Inflated with no parent because the dialog supplies the container through setView.
			// The fields must keep the ids oldpw_ET, newpw_ET and newpw_ET2, or findViewById
			// returns null and the setHint calls below throw.
			final View changePasswordView = activity.getLayoutInflater().inflate(R.layout.change_password, null);
			
			final EditText oldPasswordEditText =  (EditText) changePasswordView.findViewById(R.id.oldpw_ET);
			oldPasswordEditText.setHint(ArabicText.reshape(getString(R.string.old_pw)));
			
			final EditText newPasswordEditText =  (EditText) changePasswordView.findViewById(R.id.newpw_ET);
			newPasswordEditText.setHint(ArabicText.reshape(getString(R.string.new_pw)));
			
			final EditText newPasswordEditText2 =  (EditText) changePasswordView.findViewById(R.id.newpw_ET2);
			newPasswordEditText2.setHint(ArabicText.reshape(getString(R.string.new_pw2)));
			
			builder.setTitle(ArabicText.reshape(getString(R.string.change_pw)));
			builder.setView(changePasswordView);
			
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.Cancel_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			// Submit is the neutral button. AlertDialog closes on any button, so a validation
			// error closes the form, and the error dialog's OK reopens it through showDialog(5) or
			// showDialog(22).
			builder.setNeutralButton(ArabicText.reshape(getString(R.string.submit)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((iKitabApp)getApplication()).loadCurrentUser().getKey();
					
					// The user's e-mail, which ChangePassword takes, is read at submit time, so the
					// request goes out for whoever is signed in when the button is pressed.
					final String userID = ((iKitabApp)getApplication()).loadCurrentUser().getKey();
					String oldPassword = oldPasswordEditText.getText().toString();
					String newPassword = newPasswordEditText.getText().toString();
					String newPassword2 = newPasswordEditText2.getText().toString();
					
					// The checks run in this order and only the first failure is reported. For
					// example, old "abc", new "abc" and "abc" shows the same-password dialog
					// (14/31), not too-short. A field of spaces is not empty, so it passes this
					// check.
					if (oldPassword.equalsIgnoreCase("")
						|| newPassword.equalsIgnoreCase("")
						|| newPassword2.equalsIgnoreCase("")) {
						if (((iKitabApp)getApplication()).isNightMode()) {
							showDialog(11);
						} else {
							showDialog(28);
						}
					} else if (!newPassword.equals(newPassword2)) {
						if (((iKitabApp)getApplication()).isNightMode()) {
							showDialog(12);
						} else {
							showDialog(29);
						}
					} else if (newPassword.equals(oldPassword)) {
						if (((iKitabApp)getApplication()).isNightMode()) {
							showDialog(14);
						} else {
							showDialog(31);
						}
					} else if (newPassword.length() < 6) {
						if (((iKitabApp)getApplication()).isNightMode()) {
							showDialog(13);
						} else {
							showDialog(30);
						}
					} else {
						// Only input that passes all four checks above reaches the server.
						final PasswordChanger passwordChanger = new PasswordChanger(userID, oldPassword, newPassword);
						
						// The request runs on its own thread to keep the network call off the UI
						// thread. Every outcome is sent back with rootView.post, because
						// showDialog must be called on the UI thread. rootView must be set before
						// submit.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									passwordChanger.changePassword();
									
									final String result = passwordChanger.getResponse();
									
									// Result codes: "1" is success (15/32) and "-2" is a wrong old
									// password (17/34). Any other reply is a general failure
									// (16/33), which does not reopen the form.
									if (result.equalsIgnoreCase("1")) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												// isArabic is read again when the result arrives, so
												// the language used is the one active then, not at
												// submit.
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(15);
												} else {
													showDialog(32);
												} 
											}
										});
									} else if (result.equalsIgnoreCase("-2")) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(17);
												} else {
													showDialog(34);
												}
											}
										});
									} else {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(16);
												} else {
													showDialog(33);
												}
											}
										});
									}
								} catch (UnknownHostException e) {
									rootView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp)getApplication()).isNightMode()) {
												showDialog(9);
											} else {
												showDialog(26);
											}
										}
									});
								} catch (ServerException se) {
									rootView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp)getApplication()).isNightMode()) {
												showDialog(10);
											} else {
												showDialog(27);
											}
										}
									});
								} catch (XmlPullParserException xpe) {
									rootView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp)getApplication()).isNightMode()) {
												showDialog(10);
											} else {
												showDialog(27);
											}
										}
									});
								} catch (IOException e) {
									rootView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp)getApplication()).isNightMode()) {
												showDialog(9);
											} else {
												showDialog(26);
											}
										}
									});
								}
							}
						}).start();
					}
				}
			});
	    	
			return builder.create();

		case 6:
			// handled by the sign-out failure dialog below
			break;

		case 7:

			// The dialog is kept in downloadDialog so code outside this method can move its
			// horizontal bar. It cannot be cancelled, so it stays up until that code dismisses it.
			// The English version (24) writes to the same field.
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setMessage(ArabicText.reshape(getString(R.string.download_in_progress)));
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setCancelable(false);

			return downloadDialog;

		case 8:
			TextView check_connectionTextView_ar = new TextView(this);
			check_connectionTextView_ar.setText(ArabicText.reshape(getString(R.string.check_conn)));
			check_connectionTextView_ar.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.conn_fail)));
			builder.setView(check_connectionTextView_ar);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 9:
			TextView check_connectionTextView_ar2 = new TextView(this);
			check_connectionTextView_ar2.setText(ArabicText.reshape(getString(R.string.check_conn)));
			check_connectionTextView_ar2.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.conn_fail)));
			builder.setView(check_connectionTextView_ar2);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 10:
			TextView changePasswordFail_TextView_ar = new TextView(this);
			changePasswordFail_TextView_ar.setText(ArabicText.reshape(getString(R.string.passwor_change_trylater)));
			changePasswordFail_TextView_ar.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_change_fail)));
			builder.setView(changePasswordFail_TextView_ar);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		// Error dialogs whose OK reopens the password form: 11–14 and 17 here, and 28–31 and 34 in
		// English. showDialog reuses the dialog already made for an id, so the reopened form still
		// holds what the user typed.
		case 11:
			TextView missingTextView_ar = new TextView(this);
			missingTextView_ar.setText(ArabicText.reshape(getString(R.string.enter_all_fields)));
			missingTextView_ar.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.missing_fields)));
			builder.setView(missingTextView_ar);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});	
			
			return builder.create();

		case 12:
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_mismatch)));
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 13:
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_too_short)));
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 14:
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_choose_new)));
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		// Success and general-failure dialogs only close. The user does not go back to the form.
		case 15:
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_change_success)));
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 16:
			TextView passwordChangeFailTextView_ar = new TextView(this);
			passwordChangeFailTextView_ar.setText(ArabicText.reshape(getString(R.string.passwor_change_trylater)));
			passwordChangeFailTextView_ar.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_change_fail)));
			builder.setView(passwordChangeFailTextView_ar);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 17:
			TextView verifyOldPassword_TextView = new TextView(this);
			verifyOldPassword_TextView.setText(ArabicText.reshape(getString(R.string.verify_old_pw)));
			verifyOldPassword_TextView.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_change_fail)));
			builder.setView(verifyOldPassword_TextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 18:
			TextView subExpired_TextView = new TextView(this);
			subExpired_TextView.setText(ArabicText.reshape(getString(R.string.sync_error_expired)));
			subExpired_TextView.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.sync_error)));
			builder.setView(subExpired_TextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			return builder.create();

		case 19:
			TextView errorMessageTextViewEng = new TextView(this);
			errorMessageTextViewEng.setText(getString(R.string.conn_sync_fail_eng));
			errorMessageTextViewEng.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(errorMessageTextViewEng);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();
			
		case 20:
			TextView error2MessageTextViewEng = new TextView(this);
			error2MessageTextViewEng.setText(getString(R.string.sync_error_trylater_eng));
			error2MessageTextViewEng.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.sync_error_eng));
			builder.setView(error2MessageTextViewEng);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();

		// The English password form uses the same layout and the same checks as case 5. The
		// differences are plain strings and left gravity, and it compares the reply with the
		// change_pw_success and invalid_pw string resources instead of literals.
		case 22:
			final View changePasswordViewEng = activity.getLayoutInflater().inflate(R.layout.change_password, null);
			
			final EditText oldPasswordEditTextEng =  (EditText) changePasswordViewEng.findViewById(R.id.oldpw_ET);
			final EditText newPasswordEditTextEng =  (EditText) changePasswordViewEng.findViewById(R.id.newpw_ET);
			final EditText newPasswordEditTextEng2 =  (EditText) changePasswordViewEng.findViewById(R.id.newpw_ET2);
			
			oldPasswordEditTextEng.setHint(getString(R.string.old_pw_eng));
			newPasswordEditTextEng.setHint(getString(R.string.new_pw_eng));
			newPasswordEditTextEng2.setHint(getString(R.string.new_pw2_eng));
			
			builder.setTitle(getString(R.string.change_pw_eng));

			oldPasswordEditTextEng.setGravity(Gravity.LEFT);
			newPasswordEditTextEng.setGravity(Gravity.LEFT);
			newPasswordEditTextEng2.setGravity(Gravity.LEFT);
			
			builder.setView(changePasswordViewEng);
			
			if (!((iKitabApp)getApplication()).isNightMode()) {
				oldPasswordEditTextEng.setHint(getString(R.string.old_pw_eng));
				newPasswordEditTextEng.setHint(getString(R.string.new_pw_eng));
				newPasswordEditTextEng2.setHint(getString(R.string.new_pw2_eng));
				
				builder.setTitle(getString(R.string.change_pw_eng));
				
				builder.setView(changePasswordViewEng);
				
				builder.setNegativeButton(getString(R.string.Cancel_string_eng), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				builder.setNeutralButton(getString(R.string.submit_eng), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String userID = ((iKitabApp)getApplication()).loadCurrentUser().getKey();
						String oldPassword = oldPasswordEditTextEng.getText().toString();
						String newPassword = newPasswordEditTextEng.getText().toString();
						String newPassword2 = newPasswordEditTextEng2.getText().toString();
						
						// Same order and rules as the Arabic form: empty, mismatch, same as old,
						// then fewer than six chars.
						if (oldPassword.equalsIgnoreCase("")
							|| newPassword.equalsIgnoreCase("")
							|| newPassword2.equalsIgnoreCase("")) {
							if (((iKitabApp)getApplication()).isNightMode()) {
								showDialog(11);
							} else {
								showDialog(28);
							}
						} else if (!newPassword.equals(newPassword2)) {
							if (((iKitabApp)getApplication()).isNightMode()) {
								showDialog(12);
							} else {
								showDialog(29);
							}
						} else if (newPassword.equals(oldPassword)) {
							if (((iKitabApp)getApplication()).isNightMode()) {
								showDialog(14);
							} else {
								showDialog(31);
							}
						} else if (newPassword.length() < 6) {
							if (((iKitabApp)getApplication()).isNightMode()) {
								showDialog(13);
							} else {
								showDialog(30);
							}
						} else {
							final PasswordChanger passwordChanger = new PasswordChanger(userID, oldPassword, newPassword);
							
							// Same threading as the Arabic form: the network call runs off the UI
							// thread and each outcome is posted back through rootView.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										passwordChanger.changePassword();
										final String result = passwordChanger.getResponse();
										
										// Matching ignores case and uses the resource text, so
										// those resources must hold exactly what the server sends
										// back.
										if (result.equalsIgnoreCase(getString(R.string.change_pw_success))) {
											rootView.post(new Runnable() {
												@Override
												public void run() {
													if (((iKitabApp)getApplication()).isNightMode()) {
														showDialog(15);
													} else {
														showDialog(32);
													}
												}
											});
										} else if (result.equalsIgnoreCase(getString(R.string.invalid_pw))) {
											rootView.post(new Runnable() {
												@Override
												public void run() {
													if (((iKitabApp)getApplication()).isNightMode()) {
														showDialog(17);
													} else {
														showDialog(34);
													}
												}
											});
										} else {
											rootView.post(new Runnable() {
												@Override
												public void run() {
													if (((iKitabApp)getApplication()).isNightMode()) {
														showDialog(16);
													} else {
														showDialog(33);
													}
												}
											});
										}
									} catch (UnknownHostException e) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(9);
												} else {
													showDialog(26);
												}
											}
										});
									} catch (ServerException se) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(10);
												} else {
													showDialog(27);
												}
											}
										});
									} catch (XmlPullParserException xpe) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(10);
												} else {
													showDialog(27);
												}
											}
										});
									} catch (IOException e) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(9);
												} else {
													showDialog(26);
												}
											}
										});
									}
								}
							}).start();
						}
					}
				});
				
				return builder.create();
			}

		break;

		case 23:
			TextView signOutFail_TextView_eng = new TextView(this);
			signOutFail_TextView_eng.setText(getString(R.string.try_later_eng));
			signOutFail_TextView_eng.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.singout_fail_eng));
			builder.setView(signOutFail_TextView_eng);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 24:

			// This replaces whatever case 7 stored in downloadDialog. The field points to
			// whichever progress dialog was created last.
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setMessage(getString(R.string.download_in_progress_eng));
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setCancelable(false);

			return downloadDialog;

		case 25:
			TextView check_connection_TextView = new TextView(this);
			check_connection_TextView.setText(getString(R.string.check_conn_eng));
			check_connection_TextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(check_connection_TextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 26:
			TextView check_connection_TextView2 = new TextView(this);
			check_connection_TextView2.setText(getString(R.string.check_conn_eng));
			check_connection_TextView2.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(check_connection_TextView2);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 27:
			TextView passwordChangeFailTextView = new TextView(this);
			passwordChangeFailTextView.setText(getString(R.string.passwor_change_trylater_eng));
			passwordChangeFailTextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(passwordChangeFailTextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 28:
			TextView missingTextView = new TextView(this);
			missingTextView.setText(getString(R.string.enter_all_fields_eng));
			missingTextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.missing_fields_eng));
			builder.setView(missingTextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 29:

			builder.setTitle(getString(R.string.password_mismatch_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			return builder.create();

		case 30:

			builder.setTitle(getString(R.string.password_too_short_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 31:
			
			builder.setTitle(getString(R.string.password_choose_new_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 32:
			
			builder.setTitle(getString(R.string.password_change_success_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 33:
			TextView passwordChangeFailTextView2 = new TextView(this);
			passwordChangeFailTextView2.setText(getString(R.string.passwor_change_trylater_eng));
			passwordChangeFailTextView2.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(passwordChangeFailTextView2);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 34:
			TextView verifyOldPassword_2_TextView = new TextView(this);
			verifyOldPassword_2_TextView.setText(getString(R.string.verify_old_pw_eng));
			verifyOldPassword_2_TextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(verifyOldPassword_2_TextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 35:
			TextView expired_eng_TextView = new TextView(this);
			expired_eng_TextView.setText(ArabicText.reshape(getString(R.string.sync_error_expired_eng)));
			expired_eng_TextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.sync_error_eng)));
			builder.setView(expired_eng_TextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string_eng)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 36:
			TextView weekTextView2 = new TextView(this);
			weekTextView2.setText(ArabicText.reshape(getString(R.string.readbook_text_week)));
			weekTextView2.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicText.reshape(getString(R.string.readbook_title_week)));
			builder.setView(weekTextView2);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			return builder.create();

		case 37:
			TextView hour_48FontTextView = new TextView(this);
			hour_48FontTextView.setText("\u0625\u0646 \u0647\u0630\u0627 \u0627\u0644\u0643\u062a\u0627\u0628 \u064a\u062a\u0637\u0644\u0628 \u0664\u0668 \u0633\u0627\u0639\u0629 \u0644\u062a\u0648\u0641\u064a\u0631\u0647 \u0628\u0635\u064a\u063a\u0629\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a\u0629");
			hour_48FontTextView.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicText.reshape(getString(R.string.readbook_title_48)));
			builder.setView(hour_48FontTextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			return builder.create();

		case 38:
			TextView weekTextView1 = new TextView(this);
			weekTextView1.setText(getString(R.string.readbook_text_week_eng));
			weekTextView1.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.readbook_title_week_eng));
			builder.setView(weekTextView1);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 39:
			TextView hour_48_FontTextView = new TextView(this);
			hour_48_FontTextView.setText(getString(R.string.readbook_text_48_eng));
			hour_48_FontTextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.readbook_title_48_eng));
			builder.setView(hour_48_FontTextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 40:
			TextView book_not_available_TextView = new TextView(this);
			book_not_available_TextView.setText(ArabicText.reshape(getString(R.string.no_record_found)));
			book_not_available_TextView.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.no_record_found_title)));
			builder.setView(book_not_available_TextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 41:
			TextView book_not_available_TextView_eng = new TextView(this);
			book_not_available_TextView_eng.setText(getString(R.string.no_record_found_eng));
			book_not_available_TextView_eng.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.no_record_found_title_eng));
			builder.setView(book_not_available_TextView_eng);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		default:
			// Unknown ids get an empty dialog rather than null, because showDialog throws when
			// onCreateDialog returns null.
			return builder.create();
		}

		// sign-out failure dialog, in the app's current language
		TextView signOutFailTextView = new TextView(this);
		if (!((iKitabApp)getApplication()).isNightMode()) {
			signOutFailTextView.setText(getString(R.string.try_later_eng));
			signOutFailTextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.singout_fail_eng));
			builder.setView(signOutFailTextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();
		}
		signOutFailTextView.setText(ArabicText.reshape(getString(R.string.try_later)));
		signOutFailTextView.setGravity(Gravity.RIGHT);
		
		builder.setTitle(ArabicText.reshape(getString(R.string.singout_fail)));
		builder.setView(signOutFailTextView);
		builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		return builder.create();
	}

	// Storage Path for book contents
	/** drawer menu list view */
	// Progress dialog boxes
	/** custom adapter for drawer menu list view */
	/** entries of the drawer menu list view */

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		dismissPopup();
		// Download state is cleared on pause, stop and destroy alike.
		clearDownloadState();
		loadingDialog.dismiss();
		signOutDialog.dismiss();
		loadingProgressDialog.dismiss();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		clearDownloadState();
		// On pause the loading dialog is only hidden so it can be shown again. onDestroy dismisses
		// all three dialogs.
		loadingDialog.hide();

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Dialog 5 is reused by the activity, so its three password fields are cleared each time
		// it is about to appear.
		if (id == 5)
		{
			EditText oldPwEditText = (EditText) dialog
				.findViewById(R.id.oldpw_ET);
			oldPwEditText.setText("");

			EditText newPwEditText = (EditText) dialog
				.findViewById(R.id.newpw_ET);
			newPwEditText.setText("");

			EditText newPw2EditText = (EditText) dialog
				.findViewById(R.id.newpw_ET2);
			newPw2EditText.setText("");
		}
		else
		{
			// The account dialogs (4 and 21) are built anew on every prepare, so the signed-in
			// name is read again each time the dialog opens.
			final AlertDialog.Builder adBuilder = new AlertDialog.Builder(
				context);
			switch (id)
			{
			case 21:
				// account dialog
				TextView signInTV = new TextView(this);
				final KeyValuePair currentuser = ((iKitabApp) getApplication())
					.loadCurrentUser();
				final String uName = currentuser.getKey();
				signInTV.setText(getString(R.string.signed_in_as_eng) + "\n"
									 + uName);
				// Gravity 5 is Gravity.RIGHT.
				signInTV.setGravity(5);
				adBuilder.setTitle(getString(R.string.signout_eng));
				adBuilder.setView(signInTV);
				adBuilder.setNegativeButton(
					getString(R.string.Cancel_string_eng),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});

				adBuilder.setPositiveButton(
					getString(R.string.signout_eng),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

							String fontFamily = ((iKitabApp) getApplication())
								.getFontFamily();
							final SignoutRequest request = new SignoutRequest(
								uName, fontFamily);
							signOutDialog.show();
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										request.signout();
										final String responseMessage = request
											.getResponse();
										System.out
											.println("responseMessage sign out: "
													 + responseMessage);

										// Only a numeric response of 1 or -2 counts as a completed
										// sign-out. Any other number shows error dialog 6 in night
										// mode or 23 otherwise, the same dialogs used for server
										// and parse failures.
										if (Integer.parseInt(responseMessage) == 1
											|| Integer.parseInt(responseMessage) == -2)
										{
											// The sign-out request runs on a worker thread, so
											// every dialog and view change is posted back to the
											// UI thread through rootView.
											rootView.post(new Runnable()
											{
												@Override
												public void run()
												{
													signOutDialog.hide();
													((iKitabApp) getApplication())
														.logout();
													((iKitabApp) getApplication())
														.loadCurrentUser();

													rebuildDrawerMenu();
													//Reset Layout for user
													userToken = "";
													// The home layout is reset only while
													// homeViewPending is true, and the flag is cleared
													// first, so a later sign-out leaves the current
													// layout alone.
													if (homeViewPending)
													{
														homeViewPending = false;

														latestReleaseList
															.setVisibility(View.VISIBLE);
														topChartList
															.setVisibility(View.VISIBLE);
														freeBooksList
															.setVisibility(View.VISIBLE);

														latestReleaseMoreButton
															.setVisibility(View.GONE);
														topChartMoreButton
															.setVisibility(View.GONE);
														freeMoreButton
															.setVisibility(View.GONE);
														latestReleaseLabel
															.setVisibility(View.VISIBLE);
														topChartLabel
															.setVisibility(View.VISIBLE);
														freeLabel
															.setVisibility(View.VISIBLE);
														catLabel
															.setVisibility(View.GONE);
														bookGrid
															.setVisibility(View.GONE);
														bannerImage
															.setVisibility(View.GONE);
														categoryGrid
															.setVisibility(View.GONE);
														subscriptionGrid
															.setVisibility(View.GONE);
														if (((iKitabApp) getApplication())
															.isNightMode())
														{
															deleteButton
																.setVisibility(View.VISIBLE);
															restoreButton
																.setVisibility(View.VISIBLE);
															deleteButtonEng
																.setVisibility(View.GONE);
															restoreButtonEng
																.setVisibility(View.GONE);
														}
														else
														{
															deleteButtonEng
																.setVisibility(View.VISIBLE);
															restoreButtonEng
																.setVisibility(View.VISIBLE);
															deleteButton
																.setVisibility(View.GONE);
															restoreButton
																.setVisibility(View.GONE);
														}

														searchGrid
															.setVisibility(View.GONE);
														contentScroll
															.setVisibility(View.VISIBLE);
														subscribeButton
															.setVisibility(View.GONE);
													} //home view

												} //end run
											});

										}
										else
										{
											rootView.post(new Runnable()
											{
												@Override
												public void run()
												{
													signOutDialog.hide();
													if (((iKitabApp) getApplication())
														.isNightMode())
													{
														showDialog(6);
													}
													else
													{
														showDialog(23);
													}
												}
											});
										}
									}
									catch (UnknownHostException e1)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(8);
												}
												else
												{
													showDialog(25);
												}
											}
										});
									}
									catch (ServerException e2)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(6);
												}
												else
												{
													showDialog(23);
												}
											}
										});
									}
									catch (XmlPullParserException e3)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(6);
												}
												else
												{
													showDialog(23);
												}
											}
										});
									}
									catch (IOException e4)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(8);
												}
												else
												{
													showDialog(25);
												}
											}
										});
									}
								}
							}).start();
						}
					});

				break;
			case 4:

				// account dialog, with reshaped Arabic strings
				TextView accountTV0 = new TextView(this);
				final KeyValuePair currentuser0 = ((iKitabApp) getApplication())
					.loadCurrentUser();
				final String uName0 = currentuser0.getKey();
				accountTV0.setText(ArabicText.reshape(getString(R.string.signed_in_as))
									   + "\n" + uName0);
				accountTV0.setGravity(5);
				adBuilder.setTitle(ArabicText
									   .reshape(getString(R.string.signout)));
				adBuilder.setView(accountTV0);
				adBuilder.setNegativeButton(ArabicText.reshape(getString(R.string.Cancel_string)),
											new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
				adBuilder.setPositiveButton(ArabicText.reshape(getString(R.string.signout)),
											new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

							String fontFamily = ((iKitabApp) getApplication())
								.getFontFamily();
							final SignoutRequest request = new SignoutRequest(
								uName0, fontFamily);
							signOutDialog.show();
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										request.signout();
										final String responseMessage = request
											.getResponse();
										System.out
											.println("responseMessage sign out: "
													 + responseMessage);

										// This is the same sign-out flow as dialog 21, but with
										// reshaped Arabic text. In night mode its layout reset
										// also switches the Arabic tabs and category buttons.
										if (Integer.parseInt(responseMessage) == 1
											|| Integer.parseInt(responseMessage) == -2)
										{
											rootView.post(new Runnable()
											{
												@Override
												public void run()
												{
													signOutDialog.hide();
													((iKitabApp) getApplication())
														.logout();
													((iKitabApp) getApplication())
														.loadCurrentUser();

													rebuildDrawerMenu();
													//Reset Layout for user
													userToken = "";
													if (homeViewPending)
													{
														homeViewPending = false;

														latestReleaseList
															.setVisibility(View.VISIBLE);
														topChartList
															.setVisibility(View.VISIBLE);
														freeBooksList
															.setVisibility(View.VISIBLE);

														latestReleaseMoreButton
															.setVisibility(View.GONE);
														topChartMoreButton
															.setVisibility(View.GONE);
														freeMoreButton
															.setVisibility(View.GONE);
														latestReleaseLabel
															.setVisibility(View.VISIBLE);
														topChartLabel
															.setVisibility(View.VISIBLE);
														freeLabel
															.setVisibility(View.VISIBLE);
														catLabel
															.setVisibility(View.GONE);
														bookGrid
															.setVisibility(View.GONE);
														bannerImage
															.setVisibility(View.GONE);
														categoryGrid
															.setVisibility(View.GONE);
														subscriptionGrid
															.setVisibility(View.GONE);
														if (((iKitabApp) getApplication())
															.isNightMode())
														{
															deleteButton
																.setVisibility(View.VISIBLE);
															restoreButton
																.setVisibility(View.VISIBLE);
															categoriesSubButton
																.setVisibility(View.GONE);
															arabicPurchasedTab
																.setVisibility(View.VISIBLE);
															arabicSubscriptionTab
																.setVisibility(View.VISIBLE);
															deleteButtonEng
																.setVisibility(View.GONE);
															restoreButtonEng
																.setVisibility(View.GONE);
															categoriesSubButtonEng
																.setVisibility(View.GONE);
														}
														else
														{
															deleteButtonEng
																.setVisibility(View.VISIBLE);
															restoreButtonEng
																.setVisibility(View.VISIBLE);
															deleteButton
																.setVisibility(View.GONE);
															restoreButton
																.setVisibility(View.GONE);
															categoriesSubButton
																.setVisibility(View.GONE);
															categoriesSubButtonEng
																.setVisibility(View.GONE);
															englishPurchasedTab
																.setVisibility(View.VISIBLE);
															englishSubscriptionTab
																.setVisibility(View.VISIBLE);
														}

														searchGrid
															.setVisibility(View.GONE);
														contentScroll
															.setVisibility(View.VISIBLE);
														subscribeButton
															.setVisibility(View.GONE);
													} //home view

												} //end run
											});

										}
										else
										{
											rootView.post(new Runnable()
											{
												@Override
												public void run()
												{
													signOutDialog.hide();
													if (((iKitabApp) getApplication())
														.isNightMode())
													{
														showDialog(6);
													}
													else
													{
														showDialog(23);
													}
												}
											});
										}
									}
									catch (UnknownHostException e1)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(8);
												}
												else
												{
													showDialog(25);
												}
											}
										});
									}
									catch (ServerException e2)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(6);
												}
												else
												{
													showDialog(23);
												}
											}
										});
									}
									catch (XmlPullParserException e3)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(6);
												}
												else
												{
													showDialog(23);
												}
											}
										});
									}
									catch (IOException e4)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(8);
												}
												else
												{
													showDialog(25);
												}
											}
										});
									}
								}
							}).start();
						}
					});
				adBuilder.create();

				break;
			}
			// Only the account dialogs are shown from here; the empty managed dialog for their id
			// closes as soon as it opens.
			if (id == 4 || id == 21) {
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface emptyDialog) {
						emptyDialog.dismiss();
					}
				});
				AlertDialog alertDialog = adBuilder.show();
				super.onPrepareDialog(id, alertDialog);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		((iKitabApp) getApplication()).setLoggedIn(false);
		((iKitabApp) getApplication()).setOfflineReady(false);
		((iKitabApp) getApplication()).setReloadRequired(false);

		((iKitabApp) getApplication()).isNetworkAvailable();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		clearDownloadState();
	}

	/**
	 * Any touch hides both side lists. Gravity-style constant 8 here is View.GONE.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		suggestionListView.setVisibility(8);
		categoriesList.setVisibility(8);

		// Returning false leaves the touch unconsumed, so the touched view still handles it.
		return false;
	}

	/**
	 * This clears the search box, then shows the login page when no user token is stored, or the
	 * account and sign-out dialog when one is.
	 */
	public void showAccountDialog2()
	{
		searchEditText.setText("");
		KeyValuePair currentUser = ((iKitabApp) getApplication()).loadCurrentUser();

		try
		{
			// A missing account makes getValue throw, and the catch treats that like a null token,
			// so both cases open the login page.
			userToken = currentUser.getValue();
		}
		catch (Exception exception1)
		{
			userToken = null;
		}

		if (userToken == null)
		{
			// close an open drawer before showing the login page
			if (drawerLayout.isDrawerOpen(bookListView)
				|| drawerLayout.isDrawerOpen(drawerListView))
			{
				if (drawerLayout.isDrawerOpen(bookListView))
				{
					drawerLayout.closeDrawer(bookListView);
				}
				else if (drawerLayout.isDrawerOpen(drawerListView))
				{
					drawerLayout.closeDrawer(drawerListView);
				}
			}

			Intent i = new Intent(context, loginPage.class);
			// Request code 0 is the only one started from here.
			startActivityForResult(i, 0);
		}
		else
		{
			// Night mode uses the Arabic account dialog 4. Otherwise the English dialog 21 is
			// used.
			if (((iKitabApp) getApplication()).isNightMode())
			{
				showDialog(4);
			}
			else
			{
				showDialog(21);
			}
		}
	}

	@Override
	public void setTitle(CharSequence title)
	{
	}

	/**
	 * This saves an edited book to BookDatabase and then refreshes the library list.
	 */
	public void saveBookItem(BookRecord book)
	{
		// The book store is opened and closed around a single update.
		BookDatabase bookSaver = new BookDatabase(mainPageShop.this, "");
		bookSaver.open();
		bookSaver.updateBook(book);

		// The adapter refresh is posted, so it runs on the UI thread after close has already
		// returned. This lets the method be called off the UI thread.
		rootView.post(new Runnable()
		{
			@Override
			public void run()
			{
				libraryAdapter.notifyDataSetChanged();
			}
		});

		bookSaver.close();

	}

	/**
	 * This rebuilds the drawer entries for the current language mode and sign-in state, then
	 * attaches a new DrawerAdapter.
	 */
	public void rebuildDrawerMenu()
	{
		KeyValuePair currentUser = ((iKitabApp) getApplication()).loadCurrentUser();
		// A new list is created on each rebuild, so the adapter built below never shares the list
		// it held before.
		drawerItems = new ArrayList<String>();

		while (drawerItems.size() > 0)
		{
			drawerItems.remove(0);
		}

		// Night mode shows the Arabic entries. Both languages keep the same order, with sign-in or
		// sign-out always first, so positions mean the same thing either way.
		if (!((iKitabApp) getApplication()).isNightMode())
		{
			if (currentUser == null)
			{
				// The trailing spaces are part of the stored labels and are passed to
				// DrawerAdapter as they are.
				drawerItems.add("Sign In                ");
				drawerItems.add("Change Password");
				drawerItems.add("Change Language");
				drawerItems.add("Contact Us                ");
			}
			else
			{
				drawerItems.add("Sign Out                ");
				drawerItems.add("Change Password");
				drawerItems.add("Change Language");
				drawerItems.add("Contact Us                ");
			}

		}
		else
		{

			if (currentUser == null)
			{
				drawerItems.add("تسجيل الدخول");
				drawerItems.add("تغيير كلمة المرور");
				drawerItems.add("تغيير اللغة");
				drawerItems.add("اتصل بنا");
			}
			else
			{
				drawerItems.add("تسجيل الخروج");
				drawerItems.add("تغيير كلمة المرور");
				drawerItems.add("تغيير اللغة");
				drawerItems.add("اتصل بنا");
			}

		}

		// The adapter is replaced through a post, so this method may be called from any thread. It
		// is also called from the sign-out callback, which already runs on the UI thread.
		rootView.post(new Runnable()
		{
			@Override
			public void run()
			{
				drawerAdapter = new DrawerAdapter(mainPageShop.this,
					R.layout.mdrawer_listview_item_en, drawerItems, false);
				drawerListView.setAdapter(drawerAdapter);
				drawerAdapter.notifyDataSetChanged();
			}
		});

	}
    /**
     * Index of the cover currently being fetched, shared by both cover loaders.
     */
    /**
     * Both download tasks read this in onPostExecute, so it must still hold the same book when the
     * task finishes.
     */
    /**
     * Written by the download tasks and read when the reader activity is launched. The last writer
     * wins.
     */
    /**
     * Stays null until FreeBookIdsLoader gets a reply.
     */


    private class FreeBookIdsLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Each loader has its own dialog, shown in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog progressDialog=new ProgressDialog(mainPageShop.this);
        @Override
        protected Void doInBackground(Void... voids) {
            String result = downloadURL("https://bookstore.example/ebook_perapp_service/Book/GetLatestBookikitab", "YOUR_API_USER", "YOUR_API_PASSWORD");
            // On a null reply the id array keeps its previous value, which is null on the first
            // run.
            if (result != null) {
                // Flattens the JSON reply by deleting brackets, braces, spaces, newlines, quotes,
                // colons and commas. For example {"idautosub": 12, "name": "x"} becomes
                // idautosub12namex.
                String newContent = result.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\}", "").replaceAll("\\{", "").replaceAll(" ", "").replaceAll("\n", "").replaceAll("\"", "");
                newContent = newContent.replaceAll(":", "");
                newContent = newContent.replaceAll(",", "");
                System.out.println("rest content: " + newContent);
                // Whatever comes before the first key lands in piece 0, so ids sit in pieces 1
                // onward and the array is one shorter than the split. A reply without the key
                // gives an empty array.
                String[] splitContent = newContent.split("idautosub");
                latestReleaseIds = new int[splitContent.length - 1];
                for (int i = 1; i < splitContent.length; i++) {
                    System.out.println("splitContent[i]: " + splitContent[i]);
                    // The id is the digits right after the key, so "12namex5" yields "12"; the
                    // other fields in the same piece are dropped.
                    String idstr = splitContent[i].replaceAll("\\D.*", "");
                    System.out.println("idstr: " + idstr);
                    latestReleaseIds[i - 1] = Integer.parseInt(idstr);
                    System.out.println("freeBookIds at i: " + i + " -> " + latestReleaseIds[i - 1]);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Configuration config = getResources().getConfiguration();
            screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL;
            try {
                // The size class is read through reflection and masked to its size bits. If that
                // read throws, the value stays SMALL.
                Field screenLayoutField = config.getClass().getDeclaredField("screenLayout");
                int screenLayout1 = screenLayoutField.getInt(config);
                screenLayout = screenLayout1 & Configuration.SCREENLAYOUT_SIZE_MASK;

            } catch (Exception e) {
            }

            if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
                // The free list passes 1 as the last argument, and the best-seller list passes 2.
                BookRecyclerAdapter bookRecyclerAdapter = new BookRecyclerAdapter(latestReleaseIds, appContext, userToken,1);
                latestReleaseAdapter = bookRecyclerAdapter;
            } else {
                BookRecyclerAdapter bookRecyclerAdapter = new BookRecyclerAdapter(latestReleaseIds, appContext, userToken,1);
                latestReleaseAdapter = bookRecyclerAdapter;
            }
            // This activity handles item clicks for both lists.
            latestReleaseAdapter.setOnItemClickListener(mainPageShop.this);
            latestReleaseList.setAdapter(latestReleaseAdapter);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
            // The best-seller list starts only after the free list's adapter is set, so the two id
            // requests run one after the other.
            new BestSellerIdsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tجاري تنزيل الكتب ...");
            progressDialog.show();
        }
    }
    private class BestSellerIdsLoader extends AsyncTask<Void, Void, Void>{
        ProgressDialog progressDialog=new ProgressDialog(mainPageShop.this);
        @Override
        protected Void doInBackground(Void... voids) {
            String result = downloadURL("https://bookstore.example/ebook_perapp_service/Book/GetBestSellerBookikitab", "YOUR_API_USER", "YOUR_API_PASSWORD");
            if (result != null) {
                String newContent = result.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\}", "").replaceAll("\\{", "").replaceAll(" ", "").replaceAll("\n", "").replaceAll("\"", "");
                newContent = newContent.replaceAll(":", "");
                newContent = newContent.replaceAll(",", "");
                System.out.println("rest content: " + newContent);
                String[] splitContent = newContent.split("idautosub");
                topChartIds = new int[splitContent.length - 1];
                for (int i = 1; i < splitContent.length; i++) {
                    System.out.println("splitContent[i]: " + splitContent[i]);
                    String idstr = splitContent[i].replaceAll("\\D.*", "");
                    System.out.println("idstr: " + idstr);
                    topChartIds[i - 1] = Integer.parseInt(idstr);
                    System.out.println("bestSellerIds at i: " + i + " -> " + topChartIds[i - 1]);
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Configuration config = getResources().getConfiguration();
            screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL;
            try {
                Field screenLayoutField = config.getClass().getDeclaredField("screenLayout");
                int screenLayout1 = screenLayoutField.getInt(config);
                screenLayout = screenLayout1 & Configuration.SCREENLAYOUT_SIZE_MASK;

            } catch (Exception e) {
            }

            if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ) {
                topChartAdapter = new BookRecyclerAdapter(topChartIds, appContext,userToken,2);
            } else {
                topChartAdapter = new BookRecyclerAdapter(topChartIds, appContext,userToken,2);
            }
            topChartAdapter.setOnItemClickListener(mainPageShop.this);
            topChartList.setAdapter(topChartAdapter);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
            // Continues the chain once the best-seller adapter is in place.
            new FreeBooksLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("\tجاري تنزيل الكتب ...");
            progressDialog.show();//Display Progress Dialog
        }
    }
    private class FreeBookCoverLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // coverIndex must be a valid index when the task starts, and an empty list throws
            // here.
            Book book = searchResults.get(coverIndex);
            Bitmap bitmap = null;
            try {
                URL url = new URL(book.getCover());
                bitmap = BitmapFactory.decodeStream((InputStream) url.openConnection().getInputStream());
                book.setCoverImage(bitmap);
            } catch (MalformedURLException e) {
                System.out.println("malformed url");

            } catch (IOException w) {
                System.out.println("IOException url");
                Bitmap coverImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic);
                book.setCoverImage(coverImage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println("onPostExecute");
            searchResultAdapter = new BookListAdapter3(context, searchResults,false);
            searchGrid.setAdapter(searchResultAdapter);
            searchResultAdapter.notifyDataSetChanged();
            // Each task loads one cover and then starts the next, so covers arrive strictly in
            // list order and the grid is rebuilt after each one. The chain stops at the last
            // index.
            if (coverIndex < searchResults.size() - 1) {
                coverIndex++;
                new FreeBookCoverLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("set loader");

        }
    }
    private class BestSellerCoverLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            Book book = searchResults.get(coverIndex);
            Bitmap bitmap = null;
            try {
                URL url = new URL(book.getCover());
                bitmap = BitmapFactory.decodeStream((InputStream) url.openConnection().getInputStream());
                book.setCoverImage(bitmap);
            } catch (MalformedURLException e) {
                System.out.println("malformed url");

            } catch (IOException w) {
                System.out.println("IOException url");
                Bitmap coverImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.nopic);
                book.setCoverImage(coverImage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println("onPostExecute");
            searchResultAdapter = new BookListAdapter3(context, searchResults,true);
            searchGrid.setAdapter(searchResultAdapter);
            searchResultAdapter.notifyDataSetChanged();
            // Same one-at-a-time chain as FreeBookCoverLoader, but the grid adapter is built with
            // true.
            if (coverIndex < searchResults.size() - 1) {
                coverIndex++;
                new BestSellerCoverLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("set loader");

        }
    }
    class DownloadPdfTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            int count;
            // params[0] is the source URL and params[1] is the destination file path.
            String destPath = params[1];
            try {
                URL url = new URL(params[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();


                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(destPath);
                System.out.println("destPath: " + destPath);
                destinationPath = destPath;
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress; a zero content length fails here and the file is deleted below
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();


            } catch (Exception e) {
                // A failed download removes the partial file at the destination path.
                e.printStackTrace();
                System.out.println("DownloadPDFFileAsync doInBackground Exception caught " + e.toString());
                File del = new File(destPath);
                del.delete();
                return e.toString();
            }
            return null;

        }

        @SuppressWarnings("deprecation")
        protected void onProgressUpdate(String... progress) {

            // Progress travels as a string and is parsed back into an int here.
            downloadDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            System.out.println("######onPostExecute");
            // A failed download returns its error: the dialog goes and nothing is counted or opened.
            downloadDialog.setProgress(0);
            if (s != null) {
                dismissDialog(7);
                return;
            }
            selectedBook.setRatingCount(selectedBook.getRatingCount() + 1);
            dismissDialog(7);
            String destPath = storagePath + "/" + userToken;
            String bName = selectedBook.getFileName();
            if (bName.contains("."))
                bName = bName.substring(0, bName.lastIndexOf("."));
            // The layout is storagePath/userToken/<fileName without its last
            // extension>/<fileName>. For fileName "novel.v2" that gives
            // storagePath/userToken/novel/novel.v2, and for "novel" it gives
            // storagePath/userToken/novel/novel.
            destPath = destPath + "/" + bName + "/" + selectedBook.getFileName();
            destinationPath= destPath;
            if (selectedBook.getUrl().equals("d")) {
                // the first part opens right away, the other parts are downloaded next
                destinationPath = destinationPath + "_1.pdf";
                System.out.println("first time destinationPath: " + destinationPath);

                // The current book is set off the UI thread, and the reader is started through
                // rootView.post so it launches on the UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((iKitabApp) mainPageShop.this.getApplication()).setCurrentBook(selectedBook);
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("BOOKDIRPATH", destinationPath);
                                bundle.putString("PASSWORD", selectedBook.getPublisher());
                                bundle.putInt("PARTCOUNT", selectedBook.getPartCount());
                                bundle.putBoolean("ISLOADED", true);
                                Intent read = new Intent(context, PDFViewActivity.class);
                                read.putExtras(bundle);
                                startActivityForResult(read, 10);
                            }
                        });
                    }
                });
                thread.start();

                // The book record is saved after each readProgress change so the stored part count
                // matches what has been requested.
                BookDatabase bs = new BookDatabase(mainPageShop.this, "");
                bs.open();
                selectedBook.setReadProgress(1);

                // Part 1 is already on disk, so parts start at 2. readProgress is raised and saved
                // before each part is requested, which leaves it equal to partCount after the
                // loop, the value the merge check in BookDownloadTask waits for.
                for (int i = 2; i <= selectedBook.getPartCount();i++) {
                    String fName = selectedBook.getFormat() + "_" + i + ".pdf";
                    // This must match the part paths rebuilt for the merge in BookDownloadTask.
                    // With fileName "novel" each part goes to
                    // storagePath/userToken/novel/novel_i.pdf.
                    String loc = destPath + "_" + i + ".pdf";
                    selectedBook.setReadProgress(i);
                    if (bs.updateBookWithPic(selectedBook)) {
                        System.out.println("updated successfully");
                    } else
                        System.out.println("not updated");
                    startDownloadBook(fName, loc);
                }
                bs.close();

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Posting defers showing dialog 7 until the current UI message completes.
            // onPostExecute dismisses the same id.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(7);
                }
            });
        }
    }
    class BookDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            int count;
            String destPath = params[1];
            try {
                URL url = new URL(params[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();


                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                // written under a temporary name, so the file is there only once it is whole
                OutputStream output = new FileOutputStream(destPath + ".part");

                destinationPath = destPath;
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress; a zero content length fails here and the file is deleted below
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                new File(destPath + ".part").renameTo(new File(destPath));


            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("doInBackground Exception caught " + e.toString());
                File del = new File(destPath + ".part");
                del.delete();
            }
            return null;

        }


        @SuppressWarnings("deprecation")
        protected void onProgressUpdate(String... progress) {

            downloadDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            System.out.println("######onPostExecute");
            downloadDialog.setProgress(0);
            dismissDialog(7);
            String destPath = storagePath + "/" + userToken;
            String bName = selectedBook.getFileName();
            if (bName.contains("."))
                bName = bName.substring(0, bName.lastIndexOf("."));
            destPath = destPath + "/" + bName + "/" + selectedBook.getFileName();
            destinationPath = destPath;

            if (selectedBook.getUrl().equals("d")) {
                // A single-part book is opened directly at destPath plus ".pdf" with no merge
                // step.
                if (selectedBook.getPartCount() == 1) {
                    destinationPath = destinationPath + ".pdf";
                    System.out.println("destinationPath: " + destinationPath);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String loc = storagePath + "/BookUnZipDir";
                            ((iKitabApp) mainPageShop.this.getApplication()).setCurrentBook(selectedBook);
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("BOOKDIRPATH", destinationPath);
                                    bundle.putString("PASSWORD", selectedBook.getPublisher());
                                    bundle.putInt("PARTCOUNT", selectedBook.getPartCount());
                                    bundle.putBoolean("ISLOADED", true);
                                    Intent read = new Intent(context, PDFViewActivity.class);
                                    read.putExtras(bundle);
                                    startActivityForResult(read, 0);
                                }
                            });
                        }
                    }).start();
                } else {
                    System.out.println("######mergeMyFiles");
                    System.out.println("selectedBook.getLoadReached(): " + selectedBook.getReadProgress());
                    System.out.println("selectedBook.getFileName(): " + selectedBook.getFileName());
                    System.out.println("bookName: " + bName);

                    String lastPDFFilePath = destPath + "_" + selectedBook.getPartCount() + ".pdf";
                    System.out.println("lastPDFFilePath: " + lastPDFFilePath);
                    File check = new File(lastPDFFilePath);
                    // merge only once every part has arrived
                    if (selectedBook.getReadProgress() == selectedBook.getPartCount() && selectedBook.getReadProgress() >= 0 && check.exists()) {
                        selectedBook.setReadProgress(-1);
                        String[] pdfFileNames = new String[selectedBook.getPartCount()];
                        for (int i = 1; i <= selectedBook.getPartCount(); i++) {
                            String prevDestination = storagePath + "/" + userToken + "/" + bName + "/" + selectedBook.getFileName() + "_" + i;
                            pdfFileNames[i - 1] = prevDestination + ".pdf";
                            System.out.println("prevDestination: " + prevDestination);
                        }
                        // The merged file sits beside the parts, as <fileName>.pdf in the book
                        // folder, and the reader is pointed there.
                        String mergedFileLocation = storagePath + "/" + userToken + "/" + bName + "/" + selectedBook.getFileName() + ".pdf";
                        System.out.println("mergedFileLocation: " + mergedFileLocation);
                        // The publisher value passed here is the same one handed to the reader as
                        // PASSWORD.
                        mergeEncryptedPdfs(pdfFileNames, mergedFileLocation, selectedBook.getPublisher());
                        // The first part's viewer stores its page and closes before the merged
                        // book opens.
                        sendBroadcast(new Intent("finish_activity"));

                        destinationPath = mergedFileLocation;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String loc = storagePath + "/BookUnZipDir";
                                ((iKitabApp) mainPageShop.this.getApplication()).setCurrentBook(selectedBook);
                                rootView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("BOOKDIRPATH", destinationPath);
                                        bundle.putString("PASSWORD", selectedBook.getPublisher());
                                        bundle.putInt("PARTCOUNT", selectedBook.getPartCount());
                                        bundle.putBoolean("ISLOADED", true);
                                        Intent read = new Intent(context, PDFViewActivity.class);
                                        read.putExtras(bundle);
                                        startActivityForResult(read, 0);
                                    }
                                });
                            }
                        }).start();
                    }

                }
            } else {
                // Books other than "d" are opened only if the downloaded file exists. They are
                // extracted into storagePath/BookUnZipDir before BookReader starts.
                File myBook = new File(destPath);

                if (myBook.exists()) {
                    loadingDialog.show();
                    String loc = storagePath + "/BookUnZipDir";
                    String finalBName = bName;
                    String bookPath = destPath;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            mainPageShop.this.extractZipBook(bookPath, loc, selectedBook.getPublisher());

                            ((iKitabApp) mainPageShop.this.getApplication()).setCurrentBook(selectedBook);
                            Bundle bundle = new Bundle();
                            bundle.putString("BOOKDIRPATH", storagePath + "/" + userToken + "/" + finalBName);
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent read;
                                    if (selectedBook.getUrl().equals("f"))
                                        read = new Intent(context, BookReaderland.class);
                                    else
                                        read = new Intent(context, BookReader.class);
                                    startActivityForResult(read, 0);
                                }
                            });
                        }
                    });
                    thread.start();

                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(7);
                }
            });
        }
    }

    private ArrayList<String> categoryNames; //categories names
    String[] categoryIds; //holds the subscribed categories ids

    /**
     * Loads the books of currentCategory and merges them into subscriptionBooks for the grid.
     */
    private class SubscriptionBooksLoadTask extends AsyncTask<Void, Void, Void>{

        /**
         * Each task instance has its own dialog. This task only sets the message, and it is never
         * shown in onPreExecute.
         */
        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);

        @Override
        protected Void doInBackground(Void... params) {
            KeyValuePair account = ((iKitabApp) getApplication()).loadCurrentUser();
            try {
                userToken = account.getValue();
            }catch (Exception e) {
                userToken = null;
            }

            //id of subscription category
            int subscCatId = getCategoryId(currentCategory);
            SubscriptionBooks syncSubBooksWebServiceInterface = new SubscriptionBooks(userToken, subscCatId);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        String responseMessage;
                        syncSubBooksWebServiceInterface.fetch();
                        responseMessage = syncSubBooksWebServiceInterface.getMessage();
                        if (responseMessage == null) {
                            // categoryBooks2 is replaced only when there is no response message.
                            // On "No Record Found", or any other message, it keeps its previous
                            // contents, and those are what onPostExecute uses.
                            categoryBooks2 = syncSubBooksWebServiceInterface.getBooks();
                        }else if( responseMessage.equalsIgnoreCase("No Record Found")){
                            rootView.post(new Runnable() {
                                public void run() {
                                }
                            });
                        }
                        System.out.println("syncsubBookArray: " + categoryBooks2.size());
                    } catch (Exception e) {
                    }

                }
            });
            t.start();
            try
            {
                // The join makes doInBackground wait for the worker, so onPostExecute reads
                // categoryBooks2 only after the worker has assigned it. Without it the grid would
                // be built from the previous contents.
                t.join();
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // execution of result of Long time consuming operation
            super.onPostExecute(result);

            // Server books are merged only when the server list is longer than the current one.
            // Otherwise the grid shows subscriptionBooks unchanged.
            if(categoryBooks2.size()<=subscriptionBooks.size()) {

                subscriptionBooksAdapter = new ShopBookAdapter(context, subscriptionBooks, categories, false);//display only subscriped books

            }else{
                //add user books to subscription books array
                for(int b=0; b<categoryBooks2.size();b++){

                    BookRecord currentCatBook = categoryBooks2.get(b);

                    Boolean bookExists = false;
                    //check if the book exist in subscription array
                    for(int a=0; a<subscriptionBooks.size(); a++){

                        int subBookId = subscriptionBooks.get(a).getBookId();

                        int catBookId = currentCatBook.getBookId();

                        if(catBookId == subBookId){

                            //if found-> true exists
                            bookExists = true;
                            break;
                        }
                    }
                    //if not found in subscription add it
                    if(bookExists == false){
                        subscriptionBooks.add(currentCatBook);
                    }
                }

                subscriptionBooksAdapter = new ShopBookAdapter(context, subscriptionBooks, categories, false);//display only subscriped books

            }

            subscriptionBooksGrid.setAdapter(subscriptionBooksAdapter);
            subscriptionBooksAdapter.notifyDataSetChanged();

            subscriptionBooksGrid.setVisibility(View.VISIBLE);

            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //load

            if ((((iKitabApp) getApplication()).isNightMode())) {
                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب...");
            } else {
                progressDialog.setMessage("\tLoading list of books...");
            }
        }

    }

    /**
     * Reads the user's subscribed category ids and builds the localized category names, the
     * syncing flag and the tab visibility from them.
     */
    private class SubscriptionCategoriesLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);

        @Override
        protected Void doInBackground(Void... params) {
            String email;

            KeyValuePair account = ((iKitabApp) getApplication()).loadCurrentUser();
            try {
                userToken = account.getValue();
            }catch (Exception e) {
                userToken = null;
            }

            if(account != null){
                email = account.getKey();
            }else{
                email = "";
            }

            UserCategoriesRequest getSubscriptionCategoriesWebServiceInterface = new UserCategoriesRequest(email);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        getSubscriptionCategoriesWebServiceInterface.fetchCategoryIds();


                        String responseMessage;

                        responseMessage = getSubscriptionCategoriesWebServiceInterface.getResponse();

                        String catRest = responseMessage;

                        //the category ids follow "anyType{" and are separated by "int="
                        if(!catRest.equals("-1") && catRest.contains("anyType{")) {

                            // Example: for "anyType{int=1; int=18; }" this leaves "int=1; int=18; }",
                            // and the next lines keep the text before the last ';' without its
                            // separators, "int=1int=18". If the text holds no ';', lastIndexOf gives
                            // -1 and substring throws. The catch below swallows that, so nothing is
                            // loaded.
                            catRest = catRest.substring(catRest.indexOf("anyType{")+"anyType{".length());

                            String noLastBlocked = catRest.substring(0, catRest.lastIndexOf(";"));

                            noLastBlocked = noLastBlocked.replaceAll("[; ]", "");

                            // Text that starts with "int=" splits with a leading empty element:
                            // "int=1" gives ["", "1"]. An empty element matches no id below and
                            // takes the final else branch.
                            categoryIds = noLastBlocked.split("int=");
                        }else{
                            // Leaving the worker here skips the rest, so categoriesLoaded and the
                            // tabs stay as they were. onPostExecute still runs and dismisses the
                            // dialog. A null responseMessage throws at the equals call above and
                            // ends the worker the same way, through the catch.
                            return;
                        }

                        categoryNames = new ArrayList<String>();

                        System.out.println("subscriptionCategories[0] "+categoryIds[0]);
                        // The "My Library" entry goes first only when the first id is not "-1".
                        // After that, name index n matches categoryIds index n-1, not n.
                        if(!categoryIds[0].equals("-1")) {
                            rootView.post(new Runnable() {
                                public void run() {
                                    categoryAdapter.notifyDataSetChanged();
                                }
                            });
                            System.out.println("deleteabook reload array");

                            postSubscribeButtonState();

                            if ((((iKitabApp) getApplication()).isNightMode())) {
                                categoryNames.add("مكتبتي");
                            } else {
                                categoryNames.add("My Library");
                            }
                        }

                        for(int t=0; t<categoryIds.length; t++){

                            // A "-1" at any position stops the loop and returns before
                            // categoriesLoaded is set and before the tabs are posted.
                            if (categoryIds[t].equals("-1")) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                return;
                            }
                            
                            else if (categoryIds[t].equals("1")) {
                                if ((((iKitabApp) getApplication()).isNightMode())) {
                                    categoryNames.add("أدب");

                                } else {

                                    categoryNames.add("Litterature");

                                }
                            }

                            else if (categoryIds[t].equals("2")) {
                                if ((((iKitabApp) getApplication()).isNightMode())) {
                                    categoryNames.add("دين");
                                }
                                else {
                                    categoryNames.add("religion");
                                }
                            }

                            else if (categoryIds[t].equals("3")) {
                                if ((((iKitabApp) getApplication()).isNightMode())) {
                                    categoryNames.add("تجارة");
                                } else {
                                    categoryNames.add("Business");
                                }
                            }

                            else if (categoryIds[t].equals("4")) {
                                if ((((iKitabApp) getApplication()).isNightMode())) {
                                    categoryNames.add("المرأة و العائلة");
                                } else {
                                    categoryNames.add("Women & Family");
                                }
                            }

                            else if (categoryIds[t].equals("5")) {
                                if ((((iKitabApp) getApplication()).isNightMode())) {
                                    categoryNames.add("سيرة");
                                } else {
                                    categoryNames.add("Biography");
                                }
                            }

                            else if (categoryIds[t].equals("6")) {
                                if ((((iKitabApp) getApplication()).isNightMode())) {
                                    categoryNames.add("صحة");
                                } else {
                                    categoryNames.add("Health");
                                }
                            }

                            else if (categoryIds[t].equals("7")) {
                                if ((((iKitabApp) getApplication()).isNightMode())) {
                                    categoryNames.add("مراهقة");
                                } else {
                                    categoryNames.add("Teenagers");
                                }
                            }

                            else if (categoryIds[t].equals("8")) {
                                if ((((iKitabApp) getApplication()).isNightMode())) {
                                    categoryNames.add("سياسة");
                                } else {
                                    categoryNames.add("Politics");
                                }
                            }

                            else if (categoryIds[t].equals("18")) {
                                if ((((iKitabApp) getApplication()).isNightMode())) {
                                    categoryNames.add("بلا حدود");
                                } else {
                                    categoryNames.add("Unlimited");
                                }
                            }

                            else {

                                //consider this user is not full unlimited
                                ((iKitabApp) getApplication()).setSyncing(false);

                                System.out.println("setUnlimitedSubscribed false");
                            }
                        }

                        // "My Library" counts toward this size, so one recognised id is enough.
                        // Example: ids ["", "18"] give ["My Library", "Unlimited"], size 2, and
                        // syncing becomes true even though the empty id cleared it first.
                        if(categoryNames.size()>1){
                            ((iKitabApp) getApplication()).setSyncing(true);
                                System.out.println("setUnlimitedSubscribed true tempList.size()>1");
                        }

                        categoriesLoaded = true;

                        //show the tabs and the categories list
                        rootView.post(new Runnable() {
                            public void run() {

                                catLabel.setVisibility(View.GONE);

                                if ((((iKitabApp) getApplication()).isNightMode())) {

                                    categoriesSubButton.setVisibility(View.GONE);

                                    //enable arabic purchased
                                    arabicPurchasedTab.setVisibility(View.VISIBLE);

                                    //enable arabic
                                    arabicSubscriptionTab.setVisibility(View.VISIBLE);


                                } else {

                                    categoriesSubButtonEng.setVisibility(View.GONE);

                                    englishPurchasedTab.setVisibility(View.VISIBLE);

                                    //enable english subscription tab
                                    englishSubscriptionTab.setVisibility(View.VISIBLE);


                                }

                                categoryListAdapter = new SuggestionAdapter(mainPageShop.this, categoryNames);

                                categoriesList.setAdapter(categoryListAdapter);

                            }
                        });

                    } catch (Exception e) {
                    }

                }
            });
            t.start();
            try
            {
                // The join keeps the task in doInBackground until the worker returns.
                // onPostExecute then dismisses the dialog shown in onPreExecute only after the
                // categories have been parsed.
                t.join();
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // execution of result of Long time consuming operation
            super.onPostExecute(result);

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if(!homeViewPending){

                return;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //load
            if ((((iKitabApp) getApplication()).isNightMode())) {

                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب...");
            } else {

                progressDialog.setMessage("\tLoading list of books...");
            }
            progressDialog.show();
        }

    }

    /**
     * Fetches the free book ids into downloadProgress and shows them in bookListRecycler3.
     */
    private class FreeBooksLoadTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);

        @Override
        protected Void doInBackground(Void... params) {

            String response = null;
            String theURL = "https://bookstore.example/ebook_perapp_service/Book/GetAllfreeBooksikitab";

            response = downloadURL(theURL, "ebook_perapp", "PASSWORD_PLACEHOLDER");

            if (response != null) {

                //strip the JSON punctuation, leaving the ids after each "idautosub"
                String newRest = response.replaceAll("\\[","").replaceAll("\\]","").replaceAll("\\}","").replaceAll("\\{","")
                        .replaceAll(" ", "").replaceAll("\n","")
                        .replaceAll("\"", "").replaceAll(":", "").replaceAll(",","");

                System.out.println("rest content: " + newRest);

                String[] splitContent = newRest.split("idautosub");

                String idstr;

                // One slot per "idautosub" occurrence. With none, the split yields one element and
                // the array is empty. When response is null this block is skipped, and
                // downloadProgress keeps whatever it held before it is passed to the adapter.
                freeBookIds = new int[splitContent.length-1];

                //skip the segment before the first id
                for (int i = 1; i < splitContent.length; i++) {

                    System.out.println("splitContent[i]: "+splitContent[i]);
                    // The id is the digits right after the key; the rest of the segment is
                    // dropped. An empty result or a value beyond int range makes parseInt throw
                    // NumberFormatException, which is not caught in doInBackground.
                    idstr = splitContent[i].replaceAll("\\D.*","");

                    System.out.println("idstr: "+idstr);

                    freeBookIds[i-1] = Integer.parseInt(idstr);

                    System.out.println("freeBookIds at i: "+ i + " -> " + freeBookIds[i-1]);

                }

                return null;
            }else{

                return null;
            }
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            //check screen layout
            Configuration configuration = getResources().getConfiguration();
            // SCREENLAYOUT_SIZE_SMALL is the fallback when the field cannot be read. The catch
            // below leaves it in place.
            screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL;
            try {
                Field f = configuration.getClass().getDeclaredField("screenLayout");
                int rawScreenLayout = f.getInt(configuration);
                // The mask keeps only the size bits of screenLayout and drops the other flags
                // stored in the same int.
                screenLayout = rawScreenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            } catch (Exception e) {
            }

            int whichList = 3;
            switch (screenLayout) {

                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    break;

                // 4 is the value of Configuration.SCREENLAYOUT_SIZE_XLARGE.
                case 4: //xlarge screen
                    break;

                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    break;

            }

            // whichList is still 3 here, because no case of the switch assigns it.
            freeBooksAdapter = new BookRecyclerAdapter(freeBookIds, appContext, userToken, whichList);

            freeBooksAdapter.setOnItemClickListener(mainPageShop.this);

                freeBooksList.setAdapter(freeBooksAdapter);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            //close soft keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // searchEditText must already be attached for its window token to be used here.
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //load

            progressDialog.setMessage("\tجاري تنزيل الكتب ...");

            progressDialog.show();

        }

    }

    /**
     * Replaces subscriptionBooks with the user's booked books from the server.
     */
    private class SyncBookedBooksTask extends AsyncTask<Void, Void, Void>{

        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);

        @Override
        protected Void doInBackground(Void... params) {

            KeyValuePair account = ((iKitabApp) getApplication()).loadCurrentUser();
            try {
                userToken = account.getValue();
            } catch (Exception e) {
                userToken = null;
            }
            // userToken may be null here when there is no account, because the exception from
            // getToken was caught above.
            BookedBooksSync syncBookedBooksWebServiceInterface = new BookedBooksSync(userToken);
            Thread t = new Thread(new Runnable() {

                public void run() {
                    try {
                        String responseMessage;
                        syncBookedBooksWebServiceInterface.sync();
                        responseMessage = syncBookedBooksWebServiceInterface.getMessage();

                        System.out.println("syncBookedBooksWebServiceInterface  responseMessage: " + responseMessage);
                        if (responseMessage == null) {
                            categoryBooks2 = syncBookedBooksWebServiceInterface.getBooks();
                        }else if( responseMessage.equalsIgnoreCase("No Record Found")){
                            rootView.post(new Runnable() {
                                public void run() {}
                            });
                        }
                        System.out.println("syncsubBookArray size: " + categoryBooks2.size());
                    } catch (Exception e) {
                    }

                }
            });
            t.start();
            try
            {
                // The join keeps onPostExecute from copying categoryBooks2 before the worker has
                // replaced it.
                t.join();
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // execution of result of Long time consuming operation
            super.onPostExecute(result);

            //empty subscrip books arrya
            while (subscriptionBooks.size()>0) {
                subscriptionBooks.remove(0);
            }

            // Unlike SubscriptionBooksLoadTask, this copies the server list as it is: earlier
            // entries are dropped and nothing is de-duplicated.
            for (int i = 0; i < categoryBooks2.size(); i++) {

                subscriptionBooks.add(categoryBooks2.get(i));
            }

            System.out.println("subBookArray size: " + subscriptionBooks.size());

            subscriptionBooksAdapter = new ShopBookAdapter(context, subscriptionBooks, categories, false);//display only subscriped books

            subscriptionBooksGrid.setAdapter(subscriptionBooksAdapter);
            subscriptionBooksAdapter.notifyDataSetChanged();

            subscriptionBooksGrid.setVisibility(View.VISIBLE);

            progressDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //load
            if ((((iKitabApp) getApplication()).isNightMode())) {

                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب...");
            } else {
                progressDialog.setMessage("\tLoading list of books...");
            }
        }

    }





















    /**
     * Fetches the user's subscription category ids and maps them to localized names. It sets the
     * unlimited-subscription flag and then shows either the empty-library layout or the book grid.
     * This is the last step of the UserCheckTask chain.
     */
    private class SubscriptionCategoriesTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);
        @Override
        protected Void doInBackground(final Void... args) {
            //make a User Request
            KeyValuePair user = ((iKitabApp) getApplication()).loadCurrentUser();
            // The token is refreshed here so that later tasks reuse it.
            try{
                userToken =user.getValue();
            }catch (Exception e) {
                userToken=null;
            }
            final UserCategoriesRequest rq = new UserCategoriesRequest(user.getKey());
            // The request runs on its own thread, which is joined at once. doInBackground
            // therefore returns only after the response has been handled, and onPostExecute sees
            // the results.
            Thread objThread = new Thread(new Runnable() {
                public void run() {
                    try{
                        rq.fetchCategoryIds();
                        String responseMessage = rq.getResponse();
                        if (!responseMessage.equals("-1") && responseMessage.contains("anyType{")) {
                            // The offset 8 is the length of "anyType{", so only the text after
                            // that marker is kept. For "x anyType{int=3; int=5; }" this gives
                            // "int=3; int=5; }", and the next lines keep "int=3int=5", the part
                            // before the last semicolon without its separators.
                            String setUnlimitedSubscribed=responseMessage.substring(responseMessage.indexOf("anyType{") + 8);
                            String tempString = setUnlimitedSubscribed.substring(0,  setUnlimitedSubscribed.lastIndexOf(";"));
                            tempString = tempString.replaceAll("[; ]", "");
                            // The ids are whatever sits between the "int=" markers.
                            categoryIds = tempString.split("int=");
                            categoryNames=new ArrayList<String>();
                            System.out.println("subscriptionCategories[0] " + categoryIds[0]);
                            // Only a first id other than "-1" adds the "My Library" entry and
                            // refreshes the category adapter.
                            if (!categoryIds[0].equals("-1")) {
                                // Adapter changes are posted to rootView so they run on the main
                                // thread, not on this worker.
                                rootView.post(new Runnable() {
                                    public void run() {
                                        categoryAdapter.notifyDataSetChanged();
                                    }
                                });
                                System.out.println("deleteabook reload array");
                                postSubscribeButtonState();

                                if (((iKitabApp) getApplication()).isNightMode())
                                    categoryNames.add("مكتبتي");
                                else
                                    categoryNames.add("My Library");
                            }

                            for(int i=0;i<categoryIds.length;i++){
                                // A "-1" anywhere in the ids ends the worker early. In that case
                                // categoriesLoaded is not set and the category list is not
                                // rebuilt.
                                if(categoryIds[i].equals("-1")) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    return;
                                }
                                // Ids 1 to 8 and 18 map to fixed names. The language follows
                                // isArabicOn, and the names keep the order of the ids.
                                if(categoryIds[i].equals("1"))
                                {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        categoryNames.add("أدب");
                                    else
                                        categoryNames.add("Litterature");
                                }
                                else if(categoryIds[i].equals("2"))
                                {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        categoryNames.add("دين");
                                    else
                                        categoryNames.add("religion");
                                }
                                else if(categoryIds[i].equals("3"))
                                {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        categoryNames.add("تجارة");
                                    else
                                        categoryNames.add("Business");
                                }
                                else if(categoryIds[i].equals("4"))
                                {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        categoryNames.add("المرأة و العائلة");
                                    else
                                        categoryNames.add("Women & Family");
                                }
                                else if(categoryIds[i].equals("5"))
                                {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        categoryNames.add("سيرة");
                                    else
                                        categoryNames.add("Biography");
                                }
                                else if(categoryIds[i].equals("6"))
                                {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        categoryNames.add("صحة");
                                    else
                                        categoryNames.add("Health");
                                }
                                else if(categoryIds[i].equals("7"))
                                {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        categoryNames.add("مراهقة");
                                    else
                                        categoryNames.add("Teenagers");
                                }
                                else if(categoryIds[i].equals("8"))
                                {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        categoryNames.add("سياسة");
                                    else
                                        categoryNames.add("Politics");
                                }
                                else if(categoryIds[i].equals("18"))
                                {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        categoryNames.add("بلا حدود");
                                    else
                                        categoryNames.add("Unlimited");
                                }
                                else{
                                    ((iKitabApp) getApplication()).setSyncing(false);
                                    System.out.println("setUnlimitedSubscribed false");
                                }
                            }
                            // "My Library" is always the first entry whenever the loop finishes,
                            // so a size over one means at least one known category was found.
                            // Setting true here overrides any false set inside the loop.
                            if(categoryNames.size()>1){
                                ((iKitabApp) getApplication()).setSyncing(true);
                                System.out.println("setUnlimitedSubscribed true tempList.size()>1");
                            }
                            categoriesLoaded=true;

                            // The tab and list changes are posted for the same reason. The new
                            // SuggestionAdapter is built from the names collected above.
                            rootView.post(new Runnable() {
                                public void run() {
                                    catLabel.setVisibility(View.GONE);
                                    if(((iKitabApp) getApplication()).isNightMode())
                                    {
                                        categoriesSubButton.setVisibility(View.GONE);
                                        arabicPurchasedTab.setVisibility(View.VISIBLE);
                                        arabicSubscriptionTab.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        categoriesSubButtonEng.setVisibility(View.GONE);
                                        englishPurchasedTab.setVisibility(View.VISIBLE);
                                        englishSubscriptionTab.setVisibility(View.VISIBLE);
                                    }

                                    categoryListAdapter=new SuggestionAdapter(mainPageShop.this,categoryNames);
                                    categoriesList.setAdapter(categoryListAdapter);
                                }
                            });
                            return;
                        }
                        responseMessage.equals("-1");
                    }
                    catch (Exception exp){

                    }
                }
            });
            objThread.start();
            try {
                // If interrupted, the wait is abandoned and onPostExecute may run before the
                // worker has finished.
                objThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if(homeViewPending);
            System.out.println("bookArray.size(): "+libraryBooks.size()+", ((iKitabApp) getApplication()).isSyncing(): "+((iKitabApp) getApplication()).isSyncing()+", isInMyLibrary: "+homeViewPending);

            // The empty-library layout is used only when three things all hold: the home view is
            // pending, no library books are loaded, and the user has the unlimited subscription.
            if(libraryBooks.size()==0&&((iKitabApp) getApplication()).isSyncing()&&homeViewPending)
            {
                emptyLibraryShown=true;
                latestReleaseList.setVisibility(View.GONE);
                topChartList.setVisibility(View.GONE);
                freeBooksList.setVisibility(View.GONE);

                latestReleaseMoreButton.setVisibility(View.GONE);
                topChartMoreButton.setVisibility(View.GONE);
                freeMoreButton.setVisibility(View.GONE);

                latestReleaseLabel.setVisibility(View.GONE);
                topChartLabel.setVisibility(View.GONE);
                freeLabel.setVisibility(View.GONE);
                catLabel.setVisibility(View.VISIBLE);
                bookGrid.setVisibility(View.GONE);
                bannerImage.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
                subscriptionGrid.setVisibility(View.GONE);
                // categoryGrid3 is the only grid left visible in the empty-library layout.
                subscriptionBooksGrid.setVisibility(View.VISIBLE);
                restoreGrid.setVisibility(View.GONE);
                searchGrid.setVisibility(View.GONE);

                deleteButton.setVisibility(View.GONE);
                restoreButton.setVisibility(View.GONE);
                deleteButtonEng.setVisibility(View.GONE);
                restoreButtonEng.setVisibility(View.GONE);

                contentScroll.setVisibility(View.GONE);

                catLabel.setText(currentCategory);
                subscribeButton.setVisibility(View.GONE);
                if(((iKitabApp) getApplication()).isNightMode()){
                    deleteButton.setVisibility(View.VISIBLE);
                }
                else{

                    deleteButtonEng.setVisibility(View.VISIBLE);
                }
                System.out.println("AsyncCaller13 called when library is empty");
                // The outer condition already required homeViewPending. Clearing it here stops the
                // suggestions task from being started again.
                if(homeViewPending)
                {
                    homeViewPending=false;
                    if(!((iKitabApp) getApplication()).isNightMode())
                    {
                        // This text replaces the category title set a few lines above.
                        catLabel.setText("iKitab Unlimited");
                        englishPurchasedTab.setText(" Purchased Books ");
                        englishSubscriptionTab.setText(" Subscription Books ");
                        deleteButtonEng.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.GONE);
                        restoreButton.setVisibility(View.GONE);
                    }
                    else{

                        catLabel.setText(" بلا حدود");
                        arabicPurchasedTab.setText(" كتب تم شراؤها ");
                        arabicSubscriptionTab.setText(" كتب الاشتراك ");
                        deleteButton.setVisibility(View.VISIBLE);
                        deleteButtonEng.setVisibility(View.GONE);
                        restoreButtonEng.setVisibility(View.GONE);
                    }

                    // The thread pool executor lets this task run in parallel with other
                    // AsyncTasks instead of queuing on the default serial executor.
                    new SyncBookedBooksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            else if(homeViewPending)
                if(libraryBooks.size()>0)
                {
                    bookGrid.setVisibility(View.VISIBLE);
                    restoreGrid.setVisibility(View.GONE);
                    searchGrid.setVisibility(View.GONE);

                    categoryGrid.setVisibility(View.GONE);
                    subscriptionGrid.setVisibility(View.GONE);
                }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(((iKitabApp) getApplication()).isNightMode())
                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب...");
            else
                progressDialog.setMessage("\tLoading list of books...");
            // The dialog stays up until onPostExecute, or until the worker ends early on a "-1"
            // id.
            progressDialog.show();
        }

    }


    /**
     * Downloads the purchased books for userToken and writes them into the local BookDatabase store.
     * It then rebuilds the book grid and starts SubscriptionCategoriesTask.
     */
    private class PurchasedBooksSyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);
        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(((iKitabApp) getApplication()).isNightMode())
                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب...");
            else
                progressDialog.setMessage("\tLoading list of books...");
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(final Void... args) {

            //make a User Request
            if(userToken==null) {
                KeyValuePair user = ((iKitabApp) getApplication()).loadCurrentUser();

                try{
                    userToken =user.getValue();
                }catch (Exception e) {
                    userToken=null;
                }
            }
            final PurchasedBooks rq = new PurchasedBooks(userToken);
            Thread objThread = new Thread(new Runnable() {
                public void run() {
                    try{
                        rq.fetch();
                        String responseMessage = rq.getMessage();
                        System.out.println("PurchasedBooksWebServiceInterface responseMessage: "+responseMessage);
                        // A null message means success. Any other unmatched message leaves
                        // listeners holding its previous contents.
                        if(responseMessage == null) {
                            listeners = rq.getBooks();
                            System.out.println("PurchasedBooksWebServiceInterface syncBookArray: "+listeners.size());
                        }
                        else if(responseMessage.equalsIgnoreCase("No Record Found"))
                        {
                            rootView.post(new Runnable() {
                                public void run() {
                                    if(((iKitabApp) getApplication()).isNightMode())
                                        showDialog(40);
                                    else
                                        showDialog(41);
                                }});
                        }
                        else if(responseMessage.equalsIgnoreCase("Sign User Out"))
                        {
                            activity.finish();
                            ((iKitabApp) getApplication()).logout();
                            Intent i= new Intent(activity,
                                    iKitab.class);
                            startActivityForResult(i, 0);
                        }
                    }
                    catch (Exception exp){

                    }
                }
            });
            objThread.start();
            try {
                objThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            System.out.println("onPostExecute");
            libraryBooks.size();
            // The list is emptied in place rather than replaced, so adapters that already hold
            // this list keep the same object.
            while (libraryBooks.size()>0)
                libraryBooks.remove(0);

            // The archive is read first: books the user moved there stay out of the library.
            restoreBooks.clear();
            hiddenBookIds.clear();
            loadArchiveBooks();
            BookDatabase bk = new BookDatabase(mainPageShop.this, appKey);
            bk.open();

            for (int i = 0; i < listeners.size(); i++) {
                BookRecord bd = listeners.get(i);
                if (hiddenBookIds.contains(bd.getBookId()))
                    continue;
                long returnValue = 0;

                boolean isUpdated = false;
                System.out.println("!LibraryisEmplty ");
                // Books are keyed by book id together with userToken. An existing row is updated
                // with the new picture data, and any other book is inserted as a new row.
                if (bk.getBook(bd.getBookId(),userToken).getCount() > 0) {
                    isUpdated = bk.updateBookWithPic(bd);
                    System.out.println("returnValue: " + isUpdated);
                } else {
                    returnValue = bk.insertBook(bd.getBookId(), userToken, bd
                                    .getTitle(), bd.getAuthor(), bd.getPublisher(), bd
                                    .getFileName(), bd.getLanguage(), bd.getDate(), bd
                                    .getFormat(), bd.isAvailable(), bd.getUrl(),
                            bd.getLanguageCode(), bd.getItemFormat(), bd.getDescription(),
                            bd.getPageCount(), bd.getPartCount(), bd.getFileData());
                    System.out.println("returnValue: " + returnValue);
                }
                // One adapter refresh is posted per synced book. Each runs on the main thread
                // through rootView.
                rootView.post(new Runnable() {
                    public void run() {
                        libraryAdapter.notifyDataSetChanged();
                    }});
            }
            loadLibraryBooks();
            // The adapter is rebuilt from the refreshed libraryBooks together with bookItems.
            bookAdapter = new PurchasedBookAdapter(context, libraryBooks,categories,false);
            bookGrid.setAdapter(bookAdapter);
            bookAdapter.notifyDataSetChanged();
            bookGrid.setVisibility(View.VISIBLE);
            categoryGrid.setVisibility(View.GONE);
            searchGrid.setVisibility(View.GONE);
            restoreGrid.setVisibility(View.GONE);
            subscriptionGrid.setVisibility(View.GONE);
            // hasCover is written by UserCheckTask, which finishes before this task starts. That
            // ordering is why the tasks are chained instead of started together.
            if(hasCover)
                bannerImage.setVisibility(View.VISIBLE);
            // Third step of the chain. It starts only after the local book store has been updated.
            new SubscriptionCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * First step of the chain. It loads the current user and asks the service whether the banner
     * image applies, then starts PurchasedBooksSyncTask.
     */
    private class UserCheckTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);


        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(((iKitabApp) getApplication()).isNightMode())
                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب...");
            else
                progressDialog.setMessage("\tLoading list of books...");
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(final Void... args) {

            //make a User Request
            String email = "";

            KeyValuePair user = ((iKitabApp) getApplication()).loadCurrentUser();

            // If loading the user's token or email throws, the token becomes null and the email
            // keeps its initial value.
            try{
                userToken =user.getValue();
                email=user.getKey();
            }catch (Exception e) {
                userToken=null;
                email="";
            }
            final CheckUser rq = new CheckUser(email);
            Thread objThread = new Thread(new Runnable() {
                public void run() {
                    try{
                        rq.check();
                        String responseMessage = rq.getResponse();

                        System.out.println("checkuser_partnerWebServiceInterface responseMessage: "+responseMessage);
                        // Only a response that parses to exactly 1 sets hasCover. Null or
                        // non-numeric text throws, which the catch below swallows, leaving
                        // hasCover unchanged.
                        if(Integer.parseInt(responseMessage)==1){
                            hasCover=true;
                            rootView.post(new Runnable() {
                                public void run() {
                                    bannerImage.setVisibility(View.VISIBLE);
                                }});
                        }

                    } catch (Exception e) {
                    }
                }
            });
            objThread.start();
            try {
                objThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            System.out.println("onPostExecute");

            // Second step of the chain: the user check sets userToken and hasCover before the
            // purchased-books sync reads them.
            new PurchasedBooksSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }



    /**
     * Category book ids. EbookInfoTask reads the entry at bookIndex, so bookIndex must stay below
     * the length.
     */

    /**
     * Subscription book ids. SubscriptionInfoTask reads the entry at sortMode.
     */

    private int loading;

    /**
     * Last bookIndex fetched in one category chain.
     */

    private int sortMode;



    private ArrayList<BookRecord> recs = new ArrayList<BookRecord>();




    private SuggestionListAdapter searchFeed;


    private ArrayList<Book> ebookCache;














    private ArrayList<String> favoriteTitles;

    /**
     * Loads details for the id in bookidss at bookIndex, adds the Book to categoryItems, shows it,
     * then starts a new task for the next index.
     */
    private class EbookInfoTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        EbookInfoTask() {
            progressDialog=new ProgressDialog(mainPageShop.this);
        }
        @Override
        protected void onPreExecute() {
            // before making http calls

            super.onPreExecute();

            if(((iKitabApp) getApplication()).isNightMode())
                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب..."); // set message
            else
                progressDialog.setMessage("\tLoading list of books...");
        }

        @Override
        protected Void doInBackground(Void... params) {

            String str = "https://books.example/ebook_perapp_service/Book/GetBookinfo/" + bookIds[bookIndex];

            String content = downloadURL(str, "YOUR_API_USER", "YOUR_API_PASSWORD");
            System.out.println("content GetBookinfo: " + content);
            System.out.println("content title index: " + content.indexOf("title"));
            System.out.println("content : index: " + content.indexOf(":"));

            String modifiedString1 = content.replaceAll("\n", "");

            // Each value is cut out by finding its key with indexOf, skipping a fixed count from
            // the key start, and reading up to the next comma. The count is the key length plus
            // the separator characters assumed to follow it. For example, 7 for "title" is 5
            // letters plus 2. Any change in key spelling or spacing in the response shifts every
            // value.
            String title1 = modifiedString1.substring(modifiedString1.indexOf("title") + 7);
            System.out.println("content title1: " + title1);

            // A value ends at the first comma, so a title containing a comma is cut there. If no
            // comma follows, indexOf gives -1 and substring throws StringIndexOutOfBoundsException
            // out of doInBackground.
            String title = title1.substring(0, title1.indexOf(","));
            System.out.println("content title: " + title);

            // Later lookups search only the text after the first comma, so keys before it cannot
            // be found.
            modifiedString1 = modifiedString1.substring(modifiedString1.indexOf(",") + 1);

            if (title.contains("\""))
                title = title.replace("\"", "");

            if (title.contains(":"))
                title = title.replace(":", "");

            // "author" is 6 letters, so +7 skips the key and one more character. Any quote or
            // colon left before the value is removed below.
            String author = modifiedString1.substring(modifiedString1.indexOf("author") + 7);
            author = author.substring(0, author.indexOf(","));
            System.out.println("content author: " + author);

            if (author.contains("\"")) {

                System.out.println("contains quotation");
                author = author.replace("\"", "");
            }

            if (author.contains(":")) {

                System.out.println("contains :");
                author = author.replace(":", "");
            }


            String languagestr = modifiedString1.substring(modifiedString1.indexOf("lang") + 7);
            languagestr = languagestr.substring(0, languagestr.indexOf(","));
            System.out.println("content languagestr: " + languagestr);
            // parseBoolean gives true only for "true", ignoring case. A quoted or padded value
            // reads as false.
            boolean language = Boolean.parseBoolean(languagestr);
            System.out.println("content language: " + language);

            String idautostr = modifiedString1.substring(modifiedString1.indexOf("idautosub") + 12);
            System.out.println("content idautostr: " + idautostr);
            // parseInt throws NumberFormatException if the cut text still holds quotes, spaces or
            // other characters. The same applies to parseDouble for price.
            int idautosub = Integer.parseInt(idautostr.substring(0, idautostr.indexOf(",")));


            // indexOf returns the first match anywhere, so "category" also matches the start of
            // "categorycode" or text inside an earlier value. Whichever comes first in the
            // response is what is read.
            String categorystr = modifiedString1.substring(modifiedString1.indexOf("category") + 11);
            System.out.println("content categorystr: " + categorystr);
            String category = categorystr.substring(0, categorystr.indexOf(","));
            System.out.println("content category: " + category);


            String descriptionstr = modifiedString1.substring(modifiedString1.indexOf("description") + 15);
            System.out.println("content descriptionstr: " + descriptionstr);
            String description = descriptionstr.substring(0, descriptionstr.indexOf(","));
            System.out.println("content description: " + description);

            String coverstr = modifiedString1.substring(modifiedString1.indexOf("cover") + 8);
            System.out.println("content coverstr: " + coverstr);
            String cover = coverstr.substring(0, coverstr.indexOf(","));
            cover = cover.replaceAll("\"", "");
            System.out.println("content cover: " + cover);

            String publisherstr = modifiedString1.substring(modifiedString1.indexOf("publisher") + 12);
            System.out.println("content publisherstr: " + publisherstr);
            String publisher = publisherstr.substring(0, publisherstr.indexOf(","));
            System.out.println("content publisher: " + publisher);

            String publisheddatestr = modifiedString1.substring(modifiedString1.indexOf("publisheddate") + 16);
            String dateString = publisheddatestr.substring(0, publisheddatestr.indexOf(","));
            System.out.println("content dateString: " + dateString);


            String pricestr = modifiedString1.substring(modifiedString1.indexOf("price") + 7);
            System.out.println("content pricestr: " + pricestr);
            String price1 = pricestr.substring(0, pricestr.indexOf(","));
            double price = Double.parseDouble(price1);
            System.out.println("content price: " + price);

            String pagestr = modifiedString1.substring(modifiedString1.indexOf("page") + 8);
            System.out.println("content pagestr: " + pagestr);
            pagestr = pagestr.substring(0, pagestr.indexOf(","));
            System.out.println("content pagestr: " + pagestr);

            int pages = 0;
            // A page value of one character leaves pages at 0. "12" parses to 12.
            if (pagestr.length() > 1)
                pages = Integer.parseInt(pagestr);

            System.out.println("content pages: " + pages);

            String categorycodestr = modifiedString1.substring(modifiedString1.indexOf("categorycode") + 14);
            System.out.println("content categorycode: " + categorycodestr);
            String categorycode = categorycodestr.substring(0, categorycodestr.indexOf(","));
            System.out.println("content categorycode: " + categorycode);

            Book book_book = new Book(idautosub, title, author, category, categorycode, description, cover, language,
                    dateString, publisher, pages, price);

            categoryItems.add(book_book);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);





          // The first result of a run builds the adapter and later ones append to it.
          // categoryItems must therefore be empty when a run starts, as EbookIdsTask leaves it.
          if(categoryItems.size()==1) {
              bookListAdapter = new BookListAdapter(context, categoryItems, bookIds,userToken,Boolean.FALSE);
              categoryGrid.setAdapter(bookListAdapter);
          }
                else
                    bookListAdapter.addBook(categoryItems.get(categoryItems.size()-1));

                bookListAdapter.notifyDataSetChanged();
                categoryGrid.setVisibility(View.VISIBLE);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Books load one per task, each starting the next. With libraryPageIndex 12 and 20
            // ids, indices 0 through 12 load, which is 13 books. With 5 ids, indices 0 through 4
            // load.
            if(bookIndex<bookIds.length-1 && bookIndex<libraryPageIndex) {
                  bookIndex++;
                new EbookInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }



        }
    }


    /**
     * Same parsing as EbookInfoTask, for books_ids_sub at index sortMode. Results go to subitems
     * and gridView2.
     */
    private class SubscriptionInfoTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        SubscriptionInfoTask() {
            progressDialog=new ProgressDialog(mainPageShop.this);
        }
        @Override
        protected void onPreExecute() {
            // before making http calls

            super.onPreExecute();

            if(((iKitabApp) getApplication()).isNightMode())
                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب..."); // set message
            else
                progressDialog.setMessage("\tLoading list of books...");
        }

        @Override
        protected Void doInBackground(Void... params) {

            String str = "https://books.example/ebook_perapp_service/Book/GetBookinfo/" + subscriptionBookIds[sortMode];

            String content = downloadURL(str, "YOUR_API_USER", "YOUR_API_PASSWORD");
            System.out.println("content GetBookinfo: " + content);
            System.out.println("content title index: " + content.indexOf("title"));
            System.out.println("content : index: " + content.indexOf(":"));

            String modifiedString1 = content.replaceAll("\n", "");

            String title1 = modifiedString1.substring(modifiedString1.indexOf("title") + 7);
            System.out.println("content title1: " + title1);

            String title = title1.substring(0, title1.indexOf(","));
            System.out.println("content title: " + title);

            modifiedString1 = modifiedString1.substring(modifiedString1.indexOf(",") + 1);

            if (title.contains("\""))
                title = title.replace("\"", "");

            if (title.contains(":"))
                title = title.replace(":", "");

            String author = modifiedString1.substring(modifiedString1.indexOf("author") + 7);
            author = author.substring(0, author.indexOf(","));
            System.out.println("content author: " + author);

            if (author.contains("\"")) {

                System.out.println("contains quotation");
                author = author.replace("\"", "");
            }

            if (author.contains(":")) {

                System.out.println("contains :");
                author = author.replace(":", "");
            }


            String languagestr = modifiedString1.substring(modifiedString1.indexOf("lang") + 7);
            languagestr = languagestr.substring(0, languagestr.indexOf(","));
            System.out.println("content languagestr: " + languagestr);
            boolean language = Boolean.parseBoolean(languagestr);
            System.out.println("content language: " + language);

            String idautostr = modifiedString1.substring(modifiedString1.indexOf("idautosub") + 12);
            System.out.println("content idautostr: " + idautostr);
            int idautosub = Integer.parseInt(idautostr.substring(0, idautostr.indexOf(",")));


            String categorystr = modifiedString1.substring(modifiedString1.indexOf("category") + 11);
            System.out.println("content categorystr: " + categorystr);
            String category = categorystr.substring(0, categorystr.indexOf(","));
            System.out.println("content category: " + category);


            String descriptionstr = modifiedString1.substring(modifiedString1.indexOf("description") + 15);
            System.out.println("content descriptionstr: " + descriptionstr);
            String description = descriptionstr.substring(0, descriptionstr.indexOf(","));
            System.out.println("content description: " + description);

            String coverstr = modifiedString1.substring(modifiedString1.indexOf("cover") + 8);
            System.out.println("content coverstr: " + coverstr);
            String cover = coverstr.substring(0, coverstr.indexOf(","));
            cover = cover.replaceAll("\"", "");
            System.out.println("content cover: " + cover);

            String publisherstr = modifiedString1.substring(modifiedString1.indexOf("publisher") + 12);
            System.out.println("content publisherstr: " + publisherstr);
            String publisher = publisherstr.substring(0, publisherstr.indexOf(","));
            System.out.println("content publisher: " + publisher);

            String publisheddatestr = modifiedString1.substring(modifiedString1.indexOf("publisheddate") + 16);
            String dateString = publisheddatestr.substring(0, publisheddatestr.indexOf(","));
            System.out.println("content dateString: " + dateString);


            String pricestr = modifiedString1.substring(modifiedString1.indexOf("price") + 7);
            System.out.println("content pricestr: " + pricestr);
            String price1 = pricestr.substring(0, pricestr.indexOf(","));
            double price = Double.parseDouble(price1);
            System.out.println("content price: " + price);

            // Here page is searched within pricestr, which starts at the price value. The page key
            // must therefore come after price in the response.
            String pagestr = pricestr.substring(pricestr.indexOf("page") + 8);
            System.out.println("content pagestr: " + pagestr);
            pagestr = pagestr.substring(0, pagestr.indexOf(","));
            System.out.println("content pagestr: " + pagestr);

            int pages = 0;
            if (pagestr.length() > 1)
                pages = Integer.parseInt(pagestr);

            System.out.println("content pages: " + pages);

            String categorycodestr = modifiedString1.substring(modifiedString1.indexOf("categorycode") + 14);
            System.out.println("content categorycode: " + categorycodestr);
            String categorycode = categorycodestr.substring(0, categorycodestr.indexOf(","));
            System.out.println("content categorycode: " + categorycode);

            Book book_book = new Book(idautosub, title, author, category, categorycode, description, cover, language,
                    dateString, publisher, pages, price);

            subscriptionItems.add(book_book);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // The sync flag reaches the adapter only when it is created for the first result.
            Boolean isSync=((iKitabApp)getApplication()).isSyncing();

            if(subscriptionItems.size()==1) {
                subscriptionGridAdapter =new BookGridAdapter(context,subscriptionItems,subscriptionBookIds,userToken,isSync);
                subscriptionGrid.setAdapter(subscriptionGridAdapter);
            }
            else
                subscriptionGridAdapter.addBook(subscriptionItems.get(subscriptionItems.size()-1));

            subscriptionGridAdapter.notifyDataSetChanged();
            subscriptionGrid.setVisibility(View.VISIBLE);

            // Closes whichever drawer is open after each book arrives.
            if(drawerLayout.isDrawerOpen(bookListView)||drawerLayout.isDrawerOpen(drawerListView)) {

                if(drawerLayout.isDrawerOpen(bookListView))
                    drawerLayout.closeDrawer(bookListView);
                else if(drawerLayout.isDrawerOpen(drawerListView))
                    drawerLayout.closeDrawer(drawerListView);
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // There is no page limit here: every id in books_ids_sub is fetched, one task after
            // another.
            if(sortMode<subscriptionBookIds.length-1) {
                sortMode++;
                new SubscriptionInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }



        }
    }

    /**
     * Books parsed so far in the subscription chain. A size of 1 marks the first result of a run.
     */

    /**
     * Books parsed so far in the category chain. A size of 1 marks the first result of a run.
     */

 /**
  * Fetches the subscription book ids, then starts the detail chain from index 0.
  */
 private class SubscriptionIdsTask extends AsyncTask<Void, Void, Void> {
     ProgressDialog progressDialog;

     SubscriptionIdsTask() {
         progressDialog=new ProgressDialog(mainPageShop.this);
     }
     @Override
     protected void onPreExecute() {
         // before making http calls

         super.onPreExecute();

         if(((iKitabApp) getApplication()).isNightMode())
             progressDialog.setMessage("\tجاري تنزيل لائحة الكتب..."); // set message
         else
             progressDialog.setMessage("\tLoading list of books...");
         System.out.println("getBooksForSubscriptionWebServiceInterface to begin");

         progressDialog.show(); // show progress dialog
     }

     @Override
     protected Void doInBackground(Void... params) {
         System.out.println("getBooksForSubscriptionWebServiceInterface start");


         SubscriptionBooksLoader booksLoader=new SubscriptionBooksLoader(userToken,18,"",languageId);

         final SubscriptionBooksLoader loader = booksLoader;
         // The loader runs on its own thread while doInBackground waits in join. After join
         // returns, books_ids_sub and subscriptionLoaded as written by that thread are visible to
         // the code that follows.
         Thread bkTask =  new Thread(new Runnable() {
             @Override
             public void run() {

                 try {
                     System.out.println("getBooksForSubscriptionWebServiceInterface try");
                     loader.fetch();
                     int booksidscount=loader.getTotal();
                     subscriptionBookIds=new int[booksidscount];
                     // The array's length comes from getBookIds(), since the clone replaces the
                     // array sized by getTotal().
                     subscriptionBookIds=loader.getBookIds().clone();

                     System.out.println("booksidscount: " + booksidscount);


                     subscriptionLoaded=true;

                 } catch (Exception e) {
                     // On failure there are no ids and subscriptionLoaded is not set, so
                     // onPostExecute starts no detail chain.
                     System.out.println("getBooksForSubscriptionWebServiceInterface Exception");
                     e.printStackTrace();
                     subscriptionBookIds = null;

                 }
             }
         });

         bkTask.start();
         try {
             bkTask.join();

         } catch (InterruptedException e) {
             e.printStackTrace();
         }


         if (progressDialog.isShowing()) {
             progressDialog.dismiss();
         }

         return null;
     }

     @Override
     protected void onPostExecute(Void result) {

         super.onPostExecute(result);

        // Restarts the index so the chain begins at the first subscription id.
        sortMode = 0;

        if (subscriptionBookIds != null && subscriptionBookIds.length > 0)
            new SubscriptionInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


     }
 }

    /**
     * Fetches ids for currentBookId, resets paging state and the lists, then starts the detail
     * chain.
     */
    private class EbookIdsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

         EbookIdsTask() {
            progressDialog=new ProgressDialog(mainPageShop.this);
        }
        @Override
        protected void onPreExecute() {
            // before making http calls

            super.onPreExecute();

            if(((iKitabApp) getApplication()).isNightMode())
                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب..."); // set message
            else
                progressDialog.setMessage("\tLoading list of books...");

            progressDialog.show(); // show progress dialog
        }

        @Override
        protected Void doInBackground(Void... params) {

            final CategoryBooksLoader loader = new CategoryBooksLoader(currentBookId);
            Thread bkTask =  new Thread(new Runnable() {
                @Override
                public void run() {

                    // Any exception here leaves counters and lists as they were and no ids, so
                    // onPostExecute starts no EbookInfoTask.
                    try {
                        loader.fetch();
                        int booksidscount=loader.getTotal();
                        bookIds=new int[booksidscount];
                        bookIds=loader.getBookIds().clone();

                        if(bookIds!=null) {
                            for (int i = 0; i < bookIds.length; i++) {
                            }
                        }


                        // bookIndex 0 with libraryPageIndex 12 gives at most 13 books per chain.
                        // Emptying categoryItems makes the first result build a new adapter.
                        loading = 0;
                        libraryPageIndex = 12;
                        bookIndex = 0;
                        while (ebookCache.size() != 0)
                            ebookCache.remove(0);
                        while (categoryItems.size() != 0)
                            categoryItems.remove(0);


                    } catch (Exception e) {
                        e.printStackTrace();
                        bookIds = null;
                    }

                }
            });

            bkTask.start();
            try {
                bkTask.join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if (bookIds != null && bookIds.length > 0)
                new EbookInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    private class EbookSuggestionsTask extends AsyncTask<Void, Void, Void> {

        EbookSuggestionsTask() {

        }
        @Override
        protected void onPreExecute() {
            // before making http calls
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only UnsupportedEncodingException is caught, so any other exception from the
            // download or parsing leaves doInBackground.
            try {

                // A fresh list per request, so an adapter built from an earlier result keeps its
                // own list.
                favoriteTitles = new ArrayList<String>();
                String urlStr = "https://books.example/ebook_perapp_service/Book/GetSuggestions?keywords=" + URLEncoder.encode(lastSearch, "UTF-8") + "&type=e";
                System.out.println("urlStr1: " + urlStr);

                String unicodeUrl = URLEncoder.encode(urlStr, "UTF-8");
                System.out.println("unicodeUrl1: " + unicodeUrl);

                String result = downloadURL(urlStr, "YOUR_API_USER", "YOUR_API_PASSWORD");

                System.out.println("rest content: "  + result);
                String[] splitContent=null;
                String titlestr="";
                if(result!=null) {
                    // Brackets, braces, newlines and colons are removed everywhere, titles
                    // included. The rest is split on a quote followed by a comma, so a title
                    // containing that pair becomes two entries.
                    String modifiedString = result.replaceAll("\\[", "");
                    modifiedString = modifiedString.replaceAll("\\]", "");
                    modifiedString = modifiedString.replaceAll("\\}", "");
                    modifiedString = modifiedString.replaceAll("\\{", "");
                    modifiedString = modifiedString.replaceAll("\n", "");
                    modifiedString = modifiedString.replaceAll(":", "");

                    splitContent=modifiedString.split("\",");

                    // Starting at 1 drops the first piece. For example, "a","b","c" splits into
                    // "a, "b and "c"; only b and c are kept, with quotes removed. Entries are
                    // added from index 0, so get(i-1) is the one just added.
                    for(int i=1;i<splitContent.length;i++) {
                        System.out.println("splitContent[i]: " + splitContent[i]);

                        titlestr = splitContent[i].replaceAll("\"", "");
                        System.out.println("titlestr: " + titlestr);

                        favoriteTitles.add(titlestr);

                        System.out.println("suggestionArray at i: " + i + " -> " +  favoriteTitles.get(i-1));
                    }

                }

            } catch (UnsupportedEncodingException e) {
                System.out.println("UnsupportedEncodingException: " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // The adapter swap is posted to rootView, so it runs on a later pass of the UI message
            // queue.
            searchFeed = new SuggestionListAdapter(mainPageShop.this,favoriteTitles);

            // Post a message to the UI thread
            rootView.post(new Runnable() {
                public void run() {
                    // Update the UI
                    suggestionListView.setAdapter(searchFeed);

                    // An empty search box hides the list even when results arrive. Clearing the
                    // box while a request is pending leaves the list hidden.
                    if(searchEditText.getText().toString().length()==0)
                        suggestionListView.setVisibility(View.GONE);
                    else
                        suggestionListView.setVisibility(View.VISIBLE);

                }
            });



        }
    }

    private class SubscriptionSuggestionsTask extends AsyncTask<Void, Void, Void> {

        SubscriptionSuggestionsTask() {

        }
        @Override
        protected void onPreExecute() {
            // before making http calls
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // All exceptions are caught, so onPostExecute still builds an adapter from whatever
            // titles were added before the failure.
            try {

                favoriteTitles = new ArrayList<String>();
                String urlStr = "https://books.example/ebook_perapp_service/Book/GetSuggestions?keywords=" + URLEncoder.encode(lastSearch, "UTF-8") + "&type=ikitab_sub";
                System.out.println("urlStr2: " + urlStr);

                String result = downloadURL(urlStr, "YOUR_API_USER", "YOUR_API_PASSWORD");

                System.out.println("rest content: "  + result);

                String titlestr="";
                String[] splitContent=null;

                if(result!=null) {
                    String modifiedString = result.replaceAll("\\[", "");
                    modifiedString = modifiedString.replaceAll("\\]", "");
                    modifiedString = modifiedString.replaceAll("\\}", "");
                    modifiedString = modifiedString.replaceAll("\\{", "");
                    modifiedString = modifiedString.replaceAll("\n", "");
                    modifiedString = modifiedString.replaceAll(":", "");


                    splitContent=modifiedString.split("\",");
                    for(int i=1;i<splitContent.length;i++) {
                        System.out.println("splitContent[i]: " + splitContent[i]);

                        titlestr = splitContent[i].replaceAll("\"", "");
                        System.out.println("titlestr: " + titlestr);

                        favoriteTitles.add(titlestr);
                        System.out.println("suggestionArray at i: " + i + " -> " +  favoriteTitles.get(i-1));
                    }



                }
            } catch (Exception e) {
                System.out.println("AsyncCallerSuggestions exception: " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            suggestionAdapter = new SearchSuggestionAdapter(mainPageShop.this,favoriteTitles);

            suggestionListView.setAdapter(suggestionAdapter);
            suggestionAdapter.notifyDataSetChanged();

            // Same rule as the other suggestion task: an empty search box hides the list
            // regardless of results.
            if(searchEditText.getText().toString().length()==0)
                suggestionListView.setVisibility(View.GONE);
            else
                suggestionListView.setVisibility(View.VISIBLE);

        }
    }












    /**
     * Fetches the categories, refills bookTitles with the price text of each product from index 1
     * on, and then builds the drawer list from that list.
     */
    private class BookListLoaderTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);

        @Override
        protected Void doInBackground(Void... voids) {
            final CategoryLoader loader = new CategoryLoader();
            Thread mythread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // bookTitles is refilled as a new list, so a rerun does not add the
                        // prices a second time and the list shown is not changed off the UI thread.
                        productTitles = new ArrayList<>();

                        loader.fetch();
                        loader.getCount();
                        ProductInfo[] categories = loader.getCategories();

                        // The search button background follows the sync state, and it is only
                        // changed when at least one category came back.
                        if (categories.length > 0){
                            postSubscribeButtonState();
                        }

                        // Index 0 is skipped on purpose
                        int i;
                        for (i = 1; i < categories.length; i++){
                            ProductInfo category = categories[i];
                            // Each product keeps its index from categories, so inAppProducts needs
                            // at least categories.length slots. A shorter array throws, and the
                            // catch ends the run with bookTitles only partly filled.
                            inAppProducts[i] = category;
                        }

                        if(inAppProducts != null){
                            for (i = 1; i < inAppProducts.length; i++) {
                                // Entries are price strings, one per slot of inAppProducts after
                                // index 0. An array of five slots gives four entries.
                                productTitles.add(((iKitabApp) getApplication()).isNightMode() ? inAppProducts[i].getPrice() : inAppProducts[i].getTitle());
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            );
            mythread.start();

            // Wait for the loader thread so the list is filled before onPostExecute
            try {
                mythread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A new adapter is built on every run, over the list that run filled.
            rightDrawerAdapter = new DrawerAdapter(mainPageShop.this, R.layout.mdrawer_listview_item, productTitles, true);
            bookListView.setAdapter(rightDrawerAdapter);
            rightDrawerAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tتحميل ...");
        }
    }

    /**
     * Runs a subscription search for lastDownloadUrl, parses the reply into Book records and shows
     * them in coverGrid.
     */
    private class SearchSubscriptionTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);
        @Override
        protected Void doInBackground(Void... voids) {
            String title = "";
            String author = "";
            String category;
            String categoryCode = "";
            String description;
            String cover;
            String publisher;
            String dateString;
            boolean language;
            double price;
            int count;
            try {
                // The list is emptied in place rather than replaced. coverIndex is reset along
                // with it, so both start from the first result of this search.
                while (searchResults.size() > 0) {
                    searchResults.remove(0);
                }

                coverIndex = 0;
                // Only the first page of results is requested. The type value iKitab_sub is what
                // sets this search apart from SearchEbookTask, which sends type=e. The keywords
                // are URL-encoded.
                String urlStr = "https://ebookstore.example/ebook_perapp_service/Book/GetSearch?keywords=" + URLEncoder.encode(searchQuery, "UTF-8") + "&type=iKitab_sub&page=1";
                System.out.println("#########urlStr: " + urlStr);
                String searchResult = downloadURL(urlStr, "YOUR_API_USER", "YOUR_API_PASSWORD");
                System.out.println("#########searchResult: " + searchResult);
                // The response is parsed by hand; records are separated by "expiry": null
                String[] splitContent;
                // Each piece is parsed as one record, including the text after the last separator.
                // A record whose expiry is not null is not split off and runs into the next one.
                splitContent = searchResult.split("\"expiry\": null");
                System.out.println("#########splitContent.length: " + splitContent.length);

                for (int i = 0; i < splitContent.length; i++){
                    System.out.println("splitContent[i]: " + splitContent[i]);
                    String content = splitContent[i].replaceAll("\n", "");;
                    System.out.println("content title1: " + content.substring(content.indexOf("title") + 7));
                    // For a field written as "title": "Abc", the offset 7 skips the five letters
                    // of title, the closing quote and the colon. The cut starts at the space
                    // before the value, so after the quotes are stripped the title keeps a leading
                    // space.
                    title = content.substring(content.indexOf("title") + 7);
                    // A value ends at its first comma, so a comma inside a title or any other
                    // field keeps only the text before it.
                    title = title.substring(0, title.indexOf(","));
                    System.out.println("content title: " + title);
                    // This drops the record up to its first comma. Every key searched after this
                    // point is looked for only in what follows.
                    content = content.substring(content.indexOf(",")+1);

                    if (title.contains("\"")){
                        title = title.replace("\"", "");
                    }
                    if(title.contains(":")){
                        title = title.replace(":", "");
                    }
                    // With "author" the offset 7 covers the six letters and the closing quote
                    // only, so the colon stays in the cut. A field written as "author": "Bob",
                    // gives : "Bob", and the quote and colon stripping below leaves " Bob" with
                    // one leading space.
                    author = content.substring(content.indexOf("author") + 7);
                    author = author.substring(0, author.indexOf(","));
                    System.out.println("content author: " + author);

                    if (author.contains("\"")){
                        System.out.println("contains quotation");
                        author =  author.replace("\"", "");
                    }
                    if (author.contains(":")){
                        System.out.println("contains :");
                        author = author.replace(":", "");
                    }

                    String languagestr = content.substring(content.indexOf("lang") + 7);
                    languagestr = languagestr.substring(0, languagestr.indexOf(",") );
                    System.out.println("content languagestr: " + languagestr);
                    // Boolean.parseBoolean yields true only for the word true in any letter case.
                    // Quotes or spaces left in the cut give false.
                    language = Boolean.parseBoolean(languagestr);
                    System.out.println("content language: " + language);
                    System.out.println("content idautostr: " + content.substring(content.indexOf("idautosub") + 12));
                    // Each offset is the key length plus a gap to the value. Here idautosub has 9
                    // letters plus 3, giving 12. The gap is 3 for most keys, 4 for description,
                    // and 2 for price and categorycode.
                    String idautostr = content.substring(content.indexOf("idautosub") + 12);
                    idautostr = idautostr.substring(0, idautostr.indexOf(","));
                    // Integer.parseInt does not trim, so a space or quote left in the cut throws.
                    // The catch below then ends the whole loop, and only the records already added
                    // are kept.
                    count = Integer.parseInt(idautostr);
                    System.out.println("content categorystr: " + content.substring(content.indexOf("category") + 11));
                    String categorystr = content.substring(content.indexOf("category") + 11);
                    categorystr = categorystr.substring(0,categorystr.indexOf(","));
                    category = categorystr;
                    System.out.println("content category: " + category);
                    System.out.println("content descriptionstr: " + content.substring(content.indexOf("description") + 15));
                    String descriptionstr = content.substring(content.indexOf("description") + 15);
                    descriptionstr = descriptionstr.substring(0,descriptionstr.indexOf(","));
                    description = descriptionstr;
                    System.out.println("content description: " + description);
                    System.out.println("content coverstr: " + content.substring(content.indexOf("cover") + 8));
                    String coverstr = content.substring(content.indexOf("cover") + 8);
                    coverstr = coverstr.substring(0,coverstr.indexOf(","));
                    cover = coverstr.replaceAll("\"", "");
                    System.out.println("content cover: " + cover);
                    System.out.println("content publisherstr: " + content.substring(content.indexOf("publisher") + 12));
                    String publisherstr = content.substring(content.indexOf("publisher") + 12);
                    publisherstr = publisherstr.substring(0, publisherstr.indexOf(","));
                    publisher = publisherstr;
                    System.out.println("content publisher: " + publisher);
                    String datestr = content.substring(content.indexOf("publisheddate") + 16);
                    datestr = datestr.substring(0, datestr.indexOf(","));
                    dateString = datestr;
                    System.out.println("content dateString: " + dateString);
                    System.out.println("content pricestr: " + content.substring(content.indexOf("price") + 7));
                    String pricestr = content.substring(content.indexOf("price") + 7);
                    pricestr = pricestr.substring(0, pricestr.indexOf(","));
                    // Double.parseDouble ignores surrounding whitespace, unlike the
                    // Integer.parseInt calls in this loop.
                    price = Double.parseDouble(pricestr);
                    System.out.println("content price: " + price);
                    System.out.println("content pagestr: " + content.substring(content.indexOf("page") + 8));
                    String pagestr = content.substring(content.indexOf("page") + 8);
                    pagestr = pagestr.substring(0, pagestr.indexOf(","));
                    System.out.println("content pagestr: " + pagestr);
                    int pages = 0;
                    // A page value of a single character is left as 0 instead of being parsed, and
                    // an empty cut also gives 0.
                    if (pagestr.length()>1){
                        pages = Integer.parseInt(pagestr);
                    }
                    System.out.println("content pages: " + pages);
                    System.out.println("content categorycode: " + content.substring(content.indexOf("categorycode") + 14));
                    String categorycode = content.substring(content.indexOf("categorycode") + 14);
                    categorycode = categorycode.substring(0, categorycode.indexOf(","));
                    categoryCode = categorycode;
                    System.out.println("content categorycode: " + categoryCode);
                    Book searchBook = new Book(count,title,author,category,categoryCode,description,cover,language,dateString,publisher,pages,price);
                    searchResults.add(searchBook);
                }
                System.out.println("searchArray: " + searchResults.size());
            } catch (Exception e) {
                System.out.println("Exception1: " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println("onPostExecute GetSearch");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Every other shop view is hidden so only coverGrid is left on screen. Nothing in this
            // task makes them visible again.
            latestReleaseList.setVisibility(View.GONE);
            topChartList.setVisibility(View.GONE);
            freeBooksList.setVisibility(View.GONE);
            latestReleaseMoreButton.setVisibility(View.GONE);
            topChartMoreButton.setVisibility(View.GONE);
            freeMoreButton.setVisibility(View.GONE);
            latestReleaseLabel.setVisibility(View.GONE);
            topChartLabel.setVisibility(View.GONE);
            freeLabel.setVisibility(View.GONE);
            catLabel.setVisibility(View.GONE);
            ttlView.setVisibility(View.GONE);
            bookGrid.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
            restoreGrid.setVisibility(View.GONE);
            subscriptionBooksGrid.setVisibility(View.GONE);

            deleteButton.setVisibility(View.GONE);
            restoreButton.setVisibility(View.GONE);
            deleteButtonEng.setVisibility(View.GONE);
            restoreButtonEng.setVisibility(View.GONE);
            searchGrid.setVisibility(View.VISIBLE);
            // Passing TRUE here, and FALSE in SearchEbookTask, is the only difference in how the
            // two result grids are built.
            searchResultAdapter = new BookListAdapter3(context, searchResults, Boolean.TRUE);
            searchGrid.setAdapter(searchResultAdapter);
            searchResultAdapter.notifyDataSetChanged();

            categoryGrid.setVisibility(View.GONE);
            subscriptionGrid.setVisibility(View.GONE);
            contentScroll.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.GONE);

            progressDialog.dismiss();

            arabicPurchasedTab.setVisibility(View.GONE);
            englishPurchasedTab.setVisibility(View.GONE);
            arabicSubscriptionTab.setVisibility(View.GONE);
            englishSubscriptionTab.setVisibility(View.GONE);

            // This is posted to the view's queue so the cover loader starts after onPostExecute
            // returns and the new adapter is in place. The loader runs on the thread pool.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    System.out.println("AsyncCallerSubLoadPic searchArray size: " + searchResults.size());
                    // no results, no covers to load
                    if (searchResults.size() > 0)
                        new BestSellerCoverLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (((iKitabApp) getApplication()).isNightMode()) {
                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب...");
            }
            else {
                progressDialog.setMessage("\tLoading list of books...");
            }
            progressDialog.show();
        }
    }

    /**
     * Performs the same search and parsing as SearchSubscriptionTask. It differs in sending
     * type=e, passing FALSE to the grid adapter and starting FreeBookCoverLoader afterwards.
     */
    private class SearchEbookTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(mainPageShop.this);
        @Override
        protected Void doInBackground(Void... voids) {
            String title = "";
            String author = "";
            String category;
            String categoryCode = "";
            String description;
            String cover;
            String publisher;
            String dateString;
            boolean language;
            double price;
            int count;
            try {
                while (searchResults.size() > 0) {
                    searchResults.remove(0);
                }

                coverIndex = 0;
                String urlStr = "https://ebookstore.example/ebook_perapp_service/Book/GetSearch?keywords=" + URLEncoder.encode(searchQuery, "UTF-8") + "&type=e&page=1";
                System.out.println("#########urlStr: " + urlStr);
                String searchResult = downloadURL(urlStr, "YOUR_API_USER", "YOUR_API_PASSWORD");
                System.out.println("#########searchResult: " + searchResult);
                // The response is parsed by hand; records are separated by "expiry": null
                String[] splitContent;
                splitContent = searchResult.split("\"expiry\": null");
                System.out.println("#########splitContent.length: " + splitContent.length);

                for (int i = 0; i < splitContent.length; i++){
                    System.out.println("splitContent[i]: " + splitContent[i]);
                    String content = splitContent[i].replaceAll("\n", "");;
                    System.out.println("content title1: " + content.substring(content.indexOf("title") + 7));
                    title = content.substring(content.indexOf("title") + 7);
                    title = title.substring(0, title.indexOf(","));
                    System.out.println("content title: " + title);
                    content = content.substring(content.indexOf(",")+1);

                    if (title.contains("\"")){
                        title = title.replace("\"", "");
                    }
                    if(title.contains(":")){
                        title = title.replace(":", "");
                    }
                    author = content.substring(content.indexOf("author") + 7);
                    author = author.substring(0, author.indexOf(","));
                    System.out.println("content author: " + author);

                    if (author.contains("\"")){
                        System.out.println("contains quotation");
                        author =  author.replace("\"", "");
                    }
                    if (author.contains(":")){
                        System.out.println("contains :");
                        author = author.replace(":", "");
                    }

                    String languagestr = content.substring(content.indexOf("lang") + 7);
                    languagestr = languagestr.substring(0, languagestr.indexOf(",") );
                    System.out.println("content languagestr: " + languagestr);
                    language = Boolean.parseBoolean(languagestr);
                    System.out.println("content language: " + language);
                    System.out.println("content idautostr: " + content.substring(content.indexOf("idautosub") + 12));
                    String idautostr = content.substring(content.indexOf("idautosub") + 12);
                    idautostr = idautostr.substring(0, idautostr.indexOf(","));
                    count = Integer.parseInt(idautostr);
                    System.out.println("content categorystr: " + content.substring(content.indexOf("category") + 11));
                    String categorystr = content.substring(content.indexOf("category") + 11);
                    categorystr = categorystr.substring(0,categorystr.indexOf(","));
                    category = categorystr;
                    System.out.println("content category: " + category);
                    System.out.println("content descriptionstr: " + content.substring(content.indexOf("description") + 15));
                    String descriptionstr = content.substring(content.indexOf("description") + 15);
                    descriptionstr = descriptionstr.substring(0,descriptionstr.indexOf(","));
                    description = descriptionstr;
                    System.out.println("content description: " + description);
                    System.out.println("content coverstr: " + content.substring(content.indexOf("cover") + 8));
                    String coverstr = content.substring(content.indexOf("cover") + 8);
                    coverstr = coverstr.substring(0,coverstr.indexOf(","));
                    cover = coverstr.replaceAll("\"", "");
                    System.out.println("content cover: " + cover);
                    System.out.println("content publisherstr: " + content.substring(content.indexOf("publisher") + 12));
                    String publisherstr = content.substring(content.indexOf("publisher") + 12);
                    publisherstr = publisherstr.substring(0, publisherstr.indexOf(","));
                    publisher = publisherstr;
                    System.out.println("content publisher: " + publisher);
                    String datestr = content.substring(content.indexOf("publisheddate") + 16);
                    datestr = datestr.substring(0, datestr.indexOf(","));
                    dateString = datestr;
                    System.out.println("content dateString: " + dateString);
                    System.out.println("content pricestr: " + content.substring(content.indexOf("price") + 7));
                    String pricestr = content.substring(content.indexOf("price") + 7);
                    pricestr = pricestr.substring(0, pricestr.indexOf(","));
                    price = Double.parseDouble(pricestr);
                    System.out.println("content price: " + price);
                    System.out.println("content pagestr: " + content.substring(content.indexOf("page") + 8));
                    String pagestr = content.substring(content.indexOf("page") + 8);
                    pagestr = pagestr.substring(0, pagestr.indexOf(","));
                    System.out.println("content pagestr: " + pagestr);
                    int pages = 0;
                    if (pagestr.length()>1){
                        pages = Integer.parseInt(pagestr);
                    }
                    System.out.println("content pages: " + pages);
                    System.out.println("content categorycode: " + content.substring(content.indexOf("categorycode") + 14));
                    String categorycode = content.substring(content.indexOf("categorycode") + 14);
                    categorycode = categorycode.substring(0, categorycode.indexOf(","));
                    categoryCode = categorycode;
                    System.out.println("content categorycode: " + categoryCode);
                    Book searchBook = new Book(count,title,author,category,categoryCode,description,cover,language,dateString,publisher,pages,price);
                    searchResults.add(searchBook);
                }
                System.out.println("searchArray: " + searchResults.size());
            } catch (Exception e) {
                System.out.println("Exception1: " + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            System.out.println("onPostExecute GetSearch");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            latestReleaseList.setVisibility(View.GONE);
            topChartList.setVisibility(View.GONE);
            freeBooksList.setVisibility(View.GONE);
            latestReleaseMoreButton.setVisibility(View.GONE);
            topChartMoreButton.setVisibility(View.GONE);
            freeMoreButton.setVisibility(View.GONE);
            latestReleaseLabel.setVisibility(View.GONE);
            topChartLabel.setVisibility(View.GONE);
            freeLabel.setVisibility(View.GONE);
            catLabel.setVisibility(View.GONE);
            ttlView.setVisibility(View.GONE);
            bookGrid.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
            restoreGrid.setVisibility(View.GONE);
            subscriptionBooksGrid.setVisibility(View.GONE);

            deleteButton.setVisibility(View.GONE);
            restoreButton.setVisibility(View.GONE);
            deleteButtonEng.setVisibility(View.GONE);
            restoreButtonEng.setVisibility(View.GONE);
            searchGrid.setVisibility(View.VISIBLE);
            searchResultAdapter = new BookListAdapter3(context, searchResults, Boolean.FALSE);
            searchGrid.setAdapter(searchResultAdapter);
            searchResultAdapter.notifyDataSetChanged();

            arabicPurchasedTab.setVisibility(View.GONE);
            englishPurchasedTab.setVisibility(View.GONE);
            arabicSubscriptionTab.setVisibility(View.GONE);
            englishSubscriptionTab.setVisibility(View.GONE);

            categoryGrid.setVisibility(View.GONE);
            subscriptionGrid.setVisibility(View.GONE);
            contentScroll.setVisibility(View.GONE);
            subscribeButton.setVisibility(View.GONE);

            progressDialog.dismiss();

            // Posted for the same reason as in SearchSubscriptionTask: the cover loader starts
            // only after the new grid adapter has been set.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (searchResults.size() > 0)
                        new FreeBookCoverLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (((iKitabApp) getApplication()).isNightMode()) {
                progressDialog.setMessage("\tجاري تنزيل لائحة الكتب...");
            }
            else {
                progressDialog.setMessage("\tLoading list of books...");
            }
            progressDialog.show();
        }
    }
}
