package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrito.androidwebviewselection.newBTWebView;
import com.welverix.iKitabForAndroid.m.EpubParser;
import com.welverix.iKitabForAndroid.m.ManifestItem;
import com.welverix.iKitabForAndroid.m.ManifestMap;
import com.welverix.iKitabForAndroid.m.SpineItem;
import com.welverix.iKitabForAndroid.m.ServiceRequest;
import com.welverix.iKitabForAndroid.m.TableOfContents;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.dictionary.DictionaryHelper;
import app.dictionary.KeyValue;
import app.ebook.webservice.ReviewSubmitter;
import app.ebook.webservice.UpdateBookProgress;
import app.text.html.format.HtmlFormatter;
import app.text.arabic.ArabicText;
import ui.popover.PopoverView;
import org.xmlpull.v1.XmlPullParserException;
import soap.client.ServerException;

/**
 * Receives callbacks from the WebView and the popovers through both ReaderListener interfaces and
 * DataChangeListener, and listens to its own seek bar once onActivityResult attaches it. The seek
 * bar counts down: its maximum is the book's total (content length, or last real page) and its
 * progress is that total minus the reader's position, so a full bar means the start of the book.
 */
public class BookReaderland extends Activity implements ReaderListener, DataChangeListener, SeekBar.OnSeekBarChangeListener, reader.listener.ReaderListener {
    /**
     * Static so that the static reHighlightSpine and reHighlightIfSaved can reach the database
     * context, the WebView and the book; onCreate sets all three, and each new instance overwrites
     * the values of the one before.
     */
    private static Context context;
    private static newBTWebView webView;
    private static BookRecord currentBook;
    /**
     * Notes of the current book, refilled from NotesRepository by onCreate and onDataChanged;
     * being public and static, it holds the notes of whichever book was opened last.
     */
    public static ArrayList<BookmarkEntry> notes;
    public View footer;
    /**
     * Timer state read by calculateTiming: startTime in milliseconds, 0 until a timer start;
     * pageCounter counts forward page turns since then; seekBarInitial is the bar progress at the
     * start.
     */
    private long startTime;
    private boolean timerRunning;
    private int pageCounter;
    /**
     * Real page table parsed from the bookPages extra in onActivityResult, one BookSpine per entry
     * with its spine number, page count and page strings, of which only the first and last are
     * read; null until then and used only while hasRealPages is true.
     */
    private BookSpine[] bookPages;
    private boolean isSearchSelection;
    private TextView pageNumberView;
    private ImageButton bookmarkButton;
    private ImageButton noteButton;
    private ImageButton settingsButton;
    private ImageButton libraryButton;
    private ImageButton searchButton;
    private ImageButton tocButton;
    private ImageButton timerButton;
    private ImageButton reviewButton;
    private View readerLayout;
    private String filesDir;
    /**
     * The app's files folder plus /BookUnZipDir; onCreate hands it to EpubParser, which reads the
     * unpacked book from there.
     */
    private String unzipDirectory;
    public ArrayList<ReadingPosition> bookmarks;
    /**
     * Folder of the chapter files as given by EpubParser.getContentDir; chapter paths, the written
     * paging CSS files and the WebView base URL all start from it.
     */
    private String bookContentsPath;
    private ServiceRequest spineTable;
    private ProgressDialog loadingDialog;
    private ManifestMap manifest;
    private int seekBarInitial;
    private TableOfContents tableOfContents;
    private String duringTime;
    private int displayWidth;
    private String timeElapsed;
    private int displayHeight;
    /**
     * isLandscape and isPortrait mark the fixed-layout books that onCreate picks out by a book URL
     * of "f" or "p". When both are false the book is reflowable, the only kind whose NCX table of
     * contents is parsed.
     */
    private boolean isLandscape;
    /**
     * Set before a theme reload so that onPageFinished keeps the current page instead of going
     * back to page 1; onPageFinished clears it after one use.
     */
    private boolean skipPageReset;
    private boolean isPortrait;
    private Integer fontSize;
    /**
     * Theme sent to the settings screen as currentBack: 0 white (onBack), 1 night (onNext), 2
     * sepia (onBookmark).
     */
    private int backgroundMode;
    /**
     * Screen brightness setting, stored in the application object as its zoom level;
     * onTextSizeChanged turns it into a window brightness between 0.2 and 0.8.
     */
    private float brightness;
    /**
     * Set once in onCreate; sendReadingStats reports the whole minutes since then.
     */
    private long sessionStart;
    private String chapterTitle;
    private Menu optionsMenu;
    /**
     * jumpToSelectedBookmark, showNoteForPage and isHighlighted are copied from application flags
     * in onResume. Each one makes onPageFinished jump to bookmarkPage, notePage or highlightPage
     * once the chosen chapter has loaded, and then clears both the field and the application flag.
     */
    private boolean jumpToSelectedBookmark;
    /**
     * currentUrl and pageHtml are the base URL and the full HTML of the loaded chapter. They are
     * written on the loader thread in onSpineChanged and reused by onBack and onBookmark to reload
     * the same chapter with new colours.
     */
    String currentUrl;
    private int bookmarkPage;
    String pageHtml;
    private boolean showNoteForPage;
    String pageSuffix;
    private int notePage;
    private boolean isHighlighted;
    private int highlightPage;
    /**
     * True from onCreate until the first onActivityResult. While it is true, the settings and
     * timer buttons do nothing and every chapter load opens loadAllActivity.
     */
    private boolean awaitingLengths;
    /**
     * Per-spine content lengths from loadAllActivity, with totalLength as the sum the activity
     * reports; they place the reader in the book when there are no real pages.
     */
    private int[] chapterLengths;
    private SeekBar progressBar;
    private TextView pageIndicator;
    private int totalLength;
    /**
     * scrollToPending and percentInChapter carry a seek into another chapter: onStopTrackingTouch
     * sets them, and onPageFinished turns the fraction into a page once that chapter has loaded.
     */
    private boolean scrollToPending;
    private boolean isLoading;
    /**
     * Whether the book supplied printed page numbers. It picks between the page-number mode and
     * the percentage mode in showValue, updatePageInPercentage, onStopTrackingTouch and
     * sendReadingStats.
     */
    private boolean hasRealPages;
    private double percentInChapter;
    /**
     * realPages[i] holds the numbers of the (i+1)-th '#' group of the realpage extra and
     * realPageCounts[i] holds how many there are; lastRealPage is the last number parsed, which
     * becomes the seek bar maximum.
     */
    private int[][] realPages;
    private int[] realPageCounts;
    private int spineCount;
    private int lastRealPage;
    /**
     * Comes with the real page table; updatePageInPercentage looks up real pages only for spines
     * at or after this index.
     */
    private int addSpine;
    /**
     * The printed page last shown, -1 until one is known; bookmark titles, new notes,
     * getReadingState and sendReadingStats read it.
     */
    private int currentRealPage;
    /**
     * Whether the page script last applied night colours, so the day and sepia themes know whether
     * to undo them by script or by reloading the page.
     */
    private boolean nightMode;
    /**
     * Set by onActivityResult when the book had a saved position; onPageFinished then moves to the
     * saved chapter and page once.
     */
    private boolean resumePending;
    /**
     * The text-selection action mode whose menu this class rebuilt, kept so that menu actions can
     * close it; null when none is open.
     */
    private ActionMode actionMode = null;
    /**
     * isBookmarked and hasNoteOnPage describe the page on screen and decide what the bookmark and
     * note buttons do; hasSavedHighlights says whether the loaded chapter has stored highlights to
     * replay.
     */
    public boolean isBookmarked = false;
    public boolean hasSavedHighlights = false;
    public boolean hasNoteOnPage = false;
    /**
     * Spine index of the chapter being loaded, set before the loader thread starts; index 0 gets
     * the cover template and the extra paging CSS.
     */
    int loadedSpine = 0;

