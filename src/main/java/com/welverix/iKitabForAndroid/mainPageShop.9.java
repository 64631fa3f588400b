package com.welverix.iKitabForAndroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ebook.webservice.BookedBooksSync;
import app.ebook.webservice.SubscriptionBooks;
import app.ebook.webservice.UserCategoriesRequest;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Shop screen whose lists are filled by four AsyncTasks. Each network task runs its call on a
 * separate Thread and joins it, so the task's onPostExecute sees the results only after that
 * thread has finished.
 */
public class mainPageShop extends androidx.appcompat.app.AppCompatActivity implements View.OnTouchListener, BookRecyclerAdapter.OnItemClickListener {

    String userToken;
    private ArrayList<BookRecord> listeners = new ArrayList<BookRecord>();
    private ArrayList<String> categoryNames; //categories names
    private ArrayList<BookRecord> categoryBooks2 = new ArrayList<BookRecord>();
    private ArrayList<BookRecord> subscriptionBooks = new ArrayList<BookRecord>();
    private ArrayList<Category> bookItems = new ArrayList<Category>();
    private int[] downloadProgress;
    String[] categoryIds; //holds the subscribed categories ids
    private ProgressDialog loadingDialog;
    private int screenLayout;
    private String currentCategory;
    private Context context;
    private Button searchButton, contactButton,
            englishSubscriptionTab, arabicSubscriptionTab, arabicAllBooksTab,
            arabicPurchasedTab, categoriesSubButtonEng;
    private TextView catLabel;
    private View rootView;
    private Boolean categoriesLoaded;
    private Boolean homeViewPending, deleteMode;
    private CategoryAdapter categoryAdapter;
    private ListView categoriesList;
    private DrawerMenuAdapter bookAdapter2;
    private GridView categoryGrid3;
    private RecyclerView bookListRecycler3;
    private BookRecyclerAdapter categoryAdapter2;
    private BookGridAdapter subscriptionAdapter;
    private SuggestionAdapter categoryListAdapter;
    private EditText searchEditText;
    private Context appContext;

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
            int subscCatId = categoryIdOf(currentCategory);
            SubscriptionBooks syncSubBooksWebServiceInterface = new SubscriptionBooks(account.getValue(), subscCatId);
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

                subscriptionAdapter = new BookGridAdapter(context, subscriptionBooks, bookItems, false);//display only subscriped books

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

                subscriptionAdapter = new BookGridAdapter(context, subscriptionBooks, bookItems, false);//display only subscriped books

            }

            categoryGrid3.setAdapter(subscriptionAdapter);
            subscriptionAdapter.notifyDataSetChanged();

            categoryGrid3.setVisibility(View.VISIBLE);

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

                            // Example: for "anyType{int=1;int=18;}" this leaves "int=1;int=18;}",
                            // and the next line keeps only the text before the first ';', which is
                            // "int=1". If the text holds no ';', indexOf gives -1 and substring
                            // throws. The catch below swallows that, so nothing is loaded.
                            catRest = catRest.substring(catRest.indexOf("anyType{")+"anyType{".length());

                            String noLastBlocked = catRest.substring(0, catRest.indexOf(";"));

                            noLastBlocked = noLastBlocked.replaceAll(";", "");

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

                            if((((iKitabApp) getApplication()).isSyncing())){
                                searchButton.setBackgroundResource(R.drawable.ikitab_unl_choose);
                            }else{
                                searchButton.setBackgroundResource(R.drawable.ikitab_unl_1000);
                            }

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

                                    arabicAllBooksTab.setVisibility(View.GONE);

                                    //enable arabic purchased
                                    arabicPurchasedTab.setVisibility(View.VISIBLE);

                                    //enable arabic
                                    arabicSubscriptionTab.setVisibility(View.VISIBLE);


                                } else {

                                    categoriesSubButtonEng.setVisibility(View.GONE);

                                    contactButton.setVisibility(View.VISIBLE);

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

            response = downloadUrl(theURL, "ebook_perapp", "PASSWORD_PLACEHOLDER");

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
                downloadProgress = new int[splitContent.length-1];

                //skip the segment before the first id
                for (int i = 1; i < splitContent.length; i++) {

                    System.out.println("splitContent[i]: "+splitContent[i]);
                    // Every digit and dot in the segment is kept, so the segment must contain only
                    // the id. A dot, an empty result or a value beyond int range makes parseInt
                    // throw NumberFormatException, which is not caught in doInBackground.
                    idstr = splitContent[i].replaceAll("[^\\d.]","");

                    System.out.println("idstr: "+idstr);

                    downloadProgress[i-1] = Integer.parseInt(idstr);

                    System.out.println("freeBookIds at i: "+ i + " -> " + downloadProgress[i-1]);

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
            categoryAdapter2 = new BookRecyclerAdapter(downloadProgress, appContext, userToken, whichList);

            categoryAdapter2.setOnItemClickListener(mainPageShop.this);

                bookListRecycler3.setAdapter(categoryAdapter2);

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

            subscriptionAdapter = new BookGridAdapter(context, subscriptionBooks, bookItems, false);//display only subscriped books

            categoryGrid3.setAdapter(subscriptionAdapter);
            subscriptionAdapter.notifyDataSetChanged();

            categoryGrid3.setVisibility(View.VISIBLE);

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

}
