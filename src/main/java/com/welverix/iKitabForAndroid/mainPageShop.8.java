package com.welverix.iKitabForAndroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welverix.iKitabForAndroid.inapp.Book;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Store screen that loads the free and best-seller id lists in sequence, fetches covers one at a
 * time and downloads book files before opening a reader.
 */
public class mainPageShop extends AppCompatActivity implements BookRecyclerAdapter.OnItemClickListener, View.OnTouchListener {
    private EditText searchEditText;
    private Context context;
    private GridView coverGrid;
    private BookListAdapter3 gridAdapter;
    /**
     * Index of the cover currently being fetched, shared by both cover loaders.
     */
    int coverIndex;
    private ArrayList<BookRecord> listeners = new ArrayList<>();
    private ArrayList<BookRecord> freeBooks = new ArrayList<>();
    private Context appContext;
    private int screenLayout;
    private BookRecyclerAdapter freeBookAdapter;
    private BookRecyclerAdapter bestSellerAdapter;
    private ProgressDialog downloadDialog;
    /**
     * Both download tasks read this in onPostExecute, so it must still hold the same book when the
     * task finishes.
     */
    private BookRecord selectedBook;
    private ProgressDialog loadingDialog;
    private View rootView;
    /**
     * Written by the download tasks and read when the reader activity is launched. The last writer
     * wins.
     */
    private String destinationPath;
    /**
     * Stays null until FreeBookIdsLoader gets a reply.
     */
    private int[] freeBookIds;
    private int[] bestSellerIds;
    private RecyclerView bookListRecycler1;
    private RecyclerView bestSellersList;
    String userToken;
    String storagePath;


    private class FreeBookIdsLoader extends AsyncTask<Void, Void, Void> {
        /**
         * Each loader has its own dialog, shown in onPreExecute and dismissed in onPostExecute.
         */
        ProgressDialog progressDialog=new ProgressDialog(mainPageShop.this);
        @Override
        protected Void doInBackground(Void... voids) {
            String result = downloadUrl("https://bookstore.example/ebook_perapp_service/Book/GetLatestBookikitab", "YOUR_API_USER", "YOUR_API_PASSWORD");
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
                freeBookIds = new int[splitContent.length - 1];
                for (int i = 1; i < splitContent.length; i++) {
                    System.out.println("splitContent[i]: " + splitContent[i]);
                    // Only digits and dots survive, so "12namex" yields "12". Digits from other
                    // fields in the same piece are kept too.
                    String idstr = splitContent[i].replaceAll("[^\\d.]", "");
                    System.out.println("idstr: " + idstr);
                    freeBookIds[i - 1] = Integer.parseInt(idstr);
                    System.out.println("freeBookIds at i: " + i + " -> " + freeBookIds[i - 1]);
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
                BookRecyclerAdapter bookRecyclerAdapter = new BookRecyclerAdapter(freeBookIds, appContext, userToken,1);
                freeBookAdapter = bookRecyclerAdapter;
            } else {
                BookRecyclerAdapter bookRecyclerAdapter = new BookRecyclerAdapter(freeBookIds, appContext, userToken,1);
                freeBookAdapter = bookRecyclerAdapter;
            }
            // This activity handles item clicks for both lists.
            freeBookAdapter.setOnItemClickListener(mainPageShop.this);
            bookListRecycler1.setAdapter(freeBookAdapter);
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
            String result = downloadUrl("https://bookstore.example/ebook_perapp_service/Book/GetBestSellerBookikitab", "YOUR_API_USER", "YOUR_API_PASSWORD");
            if (result != null) {
                String newContent = result.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\}", "").replaceAll("\\{", "").replaceAll(" ", "").replaceAll("\n", "").replaceAll("\"", "");
                newContent = newContent.replaceAll(":", "");
                newContent = newContent.replaceAll(",", "");
                System.out.println("rest content: " + newContent);
                String[] splitContent = newContent.split("idautosub");
                bestSellerIds = new int[splitContent.length - 1];
                for (int i = 1; i < splitContent.length; i++) {
                    System.out.println("splitContent[i]: " + splitContent[i]);
                    String idstr = splitContent[i].replaceAll("[^\\d.]", "");
                    System.out.println("idstr: " + idstr);
                    bestSellerIds[i - 1] = Integer.parseInt(idstr);
                    System.out.println("bestSellerIds at i: " + i + " -> " + bestSellerIds[i - 1]);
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
                bestSellerAdapter = new BookRecyclerAdapter(bestSellerIds, appContext,userToken,2);
            } else {
                bestSellerAdapter = new BookRecyclerAdapter(bestSellerIds, appContext,userToken,2);
            }
            bestSellerAdapter.setOnItemClickListener(mainPageShop.this);
            bestSellersList.setAdapter(bestSellerAdapter);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
            // Continues the chain once the best-seller adapter is in place.
            new BestSellerDataLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("\tجاري تنزيل الكتب ...");
            progressDialog.show();//Display Progress Dialog
        }
    }
    private ArrayList<Book> searchResults;
    private class FreeBookCoverLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // coverIndex must be a valid index when the task starts, and an empty list throws
            // here.
            Book book = (Book) searchResults.get(coverIndex);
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
            gridAdapter = new BookListAdapter3(context, searchResults,false);
            coverGrid.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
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
            Book book = (Book) searchResults.get(coverIndex);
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
            gridAdapter = new BookListAdapter3(context, searchResults,true);
            coverGrid.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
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
            // This runs even after a failed download, because doInBackground catches every
            // exception and returns null.
            downloadDialog.setProgress(0);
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
                OutputStream output = new FileOutputStream(destPath);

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
                e.printStackTrace();
                System.out.println("doInBackground Exception caught " + e.toString());
                File del = new File(destPath);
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
                        createEncryptedZip(pdfFileNames, mergedFileLocation, selectedBook.getPublisher());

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
                                        read = new Intent(context, BookReader.class);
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
}
