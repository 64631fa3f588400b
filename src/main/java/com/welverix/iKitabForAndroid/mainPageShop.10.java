package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import app.ebook.webservice.CheckUser;
import app.ebook.webservice.PurchasedBooks;
import app.ebook.webservice.UserCategoriesRequest;
import java.util.ArrayList;

public class mainPageShop extends AppCompatActivity
implements BookRecyclerAdapter.OnItemClickListener ,View.OnTouchListener{

    private Context context;
    private PurchasedBookAdapter bookAdapter;
    private ShelfBookAdapter libraryAdapter;
    private CategoryAdapter categoryAdapter;
    private SuggestionAdapter categoryListAdapter;
    private BookGridAdapter subscriptionAdapter;
    private GridView bookGrid;
    private GridView categoryGrid=null;
    private GridView categoryGrid2=null;
    private GridView categoryGrid3=null;
    private GridView coverGrid;
    private Activity activity;
    private ImageView bannerImage;

    String[] categoryIds;
    private Boolean homeViewPending;
    private String currentCategory;
    private View rootView;


    private ArrayList<BookRecord> libraryBooks = new ArrayList<BookRecord>();
    private ArrayList<BookRecord> listeners = new ArrayList<BookRecord>();
    private ArrayList<Category> bookItems=new ArrayList<Category>();
    private GridView searchGrid=null;
    private Button searchButton;
    private Button button;


    private ArrayList<String> categoryNames;
    private ListView categoriesList;


    private Button freeBooksButton;
    private Button allBooksButton2;

    private TextView catLabel;
    private TextView categoryTitle;
    private TextView featuredTitle;
    private TextView featuredTitle2;

    private Button englishSubscriptionTab;
    private Button englishPurchasedTab;
    private Button arabicSubscriptionTab;
    private Button arabicPurchasedTab;
    private Button arabicAllBooksTab;
    private Button changePasswordButton;
    private Button arabicPurchasedButton;
    private Button arabicUnlimitedButton;
    private Button deleteButtonEng;

    private Boolean deleteMode;

    private Button categoriesSubButtonEng;


    private Boolean hasCover;
    private Boolean categoriesLoaded;
    private Boolean emptyLibraryShown;

    private String appKey;
    private  RecyclerView bookListRecycler1;
    private  RecyclerView bestSellersList;
    private  RecyclerView bookListRecycler3;
    private  Boolean hasBooks;

    private ScrollView contentScroll;

    String userToken;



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
                            // that marker is kept. For "x anyType{int=3;int=5;}" this gives
                            // "int=3;int=5;}", and the next line keeps only "int=3", the part
                            // before the first semicolon.
                            String setUnlimitedSubscribed=responseMessage.substring(responseMessage.indexOf("anyType{") + 8);
                            String tempString = setUnlimitedSubscribed.substring(0,  setUnlimitedSubscribed.indexOf(";"));
                            tempString.replaceAll(";", "");
                            // The ids are whatever sits between the "int=" markers of that first
                            // segment.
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
                                if(((iKitabApp) getApplication()).isSyncing())
                                    searchButton.setBackgroundResource(R.drawable.ikitab_unl_choose);
                                else
                                    searchButton.setBackgroundResource(R.drawable.ikitab_unl_1000);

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
                                        arabicAllBooksTab.setVisibility(View.GONE);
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
                hasBooks=false;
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
                // categoryGrid3 is the only grid left visible in the empty-library layout.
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
                if(((iKitabApp) getApplication()).isNightMode()){
                    arabicPurchasedButton.setVisibility(View.VISIBLE);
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
                        arabicPurchasedButton.setVisibility(View.GONE);
                        changePasswordButton.setVisibility(View.GONE);
                    }
                    else{

                        catLabel.setText(" بلا حدود");
                        arabicPurchasedTab.setText(" كتب تم شراؤها ");
                        arabicSubscriptionTab.setText(" كتب الاشتراك ");
                        arabicPurchasedButton.setVisibility(View.VISIBLE);
                        deleteButtonEng.setVisibility(View.GONE);
                        arabicUnlimitedButton.setVisibility(View.GONE);
                    }

                    // The thread pool executor lets this task run in parallel with other
                    // AsyncTasks instead of queuing on the default serial executor.
                    new EmptyLibrarySuggestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            else if(homeViewPending)
                if(libraryBooks.size()>0)
                {
                    bookGrid.setVisibility(View.VISIBLE);
                    categoryGrid2.setVisibility(View.GONE);
                    coverGrid.setVisibility(View.GONE);

                    categoryGrid.setVisibility(View.GONE);
                    searchGrid.setVisibility(View.GONE);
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

            BookDatabase bk = new BookDatabase(mainPageShop.this, appKey);
            bk.open();

            for (int i = 0; i < listeners.size(); i++) {
                BookRecord bd = listeners.get(i);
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
            loadShopBooks();
            // The adapter is rebuilt from the refreshed libraryBooks together with bookItems.
            bookAdapter = new PurchasedBookAdapter(context, libraryBooks,bookItems,false);
            bookGrid.setAdapter(bookAdapter);
            bookAdapter.notifyDataSetChanged();
            bookGrid.setVisibility(View.VISIBLE);
            categoryGrid.setVisibility(View.GONE);
            coverGrid.setVisibility(View.GONE);
            categoryGrid2.setVisibility(View.GONE);
            searchGrid.setVisibility(View.GONE);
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
}
