package com.welverix.iKitabForAndroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.ebook.webservice.CategoryLoader;
import com.welverix.iKitabForAndroid.inapp.Book;
import com.welverix.iKitabForAndroid.inapp.ProductInfo;
import java.util.ArrayList;

/**
 * Both search tasks clear and refill the same searchResults list and reset the same coverIndex.
 * Two searches running together therefore mix their results.
 */
public class mainPageShop extends AppCompatActivity implements ShopItemAdapter.OnItemClickListener, View.OnTouchListener {
    private ScrollView contentScroll;
    private ListView bookListView;
    private Button searchButton;
    private Button englishSubscriptionTab;
    private Button arabicSubscriptionTab;
    private Button arabicPurchasedTab;
    private DrawerAdapter bookAdapter2;
    private DrawerAdapter drawerAdapter;
    private Context context;

    private Button button;
    private Button freeBooksButton;
    private Button contactButton;

    private ArrayList<BookRecord> listeners = new ArrayList<>();
    private ArrayList<BookRecord> freeBooks = new ArrayList<>();

    private View rootView;
    private TextView headerTextView;
    private GridView bookGrid;
    private ImageView bannerImage;
    private GridView categoryGrid;
    private GridView categoryGrid2;
    private GridView categoryGrid3;
    private GridView coverGrid;
    private GridView searchGrid;
    private RecyclerView bookListRecycler1;
    private RecyclerView bookListRecycler3;
    private RecyclerView bestSellersList;
    private Button allBooksButton2;
    private TextView featuredTitle;
    private TextView categoryTitle;
    private TextView featuredTitle2;
    private TextView catLabel;

    private Button deleteButtonEng;
    private Button changePasswordButton;
    private Button arabicPurchasedButton;
    private Button arabicUnlimitedButton;

    private ProductInfo[] inAppProducts;
    ArrayList<String> bookTitles;
    private ArrayList<Book> searchResults;
    String lastDownloadUrl;
    private BookListAdapter3 gridAdapter;
    int coverIndex;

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
                        // bookTitles is emptied in place before it is refilled, so a rerun does
                        // not add the prices a second time.
                        while (bookTitles.size() > 0) {
                            bookTitles.remove(0);
                            if (bookTitles.size() == 0){
                                break;
                            }
                        }

                        loader.fetch();
                        loader.getCount();
                        ProductInfo[] categories = loader.getCategories();

                        // The search button background follows the sync state, and it is only
                        // changed when at least one category came back.
                        if (categories.length > 0){
                            if (((iKitabApp) getApplication()).isSyncing()) {
                                searchButton.setBackgroundResource(R.drawable.ikitab_unl_choose);
                            }
                            else{
                                searchButton.setBackgroundResource(R.drawable.ikitab_unl_1000);
                            }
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
                                bookTitles.add(inAppProducts[i].getPrice());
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
            // A new adapter is built on every run, over the same bookTitles list object.
            bookAdapter2 = new DrawerAdapter(mainPageShop.this, R.layout.mdrawer_listview_item, bookTitles, true);
            bookListView.setAdapter(bookAdapter2);
            bookAdapter2.notifyDataSetChanged();
            progressDialog.dismiss();
            // Cover loading starts only once the list is set. It runs on the thread pool rather
            // than the serial AsyncTask executor, so it does not queue behind other tasks.
            new BookCoverLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
                // are appended as they are, without URL encoding.
                String urlStr = "https://ebookstore.example/ebook_perapp_service/Book/GetSearch?keywords=" + lastDownloadUrl + "&type=iKitab_sub&page=1";
                System.out.println("#########urlStr: " + urlStr);
                String searchResult = downloadUrl(urlStr, "YOUR_API_USER", "YOUR_API_PASSWORD");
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
            bookListRecycler1.setVisibility(View.GONE);
            bestSellersList.setVisibility(View.GONE);
            bookListRecycler3.setVisibility(View.GONE);
            allBooksButton2.setVisibility(View.GONE);
            freeBooksButton.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            featuredTitle.setVisibility(View.GONE);
            categoryTitle.setVisibility(View.GONE);
            featuredTitle2.setVisibility(View.GONE);
            catLabel.setVisibility(View.GONE);
            headerTextView.setVisibility(View.GONE);
            bookGrid.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
            categoryGrid2.setVisibility(View.GONE);
            categoryGrid3.setVisibility(View.GONE);

            arabicPurchasedButton.setVisibility(View.GONE);
            changePasswordButton.setVisibility(View.GONE);
            deleteButtonEng.setVisibility(View.GONE);
            arabicUnlimitedButton.setVisibility(View.GONE);
            coverGrid.setVisibility(View.VISIBLE);
            // Passing TRUE here, and FALSE in SearchEbookTask, is the only difference in how the
            // two result grids are built.
            gridAdapter = new BookListAdapter3(context, searchResults, Boolean.TRUE);
            coverGrid.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();

            categoryGrid.setVisibility(View.GONE);
            searchGrid.setVisibility(View.GONE);
            contentScroll.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);

            progressDialog.dismiss();

            arabicPurchasedTab.setVisibility(View.GONE);
            contactButton.setVisibility(View.GONE);
            arabicSubscriptionTab.setVisibility(View.GONE);
            englishSubscriptionTab.setVisibility(View.GONE);

            // This is posted to the view's queue so the cover loader starts after onPostExecute
            // returns and the new adapter is in place. The loader runs on the thread pool.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    System.out.println("AsyncCallerSubLoadPic searchArray size: " + searchResults.size());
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
                String urlStr = "https://ebookstore.example/ebook_perapp_service/Book/GetSearch?keywords=" + lastDownloadUrl + "&type=e&page=1";
                System.out.println("#########urlStr: " + urlStr);
                String searchResult = downloadUrl(urlStr, "YOUR_API_USER", "YOUR_API_PASSWORD");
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
            bookListRecycler1.setVisibility(View.GONE);
            bestSellersList.setVisibility(View.GONE);
            bookListRecycler3.setVisibility(View.GONE);
            allBooksButton2.setVisibility(View.GONE);
            freeBooksButton.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            featuredTitle.setVisibility(View.GONE);
            categoryTitle.setVisibility(View.GONE);
            featuredTitle2.setVisibility(View.GONE);
            catLabel.setVisibility(View.GONE);
            headerTextView.setVisibility(View.GONE);
            bookGrid.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
            categoryGrid2.setVisibility(View.GONE);
            categoryGrid3.setVisibility(View.GONE);

            arabicPurchasedButton.setVisibility(View.GONE);
            changePasswordButton.setVisibility(View.GONE);
            deleteButtonEng.setVisibility(View.GONE);
            arabicUnlimitedButton.setVisibility(View.GONE);
            coverGrid.setVisibility(View.VISIBLE);
            gridAdapter = new BookListAdapter3(context, searchResults, Boolean.FALSE);
            coverGrid.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();

            arabicPurchasedTab.setVisibility(View.GONE);
            contactButton.setVisibility(View.GONE);
            arabicSubscriptionTab.setVisibility(View.GONE);
            englishSubscriptionTab.setVisibility(View.GONE);

            categoryGrid.setVisibility(View.GONE);
            searchGrid.setVisibility(View.GONE);
            contentScroll.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);

            progressDialog.dismiss();

            // Posted for the same reason as in SearchSubscriptionTask: the cover loader starts
            // only after the new grid adapter has been set.
            rootView.post(new Runnable() {
                @Override
                public void run() {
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