    /**
     * Raises the default font size by 4, but only while it is below 36: 32 becomes 36 and then
     * stops, and a size already at or above 36, such as the 40 that onCreate falls back to, is
     * left as it is. It then marks the page count stale and asks the page script to recount from
     * the document's scroll width; onPagesCalculated re-scrolls once the count is ready.
     */
    public void increaseFont() {
        System.out.println("font");
            if(fontSize<36){
                fontSize = fontSize + 4;
                applyFontSize(fontSize);
                // The count is marked stale before the recount request, so onPageFinished and
                // onPagesCalculated do not trust the old count while the script works.
                webView.setDonePageCalc(false);
                webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementsByTagName('html')[0].scrollWidth);");
                updatePageOffset();

            }
    }
    /**
     * Lowers the size by 4 while it is above 8, so 12 becomes 8 and stops there, while 10 still
     * becomes 6; the recount follows the same steps as in increaseFont.
     */
    public void decreaseFont() {
        System.out.println("font-");

            if(fontSize>8){
                fontSize = fontSize - 4;
                applyFontSize(fontSize);

                webView.setDonePageCalc(false);
                webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementsByTagName('html')[0].scrollWidth);");
                updatePageOffset();
            }
    }

    /**
     * Replays every stored highlight of this book and spine in the loaded page. Each row's node
     * number, colour and text go to the page function reHighlightWhatWasHighlighted, after which
     * the page is asked to hand its markup back through showHTML. Being static, it depends on
     * onCreate having set context, webView and currentBook; onPageFinished calls it when
     * hasSavedHighlights is set.
     */
    public static void reHighlightSpine(int spIndex) {
        HighlightDb db = new HighlightDb(context);

        db.open();
        Cursor mcur =db.queryBySpine(currentBook.getBookId(), spIndex);

        int count = mcur.getCount();
        if(count>0){
            mcur.moveToFirst();

            do {
                System.out.println("mcur hasnext");
                int nodeNum = (int) mcur.getLong(mcur.getColumnIndex("node_num"));
                int color = (int) mcur.getLong(mcur.getColumnIndex("color"));
                int spine = (int) mcur.getLong(mcur.getColumnIndex("spine_index"));
                // The escaping below doubles backslashes first, so that the backslashes it adds
                // for quotes and line breaks are not doubled again; a'b becomes a\'b inside the
                // single-quoted script argument.
                String content = mcur.getString(mcur.getColumnIndex("highlight_content"));
                // escape the text so it stays inside the JavaScript string literal
                String jsContent = content == null ? null : content.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");

                // Repeats the spine filter of the query on each row, so only rows of the requested
                // spine are replayed.
                if(spine == spIndex ){
                    System.out.println("reHighlightWhatWasHighlighted");
                    // The node number and '0' are sent as quoted strings and the colour as a bare
                    // number; reHighlightIfSaved sends the colour quoted instead.
                    webView.loadUrl("javascript:window.reHighlightWhatWasHighlighted('"+ nodeNum+"', '0', "+ color+", '"+ jsContent +"' )");
                    // out2 is a variable of the page script; this asks the page to pass its
                    // current markup to HTMLOUT.showHTML.
                    webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
                }


            } while(mcur.moveToNext());
        }
        mcur.close();
        db.close();
    }

    /**
     * Returns whether the book has any stored highlight for this spine, and replays only the first
     * row. onSpineChanged calls it before its loader thread posts the new chapter, so the script
     * calls go to the page that is loaded at that moment; the result sets hasSavedHighlights for
     * onPageFinished.
     */
    public static boolean reHighlightIfSaved(int spIndex) {
        boolean found;

        HighlightDb db = new HighlightDb(context);

        db.open();
        Cursor mcur =db.queryBySpine(currentBook.getBookId(), spIndex);

        int count = mcur.getCount();
        if(count>0){
            found=true;
            mcur.moveToFirst();

                System.out.println("mcur hasnext");
                int nodeNum = (int) mcur.getLong(mcur.getColumnIndex("node_num"));
                int color = (int) mcur.getLong(mcur.getColumnIndex("color"));
                int spine = (int) mcur.getLong(mcur.getColumnIndex("spine_index"));

                System.out.println("spine from database: "+spine+" current spine "+spIndex);
                String content = mcur.getString(mcur.getColumnIndex("highlight_content"));
                // escape the text so it stays inside the JavaScript string literal
                String jsContent = content == null ? null : content.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                if(spine == spIndex ){
                    System.out.println("reHighlightWhatWasHighlighted");

                    webView.loadUrl("javascript:window.reHighlightWhatWasHighlighted('"+ nodeNum+"', '0', '"+ color+"', '"+ jsContent +"' )");
                    webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
                }


        }
        else {
            found=false;
        }
        mcur.close();
        db.close();
        return found;
    }

    /**
     * Copies the columnPaging.css asset into the book's content folder, replacing widthplaceholder
     * with displayWidth minus 100 and heightplaceholder with displayHeight; a displayWidth of 1040
     * gives 940. It runs on the loader thread of onSpineChanged and in loadFootnote, so the file
     * follows the current display size on each chapter load.
     */
    private void writePagingCss() {
        String theFile = "columnPaging.css";
        String assetsPath;
        assetsPath = bookContentsPath+"/columnPaging.css";
        System.out.println("testWV.getCurrentSpineIndex(): "+webView.getCurrentSpineIndex());


        StringBuffer contents = new StringBuffer();
        try {
            InputStream in = this.getAssets().open(theFile);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            // The width and height are recomputed on every line but do not change within one call;
            // replaceAll reads the placeholders as regular expressions, which match themselves
            // because they hold only plain letters.
            while (( line = bufferedReader.readLine()) != null)         {
                Integer w=displayWidth-100;
                Integer h=displayHeight;
                Log.i("setPagingDimensions 123", "w:"+w+" h:"+h);
                line = line.replaceAll("widthplaceholder",w.toString() );
                line = line.replaceAll("heightplaceholder",h.toString() );
                contents.append(line + "\n");
            }
            in.close();
            inputStreamReader.close();
            bufferedReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // FileWriter truncates the file, so each call replaces the whole CSS; if reading
            // failed, what gets written is whatever was read before the failure, which may be
            // nothing.
            FileWriter fstream = new FileWriter(assetsPath);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(contents.toString());

            out.close();
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    /**
     * Same as writePagingCss, but for columnPaging1.css; onSpineChanged uses it only for spine 0.
     */
    private void writeAltPagingCss() {
        String theFile = "columnPaging1.css";
        String assetsPath;
        assetsPath = bookContentsPath+"/columnPaging1.css";
        System.out.println("testWV.getCurrentSpineIndex(): "+webView.getCurrentSpineIndex());


        StringBuffer contents = new StringBuffer();
        try {
            InputStream in = this.getAssets().open(theFile);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            while (( line = bufferedReader.readLine()) != null)         {
                Integer w=displayWidth-100;
                Integer h=displayHeight;
                Log.i("setPagingDimensions 123", "w:"+w+" h:"+h);
                line = line.replaceAll("widthplaceholder",w.toString() );
                line = line.replaceAll("heightplaceholder",h.toString() );
                contents.append(line + "\n");
            }
            in.close();
            inputStreamReader.close();
            bufferedReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FileWriter fstream = new FileWriter(assetsPath);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(contents.toString());
            out.close();
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    /**
     * Asks the page script to pass its current horizontal scroll offset to HTMLOUT.updatePage; the
     * answer comes back through the script interface, not through a return value.
     */
    private void updatePageOffset() {

        webView.loadUrl("javascript:window.HTMLOUT.updatePage(window.pageXOffset);");

    }
    /**
     * Reports reading progress and session time to the web service on a new thread; network and
     * parse failures are caught and only logged or ignored. With real pages the percentage is
     * currentRealPage over lastRealPage; without them it is the distance the countdown bar has
     * moved, over totalLength.
     */
    private void sendReadingStats() {


        int percentage=0;

        int pages=currentRealPage;
        // Example with real pages: page 45 of 300 gives 15%. Without real pages the bar's place,
        // which counts down, is divided by totalLength.
        float perc= (float)pages/lastRealPage;
        // Computed in both modes. Without real pages lastRealPage may still be 0, and the float
        // division then gives NaN or infinity without throwing, but that value is replaced below.
        int per=(int)(perc*100);
        if(!hasRealPages){
            // Example: totalLength 1000 and progress 250 give 750/1000, so 75%.
            perc= (float)(totalLength-progressBar.getProgress())/totalLength;
            percentage=(int)(perc*100);
        }
        else
            percentage=per;



        // Seconds since sessionStart, then whole minutes by integer division, so 119 seconds are
        // reported as 1 minute.
        int timeSpent= (int) ((System.currentTimeMillis()-sessionStart) / 1000.0);
        int sendTime= timeSpent/60;//minutes

        // Takes the current user's value and the book's language code; the request object is built
        // here so that the thread only submits it and reads the result.
        final UpdateBookProgress progress = new UpdateBookProgress(((iKitabApp)this.getApplication()).getCurrentUser()
                .getValue(), currentBook.getLanguageCode(),percentage, sendTime);

        // submit can throw UnknownHostException, so it does network work, which Android does not
        // allow on the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    progress.submit();
                    progress.getResult();
                } catch (UnknownHostException e) {

                } catch (ServerException e) {
                    System.out.println("SoapFault");
                } catch (XmlPullParserException e) {
                    System.out.println("XmlPullParserException");
                } catch (IOException e) {

                }

            }
        }).start();
    }


    /**
     * Re-adds a menu item with its group, id and title at the given order and shows it always in
     * the action bar. With addListener, a click goes to onMenuAction and returns true, so the
     * platform does not handle it again.
     */
    private void addActionMenuItem(Menu menu, MenuItem item, int order, boolean addListener) {
        MenuItem newItem = menu.add(item.getGroupId(), item.getItemId(), order, item.getTitle());
        newItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (addListener) {


            newItem.setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            onMenuAction(item);
                            return true;
                        }
                    }
            );
        }
    }

    /**
     * Only sets the WebView's default font size; callers must then mark the page count stale and
     * ask for a recount, as onPageSelected and the font buttons do.
     */
    private void applyFontSize(int size) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultFontSize(size);
    }

    /**
     * Leaves the table of contents on the application object for SearchActivity and passes
     * spineCount, which only openLoadAll assigns. A chosen hit comes back through the
     * application's isOfflineReady flag and reader position, which onResume reads.
     */
    protected void openSearch() {
        iKitabApp data = (iKitabApp) getApplication();
        data.setLocalDataSource(tableOfContents);

        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("spine_count", spineCount);
        startActivityForResult(intent, 0);
    }


    /**
     * Opens loadAllActivity with the spine count; onActivityResult reads the extras it returns:
     * lengths, totalLength, realPageExists, bookPages, addSpine and realpage.
     */
    protected void openLoadAll() {
        Intent intent;
        // Both branches start the same activity; only the reflowable branch stores the table of
        // contents, which onCreate parses only for reflowable books.
        if(isLandscape || isPortrait)
            intent  = new Intent(context, loadAllActivity.class);
        else{
            System.out.println("inside doLoad");
            iKitabApp data = (iKitabApp) this.getApplication();
            data.setLocalDataSource(tableOfContents);

            intent = new Intent(context, loadAllActivity.class);


        }

        // spineCount is assigned only here, so openSearch and the footnote link fallback see the
        // real count only after the first chapter load has called this method.
        spineCount=spineTable.getSpineCount();
        intent.putExtra("spine_count", spineCount);
        startActivityForResult(intent, 0);
    }

    /**
     * Returns the whole asset as a string, or an empty string on IOException; the template, cover
     * template and SearchWebView.js are read this way.
     */
    public String readAsset(String theFile) {
        String contents = "";
        try {
            InputStream in = this.getAssets().open(theFile);
            // available() sizes the buffer and a single read fills it; the bytes are decoded with
            // the platform's default charset.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            contents = new String(buffer);
        } catch (IOException e) {
        }
        return contents;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    /**
     * Looks up a word in the dictionary database after normalising it. Queries shorter than 2
     * characters skip the lookup and return an empty list. The diacritic and tatweel marks are
     * removed and the alef forms are mapped to the bare alef before the first two letters pick
     * between the two lookup methods.
     */
    public ArrayList<KeyValue> searchDictionary(String query) {

        DictionaryHelper dbHelper = new DictionaryHelper(context);

        ArrayList<KeyValue> conn = new ArrayList<KeyValue>();
        int queryL=query.length();



        if (queryL > 1) {
            // strip Arabic diacritics and tatweel, normalise alef forms
            query = query.replaceAll("\u064e", "");
            query = query.replaceAll("\u0640", "");
            query = query.replaceAll("\u064b", "");
            query = query.replaceAll("\u0650", "");
            query = query.replaceAll("\u064d", "");
            query = query.replaceAll("\u064f", "");
            query = query.replaceAll("\u064c", "");
            query = query.replaceAll("\u0652", "");
            query = query.replaceAll("\u0651", "");
            query = query.replaceAll("\u0623", "\u0627");
            query = query.replaceAll("\u0625", "\u0627");
            query = query.replaceAll("\u0623", "\u0627");
            query = query.replaceAll("\u0622", "\u0627");

            // The first letter, and the second when there is one, decide between the lookup with
            // the article and the one without.
            String firstLetter = query.substring(0, 1);
            // stripping may leave a single letter
            String secondLetter = query.length() > 1 ? query.substring(1,2) : "";
            System.out.println("firstLetter: "+firstLetter+", secondLetter: "+secondLetter);
            // String.compareTo returns the difference of the first differing char codes, so this
            // holds only when the first letter's code is exactly 63590 above that of U+0627, the
            // second's is exactly 63643 above that of U+0644, and the normalised query is longer
            // than 4 characters; anything else uses the lookup without the article.
            if (firstLetter.compareTo("\u0627") == 63590 &&
                    secondLetter.compareTo("\u0644") == 63643&&query.length()>4) {
                conn = dbHelper.retrieveDefinitionsOfTermAl(query);
                System.out.println("starts with al");
            } else {
                conn = dbHelper.retrieveDefinitionsOfTermNoAl(query);
                System.out.println("starts with NO al");
            }
        }
        // The helper is closed on every path, including for queries that were too short to look
        // up.
        dbHelper.close();

        return conn;

    }



    /**
     * Identifies the book to collaborators such as the popovers that save notes and highlights.
     */
    @Override
    public int getBookId() {
        return currentBook.getBookId();
    }

    /**
     * Returns the book's language code; sendReview passes it to ReviewSubmitter as the book value.
     */
    public int getBookPosition(){
        return currentBook.getLanguageCode();
    }

    /**
     * Returns the HTML of one footnote from a chapter file, or an empty string when anything
     * fails. It resolves the spine item to its manifest file, parses it with Jsoup, strips and
     * formats the body as onSpineChanged does, then cuts the note out by type. As a side effect it
     * clears the chapter title and sets it from this file's title, so a bookmark made afterwards
     * is named after the footnote's file.
     */
    public String loadFootnote(int spIndex, int footnoteNum, int type) {
        System.out.println("getfootnote   run");
        String footnotestr = "";
        setChapterTitle("");
        SpineItem spineItem = spineTable.getSpineItem(spIndex);
        ManifestItem manifestItem = manifest.getItemByHref(spineItem.getIdRef());
        String itemHref = manifestItem.getHref();


        try {
            System.out.println("getfootnote   try");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Charset charset = Charset.forName("UTF-8");
            OutputStreamWriter writer = new OutputStreamWriter(out, charset);
            writer.write(itemHref);
        } catch (UnsupportedEncodingException e) {
            System.out.println("getfootnote   catch1");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("getfootnote   catch2");

        }
        final String itemPath = bookContentsPath + "/" + manifestItem.getHref();
        System.out.println("getfootnote   NavigationPoint");

        // currentUrl and pageHtml stay the chapter's, since onBack and onBookmark reload from them.
        final File contentFile = new File(itemPath);


        // Rewrites the paging CSS for the current display size, as onSpineChanged does before each
        // load.
        writePagingCss();

        System.out.println("getfootnote   setPagingDimensions");
        Document doc;
        try {
            System.out.println("getfootnote   try2");
            doc = Jsoup.parse(contentFile, "UTF-8");
            System.out.println("after jsoup");

            String script = readAsset("SearchWebView.js");

            Element header = doc.getElementsByTag("head").get(0);

            System.out.println("after head");

            // substring(6) drops the six characters of "<head>" and the next cut stops at
            // "</head>", leaving the inner head markup.
            String headString=header.toString().substring(6);//removes <head> tag
            String head =headString.substring(0,headString.indexOf("</head>"));
            System.out.println("getfootnote   head");
            String pageTitle ;
            try {
                System.out.println("getfootnote   try3");
                pageTitle=header.getElementsByTag("title").get(0).text();
            } catch (Exception e) {
                System.out.println("getfootnote   try3 catch");
                System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                e.printStackTrace();
                pageTitle="";
            }
            if (pageTitle != null) {
                if (getChapterTitle().equalsIgnoreCase("")) {
                	setChapterTitle(ArabicText.reshape(pageTitle));

                }
            }

            Elements extraStyle = header.getElementsByTag("link");
            for (Element el: extraStyle) {

                if (el.attr("type").equalsIgnoreCase("text/css")) {
                    String filePath=el.attr("href");
                    if(filePath.startsWith("../"))
                        filePath=filePath.substring(3);

                    URLDecoder.decode(bookContentsPath+"/"+filePath);
                }


            }

            System.out.println("getfootnote   decode and css done");

            head+="<script type=\"text/javascript\">"+script+"</script>";

            Elements body = doc.getElementsByTag("body");
            // substring(5) drops "<body", the next cut skips the rest of the opening tag up to its
            // ">", and the last stops at "</body>", leaving the inner body markup.
            String bodyString= body.get(0).toString().substring(5);
            bodyString = bodyString.substring(bodyString.indexOf(">")+1);
            bodyString = bodyString.substring(0,bodyString.indexOf("</body>"));
            System.out.println("testWV4: "+webView.getWindowToken());
            HtmlFormatter formatter = new HtmlFormatter(8);
            bodyString = formatter.format(bodyString);
            bodyString = bodyString.replaceAll("\n"," ");
            // Every image gets a full-width attribute so it fits the footnote view.
            bodyString = bodyString.replaceAll("<img","<img width=\"100%\"");

            // Type 1 notes are divs with an id of "ftn" plus the number; the text runs from that
            // div's start to its first "</div>" inclusive, the 6 added being the length of
            // "</div>".
            if(type == 1){
                String stringStr = "";
                stringStr = bodyString.substring(bodyString.indexOf("<div id=\"ftn" +footnoteNum));
                System.out.println("getfootnote   stringstr" +stringStr);
                footnotestr = stringStr.substring(0,stringStr.indexOf("</div>")+6);

                // replace the back link with a plain superscript marker
                footnotestr = footnotestr.replace("<a href=\"chapter_"+webView.getCurrentSpineIndex()+".htm#_ftnref"+footnoteNum+"\" id=\"_ftn"+footnoteNum+"\" title=\"\"><samp dir=\"LTR\"><samp class=\"s62\">["+footnoteNum+"]</samp></samp></a>", "<samp class=\"s63'\">["+footnoteNum+"]</samp>");

                // The note is logged before it is returned; the back link inside it was already
                // replaced above.
                System.out.println("getfootnote   footnote" +footnotestr);
            }
            else {
                // Type 0 notes follow a link whose text is the number. Example: "<a>3</a> Note
                // text.</p></div>" gives "3</a> Note text.</p></div>" after the first cut, " Note
                // text.</p></div>" after skipping the first "</a>", and " Note text.</p>" in the
                // end.
                String stringStr = "";
                stringStr = bodyString.substring(bodyString.indexOf(">"+footnoteNum+"</a>")+1);
                stringStr = stringStr.substring(stringStr.indexOf("</a>")+4);
                footnotestr = stringStr.substring(0,stringStr.indexOf("</div>"));

                System.out.println("getfootnote: " +footnotestr);
            }
        } catch (Exception e) {
            // Any parse or cut failure, including a marker that is missing so that indexOf gives
            // -1, ends here and returns whatever footnotestr held, usually an empty string.
            System.out.println("loadSpineItemAtIndex   catch exc");
        }


        return footnotestr;
    }




    /**
     * Stores the title used to name bookmarks. Loaders clear it first, because a file's title is
     * only taken when the stored one is empty; the posted runnable has an empty body.
     */
    public void setChapterTitle(String s) {
        chapterTitle = s;

        runOnUiThread(new Runnable(){
            @Override
            public void run() {
            }});
    }

    /**
     * Dispatches the custom selection menu: the dictionary item looks up the selection and closes
     * the action mode, the hi item calls refreshSelection and leaves the mode open, and the q item
     * calls onSelectionPending and closes the mode.
     */
    public void onMenuAction(MenuItem item) {


        System.out.println("menuItemClicked");
        switch (item.getItemId()) {
            case R.id.dict_menu:
                webView.lookupSelection();
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case R.id.hi_menu:
                webView.refreshSelection();
                break;
            case R.id.q_menu:
                webView.onSelectionPending();
                if(actionMode !=null){

                    actionMode.finish();}
                break;
        }
    }

    /**
     * Fills the floating indicator while the bar is dragged. With real pages the page is
     * lastRealPage minus progress, so 300 and 255 give 45, and that value is also stored in
     * currentRealPage for the seek that follows.
     */
    public void showValue(int values) {

        System.out.println("showValue "+values);
        if(hasRealPages){

            System.out.println("lastRealPage "+lastRealPage);
            pageIndicator.setVisibility(View.VISIBLE);
            currentRealPage = lastRealPage - values;
            System.out.println("curRealPage "+currentRealPage);
            pageIndicator.setText(""+currentRealPage);

        }
        else{
            System.out.println("totalLength "+totalLength);

            pageIndicator.setVisibility(View.VISIBLE);
            double scrollPercent=0;
            // Integer percentage stored in a double, so 1000 total and progress 250 show "75.0%";
            // a zero totalLength shows "0.0%".
            if(totalLength!=0)
                scrollPercent=((totalLength-values)*100/totalLength);
            System.out.println("scrollPercent "+scrollPercent);
            pageIndicator.setText(""+scrollPercent+"%");

        }

    }

    /**
     * Turns the WebView's chapter page into a book position for the footer and the seek bar.
     * Without real pages it shows a percentage built from the chapter lengths; with them it maps
     * the chapter page onto the printed page table. It runs on the UI thread through
     * onCurrentPageChanged once isLoading is set, and it returns early while the page count is 0
     * or the lengths are not yet known.
     */
    public void updatePageInPercentage(){
        System.out.println("updatePageInPercentage");
        System.out.println("updatePageInPercentage testWV: "+webView.getWindowToken());
        if(webView==null){
            return;
        }
        System.out.println("testWV != null");
        int currentSpine=webView.getCurrentSpineIndex();
        System.out.println("currentSpine: "+currentSpine);
        int currentPage = webView.getCurrentPage();
        System.out.println("currentPage: "+currentPage);
        // The script answers asynchronously, so the count read next is the one the WebView already
        // held when this ran.
        webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementsByTagName('html')[0].scrollWidth);");
        System.out.println("updatePageInPercentage: after calculating pages ");
        int pageCount = webView.getPageCount();

        if(pageCount==0){
            return;
        }

        // Percentage mode: it finds the current spine in the running sum of chapter lengths and
        // adds the share of the chapter that has been read.
        if(!hasRealPages){
                System.out.println("currentSpine " + currentSpine + ", currentPage: " + currentPage + ", pageCount: " + pageCount);
                System.out.println("lengths : " +chapterLengths);
                if(chapterLengths==null){
                    System.out.println("lengths is null");
                    return;
                }

                int cumLength=0;
                // Example: lengths [100, 200, 300] with total 600, spine 1, page 3 of 6: the sum
                // reaches 300 at i 1, the start is 100, the fraction 0.5 gives 100, the position
                // is 200, the footer shows 33% and the bar progress is 400.
                for(int i=0;i<chapterLengths.length;i++){
                    cumLength+=chapterLengths[i];
                    if(i == currentSpine) {

                        System.out.println("i: "+i);
                        int strtLength= cumLength-chapterLengths[i];
                        System.out.println("cumLength: "+strtLength);

                        double perc=(double)currentPage/pageCount;
                        System.out.println("perc: "+perc);

                        int curLength= (int) Math.floor(perc * chapterLengths[i]);
                        System.out.println("curLength: "+curLength+", lengths[i]: "+chapterLengths[i]);

                        int curSpLength= strtLength+curLength;
                        int percentage=curSpLength*100/totalLength;
                        System.out.println("percentage: "+percentage);

                        pageNumberView.setText(String.valueOf(percentage) +"%");

                        System.out.println("***** new progress");
                        progressBar.setProgress(totalLength-curSpLength);
                        pageIndicator.setVisibility(View.GONE);

                        return;
                    }
                }
                return;

        }

			System.out.println("currentSpine " + currentSpine + ", currentPage: " + currentPage + ", pageCount: " + pageCount);
			System.out.println("scrollTo: "+scrollToPending);
			String theString ="";
			// Set during a seek into another chapter; currentRealPage then still holds the page
			// showValue stored while the bar was dragged, and the bar is moved to it.
			if(scrollToPending){
				System.out.println("is scrollTo");
				String pageString =String.valueOf(currentRealPage);
				System.out.println("******lastRealPage: "+lastRealPage+", curRealPage: "+currentRealPage);
				if(currentRealPage<0)
					currentRealPage= currentRealPage*-1;
				if(currentRealPage!=-1)
					theString = pageString;
				progressBar.setProgress(lastRealPage-currentRealPage);
				pageIndicator.setVisibility(View.GONE);

			}
			else if(pageCount != 0){

				int thePage = 0;

				// Labelled block: each case that finds its spine leaves with break, so reaching
				// the end means no table entry matched and thePage becomes -1. When currentSpine
				// is below addSpine the block is skipped and thePage stays 0.
				findPage:
				if(currentSpine-addSpine>=0){
					// Only after the count has been refreshed is the chapter page mapped
					// proportionally; before that, only the first and last pages are known
					// exactly.
					if(webView.getDonePageCalc()){

						// Clamps a stored page past the end of the freshly counted chapter, so the
						// share above never goes past getPageCount().
						if(currentPage>pageCount){
							// The current page is clamped here to the freshly counted chapter
							// length.
							currentPage = pageCount;
						}
						for(int i=0;i<bookPages.length;i++){
							BookSpine thisSpine=bookPages[i];
							if(thisSpine.getSpine()==currentSpine){
								// Integer math with the multiply done first, so the page is the
								// chapter's first real page plus its share of the chapter's real pages.
								// Example: getPages()[0] "40", getPageCount() 20, pageCount 10,
								// currentPage 5 gives 40 + 100/10 = 50; with currentPage 3 it
								// gives 40 + 60/10 = 46.
								thePage = Integer.parseInt(thisSpine.getPages()[0]) + currentPage*thisSpine.getPageCount()/pageCount;
								break findPage;
							}

						}

					}

					else{
						for(int i=0;i<bookPages.length;i++){
							BookSpine thisSpine=bookPages[i];
							if(thisSpine.getSpine()==currentSpine){
								thePage=  Integer.parseInt(thisSpine.getPages()[0]);
								int spineLength =thisSpine.getPageCount();
								if(currentPage==1){
									break findPage;
								}
								// Last page of the chapter: first real page plus getPageCount() - 1.
								// Example: 40 and 20 give 59.
								if(currentPage==pageCount){
									thePage=thePage+spineLength-1;
									break findPage;
								}
								// page inside the chapter without a known real page
								thePage=-9;
								break findPage;
							}
						}
					}
					// spine not found in the page table
					thePage=-1;
				}
				// A negative result, -1 or -9, leaves the footer text empty.
				String pageString =""+thePage;
				if(thePage>=0)
					theString = pageString;
				// A page without a known real page keeps the last known one, which the progress
				// bar, bookmark titles and getReadingState then read.
				if(thePage>=0)
					currentRealPage=thePage;

				System.out.println("*****lastRealPage: "+lastRealPage+", curRealPage: "+currentRealPage);
				// Before any real page is known, -1 is stored as 1.
				if(currentRealPage<0)
					currentRealPage= currentRealPage*-1;
				progressBar.setProgress(lastRealPage-currentRealPage);
				pageIndicator.setVisibility(View.GONE);

			}
				System.out.println("before display thePage: "+theString);
				pageNumberView.setText(theString);

    }

    /**
     * Restarts the timer's clock and page count; timerRunning is left for callers to set.
     */
    public void resetTimer(){
        startTime=System.currentTimeMillis();
        pageCounter=0;
    }

    /**
     * Builds the reader. It sets the state flags, picks the layout from the book's URL value,
     * sizes the page area, applies font and brightness, loads the bookmarks and notes, wires the
     * buttons and the WebViewClient, parses the book and loads the starting chapter. Which chapter
     * and page it starts on depends on whether the book holds a saved position.
     */
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("onCreate");
        super.onCreate(savedInstanceState);

        // The static context is set first because the static highlight methods and the
        // repositories below use it.
        context = this;
        // Until the first activity result: no lengths are known, the settings and timer buttons
        // are blocked, and onCurrentPageChanged shows raw numbers.
        awaitingLengths=true;
        scrollToPending=false;
        isLoading=false;
        hasRealPages=false;
        skipPageReset=false;
        nightMode = false;
        timerRunning=false;
        isLandscape = false;
        isPortrait = false;
		percentInChapter = 0;
        addSpine = 0;
        // -1 means no printed page is known yet; updatePageInPercentage and the bookmark title
        // code test for it.
        currentRealPage = -1;
        startTime = 0;
        System.currentTimeMillis();
        isSearchSelection = false;
        currentBook = ((iKitabApp) this.getApplication()).getCurrentBook();

        // The book's URL value selects the layout: "f" forces landscape with the fixed landscape
        // layout, "p" the portrait one, anything else the reflowable reader.
        if (currentBook.getUrl().equals("f")) {
            isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_reader_land);
        }


        else if(currentBook.getUrl().equals("p")){
            setContentView(R.layout.activity_reader_portrait);
            isPortrait = true;

        }
        else{
            setContentView(R.layout.activity_reader_r);
        }

        readerLayout =findViewById(R.id.reader_layout);

        pageNumberView = (TextView) findViewById(R.id.pagenumber);

        webView = (newBTWebView) findViewById(R.id.mywebview1);
        footer = findViewById(R.id.footer);

        webView.setDelegate(this);
        // The application's isNightMode value is the same flag this class passes elsewhere as
        // isArabic and uses to choose between Arabic and English strings.
        webView.setApplicationLanguage(((iKitabApp)getApplication()).isNightMode());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Fixed landscape books keep the WebView's initial scale; the other layouts reset it.
        if(!currentBook.getUrl().equals("f"))
            webView.resetInitialScale();

        resumePending = false;
        System.out.println("initiated");
        sessionStart = System.currentTimeMillis();


        progressBar =(SeekBar) findViewById(R.id.seekbar);
        pageIndicator =(TextView) findViewById(R.id.page);
        pageIndicator.setVisibility(View.GONE);
        pageIndicator.setBackgroundColor(Color.TRANSPARENT);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setBackgroundColor(Color.TRANSPARENT);

        Drawable scroll= getResources().getDrawable( R.drawable.scroll_bar);
        progressBar.setProgressDrawable(scroll);
        progressBar.setBackgroundColor(Color.TRANSPARENT);


        Drawable thumb=getResources().getDrawable( R.drawable.progress_slider);
        progressBar.setThumb(thumb);
        progressBar.setBackgroundColor(Color.TRANSPARENT);

        // Both fields still hold their defaults here, so the bar starts with a maximum of 0 until
        // onActivityResult sets the real one.
        if(hasRealPages){
            progressBar.setMax(lastRealPage);
            progressBar.setProgress(lastRealPage);
        }
        else{
            progressBar.setMax(totalLength);
            progressBar.setProgress(totalLength);
        }




        // A modal wait dialog whose message depends on the language flag; it is only dismissed
        // when leaving the reader.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(false);

        if(!((iKitabApp) this.getApplication()).isNightMode()){
            loadingDialog.setMessage(getString(R.string.please_wait_eng));

        }
        else{
            loadingDialog.setMessage(ArabicText.reshape(getString(R.string.please_wait)));

        }
        filesDir = this.getFilesDir().getAbsolutePath();
        System.out.println("filesDir: "+filesDir);

        // A locked book has a saved position: the library button and onBackPressed store the
        // chapter and page and then lock. Page 0 becomes 1 because pages count from 1 and
        // onPageChanged rejects anything below.
        if(currentBook.isLocked()){
            int pageToResume = currentBook.getLastPage();
            int spineIndex = currentBook.getLastChapter();
            if(pageToResume==0)
                pageToResume=1;
            webView.setCurrentSpineIndex(spineIndex);
            webView.setCurrentPage(pageToResume);

        }
        else {

            webView.setCurrentPage(1);


            webView.setCurrentSpineIndex(0);

        }

        unzipDirectory = filesDir+"/BookUnZipDir";

        // The stored font size and brightness fall back to 40 and 50 when unset, and a brightness
        // above 80 also becomes 50.
        fontSize = ((iKitabApp) this.getApplication()).getFontSize();
        brightness = ((iKitabApp) this.getApplication()).getZoomLevel();

        if (fontSize == 0)
            fontSize = 40;
        if(brightness==0|| brightness>80)
            brightness = 50;



        // onTextSizeChanged sets the window brightness from this value, not a text size.
        onTextSizeChanged(brightness);

        // Fixed landscape books keep their own font size.
        if(!currentBook.getUrl().equals("f"))
            applyFontSize(fontSize);


        webView.setWebChromeClient(new WebChromeClient());
        // The value is read back through isBookLanguage in onSpineChanged, where false wraps the
        // body in a right-to-left div.
        webView.setBookLanguage(currentBook
                .isAvailable());

        currentBook.isAvailable();

        TextView bookTitleTV = (TextView) findViewById(R.id.booktitle);
        bookTitleTV.setText(ArabicText.reshape(currentBook.getTitle()));
        // measure(0,0) lets the title's height be read before layout, for the page height below.
        bookTitleTV.measure(0,0);
        if(currentBook.getUrl().equals("f")){
            bookTitleTV.setVisibility(View.GONE);
        }
        // A sample text is set only so that measure() gives the footer line height, and it is then
        // replaced by a blank.
        pageNumberView.setText(ArabicText.reshape(" \u00ff\u00a5\u00ff\u00a5\u00ff\u2265\u0178\u00dc\u0178\u00e4\u00ff\u2122\u00ff\u00df\u00ff\u03c0\u00ff\u00b1\u0178\u00c7\u00ff\u00df\u00ff\u03c0\u00ff\u00df\u00ff\u2265\u00ff\u00ae\u00ff\u2122\u00ff\u00df\u0178\u00d1\u00ff\u00df\u00ff\u03c0\u00ff\u00ae\u00ff\u2265"));
        pageNumberView.measure(0,0);
        pageNumberView.setText(" ");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 10 density-independent pixels in real pixels; a density of 2.0 gives 20.
        int padding = (int) (metrics.density * 10.0F);


        int actionbarHeight = bookTitleTV.getMeasuredHeight();
        int footerHeight=Math.max(pageNumberView.getMeasuredHeight(),pageNumberView.getMeasuredHeight());
        final Display display = getWindowManager().getDefaultDisplay();
        // Example: a 1080 by 1920 screen at density 2, with a 60 px title and a 40 px footer,
        // gives a width of 1040 and a height of 1920 - 160 - 60 - 40 = 1660; onPageChanged scrolls
        // by this width per page.
        displayWidth = display.getWidth() - (2*padding);
        displayHeight= display.getHeight() - (8*padding) - actionbarHeight - footerHeight;

        System.out.println("displayWidth: "+displayWidth+", displayHeight: "+displayHeight);

        webView.getSettings().setJavaScriptEnabled(true);


        System.out.println("before bookmark array");
        // Loads the book's bookmarks into memory with line breaks removed from their titles; the
        // bookmark button and onPageChanged compare against this list.
        bookmarks = new ArrayList<ReadingPosition>();
        BookmarksRepository bookmarksRepo = new BookmarksRepository(context);
        bookmarksRepo.open();

        Cursor mCur =bookmarksRepo.getBookmarksForBook(currentBook
                .getBookId());

        int count=mCur.getCount();


        if(count>0){
            mCur.moveToFirst();

            do {
                System.out.println("mcur hasnext");
                int id = (int) mCur.getLong(mCur.getColumnIndex("_id"));
                int book_id = (int)
                        mCur.getLong(mCur.getColumnIndex("book_id"));
                String bookmark_title = mCur.getString(mCur.getColumnIndex("bookmark_title"));
                int spine_index = (int) mCur.getLong(mCur.getColumnIndex("spine_index")) ;
                int page_number = (int) mCur.getLong(mCur.getColumnIndex("page_number"));
                bookmark_title = bookmark_title.replace(System.getProperty("line.separator"),"");
                System.out.println("bookmark_title: "+bookmark_title);
                ReadingPosition bookmark = new ReadingPosition(id,book_id, bookmark_title,spine_index,page_number);
                bookmarks.add(bookmark);

            } while(mCur.moveToNext());
        }
        mCur.close();
        bookmarksRepo.close();


        // Loads the book's notes the same way, keeping each note's font value.
        notes = new ArrayList<BookmarkEntry>();
        NotesRepository notesRepo = new NotesRepository(context);
        notesRepo.open();

        mCur =notesRepo.getNotesForBook(currentBook
                .getBookId());

        count=mCur.getCount();


        if(count>0){
            mCur.moveToFirst();

            do {
                System.out.println("mcur hasnext");
                int id = (int) mCur.getLong(mCur.getColumnIndex("_id"));
                int book_id = (int)
                        mCur.getLong(mCur.getColumnIndex("book_id"));
                String note_content = mCur.getString(mCur.getColumnIndex("note_content"));
                int spine_index = (int) mCur.getLong(mCur.getColumnIndex("spine_index")) ;
                int page_number = (int) mCur.getLong(mCur.getColumnIndex("page_number"));
                int font = (int) mCur.getLong(mCur.getColumnIndex("font"));
                note_content = note_content.replace(System.getProperty("line.separator"),"");
                System.out.println("bookmark_title: "+note_content);
                BookmarkEntry note = new BookmarkEntry(id,book_id, note_content,spine_index,page_number,font);
                notes.add(note);

            } while(mCur.moveToNext());
        }
        mCur.close();
        notesRepo.close();

        iKitabApp data = (iKitabApp) this.getApplication();
        KeyValuePair user = data.getCurrentUser();


        try {
            user.getValue();
        } catch (Exception e) {
            System.out.println("############%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        }

        ((iKitabApp) this.getApplication())
                .getCurrentBook().getBookId().intValue();

        // The buttons start with their "off" images; onPageChanged and onDataChanged switch the
        // bookmark and note images to match the page.
        bookmarkButton=(ImageButton) findViewById(R.id.imageButton1);
        bookmarkButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.bookmark_icon ));

        noteButton=(ImageButton) findViewById(R.id.imageButton3);
        noteButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.black_note  ));


        settingsButton=(ImageButton) findViewById(R.id.imageButton5);
        settingsButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.setting_light ));

        libraryButton=(ImageButton) findViewById(R.id.imageButton2);
        libraryButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.library_light  ));

        searchButton=(ImageButton) findViewById(R.id.imageButton6);
        searchButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.search_light  ));

        tocButton=(ImageButton) findViewById(R.id.imageButton4);
        tocButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.list_icon  ));


        timerButton=(ImageButton) findViewById(R.id.imageButton7);
        timerButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.icon_timer_and  ));

        reviewButton=(ImageButton) findViewById(R.id.imageButton8);
        reviewButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.review_grey ));


        System.out.println("before addListenerOnButton");
        setupButtons();


        // Lets a long press on the page reach the activity's context menu handling.
        registerForContextMenu(webView);


        webView.setWebViewClient(new WebViewClient() {



            // Runs after each chapter load and applies, in this order: the search hit, a scroll to
            // the held page, the page reset, the previous chapter jump, the bookmark, note and
            // highlight jumps, the seek fraction, the saved position and finally the stored
            // highlights. Several can apply at once, and the last to set a page wins.
            @Override
            public void onPageFinished(WebView view, final String url) {

                System.out.println("onPageFinished: "+url);

                // Lets onPagesCalculated act on a pending previous-chapter jump once the load is
                // done.
                webView.setLoadingNewChap(false);

                // Makes the WebView visible again after onSpineChanged hid it.
                refreshPages();

                // A search hit highlights the term and recounts pages with the search variant;
                // onSearchPagesCalculated then jumps to the hit's page.
                if (((iKitabApp) BookReaderland.this.getApplication()).
                        isOfflineReady() ) {
                    // The application's isOfflineReady flag marks a pending search hit and
                    // getSessionToken supplies the term that highlightSearch marks. The flag is
                    // set again so that onSearchPagesCalculated sees it, picks the page and clears
                    // it.
                    webView.highlightSearch(((iKitabApp) BookReaderland.this.getApplication()).getSessionToken());
                    webView.setDonePageCalc(false);

                webView.loadUrl("javascript:window.HTMLOUT.calculatePageCountSearch(document.getElementsByTagName('html')[0].scrollWidth);");
                ((iKitabApp) BookReaderland.this.getApplication()).setOfflineReady(true);
                    // Only set here; the rest of the class reads it only in a log line.
                    isSearchSelection = true;

                }

                // Scrolls to the page held from before the load; onPageChanged ignores it if the new
                // chapter is shorter.
                onPageChanged(webView.getCurrentPage());

                // The lines that follow only log the view's size and visibility and read the spine
                // index.
                System.out.println("onPageFinished!!!!!!!!");
                Log.v("building","testWV height "+webView.getHeight());
                Log.v("building","testWV width"+webView.getWidth());
                Log.v("building","testWV visibility"+webView.getVisibility());

                webView.getCurrentSpineIndex();

                if (!skipPageReset) {

                    webView.setCurrentPage(1);


                } else{
                    skipPageReset=false;
                }
                // Going back a chapter lands on its last page. If the count is not ready yet,
                // onPagesCalculated makes the jump and clears the flag.
                if (webView.isPreviousChapter()){
                    // The last page is taken from the count the WebView holds right now.
                    System.out.println("isPreviousCh!");

                    webView.setCurrentPage(webView.getPageCount());
                    if(webView.getDonePageCalc()){
                        onPageChanged(webView.getCurrentPage());
                        webView.setPreviousCh(false);
                    }


                }

                // The page is clamped to the chapter's page count, so a bookmark saved at page 15
                // of a chapter that now has 12 pages opens on page 12. The application flag is
                // cleared too, so onResume does not repeat the jump.
                if (jumpToSelectedBookmark) {
                    System.out.println("bookmarkItem!");
                    jumpToSelectedBookmark = false;
                    ((iKitabApp) BookReaderland.this.getApplication()).setReloadRequired(false);
                    if(bookmarkPage<= webView.getPageCount())
                        webView.setCurrentPage(bookmarkPage);
                    else
                        webView.setCurrentPage(webView.getPageCount());
                    onPageChanged(webView.getCurrentPage());

                }
                // Same as the bookmark jump, for a note chosen elsewhere; clearing setSyncPending
                // stops onResume from repeating it.
                if (showNoteForPage) {
                    System.out.println("noteItem!");
                    showNoteForPage = false;
                    ((iKitabApp) BookReaderland.this.getApplication()).setSyncPending(false);
                    if(notePage<= webView.getPageCount())
                        webView.setCurrentPage(notePage);
                    else
                        webView.setCurrentPage(webView.getPageCount());
				 onPageChanged(webView.getCurrentPage());

                }
                // Same again for a chosen highlight, whose page came from getPageCount of the
                // application's spine item; setWifiOnly(false) clears the flag.
                if (isHighlighted) {
                    isHighlighted = false;
                    ((iKitabApp) BookReaderland.this.getApplication()).setWifiOnly(false);
                    if(highlightPage<= webView.getPageCount())
                        webView.setCurrentPage(highlightPage);
                    else
                        webView.setCurrentPage(webView.getPageCount());

                    onPageChanged(webView.getCurrentPage());

                }
                // Example: percentInChapter 0.75 and 12 pages give page 9. A fraction below
                // 1/pageCount gives page 0, which onPageChanged rejects.
                if (scrollToPending) {
                    // The fraction was set by onStopTrackingTouch before this chapter load
                    // started.
                    System.out.println("scrollTo!");
                    scrollToPending = false;

                    int page = (int) Math.floor(percentInChapter * webView.getPageCount());
                    System.out.println("pageCount" + webView.getPageCount());

                    System.out.println("page" + page);
                    System.out.println("current Spine: " + webView.getCurrentSpineIndex());
                    System.out.println("percentChap " + percentInChapter);
                    webView.setCurrentPage(page);

                    onPageChanged(webView.getCurrentPage());
                }
                // The saved chapter was already loaded by onActivityResult; this only moves to the
                // saved page, and 0 becomes 1.
                if (resumePending) {
                    System.out.println("isresume should go to page");
                    resumePending = false;
                    int pageToResume = currentBook.getLastPage();
                    int spineIndex = currentBook.getLastChapter();
                    if (pageToResume == 0)
                        pageToResume = 1;
                    if (spineIndex == 0)
                        spineIndex = 0;
                    webView.setCurrentSpineIndex(spineIndex);
                    webView.setCurrentPage(pageToResume);
                    onPageChanged(webView.getCurrentPage());


                } if (hasSavedHighlights) {
                    // Replays all stored highlights of the chapter now that it is in the page.
                    reHighlightSpine(webView.getCurrentSpineIndex());
                }
            }

            // A new load makes the old page count invalid until the script reports again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                System.out.println("onPageStarted");
                webView.setDonePageCalc(false);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.v("building","onReceivedError!!!!!!!!");

            }

            // Opens footnote links in a popover or in footNoteActivity instead of following them,
            // and lets every other link load normally.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String urlNewString) {

                System.out.println("shouldOverrideUrlLoading: "+urlNewString);
                // a note's link back to its reference is followed like any other link
                if ((urlNewString.contains("footnote") || urlNewString.contains("ftn")) && !urlNewString.matches(".*(footnote|ftn)ref.*")) {

                    // Reads the public screenLayout field by reflection; if that fails the value
                    // stays 1, and masking leaves the size class: 1 small, 2 normal, 3 large, 4
                    // xlarge.
                    Configuration config = getResources().getConfiguration();

                    int screenSize=1;

                    try {
                        screenSize = config.getClass().getDeclaredField("screenLayout").getInt(config);
                    } catch (Exception e) {
                    }

                    screenSize = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;

                    String footnotestr = "";
                    System.out.println("contains footnote or ftn url: " + urlNewString);
                    if (urlNewString.contains("footnote")) {
                        // The number is everything after "footnote", so "#footnote12" gives 12; a
                        // suffix that is not a number throws NumberFormatException out of this
                        // method.
                        int footnoteQ =Integer.parseInt(urlNewString.substring(urlNewString.indexOf("footnote")+8));
                        int spIndex = webView.getCurrentSpineIndex();
                        footnotestr = loadFootnote(spIndex,footnoteQ,0);
                        // Large and bigger screens get a 300 by 270 popover anchored at a
                        // zero-size rectangle 150 left of and 135 above the WebView centre; a
                        // WebView of 800 by 1000 puts it at 250, 365. Small and normal screens
                        // open footNoteActivity instead.
                        if(screenSize!=2&&screenSize!=1){
                            PopoverView fPopView = new PopoverView(context, R.layout.footnote);
                            fPopView.setDelegate(webView);
                            fPopView.setContentSizeForViewInPopover(new Point(300,270));
                            ViewGroup vg = (ViewGroup) webView.getParent();
                            Rect r = new Rect(webView.getWidth()/2-150, webView.getHeight()/2-135,
                                    webView.getWidth()/2-150, webView.getHeight()/2-135);
                            fPopView.setwebViewContent(footnotestr);
                            fPopView.showFromRect(vg,r,2,true);
                            System.out.println("tried to return 1");
                            return true;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("footnotenumber",footnoteQ);
                        bundle.putString("result", footnotestr);
                        Intent intent = new Intent(context, footNoteActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);

                        return true;
                    } else {
                        // The number follows the first "ftn" in the URL, and the spine comes from
                        // between "chapter_" and ".htm#": "chapter_3.htm#_ftn7" gives note 7 in
                        // spine 3. Without "chapter_" the last spine is searched.
                        int footnote = Integer.parseInt(urlNewString.substring(urlNewString.indexOf("ftn") + 3));

                        int spNum;
                        if(urlNewString.contains("chapter_"))
                            spNum = Integer.parseInt(urlNewString.substring(urlNewString.indexOf("chapter_")+8,urlNewString.indexOf(".htm#")));
                        else
                            spNum=spineCount-1;
                        footnotestr = loadFootnote(spNum,footnote,1);
                        if(screenSize!=2&&screenSize!=1)
                        {
                            PopoverView fPopView = new PopoverView(context, R.layout.footnote);
                            fPopView.setDelegate(webView);
                            fPopView.setContentSizeForViewInPopover(new Point(300,270));
                            ViewGroup vg = (ViewGroup) webView.getParent();
                            Rect r = new Rect(webView.getWidth()/2-150, webView.getHeight()/2-135,
                                    webView.getWidth()/2-150, webView.getHeight()/2-135);
                            fPopView.setwebViewContent(footnotestr);
                            fPopView.showFromRect(vg,r,2,true);
                            System.out.println("tried to return 1");
                            return true;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("footnotenumber",footnote);
                        bundle.putString("result", footnotestr);
                        Intent intent = new Intent(context, footNoteActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                        return true;
                    }
                } else {
                    System.out.println("does not contain url");

                    // Returning false lets the WebView load the URL itself.
                    super.shouldOverrideUrlLoading(view, urlNewString);


                    return false;
                }
            }
        });

        // Parses the unpacked book: the manifest and spine always, the NCX only for reflowable
        // books, then the content folder, and loads the chapter chosen above. Any exception is
        // only logged and leaves these fields null.
        EpubParser contentParser;
        try {
            contentParser = new EpubParser(unzipDirectory);

            contentParser.getOpfPath();

            System.out.println("contentParser.getRootFilePath();");

            manifest = contentParser.getManifest();
            spineTable = contentParser.getSpine();



            System.out.println("before navigation map");

            if(!isLandscape && !isPortrait){
                tableOfContents = contentParser.parseNcx();
            }


            System.out.println("after navigation map");

            bookContentsPath = contentParser.getContentDir();
            System.out.println("bookContentsPath");


            onSpineChanged(webView.getCurrentSpineIndex());
        } catch (Exception e) {
            System.out.println("problem parsing");
        }
    }


    public void setupButtons() {
        // The review screen returns through onActivityResult with isCreateReview, rating,
        // userName, reviewTitle and quoteContent.
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookReaderland.this, reviewBook.class);
                startActivityForResult(intent, 0);

            }
        });
        // Toggles a bookmark on the page on screen. Removing drops the first entry in memory that
        // matches the page and spine and passes that entry's getBookId() to deleteBookmark. Adding
        // stores a built title, then queries the rows on this page to learn the new row's id.
        bookmarkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                System.out.println("setOnClickListener////// button clicked: "+isBookmarked);
                if(isBookmarked){
                    isBookmarked = false;


                    bookmarkButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.bookmark_icon));

                    BookmarksRepository bookmarksRepo = new BookmarksRepository(context);
                    bookmarksRepo.open();
                    for (int i=0;i<bookmarks.size();i++) {

                        ReadingPosition bookmark= bookmarks.get(i);


                        int tempPageNumber= bookmark.getPageNumber();
                        int tempSpineIndex= bookmark.getChapterIndex();
                        int tempBookmarkID= bookmark.getBookId();

                        if((tempPageNumber == webView
                                .getCurrentPage() )&&(tempSpineIndex==webView.getCurrentSpineIndex())){
                            bookmarks.remove(i);
                            bookmarksRepo.deleteBookmark(tempBookmarkID);


                            break;
                        }



                    }
                    bookmarksRepo.close();

                }else{
                    isBookmarked=true;

                    BookmarksRepository bookmarksRepo = new BookmarksRepository(context);
                    bookmarksRepo.open();
                    String pageSeparator = "                 \u0635 ";
                    StringBuilder builder;
                    int pageNumber;
                    // Title rules: a chapter titled "Unknown" with no real page gives a prefix
                    // plus the spine index, such as "Chapter 3"; with real page 45 it gives a
                    // prefix, the spine index, a separator and 45. Any other title gives the
                    // title, the default separator and currentRealPage.
                    if(getChapterTitle().equals("Unknown")){
                        if(currentRealPage==-1){
                            if(((iKitabApp) BookReaderland.this. getApplication()).isNightMode())
                                builder = new StringBuilder("\u0627\u0644\u0641\u0635\u0644 ");
                            else
                                builder = new StringBuilder("Chapter ");
                            pageNumber =webView.getCurrentSpineIndex();
                        }
                        else{
                            if(((iKitabApp) BookReaderland.this.getApplication()).isNightMode()) {
                                builder = new StringBuilder("\u0627\u0644\u0641\u0635\u0644 ");
                                builder.append(webView.getCurrentSpineIndex());
                            }
                            else {
                                builder = new StringBuilder("Chapter ");
                                builder.append(webView.getCurrentSpineIndex());
                                pageSeparator = "                 p ";
                            }
                            builder.append(pageSeparator);
                            pageNumber =currentRealPage;
                        }

                    }
                    else{
                        builder = new StringBuilder(getChapterTitle());
                        builder.append(pageSeparator);
                        pageNumber =currentRealPage;
                    }

                    String chapTitle = builder.append(pageNumber).toString()
                            .replace(System.getProperty("line.separator"),"");
                    System.out.println("bookmarkTitle: "+chapTitle);


                    bookmarksRepo.insertBookmark(currentBook.getBookId(), chapTitle, webView.getCurrentSpineIndex(), webView.getCurrentPage());

                    int newID=0;
                    // If several rows match, the id of the last one read is kept.
                    Cursor mCur =bookmarksRepo.getBookmarkOnPage(currentBook.getBookId(), webView.getCurrentPage(), webView.getCurrentSpineIndex());
                    System.out.println("cursor count: "+mCur.getCount());
                    int count = mCur.getCount();
                    if(count>0){
                        mCur.moveToFirst();
                        do {
                            newID = (int) mCur.getLong(mCur.getColumnIndex("_id"));

                        } while(mCur.moveToNext());
                    }
                    mCur.close();
                    bookmarksRepo.close();

                    bookmarkButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.android_bkmark ));



                    // The entry in memory keeps the bare chapter title while the row keeps the
                    // built one, until onDataChanged or the next onCreate reloads the rows.
                    ReadingPosition bookmark = new ReadingPosition(newID,currentBook.getBookId(), getChapterTitle(),webView.getCurrentSpineIndex(), webView.getCurrentPage() );
                    bookmarks.add(bookmark);

                }
            }


        });




        // With a note on the page it opens the editor on that note's text and id; otherwise it
        // opens an empty editor for the page, passing currentRealPage. The popover layout and size
        // depend on the screen size class.
        noteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("setOnClickListener////// button clicked: "+hasNoteOnPage);

                if(hasNoteOnPage){
                    noteButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.black_note));
                    NotesRepository notesRepo = new NotesRepository(context);
                    notesRepo.open();

                    int entryID;
                    Cursor mcur =notesRepo.getNotesForBook(currentBook
                            .getBookId());

                    String noteContent;

                    int count=mcur.getCount();


                    if(count>0){
                        mcur.moveToFirst();

                        int spine_index;
                        int page_number;
                        // stops at the note of the current page, else keeps the last row
                        do {
                            // The loop condition reads the current page and spine from the WebView
                            // on every row.
                            System.out.println("mcur hasnext");
                            entryID = (int) mcur.getLong(mcur.getColumnIndex("_id"));
                            mcur.getLong(mcur.getColumnIndex("book_id"));
                            noteContent = mcur.getString(mcur.getColumnIndex("note_content"));
                            spine_index = (int) mcur.getLong(mcur.getColumnIndex("spine_index")) ;
                            page_number = (int) mcur.getLong(mcur.getColumnIndex("page_number"));
                            mcur.getLong(mcur.getColumnIndex("font"));
                        } while((page_number != webView.getCurrentPage()
                                || spine_index != webView.getCurrentSpineIndex()) && mcur.moveToNext());
                    }
                    else {
                        // -1 tells showNoteEditor that there is no stored row.
                        noteContent="";
                        entryID=-1;
                    }
                    mcur.close();
                    notesRepo.close();

                    hasNoteOnPage = true;
                    noteButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.notes_colored ));

                    final PopoverView fPopView = new PopoverView(context, R.layout.create_note);
                    fPopView.setDelegate(webView);
                    fPopView.setPopDelegate(BookReaderland.this);


                    Display display = getWindowManager().getDefaultDisplay();
                    int width =display.getWidth();
                    int height =display.getHeight();
                    Rect r;
                    System.out.println("nothing at all");
                    ViewGroup vg = (ViewGroup) webView.getParent();


                    System.out.println("width: "+width);
                    System.out.println("height: "+height);

                    Configuration config = getResources().getConfiguration();

                    int screenSize=1;

                    try {
                        screenSize = config.getClass().getDeclaredField("screenLayout").getInt(config);
                    } catch (Exception e) {
                    }

                    screenSize = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;
                    System.out.println("screenType: "+screenSize);

                    // Normal screens get a 500 by 570 popover; large, xlarge and all others get
                    // 300 by 270. The first two values of the rectangle are the WebView centre
                    // shifted by fixed amounts: an 800-wide view gives 350 for normal and 550
                    // otherwise.
                    if(screenSize==2){
                        System.out.println("SCREENLAYOUT_SIZE_NORMAL: ");
                        fPopView.setContentSizeForViewInPopover(new Point(500,570));
                        int w = (webView.getWidth()/2)-(50);
                        int h = (webView.getHeight()/2)+(50);
                        r = new Rect(w,h,500,570);
                        System.out.println("is small");
                    }
                    else {
                        if(screenSize==3){
                            System.out.println("SCREENLAYOUT_SIZE_LARGE: ");
                            fPopView.setContentSizeForViewInPopover(new Point(300,270));

                            int w = (webView.getWidth()/2)+(150);
                            int h = (webView.getHeight()/2)+(135);
                            r = new Rect(w,h,300,270);}
                        else if(screenSize==4){
                            System.out.println("SCREENLAYOUT_SIZE_XLARGE: ");
                            fPopView.setContentSizeForViewInPopover(new Point(300,270));

                            int w = (webView.getWidth()/2)+(150);
                            int h = (webView.getHeight()/2)+(135);
                            r = new Rect(w,h,300,270);
                        }
                        else{
                            System.out.println("SCREENLAYOUT_SIZE_MASK: ");
                            fPopView.setContentSizeForViewInPopover(new Point(300,270));


                            int w = (webView.getWidth()/2)+(150);
                            int h = (webView.getHeight()/2)+(135);
                            r = new Rect(w,h,300,270);
                        }
                        System.out.println("is big");
                    }

                    fPopView.showNoteEditor(webView.getCurrentSpineIndex(), webView.getCurrentPage(), fontSize, currentBook
                            .getBookId(), noteContent, entryID,((iKitabApp) BookReaderland.this.getApplication()).isNightMode());

                    fPopView.showFromRect(vg,r,2,true);
                }else{

                    Configuration config = getResources().getConfiguration();

                    int screenSize=1;

                    try {
                        screenSize = config.getClass().getDeclaredField("screenLayout").getInt(config);
                    } catch (Exception e) {
                    }

                    screenSize = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;
                    System.out.println("screenType: "+screenSize);

                    PopoverView fPopView;
                    // Small and normal screens (size class below 3) get the mini note layout.
                    if(screenSize<3){
                        fPopView = new PopoverView(context, R.layout.create_note_mini);
                    }
                    else{
                        fPopView = new PopoverView(context, R.layout.create_note );

                    }

                    fPopView.setDelegate(webView);

                    fPopView.setPopDelegate(BookReaderland.this);


                    Display display = getWindowManager().getDefaultDisplay();
                    int width =display.getWidth();
                    int height =display.getHeight();


                    Rect r;

                    ViewGroup vg = (ViewGroup) webView.getParent();


                    System.out.println("width: "+width);
                    System.out.println("height: "+height);

                    if(screenSize==2){
                        System.out.println("SCREENLAYOUT_SIZE_NORMAL: ");
                        fPopView.setContentSizeForViewInPopover(new Point(500,570));
                        int w = (webView.getWidth()/2)-(50);
                        int h = (webView.getHeight()/2)+(50);
                        r = new Rect(w,h,500,570);
                        System.out.println("is small");
                    }
                    else {
                        if(screenSize==3){
                            System.out.println("SCREENLAYOUT_SIZE_LARGE: ");
                            fPopView.setContentSizeForViewInPopover(new Point(300,270));

                            int w = (webView.getWidth()/2)+(150);
                            int h = (webView.getHeight()/2)+(135);
                            r = new Rect(w,h,300,270);}
                        else if(screenSize==4){
                            System.out.println("SCREENLAYOUT_SIZE_XLARGE: ");
                            fPopView.setContentSizeForViewInPopover(new Point(300,270));

                            int w = (webView.getWidth()/2)+(150);
                            int h = (webView.getHeight()/2)+(135);
                            r = new Rect(w,h,300,270);
                        }
                        else{
                            System.out.println("SCREENLAYOUT_SIZE_MASK: ");
                            fPopView.setContentSizeForViewInPopover(new Point(300,270));


                            int w = (webView.getWidth()/2)+(150);
                            int h = (webView.getHeight()/2)+(135);
                            r = new Rect(w,h,300,270);
                        }
                        System.out.println("is big");
                    }

                    int curPage= webView.getCurrentPage();
                    System.out.println("page is "+curPage);
                    fPopView.showNoteEditorForPage(webView.getCurrentSpineIndex(), curPage, fontSize,
                            currentBook
                                    .getBookId(), currentRealPage,((iKitabApp) BookReaderland.this.getApplication()).isNightMode());
                    fPopView.showFromRect(vg,r,2,true);
                }
            }
        });


        // Opens the table of contents, providing it to the application first if none is set there.
        // "fix" marks fixed-layout books. A chosen entry comes back through the application's
        // isLoggedIn flag and catalog source, which onResume reads.
        tocButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((iKitabApp) BookReaderland.this.getApplication())
                        .getLocalDataSource() == null) {
                    iKitabApp data = (iKitabApp) BookReaderland.this
                            .getApplication();
                    data.setLocalDataSource(tableOfContents);
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("NOTE", true);
                if(isLandscape||isPortrait){
                    bundle.putBoolean("fix", true);
                }

                Intent intent = new Intent(BookReaderland.this,TOCTabLayout.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);

            }
        });

        // The search key in onKeyDown opens the same search.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                openSearch();
            }
        });




        // Saves the place and leaves the reader: it reports stats, stores the chapter and page,
        // locks the book so the next opening resumes there, and writes it to BookDatabase before
        // the WebView is torn down and the activity finishes.
        libraryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sendReadingStats();
                currentBook.setLastPage(webView
                        .getCurrentPage());
                currentBook.setLastChapter(webView
                        .getCurrentSpineIndex());
                currentBook.lock();

                String sessionToken = ((iKitabApp) BookReaderland.this
                        .getApplication()).getSessionToken();

                BookDatabase bh = new BookDatabase(context,
                        sessionToken);
                bh.open();
                boolean didUpdate = bh.updateBook(currentBook);
                System.out.println("didupdate: " + didUpdate);
                bh.close();
                System.out.println("setLastPageAccessed: "
                        + webView
                        .getCurrentPage());

                loadingDialog.dismiss();

                webView.removeCallbacks(null);

                webView.clearCache(true);
                webView.clearFocus();
                webView.destroyDrawingCache();
                webView.destroy();
                BookReaderland.this.finish();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(awaitingLengths) //don't launch until we know the length of the book otherwise UI disoriented
                    return;

                Configuration config = getResources().getConfiguration();

                int screenSize=1;

                try {
                    screenSize = config.getClass().getDeclaredField("screenLayout").getInt(config);
                } catch (Exception e) {
                }

                screenSize = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;
                // Small and normal screens open bookSettingsActivity, whose choices return through
                // onActivityResult. Larger screens use a popover that calls onPageSelected,
                // onTextSizeChanged and the theme methods.
                if(screenSize==2||screenSize==1){


                    System.out.println("current fontSize: " + String.valueOf(fontSize));
                    Bundle bundle= new Bundle();
                    bundle.putInt("currentBack", backgroundMode);


                    bundle.putInt("fontSize", fontSize);
                    bundle.putFloat("brightness", brightness);
                    bundle.putBoolean("isArabic", ((iKitabApp) BookReaderland.this.getApplication()).isNightMode());

                    Intent intent = new Intent(BookReaderland.this, bookSettingsActivity.class);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 0);
                    return;

                }
                final PopoverView fPopView = new PopoverView(context, R.layout.settings);
                fPopView.setDelegate(webView);
                fPopView.setPopDelegate(BookReaderland.this);
                Display display = getWindowManager().getDefaultDisplay();
                int width =display.getWidth();
                int height =display.getHeight();
                ViewGroup vg = (ViewGroup) webView.getParent();
                System.out.println("width: "+width);
                System.out.println("height: "+height);

                Rect r;
                System.out.println("screenType: "+screenSize);

                // Popover sizes: normal 500 by 770; large 300 by 500; xlarge and others 300 by
                // 400.
                if(screenSize==2){
                    System.out.println("SCREENLAYOUT_SIZE_NORMAL: ");
                    fPopView.setContentSizeForViewInPopover(new Point(500,770));
                    int w = (webView.getWidth()/2)-(50);
                    int h = (webView.getHeight()/2)+(500);
                    r = new Rect(w,h,500,1000);
                    System.out.println("is small");
                }
                else {
                    if(screenSize==3){
                        System.out.println("SCREENLAYOUT_SIZE_LARGE: ");
                        fPopView.setContentSizeForViewInPopover(new Point(300,500));

                        int w = (webView.getWidth()/2)+(100);
                        int h = (webView.getHeight()/2)+(200);
                        r = new Rect(w,h,300,500);}
                    else if(screenSize==4){
                        System.out.println("SCREENLAYOUT_SIZE_XLARGE: ");
                        fPopView.setContentSizeForViewInPopover(new Point(300,400));

                        int w = (webView.getWidth()/2)+(100);
                        int h = (webView.getHeight()/2)+(200);
                        r = new Rect(w,h,300,400);
                    }
                    else{
                        System.out.println("SCREENLAYOUT_SIZE_MASK: ");
                        fPopView.setContentSizeForViewInPopover(new Point(300,400));


                        int w = (webView.getWidth()/2)+(100);
                        int h = (webView.getHeight()/2)+(200);
                        r = new Rect(w,h,300,400);
                    }
                    System.out.println("is big");
                }

                // The popover starts from the current font, brightness and language, and reports
                // changes back through onPageSelected, onTextSizeChanged and the theme methods.
                fPopView.applyThemeSettings(fontSize,brightness,((iKitabApp) BookReaderland.this.getApplication()).isNightMode());
                fPopView.showFromRect(vg,r,2,true);
            }
        });



        // Shows elapsed and estimated remaining reading time and the pages turned. Small and
        // normal screens use timerActivity, which returns currentStatus to start or stop the
        // timer; larger screens use a popover that calls onLoad and onDismiss.
        timerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(awaitingLengths) //don't launch until we know the length of the book otherwise UI disoriented
                    return;

                Configuration config = getResources().getConfiguration();

                int screenSize=1;

                try {
                    screenSize = config.getClass().getDeclaredField("screenLayout").getInt(config);
                } catch (Exception e) {
                }

                screenSize = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;

                // 1 while a timer is running, so the screen can offer to stop it.
                int currentStatus=timerRunning ? 1 : 0;

                if(screenSize==2||screenSize==1){
                    calculateTiming();
                    Bundle bundle= new Bundle();
                    // The default label, replaced by English "pages read: " when the language flag
                    // is false.
                    String pagesRead="\u0639\u062f\u062f \u0627\u0644\u0635\u0641\u062d\u0627\u062a: "+pageCounter;
                    if(!((iKitabApp) BookReaderland.this.getApplication()).isNightMode())
                        pagesRead = "pages read: " + pageCounter;

                    bundle.putString("TimeElapse",timeElapsed);
                    bundle.putString("duringTime",duringTime);
                    bundle.putString("pagesRead",pagesRead);
                    bundle.putInt("currentStatus",currentStatus);
                    bundle.putBoolean("isArabic", ((iKitabApp) BookReaderland.this.getApplication()).isNightMode());
                    Intent intent = new Intent(BookReaderland.this, timerActivity.class);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 0);
                    return;

                }
                final PopoverView fPopView = new PopoverView(context, R.layout.timer);

                fPopView.setDelegate(webView);
                fPopView.setPopDelegate(BookReaderland.this);
                Display display = getWindowManager().getDefaultDisplay();
                int width =display.getWidth();
                int height =display.getHeight();
                ViewGroup vg = (ViewGroup) webView.getParent();
                System.out.println("width: "+width);
                System.out.println("height: "+height);

                Rect r;
                System.out.println("screenType: "+screenSize);

                if(screenSize==2){
                    System.out.println("SCREENLAYOUT_SIZE_NORMAL: ");
                    fPopView.setContentSizeForViewInPopover(new Point(500,770));
                    int w = (webView.getWidth()/2)-(50);
                    int h = (webView.getHeight()/2)+(500);
                    r = new Rect(w,h,500,770);
                    System.out.println("is small");
                }
                else {
                    if(screenSize==3){
                        System.out.println("SCREENLAYOUT_SIZE_LARGE: ");
                        fPopView.setContentSizeForViewInPopover(new Point(500,250));

                        int w = (webView.getWidth()/2)-(50);
                        int h = (webView.getHeight()/2)+(150);
                        r = new Rect(w,h,500,250);}
                    else if(screenSize==4){
                        System.out.println("SCREENLAYOUT_SIZE_XLARGE: ");
                        fPopView.setContentSizeForViewInPopover(new Point(500,250));

                        int w = (webView.getWidth()/2)-(50);
                        int h = (webView.getHeight()/2)+(150);
                        r = new Rect(w,h,500,250);
                    }
                    else{
                        System.out.println("SCREENLAYOUT_SIZE_MASK: ");
                        fPopView.setContentSizeForViewInPopover(new Point(500,250));
                        int w = (webView.getWidth()/2)-(50);
                        int h = (webView.getHeight()/2)+(150);
                        r = new Rect(w,h,500,250);
                    }
                    System.out.println("is big");
                }

                calculateTiming();
                fPopView.setTimerContent("\u0639\u062f\u062f \u0627\u0644\u0635\u0641\u062d\u0627\u062a: "+pageCounter,timeElapsed,duringTime,currentStatus);
                fPopView.showFromRect(vg,r,2,true);
            }
        });
    }

    /**
     * Counts forward page turns for the timer.
     */
    @Override
    public void prepareForward() {
        pageCounter++;
    }

    /**
     * White theme. If night colours are on, the page script undoes them; otherwise the chapter is
     * reloaded from pageHtml with a white background, keeping the page.
     */
    @Override
    public void onBack() {
        backgroundMode = 0;
        findViewById(R.id.mywebviewrl)
                .setBackgroundColor(Color.WHITE);
        findViewById(R.id.mywebview1)
                .setBackgroundColor(Color.WHITE);

        // Coming from night mode only the page script changes colours. Otherwise the page is
        // reloaded from pageHtml with a white background, on the same page.
        if(nightMode){

            // The page script removes the night colours, so no reload is needed.
            nightMode = false;


            webView.loadUrl("javascript:window.makeDayMode();");
        } else{
            // the reload keeps the current page, as the sepia one does
            skipPageReset = true;
            // Posted so that the reload runs on the UI thread after the current event;
            // onPageChanged then scrolls using the page count the WebView holds.
            webView.setBgColor("white");
            webView.post(new Runnable() {
                public void run() {
                    webView.loadDataWithBaseURL(currentUrl, pageHtml, "text/html", "utf-8", "about:blank");
                    onPageChanged(webView.getCurrentPage());
                }
            });

        }

    }

    /**
     * Night theme. backgroundMode is set even when night mode is already on, in which case nothing
     * else changes; otherwise both backgrounds turn black and the page script applies night
     * colours.
     */
    @Override
    public void onNext() {

        backgroundMode = 1;
        if(nightMode){
            return;
        }
        else{
            nightMode = true;

            findViewById(R.id.mywebviewrl)
                    .setBackgroundColor(Color.BLACK);

            findViewById(R.id.mywebview1)
                    .setBackgroundColor(Color.BLACK);

            webView.loadUrl("javascript:window.makeNightMode();");
            webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
        }
    }
    /**
     * The page width that onPageChanged multiplies by the page number to scroll.
     */
    @Override
    public int getDisplayWidth() {
        return displayWidth;
    }

    /**
     * Rereads every note and bookmark of the book, sets both buttons for the current page, and
     * fills notes and bookmarks with the rows afresh.
     */
    @Override
    public void onDataChanged() {
        // The button images and flags are reset first, so they end up showing only what the rows
        // say about the page on screen.
        System.out.println("onDataChanged");

        NotesRepository notesRepo = new NotesRepository(context);
        notesRepo.open();
        Cursor mCur =notesRepo.getNotesForBook(currentBook
                .getBookId());

        noteButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.black_note  ));
        hasNoteOnPage = false;
        notes.clear();

        if(mCur.getCount()>0){
            mCur.moveToFirst();

            do {
                System.out.println("mcur hasnext");
                int id = (int) mCur.getLong(mCur.getColumnIndex("_id"));
                int book = (int)
                        mCur.getLong(mCur.getColumnIndex("book_id"));
                String noteContent = mCur.getString(mCur.getColumnIndex("note_content"));
                int spineIndex = (int) mCur.getLong(mCur.getColumnIndex("spine_index")) ;
                int pageNumber = (int) mCur.getLong(mCur.getColumnIndex("page_number"));
                int font = (int) mCur.getLong(mCur.getColumnIndex("font"));
                System.out.println("page_number: "+pageNumber+", testWV.getCurrentPage(): "+webView.getCurrentPage());

                if(pageNumber == webView
                        .getCurrentPage() &&spineIndex==webView.getCurrentSpineIndex()){
                    hasNoteOnPage=true;
                    noteButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.notes_colored ));
                }
                noteContent = noteContent.replace(System.getProperty("line.separator"),"");
                System.out.println("bookmark_title: "+noteContent);
                BookmarkEntry note = new BookmarkEntry(id,book, noteContent,spineIndex,pageNumber,font);
                notes.add(note);

            } while(mCur.moveToNext());
        }
        mCur.close();
        notesRepo.close();

        System.out.println("updatebookmarkArray");
        BookmarksRepository bookmarksRepo = new BookmarksRepository(context);
        bookmarksRepo.open();
        Cursor bCur =bookmarksRepo.getBookmarksForBook(currentBook
                .getBookId());

        bookmarkButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.bookmark_icon ));
        isBookmarked = false;
        bookmarks.clear();

        if(bCur.getCount()>0){
            bCur.moveToFirst();

            do {
                System.out.println("mcur hasnext");
                int id = (int) bCur.getLong(bCur.getColumnIndex("_id"));
                int book = (int)
                        bCur.getLong(bCur.getColumnIndex("book_id"));
                String bookmarkTitle = bCur.getString(bCur.getColumnIndex("bookmark_title"));
                int spineIndex = (int) bCur.getLong(bCur.getColumnIndex("spine_index")) ;
                int pageNumber = (int) bCur.getLong(bCur.getColumnIndex("page_number"));
                if(pageNumber == webView
                        .getCurrentPage() &&spineIndex==webView.getCurrentSpineIndex()){
                    isBookmarked = true;
                    bookmarkButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.android_bkmark));
                }
                bookmarkTitle = bookmarkTitle.replace(System.getProperty("line.separator"),"");
                System.out.println("bookmark_title: "+bookmarkTitle);
                ReadingPosition bookmark = new ReadingPosition(id,book, bookmarkTitle,spineIndex,pageNumber);
                bookmarks.add(bookmark);

            } while(bCur.moveToNext());
        }
        bCur.close();
        bookmarksRepo.close();
    }

    /**
     * Replaces the menu of the first selection action mode with the items of R.menu.menu, each
     * shown always and routed to onMenuAction. The items are copied into a list before the menu is
     * cleared, since clearing removes them. A mode started while one is tracked keeps its own
     * menu.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        System.out.println("onActionModeStarted");

        if (actionMode == null) {
            actionMode = mode;
            Menu menu = mode.getMenu();
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.menu, menu);

            List<MenuItem> buttonsToShow = new ArrayList<MenuItem>();
            for(int i=0; i < menu.size(); i++) {
                buttonsToShow.add(menu.getItem(i));
            }
            menu.clear();
            int order = 0;
            for(MenuItem button : buttonsToShow) {
                addActionMenuItem(menu, button, order++, true);
            }

        }
        super.onActionModeStarted(mode);
    }

    /**
     * Clearing the reference lets the next selection get the custom menu.
     */
    @Override
    public void onActionModeFinished(ActionMode mode) {
        actionMode = null;
        super.onActionModeFinished(mode);
        System.out.println("onActionModeFinished");
    }

    /**
     * Closes the selection mode once a context menu item is picked.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (actionMode != null) {
            actionMode.finish();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return true;
    }

    /**
     * Returning false here keeps the options menu from being shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * The menu key is consumed without action, and the search key opens search.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            openSearch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            System.out.println("search2");
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Same save as the library button: reports stats, stores the chapter and page, locks the book
     * so the next opening resumes there, and writes it to BookDatabase before finishing.
     */
    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed");
        sendReadingStats();
        webView.removeCallbacks(null);
        webView.clearCache(true);
        webView.clearFocus();
        webView.destroyDrawingCache();
        webView.destroy();
        loadingDialog.dismiss();
        currentBook.setLastPage(webView.getCurrentPage());
        currentBook.setLastChapter(webView.getCurrentSpineIndex());
        currentBook.lock();
        String sessionToken = ((iKitabApp) getApplication()).getSessionToken();
        BookDatabase bh = new BookDatabase(context, sessionToken);
        bh.open();
        boolean didUpdate = bh.updateBook(currentBook);
        System.out.println("didupdate: " + didUpdate);
        bh.close();
        System.out.println("setLastPageAccessed: " + webView.getCurrentPage());
        finish();
        super.onBackPressed();
    }

    /**
     * Sets the window brightness despite the name. The raw value is stored first; it is then
     * clamped to 20 to 80 and divided by 100, so 95 gives 0.8 and 10 gives 0.2.
     */
    @Override
    public void onTextSizeChanged(float progress) {
        System.out.println("progress: "+progress);
        ((iKitabApp) this.getApplication()).setZoomLevel(progress);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        if(progress>80)
            progress=80;
        if(progress<20)
            progress=20;
        layout.screenBrightness = progress / 100;
        getWindow().setAttributes(layout);

    }

    /**
     * Sets the font size despite the name: it stores the size, applies it, marks the count stale
     * and asks for a recount, as the font buttons do.
     */
    @Override
    public void onPageSelected(int progress) {
        System.out.println("changeFontS: "+progress);
        ((iKitabApp) this.getApplication()).setFontSize(progress);
        fontSize = progress;
        applyFontSize(fontSize);
        webView.setDonePageCalc(false);
        webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementsByTagName('html')[0].scrollWidth);");
        updatePageOffset();
    }

    /**
     * An empty result shows a toast in the chosen language; otherwise DictActivity shows the word
     * and the HTML definitions.
     */
    @Override
    public void showDefinition(String word, String result, boolean isEmpty) {
        Bundle bundle = new Bundle();
        bundle.putString("selected", word);
        bundle.putString("result", result);
        bundle.putBoolean("isArabic", ((iKitabApp) getApplication()).isNightMode());
        bundle.putBoolean("isEmpty", isEmpty);
        if (isEmpty) {
            Toast toast = Toast.makeText(this,
                    ((iKitabApp) getApplication()).isNightMode()
                    ? "\u0627\u0644\u0643\u0644\u0645\u0629 \u063a\u064a\u0631 \u0645\u0648\u062c\u0648\u062f\u0629"
                    : "definition not found", Toast.LENGTH_LONG);
            toast.show();
        } else {
            Intent intent = new Intent(this, DictActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// From the first result on, onCurrentPageChanged recomputes the position instead of showing the raw
    	// number it is given.
    	isLoading = true;
        // The bar is shown and wired on every result, even before its maximum is known.
        System.out.println("onActivityResult");
        System.out.println("set visibility ");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setOnSeekBarChangeListener(BookReaderland.this);
        System.out.println("setOnSeekBarChangeListener ");

        System.out.println("requestCode: "+requestCode);
        System.out.println("resultCode: "+resultCode);
        if (resultCode == RESULT_OK) {
            System.out.println("RESULT_OK ");
            // A word from a child screen is looked up; each key and value pair becomes one
            // paragraph of HTML, and the list is emptied as it is read.
            if (data.hasExtra("word")) {
                String word = data.getExtras().getString("word");
                ArrayList<KeyValue> conn = searchDictionary(word);
                String results="";
                boolean isEmpty=false;
                if(conn.isEmpty()){
                    System.out.println("list is empty 2");
                    isEmpty = true;
                }
                while (!conn.isEmpty()) {
                    KeyValue entry = conn.get(0);
                    results += "<p><b><font size='6'>"+entry.getKey()+": </font></b><i><font size='5'>"+entry.getValue()+"</font></i></p>";
                    conn.remove(0);
                }
                System.out.println("second result: "+results);

                showDefinition(word,results,isEmpty);

            }
            else if(data.hasExtra("currentStatus")){
                // 1 starts the timer from now, with the bar's current progress as the starting
                // point; anything else stops and resets it.
                int currentStatus = data.getExtras().getInt("currentStatus");
                System.out.println("onActivityResult currentStatus: "+currentStatus);
                if(currentStatus==1){
                    timerRunning=true;
                    startTime=System.currentTimeMillis();
                    seekBarInitial=progressBar.getProgress();
                    System.out.println("starttimer");
                    pageCounter=0;
                }
                else{
                    resetTimer();
                    timerRunning=false;
                }

            }
            else if(data.hasExtra("fontSize")){
                System.out.println("isSettings");
                // Background 0 is white, 1 night, and any other value sepia; the font and
                // brightness are then applied and stored.
                int back = data.getExtras().getInt("background");
                System.out.println("chosen back: "+back);
                if(back==0){
                    onBack();
                }
                else if(back==1){
                    onNext();
                }
                else{
                    onBookmark();
                }
                int font = data.getExtras().getInt("fontSize");
                onPageSelected(font);
                fontSize=font;
                System.out.println("chosen font: "+font);
                ((iKitabApp) this.getApplication()).setFontSize(font);
                float brig =data.getExtras().getFloat("brightness");
                onTextSizeChanged(brig);
                brightness=brig;
                System.out.println("chosen brightness: "+brig);
                ((iKitabApp) this.getApplication()).setZoomLevel(brig);
            }
            else if(data.hasExtra("isCreateReview")){
            	
            	// Sends the review on a worker thread through sendReview.
            	System.out.println("isCreateReview");
            	int rating = data.getExtras().getInt("rating");
            	String userName = data.getExtras().getString("userName");
            	String reviewTitle = data.getExtras().getString("reviewTitle");
            	String quoteContent = data.getExtras().getString("quoteContent");
            	sendReview( userName,
           			 reviewTitle,
          			 quoteContent,
           			 rating);
            	
            }

        }
        if(!awaitingLengths)
        	return;
        // Cleared even when no lengths came back. After this the settings and timer buttons
        // respond, and onSpineChanged stops calling openLoadAll.
        awaitingLengths=false;
        // Only the first result gets here. When it carries lengths, they, totalLength and
        // realPageExists replace the defaults; without them, or with a null array, the method
        // returns before the resume below.
        if(resultCode == RESULT_OK && data.hasExtra("lengths")){
        	

    		if(data.getExtras().getIntArray("lengths")!=null) {
            	chapterLengths = data.getExtras().getIntArray("lengths");
        	    totalLength = data.getExtras().getInt("totalLength");
        	    hasRealPages = data.getExtras().getBoolean("realPageExists");
    		}
        if(chapterLengths==null){
        	System.out.println("lengths is null");
        	return;
        }
        	System.out.println("lengths is not null");
        	if(hasRealPages){
        		String pageInfoReturned = data.getExtras().getString("bookPages");
        		System.out.println("pageInfoReturned: "+pageInfoReturned);
    	        // Each '#' entry reads like "Spine: 2 length: 5000 pageCount: 20 array of pages:
    	        // ...", giving spine 2, length 5000 and count 20; the page list is split on "$",
    	        // escaped because split takes a regular expression.
    	        String[] realpage= pageInfoReturned.split("#");
    	        bookPages = new BookSpine[realpage.length];

    	        for(int i=0; i<realpage.length;i++){
    	        	String entry=realpage[i];
    	        	String spineString = entry.substring(entry.indexOf("Spine: ")+7,entry.indexOf("length")-1);
    	        	String lengthPart = entry.substring(entry.indexOf("length: "));
    	        	System.out.println("spineStr: "+spineString);
    	        	int spineNum=Integer.parseInt(spineString);
    	        	String lengthString = lengthPart.substring(lengthPart.indexOf("length: ")+8,lengthPart.indexOf("pageCount")-1);
    	        	System.out.println("lengthStr: "+lengthString);
    	        	String pageCountPart =lengthPart.substring(lengthPart.indexOf("pageCount: "));
    	        	int curSpLength=Integer.parseInt(lengthString);
    	        	String pageCountString =pageCountPart.substring(pageCountPart.indexOf("pageCount: ")+11,pageCountPart.indexOf("array of pages")-1);
    	        	String pagesString = pageCountPart.substring(pageCountPart.indexOf("array of pages: ")+17);
    	        	System.out.println("pageCountStr: "+pageCountString);
    	        	int pageCount=Integer.parseInt(pageCountString);
    	        	System.out.println("entry: "+pagesString);
    	        	String[] chapterPages = pagesString.split("\\$");
    	        	BookSpine spine = new BookSpine(spineNum,pageCount,chapterPages,curSpLength);


    	        	bookPages[i]=spine;

    	        }


    	        	// Example: realpage "h#s0-1-2-3#s1-4-5" skips the text before the first '#'
    	        	// and the part before each group's first '-', giving realPages {1,2,3} and
    	        	// {4,5}, counts 3 and 2, and lastRealPage 5. The array has one row more than
    	        	// the groups, and that last row stays null.
    	        	lastRealPage=0;
    	        	addSpine =data.getExtras().getInt("addSpine");
    	        	String seperatedArray= data.getExtras().getString("realpage");
    	        	String[] seperated = seperatedArray.split("#");

    	        	realPages = new int[seperated.length][];
    	        	realPageCounts=new int[seperated.length];
    	        	String realPagesOutput = "";
    	        	System.out.println("SpineCount: "+spineCount);
    	        	System.out.println("seperatedArray length: "+seperated.length);
    	        	for(int i=0; i<seperated.length-1;i++){
    	        		String result2=seperated[i+1];
    	        		if(result2==null)
    	        			return;
    	        		String[] seperatedb = result2.split("-");
    	        		realPages[i] = new int[seperatedb.length-1];
    	        		realPageCounts[i]= seperatedb.length-1;

    	        		realPagesOutput+=realPageCounts[i]+"-";

    	        		for(int n=1; n<seperatedb.length;n++){
    	        			System.out.println("seperated "+seperatedb[n]);
    	        			realPages[i][n-1] = Integer.parseInt(seperatedb[n]);
    	        			lastRealPage = realPages[i][n-1];
    	        			realPagesOutput+=lastRealPage+"-";
    	        			System.out.println("lastRealPage: "+lastRealPage);
    	        		}
    	        		realPagesOutput+="#";
    	        	}


    	        	System.out.println("seekbar ");
    	        	// A full bar is the start of the book, because the bar counts down.
    	        	progressBar.setMax(lastRealPage);
    	        	progressBar.setProgress(lastRealPage);
    	        }
        	else{
        		progressBar.setMax(totalLength);
            	progressBar.setProgress(totalLength);
        	}
            
             System.out.println("set visibility ");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setOnSeekBarChangeListener(BookReaderland.this);
                System.out.println("setOnSeekBarChangeListener ");


        }
        // After the lengths arrive, a saved position is unlocked and its chapter reloaded;
        // onPageFinished then sees resumePending and moves to the saved page.
        if (currentBook.isLocked()) {

            currentBook.unlock();
            resumePending = true;
            onSpineChanged(webView.getCurrentSpineIndex());
        }


    }

    /**
     * Builds the dialogs that showDialog asks for: 0 the font buttons, 1 and 2 connection failure,
     * 3 and 4 review failure. The odd ids use reshaped, right-aligned resource text and the even
     * ones English, left-aligned text. Managed dialogs are created once per id and then reused.
     */
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder adb=new AlertDialog.Builder(context);


        switch (id) {
            case 0:
                System.out.println("DIALOG_FONT_SIZE");
                LayoutInflater factory = getLayoutInflater();
                final View textEntryView =factory.inflate(R.layout.font_settings, null);
                Button increase =(Button)textEntryView.findViewById(R.id.font_inc_btn);
                Button decrease =(Button)textEntryView.findViewById(R.id.font_dec_btn);

                increase.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        increaseFont();
                    }
                });
                decrease.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        decreaseFont();
                    }
                });

                return new AlertDialog.Builder(this).setView(textEntryView).create();
            case 1:
                System.out.println("DIALOG_CONNECTION_FAILED");

                TextView tv = new TextView(this);
                tv.setText(ArabicText.reshape(getString(R.string.connection_failed_text)));
                tv.setGravity(Gravity.RIGHT);
                adb.setTitle(ArabicText.reshape(getString(R.string.connection_failed_title)));
                adb.setView(tv);
                adb.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                return adb.create();
            case 2:
                System.out.println("DIALOG_CONNECTION_FAILE_ENG");

                TextView tv1 = new TextView(this);
                tv1.setText(getString(R.string.connection_failed_text_eng));
                tv1.setGravity(Gravity.LEFT);
                adb.setTitle(getString(R.string.connection_failed_title_eng));
                adb.setView(tv1);
                adb.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                return adb.create();
            case 3:
                System.out.println("DIALOG_ADD_REVIEW_FAILED");

                TextView tv2 = new TextView(this);
                tv2.setText(ArabicText.reshape(getString(R.string.add_review_failed_text)));
                tv2.setGravity(Gravity.RIGHT);
                adb.setTitle(ArabicText.reshape(getString(R.string.add_review_failed_title)));
                adb.setView(tv2);
                adb.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                return adb.create();
            case 4:
                System.out.println("DIALOG_ADD_REVIEW_FAILED_ENG");

                TextView tv3 = new TextView(this);
                tv3.setText(getString(R.string.add_review_failed_text_eng));
                tv3.setGravity(Gravity.LEFT);
                adb.setTitle(getString(R.string.add_review_failed_title_eng));
                adb.setView(tv3);
                adb.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                return adb.create();

        }
        return null;
    }



    protected void onPrepareDialog(int id, Dialog dialog) {
    }

    /**
     * Starts the timer from the popover, with the bar's current progress as the starting point.
     */
    @Override
    public void onLoad() {
        startTime=System.currentTimeMillis();
        seekBarInitial=progressBar.getProgress();
        timerRunning=true;
        pageCounter=0;
    }

    /**
     * Stops and resets the timer from the popover.
     */
    @Override
    public void onDismiss() {
        resetTimer();
        timerRunning=false;

    }

    /**
     * The printed page is -1 while none is known.
     */
    @Override
    public ReadingState getReadingState() {
        return new ReadingState(currentRealPage,webView.getCurrentSpineIndex(),currentBook.getAuthor(),currentBook.getTitle());
    }

    @Override
    public void prepareBackward() {
        if(pageCounter>0)
            pageCounter--;
        else{
            resetTimer();
        }

    }

    /**
     * Exposes the parsed spine, manifest and content folder, which stay null if parsing failed in
     * onCreate.
     */
    @Override
    public ResponseHolder getResponseHolder() {
        return new ResponseHolder(spineTable,manifest,bookContentsPath);
    }

    @Override
    public ServiceRequest getServiceRequest() {

        return spineTable;
    }

    /**
     * Sends a review on a worker thread. A response of "1" ends quietly; other responses post an
     * empty runnable. Failures are posted to the UI thread through readerLayout, because dialogs
     * must be shown there: connection problems show dialog 1 or 2, and server or parse errors 3 or
     * 4, by the language flag.
     */
    public void sendReview(String userName, String reviewTitle, String quoteContent, int rating) {

    	final ReviewSubmitter submitter = new ReviewSubmitter(((iKitabApp)this.getApplication()).getCurrentUser()
                .getKey(), userName, reviewTitle, quoteContent,getBookPosition(), rating);
    	
    	 new Thread(new Runnable() {
             public void run() {
            	 System.out.println("will try to sign out");
                 try {
                     submitter.submit();
                     String responseMessage= submitter.getResult();

                     System.out.println("responseMessage sign out: "+responseMessage);
                     if(Integer.parseInt(responseMessage) == 1){
                    	 return;
                     }
                     readerLayout.post(new Runnable() {
                         public void run() {
                         }
                     });

                 } catch (UnknownHostException e) {
                     readerLayout.post(new Runnable() {
							public void run() {
 								showDialog(((iKitabApp) BookReaderland.this.getApplication()).isNightMode()?1:2);
 							}
                         });
                 } catch (ServerException e) {
 					readerLayout.post(new Runnable() {
							public void run() {
 								showDialog(((iKitabApp) BookReaderland.this.getApplication()).isNightMode()?3:4);
 							}
                         });

                 } catch (XmlPullParserException e) {
 				readerLayout.post(new Runnable() {
							public void run() {
 								showDialog(((iKitabApp) BookReaderland.this.getApplication()).isNightMode()?3:4);
 							}
                         });
                 } catch (IOException e) {
 					readerLayout.post(new Runnable() {
							public void run() {
 								showDialog(((iKitabApp) BookReaderland.this.getApplication()).isNightMode()?1:2);
 							}
                         });
                 }

             }

        }).start();

    }
    /**
     * INVISIBLE in hideToolbar keeps the views' space, so the layout around the WebView does not
     * shift.
     */
    @Override
    public void showToolbar() {
        // Shows the same ten views that hideToolbar hides.
        tocButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        libraryButton.setVisibility(View.VISIBLE);
        noteButton.setVisibility(View.VISIBLE);
        bookmarkButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        timerButton.setVisibility(View.VISIBLE);
        reviewButton.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);


    }

    @Override
    public void hideToolbar() {
        tocButton.setVisibility(View.INVISIBLE);
        searchButton.setVisibility(View.INVISIBLE);
        settingsButton.setVisibility(View.INVISIBLE);
        libraryButton.setVisibility(View.INVISIBLE);
        noteButton.setVisibility(View.INVISIBLE);
        bookmarkButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        timerButton.setVisibility(View.INVISIBLE);
        reviewButton.setVisibility(View.INVISIBLE);
        footer.setVisibility(View.INVISIBLE);



    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Applies choices that other screens left on the application object. A table of contents entry
     * or a search hit loads its chapter; then a chosen bookmark, note or highlight each sets its
     * chapter and target page and loads it, and onPageFinished makes the jump. On the first start
     * these flags are normally false, and only onCreate's load runs.
     */
    @Override
    protected void onResume() {

        super.onResume();
        System.out.println("onResume BookReader");

        boolean tocSelection = ((iKitabApp) BookReaderland.this
                .getApplication()).isLoggedIn();
        jumpToSelectedBookmark = ((iKitabApp) BookReaderland.this
                .getApplication()).isReloadRequired();
        showNoteForPage = ((iKitabApp) BookReaderland.this
                .getApplication()).isSyncPending();
        isHighlighted = ((iKitabApp) BookReaderland.this
                .getApplication()).isWifiOnly();
        boolean searchSelection = ((iKitabApp) this.getApplication()).isOfflineReady();
        if (tocSelection) {
            System.out.println("tocSelection");
            ((iKitabApp) BookReaderland.this.getApplication()).setLoggedIn(false);

            String npSrc = ((iKitabApp) BookReaderland.this
                    .getApplication()).getCatalogProvider().getSource();

            System.out.println("npSrc: "+npSrc);
            // A fragment is dropped before the case-insensitive manifest lookup, so
            // "chapter3.xhtml#sec2" looks up "chapter3.xhtml"; an entry that is not found is
            // ignored.
            int index = npSrc.indexOf("#");
            System.out.println("index: "+index);

            ManifestItem theMfItem;

            if(index>-1){
                theMfItem = manifest.findItemByHrefIgnoreCase(npSrc.substring(0,index));
            }
            else{
                theMfItem = manifest.findItemByHrefIgnoreCase(npSrc);
            }

            if(theMfItem!=null){
                int spIndex = spineTable.getSpineIndexFor(theMfItem.getId());
                webView.setCurrentPage(1);
                webView.setCurrentSpineIndex(spIndex);
                onSpineChanged(spIndex);
            }

        }
        else if(searchSelection){
            System.out.println("searchSelection");
            // The spine index of the search hit; the page within it is set after load through the
            // application's zoomScale.
            int index = ((iKitabApp) BookReaderland.this
                    .getApplication()).getReaderPosition();
            System.out.println("index: "+index);
            webView.setCurrentPage(1);
            webView.setCurrentSpineIndex(index);
            onSpineChanged(index);

        }
        if (jumpToSelectedBookmark) {
            ReadingPosition selectedBookmark=((iKitabApp) BookReaderland.this
                    .getApplication()).getReaderSettings();
            webView.setCurrentSpineIndex(selectedBookmark.getChapterIndex());
            bookmarkPage = selectedBookmark.getPageNumber();
            onSpineChanged(webView.getCurrentSpineIndex());

        }
        if (showNoteForPage) {
            BookmarkEntry note =((iKitabApp) BookReaderland.this
                    .getApplication()).getSelectedBookmark();
            webView.setCurrentSpineIndex(note.getSpineIndex());
            notePage = note.getPageIndex();
            onSpineChanged(webView.getCurrentSpineIndex());
        }
        if (isHighlighted) {
            com.welverix.iKitabForAndroid.SpineItem spItem=((iKitabApp) BookReaderland.this
                    .getApplication()).getActiveProfile();
            webView.setCurrentSpineIndex(spItem.getSpineIndex());
            highlightPage = spItem.getPageCount();
            onSpineChanged(webView.getCurrentSpineIndex());
        }

    }
    /**
     * Updates the floating indicator as the value changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showValue(progress);
        System.out.println("value"+progress);
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int progress=seekBar.getProgress();
        System.out.println("onStartTrackingTouch value"+progress);
        pageIndicator.bringToFront();
        showValue(progress);
        System.out.println("value"+progress);

    }
    /**
     * Moves the reader to the place where the bar was released. Without real pages it walks the
     * running sum of chapter lengths; with them it searches the printed page table. A place in the
     * current chapter only scrolls; another chapter is loaded with scrollToPending set.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        pageIndicator.setVisibility(View.GONE);

        if(!hasRealPages){
			// Example: lengths [100, 200, 300], total 600 and progress 350 give value 250; the sum
			// passes 250 at chapter 1, which starts at 100, so the fraction is 150/200 = 0.75.
			// Progress 0 gives 600, which no sum exceeds, so nothing happens.
			int value=seekBar.getProgress();
			value = totalLength-value;
			System.out.println("value"+value);
			int curSpine= webView.getCurrentSpineIndex();
			int cumLength=0;
			for(int i=0;i<chapterLengths.length;i++){
				cumLength+=chapterLengths[i];
				System.out.println("lengths[i]: "+chapterLengths[i]);
				if(cumLength>value){
					int strtLength= cumLength-chapterLengths[i];
					System.out.println("chap "+i+" & currentSpine "+curSpine+" & lengths[chap] "+chapterLengths[i]);
					int currentLength=value-strtLength;
					System.out.println("currentLength "+currentLength);
					percentInChapter=0;
					if(chapterLengths[i]!=0)
						percentInChapter=(double)currentLength/chapterLengths[i];
					System.out.println("percentChap "+percentInChapter);
					// The cast drops the fraction, so any value below 1 is passed as 0. Once
					// isLoading is set, onCurrentPageChanged ignores the number and recomputes anyway.
					onCurrentPageChanged((int) percentInChapter);
					if(i==curSpine){
						System.out.println("same chap ");
						// The target page is floor(getPageCount() * percentInChapter) + 1, so
						// the chapter's first page for a fraction of 0.
						int page_count = webView.getPageCount();
						// With the chapter at 8 pages and 0.75, the page is floor(6) + 1 = 7.
						System.out.println("pageCount "+page_count);
						int currentPage = (int) Math.floor(page_count*percentInChapter)+1;
						System.out.println("currentPage "+currentPage);
						webView.setCurrentPage(currentPage);
						onPageChanged(currentPage);
						return;
					}
					scrollToPending=true;
					System.out.println("load chap ");
					webView.setCurrentSpineIndex(i);
					onSpineChanged(i);
					return;
				}
			}
			return;
		}

        int value=seekBar.getProgress();
        System.out.println("onStopTrackingTouch value: "+value);
        System.out.println("onStopTrackingTouch lastRealPage: "+lastRealPage);
        // The bar counts down, so the target page is lastRealPage minus progress.
        value = lastRealPage-value;
        System.out.println("onStopTrackingTouch new value "+value);
        int curSpine= webView.getCurrentSpineIndex();

        System.out.println("realpage.length: "+realPages.length);
        int currentProgress=progressBar.getProgress();

        System.out.println("currentProgress: "+currentProgress);
        System.out.println("bookPages.length: "+bookPages.length);
        for(int i=0;i<bookPages.length;i++){
        	BookSpine spine=bookPages[i];
        	String[] realpages = spine.getPages();
        	System.out.println("realpages[0]: "+realpages[0]);

        	// Chooses the first spine whose last real page is greater than the target, so a target
        	// equal to a spine's last page goes to the next spine. Example: pages "40".."59",
        	// getPageCount() 20, lastRealPage 300 and progress 255 give target 45 and
        	// percentInChapter (45-40)/20 = 0.25.
        	if(Integer.parseInt(realpages[realpages.length-1]) > value) {
                System.out.println("realpages[realpages.length-1]: "+realpages[realpages.length-1]);
                int lastPageOfSpine =Integer.parseInt(realpages[realpages.length-1]);
                System.out.println("test123: "+lastPageOfSpine);
                int spineNum = spine.getSpine();
            	percentInChapter =(double)(value-Integer.parseInt(realpages[0]))/spine.getPageCount();
        	    // With the current chapter at 12 pages and 0.25, the page is floor(3) + 1 = 4.
        	    if(spineNum==curSpine){
        		    System.out.println("same chap ");
				    int page_count = webView.getPageCount();
				    System.out.println("pageCount "+page_count);
        		    int currentPage = (int) Math.floor(page_count*percentInChapter)+1;
				    System.out.println("currentPage "+currentPage);
        		    webView.setCurrentPage(currentPage);
        		    onPageChanged(currentPage);
        		    return;
        	    }
				// If no spine's last page exceeds the target, such as when the bar is released at
				// 0, the loop ends and nothing moves.
				scrollToPending=true;
				System.out.println("load chap ");
				webView.setCurrentSpineIndex(spineNum);
        		onSpineChanged(spineNum);
        	    return;
            }
        }
    }

    /**
     * Sepia theme. Both branches keep the page on reload by setting skipPageReset. From night mode
     * the page script resets the colours; otherwise the chapter is reloaded from pageHtml on the
     * new background.
     */
    @Override
    public void onBookmark() {
        skipPageReset = true;
        backgroundMode = 2;
        if(nightMode){
            nightMode = false;
            findViewById(R.id.mywebviewrl).setBackgroundColor(Color.parseColor("#FFF8E5"));
            findViewById(R.id.mywebview1).setBackgroundColor(Color.parseColor("#FFF8E5"));
            webView.setBgColor("#FFF8E5");
            webView.loadUrl("javascript:window.makeDayMode();");
        } else{
            findViewById(R.id.mywebviewrl).setBackgroundColor(Color.parseColor("#FFF8E5"));
            findViewById(R.id.mywebview1).setBackgroundColor(Color.parseColor("#FFF8E5"));
			webView.setBgColor("#FFF8E5");
            webView.post(new Runnable() {
                public void run() {
                    webView.loadDataWithBaseURL(currentUrl, pageHtml, "text/html", "utf-8", "about:blank");

                    onPageChanged(webView.getCurrentPage());
                }
            });
        }
    }

    /**
     * Runs on the UI thread because it touches views. Before the first activity result the footer
     * shows the number as given; after it, the position is recomputed by updatePageInPercentage.
     */
    @Override
    public void onCurrentPageChanged(final int pageNumber) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	 if(!isLoading){
                    System.out.println("onCurrentPageChanged loading");
                    pageNumberView.setText(String.valueOf(pageNumber));
            	 }
                 else{
                	 System.out.println("onCurrentPageChanged NOT loading");
                	 updatePageInPercentage();
                 }
            }
        });

    }

    /**
     * Builds the timer's elapsed and remaining strings. Elapsed time splits into hours, minutes
     * and seconds, so 3725 seconds is 01:02:05. The remaining time scales elapsed seconds by the
     * share left over the share read. Under 2 seconds, or when no timer was started, the strings
     * show zero.
     */
    public void calculateTiming() {
        System.out.println("caluculateTiming");
        System.out.println("starttime " + startTime);
        long secondsBetween = (System.currentTimeMillis() - startTime) / 1000L;
        int totalSeconds = (int) secondsBetween;
        int secElapsed = totalSeconds % 60;
        System.out.println("secElapsed " + secElapsed);
        int minElapsed = totalSeconds / 60 % 60;
        int hourElapsed = totalSeconds / 3600;
        System.out.println("secondsBetween " + secondsBetween);
        if (secondsBetween < 2L) {
            System.out.println("caluculateTiming secondsBetween<2");
            timeElapsed = "\u062e\u0644\u0627\u0644: 0:0:0";
            duringTime = "\u0627\u0644\u0648\u0642\u062a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: 0:0:0";
            if (!((iKitabApp) getApplication()).isNightMode()) {
                timeElapsed = "0:0:0during: ";
                duringTime = "0:0:0remaining time: ";
            }
            return;
        }
        int lengthRead = progressBar.getProgress() - seekBarInitial;
        // the bar counts down, so its progress is what is left to read
        int pagesRemaining = progressBar.getProgress();
        System.out.println("numberOfPagesRemaing: " + pagesRemaining + ", seekBarInitial: " + seekBarInitial + ", seekBar.getProgress(): "
                + progressBar.getProgress());
        // Example: totalLength 600, seekBarInitial 500, progress 450 and 300 s give percentageRead
        // -50/600 and percentageRemain 450/600 = 0.75. Remaining time is 0.75*300/(-0.083) = -2700,
        // shown as 00:45:00.
        float percentageRead = (float) lengthRead / totalLength;
        System.out.println("percentageRead: " + percentageRead + ", lengthRead: " + lengthRead + ", totalLength: " + totalLength);
        float percentageRemain = (float) pagesRemaining / totalLength;
        System.out.println(" percentageRemain: " + percentageRemain + ", totalLength: " + totalLength);
        // A full bar would give a share left of exactly 1.0, which is capped at 0.9.
        if (percentageRemain == 1.0F) {
            percentageRemain = 0.9F;
        }
        // With nothing read, the default of 99999 seconds shows as 27:46:39.
        float remainingTime = 99999.0F;
        if (percentageRead != 0.0F) {
            remainingTime = percentageRemain * secondsBetween / percentageRead;
        }
        if (remainingTime < 0.0F) {
            remainingTime *= -1.0F;
        }
        System.out.print("remainingTime: " + remainingTime);
        int remaining = (int) remainingTime;
        int secRem = remaining % 60;
        int minRem = remaining / 60 % 60;
        int hourRem = remaining / 3600;
        // The remaining hours are capped at 99, so the field stays two digits.
        if (hourRem > 99) {
            hourRem = 99;
        }
        // Zero prints as 00, 1 to 9 get a leading 0, and 10 and above print as they are, so 5
        // gives 05.
        String secString = secElapsed == 0 ? "00" : (secElapsed < 10 ? "0" : "") + secElapsed;
        String minString = minElapsed == 0 ? "00" : (minElapsed < 10 ? "0" : "") + minElapsed;
        String hourString = hourElapsed == 0 ? "00" : (hourElapsed < 10 ? "0" : "") + hourElapsed;
        timeElapsed = "\u062e\u0644\u0627\u0644: " + hourString + ":" + minString + ":" + secString;
        String secRemString = secRem == 0 ? "00" : (secRem < 10 ? "0" : "") + secRem;
        System.out.println("caluculateTiming secRem: " + secRemString);
        String minRemString = minRem == 0 ? "00" : (minRem < 10 ? "0" : "") + minRem;
        System.out.println("caluculateTiming minRem: " + minRemString);
        String hourRemString = hourRem == 0 ? "00" : (hourRem < 10 ? "0" : "") + hourRem;
        System.out.println("caluculateTiming hourRem: " + hourRemString);
        duringTime = "\u0627\u0644\u0648\u0642\u062a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: " + hourRemString + ":" + minRemString + ":" + secRemString;
        System.out.println("caluculateTiming duringTime1: " + duringTime);
        if (!((iKitabApp) getApplication()).isNightMode()) {
            duringTime = "remaining time: " + hourRemString + ":" + minRemString + ":" + secRemString;
        }
        // The timer was never started, or the elapsed time is exactly zero, or the remaining time
        // is exactly zero: all strings then become zeros.
        if (startTime == 0L || secElapsed == 0 && minElapsed == 0 && hourElapsed == 0 || secRem == 0 && minRem == 0 && hourRem == 0) {
            timeElapsed = "\u062e\u0644\u0627\u0644: 00:00:00";
            duringTime = "\u0627\u0644\u0648\u0642\u062a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: 00:00:00";
            if (!((iKitabApp) getApplication()).isNightMode()) {
                timeElapsed = "during: 00:00:00";
                duringTime = "remaining time: 00:00:00";
            }
        }
        System.out.println("caluculateTiming TimeElapse: " + timeElapsed);
        System.out.println("caluculateTiming duringTime: " + duringTime);
        System.out.println("caluculateTiming pageCounter: " + pageCounter);
    }

    /**
     * Scrolls to a page of the loaded chapter and refreshes the bookmark and note buttons. Pages
     * outside 1 to the WebView's page count are ignored, so 0 or a page past a shorter chapter
     * does nothing. The button checks use getCurrentPage rather than the argument, so callers here
     * pass getCurrentPage() or set it first.
     */
    @Override
    public void onPageChanged(int thePage) {
        Log.v("onPageChanged","started");
        if (thePage < 1 || thePage > webView.getPageCount()){
            Log.v("onPageChanged","returning");
            System.out.println("testWV visible");


            return;}
        else{
            Log.v("onPageChanged","not returning");

            // The bookmark state comes from the list in memory; the note state is read from the
            // database on each page change.
            bookmarkButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.bookmark_icon));
            isBookmarked = false;

            for (int i=0;i<bookmarks.size();i++) {

                ReadingPosition bookmark= bookmarks.get(i);
                int tempPageNumber= bookmark.getPageNumber();
                int tempSpineIndex= bookmark.getChapterIndex();


                if((tempPageNumber == webView
                        .getCurrentPage() )&&(tempSpineIndex==webView.getCurrentSpineIndex())){

                    isBookmarked = true;
                    bookmarkButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.android_bkmark ));
                    break;
                }
            }

            noteButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.black_note  ));
            hasNoteOnPage = false;
            Log.v("onPageChanged","notes adapter");

            NotesRepository notesRepo = new NotesRepository(context);
            notesRepo.open();

            Cursor mCur =notesRepo.getNotesForBook(currentBook
                    .getBookId());

            int count=mCur.getCount();

            if(count>0){
                mCur.moveToFirst();

                do {
                    System.out.println("mcur hasnext");

                    int spine_index = (int) mCur.getLong(mCur.getColumnIndex("spine_index")) ;
                    int page_number = (int) mCur.getLong(mCur.getColumnIndex("page_number"));
                    System.out.println("spine_index: "+spine_index+", page_number: "+page_number+", testWV.getCurrentPage(): "+webView.getCurrentPage());
                    if(page_number == webView.getCurrentPage()&&spine_index==webView.getCurrentSpineIndex()){
                        System.out.println("found entry of note");
                        hasNoteOnPage=true;
                        noteButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.notes_colored ));
                        break;
                    }


                } while(mCur.moveToNext());


            }
            mCur.close();
            notesRepo.close();




            Log.v("onPageChanged","done continuing");
            System.out.println("pageNumber: "+thePage);
            // Each page lies one displayWidth to the right of the previous one, so page 3 with a
            // width of 1040 scrolls to x 2080.
            int scrollToX = ((thePage-1) * displayWidth);
            System.out.println("scrollToX: "+scrollToX);

            System.out.println("pageNumber: "+thePage);
            System.out.println("testWV.getPageCount(): "+webView.getPageCount());
            System.out.println("displayWidth: "+displayWidth);
            System.out.println("testWV.getX: "+webView.getX());


            final String script = "javascript:window.HTMLOUT.scrolltopage(window.scrollTo(" + scrollToX + ",0));";
            Log.v("onPageChanged","calling: "+script);
            // Posted so that the script runs on the UI thread after the current work.
            webView.post(new Runnable() {
                public void run() {
                    Log.v("onPageChanged","runnable running of calling: "+script);
                    webView.loadUrl(script);
                }
            });

        }




    }
    //JavaScript calls this when calculatePageCount is completed
    @Override
    public void onPagesCalculated() {
        System.out.println("doneCalulatingPageCount");
        webView.post(new Runnable() {
            public void run() {
                // After going back a chapter, once the load has finished, the jump goes to the last
                // page and the flag is cleared; otherwise it re-scrolls to the current page.
                if(webView.isPreviousChapter() && !webView.isLoadingNewChap()){
                    System.out.println("got to correct page");
                    webView.setCurrentPage(webView.getPageCount());
                    onPageChanged(webView.getPageCount());
                    webView.setPreviousCh(false);
                }
                else{
                    onPageChanged(webView.getCurrentPage());
                }
            }
        });

    }

    @Override
    public void beginLookup() {


    }
    //JavaScript calls this when calculatePageCountSearch is completed
    @Override
    public void onSearchPagesCalculated() {
        // After a search load the page is the hit's fraction of the chapter, from the
        // application's zoomScale; 0.5 of 10 pages gives page 6. The flag is cleared so the jump
        // happens once.
        System.out.println("doneCalulatingPageCountSearch");
        System.out.println("isSearchSelection: "+isSearchSelection);
        webView.post(new Runnable() {
            public void run() {
                if(((iKitabApp) BookReaderland.this.getApplication()).isOfflineReady()){
                    ((iKitabApp) BookReaderland.this.getApplication()).setOfflineReady(false);
                    webView.getPageCount();
                    System.out.println("((iKitabApp) getApplication()).resultpercent "+((iKitabApp) BookReaderland.this.getApplication()).zoomScale);
                    int thePage =  (int) Math.floor(webView.getPageCount()*((iKitabApp) BookReaderland.this.getApplication()).zoomScale)+1;
                    webView.setCurrentPage(thePage);
                    System.out.println("#############go to current page search: "+thePage);

                    onPageChanged(webView.getCurrentPage());
                }

            }
        });
    }

    /**
     * Makes the WebView visible on the UI thread; onPageFinished calls it after each load.
     */
    @Override
    public void refreshPages() {
        System.out.println("refreshPages");
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                System.out.println("runOnUiThread refreshPages");
                webView.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Marks the page as having a note and shows the coloured note image without querying the
     * database.
     */
    @Override
    public void onPrevious() {
        hasNoteOnPage = true;
        noteButton.setBackgroundDrawable(getResources().getDrawable( R.drawable.notes_colored  ));

    }

    /**
     * Loads a chapter. On the calling thread it hides the WebView, records loadedSpine and checks
     * for stored highlights. A worker thread then writes the paging CSS, builds pageHtml from the
     * chapter's head and body and the template, and posts the load to the UI thread. While lengths
     * are still awaited, the post also opens loadAllActivity.
     */
    @Override
    public void onSpineChanged(final int spIndex) {
    	
        System.out.println("loadSpineItemAtIndex");
        // Every chapter except index 1 is hidden until onPageFinished calls refreshPages.
        if(spIndex!=1)
        	webView.setVisibility(View.GONE);
        // The lines that follow only log the WebView's size and window token.
        System.out.println("testWV width: "+webView.getWidth()+", height: "+webView.getHeight());
        System.out.println("testWV1: "+webView.getWindowToken());


        loadedSpine = spIndex;
        System.out.println("spIndex: "+spIndex);
        // Decides whether onPageFinished replays this chapter's highlights.
        hasSavedHighlights=reHighlightIfSaved(spIndex);

        Thread loader = new Thread(new Runnable() {
            public void run() {
                System.out.println("loadSpineItemAtIndex  run");
                // Cleared first, because a title is only taken from the file when the stored one
                // is empty.
                setChapterTitle("");

                SpineItem spineItem = spineTable.getSpineItem(spIndex);

                ManifestItem manifestItem = manifest.getItemByHref(spineItem.getIdRef());

                final String itemHref = manifestItem.getHref();


                try {
                    System.out.println("loadSpineItemAtIndex  try");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    Charset charset = Charset.forName("UTF-8");
                    OutputStreamWriter writer = new OutputStreamWriter(baos, charset);
                    writer.write(itemHref);
                } catch (UnsupportedEncodingException e) {
                    System.out.println("loadSpineItemAtIndex catch1");
                    e.printStackTrace();
                } catch (IOException e) {
                    System.out.println("loadSpineItemAtIndex catch2");

                }
                final String itemPath = bookContentsPath + "/" + manifestItem.getHref();
                System.out.println("loadSpineItemAtIndex NavigationPoint");

                // As the base URL, this file URL lets relative image and style paths in the
                // chapter resolve against the chapter's folder.
                currentUrl = "file://" + itemPath;
                // Reset first, so that a parse failure below loads an empty page rather than the
                // previous chapter's HTML.
                pageHtml = "";
                pageSuffix = "";
                final File contentFile = new File(itemPath);

                System.out.println("itemURL: "+currentUrl);
                System.out.println("bookContentsPath: "+bookContentsPath);

                // Both CSS files are rewritten on each load so they follow the current display
                // size; the second only for the first spine.
                writePagingCss();
                if(loadedSpine==0)
                	writeAltPagingCss();


                System.out.println("loadSpineItemAtIndex   setPagingDimensions");
                Document doc;
                try {
                    System.out.println("loadSpineItemAtIndex   try2");
                    doc = Jsoup.parse(contentFile, "UTF-8");
                    System.out.println("after jsoup");

                    String script = readAsset("SearchWebView.js");

                    Element header = doc.getElementsByTag("head").get(0);

                    System.out.println("after head");

                    String headString=header.toString().substring(6);//removes <head> tag
                    String head =headString.substring(0,headString.indexOf("</head>"));
                    System.out.println("loadSpineItemAtIndex   head"+head);
                    String pageTitle ;
                    try {
                        System.out.println("getfootnote   try3");
                        pageTitle=header.getElementsByTag("title").get(0).text();
                    } catch (Exception e) {
                        System.out.println("getfootnote   try3 catch");
                        System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                        e.printStackTrace();
                        pageTitle="";
                    }
                    // A title that holds a file name loses its ".html", so "chapter1.html" becomes
                    // "chapter1".
                    if(pageTitle.contains(".html")){
                    	pageTitle = pageTitle.replace(".html", "");
                    }
                    if (pageTitle != null) {
                        if (getChapterTitle().equalsIgnoreCase("")) {
                        	setChapterTitle(ArabicText.reshape(pageTitle));

                        }
                    }

                    Elements extraStyle = header.getElementsByTag("link");
                    for (Element el: extraStyle) {

                        if (el.attr("type").equalsIgnoreCase("text/css")) {
                            String filePath=el.attr("href");
                            if(filePath.startsWith("../"))
                                filePath=filePath.substring(3);

                            URLDecoder.decode(bookContentsPath+"/"+filePath);
                        }


                    }

                    System.out.println("loadSpineItemAtIndex   decode and css done");

                    // SearchWebView.js is inlined into the head, so the page has its script
                    // functions however the chapter was written.
                    head+="<script type=\"text/javascript\">"+script+"</script>";

                    Elements body = doc.getElementsByTag("body");
                    String bodyString= body.get(0).toString().substring(5);
                    bodyString = bodyString.substring(bodyString.indexOf(">")+1);
                    bodyString = bodyString.substring(0,bodyString.indexOf("</body>"));
                    System.out.println("testWV4: "+webView.getWindowToken());
                    HtmlFormatter formatter = new HtmlFormatter(8);
                    bodyString = formatter.format(bodyString);
                    bodyString = bodyString.replaceAll("\n"," ");
                    // Line breaks were turned into spaces above, so only Unicode paragraph
                    // separators become line breaks.
                    bodyString = bodyString.replaceAll("\u2029","\n");

                    if(bodyString.contains("scale(0.05)"))
                    	bodyString = bodyString.replace("scale(0.05)", "scale(0.04)");

                    bodyString = bodyString.replace("translate(0px,2.11px)","");

                    System.out.println("%%%%%%%%loadSpineItemAtIndex   bodyString: "+bodyString);
                    // The template name comes from a string resource; the cover spine of a book
                    // that is not fixed landscape uses templatecover.xhtml instead.
                    pageHtml = readAsset(getString(R.string.template_file));
                    if(loadedSpine==0)
                    	if(!currentBook.getUrl().equals("f"))
                    		pageHtml = readAsset("templatecover.xhtml");

                    System.out.println("loadSpineItemAtIndex   get assets: ");

                    // replaceFirst fills only the first "headplaceholder" with the chapter's head
                    // and the script.
                    pageHtml = pageHtml.replaceFirst("headplaceholder", head);

                    if (!webView
                            .isBookLanguage()) {
                        bodyString ="<div id='iKitabReaderDiv' dir='rtl'>"+ bodyString+"</div>";
                    }
                    else{
                        bodyString ="<div id='iKitabReaderDiv'>"+ bodyString+"</div>";
                    }
                    String sourceImage= "";
                    System.out.println("curSpIndex: "+loadedSpine);
                    // For the cover, the image reference after "xlink:href=" is kept up to
                    // "</svg>", and xlink:href becomes src. For body text of <image
                    // xlink:href="cover.jpg"/></svg>, sourceImage is "cover.jpg"/> with its
                    // quotes.
                    if(loadedSpine==0){

                    if(bodyString.contains("xlink:href=")){
                        sourceImage= bodyString.substring(bodyString.indexOf("xlink:href=")+11,bodyString.indexOf("</svg>"));
                        System.out.println("sourceImage2: "+sourceImage);
                    }
                    bodyString = bodyString.replace("xlink:href=", "src=");
                    bodyString = bodyString.replace("body { text-align: center; padding:0pt; margin: 0pt; }", " ");
                    bodyString = bodyString.replace("preserveAspectRatio=\"xMidYMid meet\"", " ");
                    bodyString = bodyString.replace("preserveaspectratio=\"xMidYMid meet\"", " ");
                    bodyString = bodyString.replace("@page {padding: 0pt; margin:0pt}", " ");
                    }

                    pageHtml = pageHtml.replace("bodyplaceholder", bodyString);
                    getWindowManager().getDefaultDisplay().getWidth();
                    // For the cover of a book that is not fixed landscape, page margins are
                    // removed, the language is set to ar, and the whole svg element becomes an
                    // img; cut at "/>", the example above gives <img src="cover.jpg" alt="Cover
                    // Image" style="height: 100%" />.
                    if(loadedSpine==0){

                    	if(!currentBook.getUrl().equals("f")){

			                pageHtml = pageHtml.replace("body { text-align: center; padding:0pt; margin: 0pt; }", " ");
				pageHtml = pageHtml.replace("@page {padding: 0pt; margin:0pt}", " ");
				pageHtml = pageHtml.replace("xml:lang=\"en\"", "xml:lang=\"ar\"");
				pageHtml = pageHtml.replace("</style>", "div { margin: 0pt; padding: 0pt; } </style>");
				pageHtml = pageHtml.replace("xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"", "");
					// replace the SVG cover with a plain image
					if(pageHtml.contains("svg")){
						sourceImage= sourceImage.substring(0,sourceImage.indexOf("/>"));
						System.out.println("sourceImage: "+sourceImage);
						String svgPart=pageHtml.substring(pageHtml.indexOf("<svg"), pageHtml.indexOf("</svg>")+6);
						System.out.println("svgPart: "+svgPart);
						pageHtml =pageHtml.replace(svgPart, "<img src="+sourceImage+" alt=\"Cover Image\" style=\"height: 100%\" />");
					}
                    	}
                    }



                } catch (Exception e) {
                    // Any failure in building the page is logged, and the post below still loads
                    // whatever pageHtml holds.
                    System.out.println("loadSpineItemAtIndex catch exc");
                    e.printStackTrace();
                }
                System.out.println("to replace");
                // WebView methods must run on the UI thread, so the loader thread posts the load
                // through the view.
                webView.post(new Runnable() {
                    public void run() {
                        System.out.println("loadSpineItemAtIndex   post run");
                        webView.loadDataWithBaseURL(
                                currentUrl, pageHtml, "text/html", "UTF-8", "about:blank");

                        // Marked stale after the load starts; the script's next count then sets it
                        // again.
                        webView.setDonePageCalc(false);

                        // With a search hit pending, a page is computed from the count the WebView
                        // holds at this moment; onSearchPagesCalculated computes it again after
                        // the search recount.
                        if(((iKitabApp) BookReaderland.this.getApplication()).isOfflineReady()){
                            String searchedV = ((iKitabApp) BookReaderland.this.getApplication()).getSessionToken();
                            System.out.println("searchedValue: "+searchedV);

                            Log.v("test", "percent: "+((iKitabApp) BookReaderland.this.getApplication()).zoomScale);
                            int currentPage =  (int) Math.floor(webView.getPageCount()*((iKitabApp) BookReaderland.this.getApplication()).zoomScale)+1;
                            webView.setCurrentPage(currentPage);
                            Log.v("test", "page \u00a0 : "+currentPage);
						}

                        System.out.println("######################################  CurrentPage: "+webView.getCurrentPage());
                        // Opened on every chapter load until onActivityResult clears
                        // awaitingLengths.
                        if(awaitingLengths)
                            openLoadAll();

                    }
                });


            }

        });
        loader.start();
    }



}
