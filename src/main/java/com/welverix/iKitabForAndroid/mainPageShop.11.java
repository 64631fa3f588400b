package com.welverix.iKitabForAndroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ebook.webservice.CategoryBooksLoader;
import app.ebook.webservice.SubscriptionBooksLoader;
import com.welverix.iKitabForAndroid.inapp.Book;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class mainPageShop extends AppCompatActivity implements BookRecyclerAdapter.OnItemClickListener,
        View.OnTouchListener {

    private String currentBookId;

    private int languageId;

    /**
     * Category book ids. EbookInfoTask reads the entry at bookIndex, so bookIndex must stay below
     * the length.
     */
    private int[] bookidss;

    /**
     * Subscription book ids. SubscriptionInfoTask reads the entry at sortMode.
     */
    private int[] books_ids_sub;

    private int loading;

    /**
     * Last bookIndex fetched in one category chain.
     */
    private int libraryPageIndex;

    private int sortMode;

    private int bookIndex;

    String userToken;

    private ArrayList<BookRecord> recs = new ArrayList<BookRecord>();

    private ArrayList<Integer> bookIds = new ArrayList<Integer>();

    private Context ctx;

    private Boolean isRestoreDone;

    private SuggestionListAdapter searchFeed;

    private SearchSuggestionAdapter remoteLoader;

    private ArrayList<Book> ebookCache;

    private boolean subscriptionLoaded;

    private BookListAdapter adapter;

    private BookGridAdapter adapter2;

    private DrawerLayout drawer;

    private GridView gridView;

    private ListView bookListView;

    private ListView drawerListView;

    private EditText searchBox;

    private String lastSearch;

    private View rootView;

    private ListView leftDrawerList;

    private GridView gridView2;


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

            String str = "https://books.example/ebook_perapp_service/Book/GetBookinfo/" + bookidss[bookIndex];

            String content = downloadUrl(str, "YOUR_API_USER", "YOUR_API_PASSWORD");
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
              adapter = new BookListAdapter(ctx, categoryItems, bookidss,userToken,Boolean.FALSE);
              gridView.setAdapter(adapter);
          }
                else
                    adapter.addBook(categoryItems.get(categoryItems.size()-1));

                adapter.notifyDataSetChanged();
                gridView.setVisibility(View.VISIBLE);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Books load one per task, each starting the next. With libraryPageIndex 12 and 20
            // ids, indices 0 through 12 load, which is 13 books. With 5 ids, indices 0 through 4
            // load.
            if(bookIndex<bookidss.length-1 && bookIndex<libraryPageIndex) {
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

            String str = "https://books.example/ebook_perapp_service/Book/GetBookinfo/" + books_ids_sub[sortMode];

            String content = downloadUrl(str, "YOUR_API_USER", "YOUR_API_PASSWORD");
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

            subitems.add(book_book);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // The sync flag reaches the adapter only when it is created for the first result.
            Boolean isSync=((iKitabApp)getApplication()).isSyncing();

            if(subitems.size()==1) {
                adapter2 =new BookGridAdapter(ctx,subitems,books_ids_sub,userToken,isSync);
                gridView2.setAdapter(adapter2);
            }
            else
                adapter2.addBook(subitems.get(subitems.size()-1));

            adapter2.notifyDataSetChanged();
            gridView2.setVisibility(View.VISIBLE);

            // Closes whichever drawer is open after each book arrives.
            if(drawer.isDrawerOpen(bookListView)||drawer.isDrawerOpen(drawerListView)) {

                if(drawer.isDrawerOpen(bookListView))
                    drawer.closeDrawer(bookListView);
                else if(drawer.isDrawerOpen(drawerListView))
                    drawer.closeDrawer(drawerListView);
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // There is no page limit here: every id in books_ids_sub is fetched, one task after
            // another.
            if(sortMode<books_ids_sub.length-1) {
                sortMode++;
                new SubscriptionInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }



        }
    }

    /**
     * Books parsed so far in the subscription chain. A size of 1 marks the first result of a run.
     */
    private  ArrayList<Book> subitems;

    /**
     * Books parsed so far in the category chain. A size of 1 marks the first result of a run.
     */
    private   ArrayList<Book> categoryItems;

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
                     books_ids_sub=new int[booksidscount];
                     // The array's length comes from getBookIds(), since the clone replaces the
                     // array sized by getTotal().
                     books_ids_sub=loader.getBookIds().clone();

                     System.out.println("booksidscount: " + booksidscount);


                     subscriptionLoaded=true;

                 } catch (Exception e) {
                     // On failure books_ids_sub keeps its previous value and subscriptionLoaded is
                     // not set. onPostExecute still starts the detail chain.
                     System.out.println("getBooksForSubscriptionWebServiceInterface Exception");
                     e.printStackTrace();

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

                    // Any exception here leaves ids, counters and lists as they were, with nothing
                    // logged. onPostExecute still starts EbookInfoTask.
                    try {
                        loader.fetch();
                        int booksidscount=loader.getTotal();
                        bookidss=new int[booksidscount];
                        bookidss=loader.getBookIds().clone();

                        if(bookidss!=null) {
                            for (int i = 0; i < bookidss.length; i++) {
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
                String urlStr = "https://books.example/ebook_perapp_service/Book/GetSuggestions?keywords=" + lastSearch + "&type=e";
                System.out.println("urlStr1: " + urlStr);

                String unicodeUrl = URLEncoder.encode(urlStr, "UTF-8");
                System.out.println("unicodeUrl1: " + unicodeUrl);

                String result = downloadUrl(urlStr, "YOUR_API_USER", "YOUR_API_PASSWORD");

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
                    leftDrawerList.setAdapter(searchFeed);

                    // An empty search box hides the list even when results arrive. Clearing the
                    // box while a request is pending leaves the list hidden.
                    if(searchBox.getText().toString().length()==0)
                        leftDrawerList.setVisibility(View.GONE);
                    else
                        leftDrawerList.setVisibility(View.VISIBLE);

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
                String urlStr = "https://books.example/ebook_perapp_service/Book/GetSuggestions?keywords=" + lastSearch + "&type=ikitab_sub";
                System.out.println("urlStr2: " + urlStr);

                String result = downloadUrl(urlStr, "YOUR_API_USER", "YOUR_API_PASSWORD");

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

            remoteLoader = new SearchSuggestionAdapter(mainPageShop.this,favoriteTitles);

            leftDrawerList.setAdapter(remoteLoader);
            remoteLoader.notifyDataSetChanged();

            // Same rule as the other suggestion task: an empty search box hides the list
            // regardless of results.
            if(searchBox.getText().toString().length()==0)
                leftDrawerList.setVisibility(View.GONE);
            else
                leftDrawerList.setVisibility(View.VISIBLE);

        }
    }






}
