/*
 * Searches the text of an unpacked EPUB book for a typed query and lists the matches grouped under
 * the table-of-contents entries whose files contain them. A click or button press reshapes the
 * input and calls startSearch. Its worker thread loads the manifest and spine, maps each nav
 * point's source to a spine index, and runs searchSpine on the query and on up to three variants
 * with a changed first or last character. searchSpine turns a spine file's body into plain text
 * without Arabic diacritics. It returns one SearchResult per match, holding a snippet, a relative
 * position and a page number read from inline realpage markers. Each non-empty group is posted to
 * the UI thread as a section of searchResults, which the inner adapter flattens into a sectioned
 * list; picking a row stores the position, query and results in the application object and closes
 * the activity, and onCreate restores them for the same book.
 */
package com.welverix.iKitabForAndroid;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.welverix.iKitabForAndroid.m.EpubParser;
import com.welverix.iKitabForAndroid.m.ManifestItem;
import com.welverix.iKitabForAndroid.m.ManifestMap;
import com.welverix.iKitabForAndroid.m.NavPoint;
import com.welverix.iKitabForAndroid.m.ServiceRequest;
import com.welverix.iKitabForAndroid.m.SpineItem;
import com.welverix.iKitabForAndroid.m.TableOfContents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.text.arabic.ArabicText;
import app.text.html.format.HtmlFormatter;

public class SearchActivity extends ListActivity implements View.OnClickListener {
	/**
	 * Sections shown by the list: each pair is a nav point and the matches found in its spine
	 * file. startSearch replaces this list on the UI thread, and the worker adds to it only
	 * through runOnUiThread, so every change happens on the thread the adapter reads from.
	 */
	ArrayList<Pair<NavPoint, List<SearchResult>>> searchResults;
	private TableOfContents navMap;
	private SearchResultAdapter m_adapter;
	EditText inputSearch;
	Button buttonSearch;
	/**
	 * Spine accessor from EpubParser.getSpine; searchSpine reads items by index through it, and
	 * startSearch maps manifest ids to spine indexes with it.
	 */
	ServiceRequest serviceRequest;
	/**
	 * Manifest from the same parse; resolves spine references and nav point sources to items.
	 */
	ManifestMap manifest;
	/**
	 * Directory prefixed to each manifest href in searchSpine to build the file path.
	 */
	String bookContentsPath;
	/**
	 * Reshaped query, shared by the worker thread, the item click handler and the restore path in
	 * onCreate.
	 */
	String searchValue;
	/**
	 * Intent extra choosing which of the two worker branches startSearch runs.
	 */
	Boolean isFixedLayout;
	/**
	 * Intent extra of page numbers, read by getAmazingView as a fallback page; it is null when the
	 * extra is missing.
	 */
	int lastRealPages[];
	/**
	 * Intent extra; when true, getAmazingView falls back to lastRealPages for matches without a
	 * later marker.
	 */
	Boolean isRealPage;
	/**
	 * One match: content is the snippet shown in the row, percent the share of the spine's plain
	 * text before the match, spine the spine index searched, and realPage the page parsed after
	 * the match or -1.
	 */
	public static class SearchResult {
		String content;
		double percent;
		int spine;
		int realPage;// the realpage contained within each spine item
	}
	/**
	 * Returns the matches of searchVal in the file at spine index i, or null both when there is no
	 * match and when any step throws, so callers treat null as nothing found.
	 */
	private ArrayList<SearchResult> searchSpine(int i, String searchVal) {
		String content;
		try {
			SpineItem spineItem = serviceRequest.getSpineItem(i);
			ManifestItem item = manifest.getItemByHref(spineItem.getIdRef());
			String filePath = bookContentsPath + "/" + item.getHref();
			// Element toString starts with the tag, so substring(5) removes '<body', the next cut
			// removes any attributes up to the first '>', and the third ends the text before
			// '</body>'.
			content = BookReader.parseHtmlFile(new File(filePath)).getElementsByTag("body").get(0).toString().substring(5);
			content = content.substring(content.indexOf(">") + 1);
            content = content.substring(0, content.indexOf("</body>"));
            // html clean up
            
            HtmlFormatter formatter = new HtmlFormatter(8);

            // The formatted markup is turned into a Spanned and back into a String so the search
            // runs on the visible text rather than on tags.
            content= formatter.format(content);
            Spanned spanned = Html.fromHtml(content);
            content = spanned.toString();
            System.out.println("bodyString: " + content);
            // strip diacritics
            content = content.replaceAll("\u064E", ""); // faTHa
            content = content.replaceAll("\u064B", ""); // Tanween faTHa [an]
            content = content.replaceAll("\u0650", ""); // kasra
            content = content.replaceAll("\u064D", ""); // Tanween kasra [in]
            content = content.replaceAll("\u064F", ""); // Dama
            content = content.replaceAll("\u064C", ""); // Tanween dama
            content = content.replaceAll("\u0652", ""); // no vowel (JaZma)
            content = content.replaceAll("\u0651", ""); // Tashdid
            content = content.replaceAll("\u0640", ""); // Tatweel (Kashida)
            // presentation forms
            content = content.replaceAll(Character.toString((char)0xfe7c), ""); // Shadda
            content = content.replaceAll(Character.toString((char)0xfe7d), ""); // Shadda
            content = content.replaceAll(Character.toString((char)0xfe79), ""); // Dama
            content = content.replaceAll(Character.toString((char)0xfe7a), ""); // kasra
            content = content.replaceAll(Character.toString((char)0xfe7e), ""); // Sukun
            content = content.replaceAll(Character.toString((char)0xfe77), ""); // faTHa
            content = content.replaceAll(Character.toString((char)0xfe78), ""); // Dama
            content = content.replaceAll(Character.toString((char)0xfe7b), ""); // kasra
            content = content.replaceAll(Character.toString((char)0xfe76), ""); // faTHa
            content = content.replaceAll(Character.toString((char)0xfe70), ""); // faTHatien, fatHatayni [an]
            content = content.replaceAll(Character.toString((char)0xfe71), ""); // Tatweel with faTHatien
            content = content.replaceAll(Character.toString((char)0xfe74), ""); // Kasratien, kasratayni [in]
            content = content.replaceAll(Character.toString((char)0xfe72), ""); // Dammatien, dammatayni [un]
			// Only this first lookup decides between null and a list; strLen is taken after all
			// stripping, so percent values are relative to the plain text length.
			int loc =  content.indexOf(searchVal);
			System.out.println("loc: " + loc);
			int strLen = content.length();
			if (loc == -1)
				return null;
			ArrayList<SearchResult> results = new ArrayList<SearchResult>();
			int searchValLen = searchVal.length();
			String bodyString = content;
			// Running sum of the offsets at which each match is found in the shrinking bodyString,
			// which equals the match's position in the full text minus the lengths of the earlier
			// matches.
			int lengthOfRemovedOccurances = 0;
			// Each pass handles the first match left in bodyString, then cuts bodyString to just
			// after it, so the loop ends when the remainder holds no further match.
			while (loc != -1) {
				// first strip out realpage tags
				String contentCpy = bodyString;
				// Removes each 'realpage' marker together with the four characters after it, 12 in
				// all, so marker text never shows in a snippet; for example 'abrealpage0007cd'
				// becomes 'abcd'.
				while(contentCpy.contains("realpage")){
					contentCpy = contentCpy.substring(0,contentCpy.indexOf("realpage")) +
							contentCpy.substring(contentCpy.indexOf("realpage")+12);
				}
				
				

				String localString = contentCpy;
				// The match is located again in the marker-free copy, and the snippet window is
				// measured there: up to 15 characters on each side, with the end capped at the
				// text length minus one. For example, with localIndex 40 and a 4-character query
				// the snippet covers indexes 25 up to but not including 59.
				int localIndex = contentCpy.indexOf(searchVal);
				int init = Math.max(0, localIndex - 15);
				int offset = searchValLen + 15; // offset to snip past the match
				int max = Math.min(contentCpy.length() - 1, localIndex + offset);
				String c = localString.substring(init, max);
				// loc is read from bodyString, which still holds markers, so the position sum and
				// the cut below use the marked-up text.
				loc =  bodyString.indexOf(searchVal);
				// continue after the current match
				bodyString = bodyString.substring(Math.min(bodyString.length(), loc + searchValLen));
				// The page comes from the first marker after this match: the four characters after
				// 'realpage' are parsed and reduced by one, so 'realpage0012' gives 11; with no
				// later marker realPage is -1. If those four characters are not digits, parseInt
				// throws and the whole spine item returns null.
				int rPInd = bodyString.indexOf("realpage");
				SearchResult result1 = new SearchResult();
				if (rPInd!=-1){
					int rPAfterInd = rPInd + 8;
					int rPAfterEndInd = rPInd + 12;
					result1.realPage =  Integer.parseInt( bodyString.substring(rPAfterInd, rPAfterEndInd))-1; // comes with a difference of 1
				} else {
					result1.realPage = -1;
				}
				// Newlines become spaces so the snippet shows as one line.
				result1.content = c.replace('\n',  ' ');  
				lengthOfRemovedOccurances += loc;
				// Worked example: with strLen 1000, a 3-character query, the first match at 100
				// and the next one 50 characters after its end, the sums are 100 and 150, giving
				// percents 0.1 and 0.15.
				result1.percent = (double)lengthOfRemovedOccurances / (double)strLen;
				result1.spine = i;
				results.add(result1);
				System.out.println("result1.value: " + result1.content + " result1.percent, " + result1.percent + " result1.realpage: " + result1.realPage);
				
				loc =  bodyString.indexOf(searchVal);
			}
			System.out.println("number of results: "+ results.size() + " searchValue, " + searchVal + " for index: " +  i);       
			return results;
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("done14, ex");
			return null;
		}

	}
		    
	/**
	 * Returns the character one code point above letter; startSearch uses it to build the variants
	 * whose first character is shifted, so 0x0100 would become 0x0101.
	 */
	public char nextLetter(char letter) {
		System.out.println("myLetter: " + letter);
		// find the letter to the right of "letter"
		char letterAfter;

		letterAfter = (char) (letter + 1);
		System.out.println("new letter: " + letterAfter);
		return letterAfter;
	}

	/**
	 * Returns letter plus two code points, except for the listed ranges, which come back
	 * unchanged; startSearch treats an unchanged result as the signal to skip the last-letter
	 * variants. For example, 0xfe91 becomes 0xfe93, while 0xfe93 itself is returned as is.
	 */
	public char shiftLetterByTwo(char letter) {
		System.out.println("myLetter: " + letter);
		char letterAfter;
		if ((letter >= (char) 0xfe80 && letter <= (char) 0xfe88)
				|| (letter == (char) 0xfe93 || letter == (char) 0xfe94)
				|| (letter >= (char) 0xfea9 && letter <= (char) 0xfeb0)
				|| (letter >= (char) 0xfef5 && letter <= (char) 0xfefc)) {
			// hamza, alef and waw variants, teh marbuta, dal, thal, reh, zain
			// and lam-alef forms are returned unchanged
			return letter;
		}

		letterAfter = (char) (letter + 2);
		System.out.println("new letter: " + letterAfter);
		return letterAfter;
	}
	/**
	 * Set by showProgress and cleared by hideProgress; the item click handler only logs it.
	 */
	boolean loading=false;
	protected void hideProgress(){
		loading=false;
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
	}
	/**
	 * Must run on the UI thread with a non-empty searchValue, since the worker reads its first and
	 * last characters. A new results list replaces the old one before the thread starts, so
	 * sections from an earlier query vanish at the next refresh.
	 */
	public  void startSearch()  {
		searchResults=new ArrayList<Pair<NavPoint,List<SearchResult>>>();
		//  start searching
		if(isFixedLayout)
			new Thread() {
				public void run() {
					// Book files are parsed again on every search; a parse failure is only logged,
					// and manifest, serviceRequest and bookContentsPath keep the values they had.
					navMap = ((iKitabApp)getApplication()).getLocalDataSource();
					final ArrayList<NavPoint> navPoints = navMap.getNavPoints();
			    	String bookSavePath = getFilesDir().getAbsolutePath() + "/BookUnZipDir";
					String rootFilePath;
					try {
						EpubParser parser = new EpubParser(bookSavePath);
						rootFilePath = parser.getOpfPath();
						System.out.println("rootFilePath: " + rootFilePath);
						manifest = parser.getManifest();
						serviceRequest = parser.getSpine();
						bookContentsPath = parser.getContentDir();
						System.out.println("bookContentsPath: " + bookContentsPath);
					} catch(Exception ex) {
						ex.printStackTrace();
						System.out.println("caught excp");
					}
					// Nav points are visited and posted in order, so sections appear in
					// table-of-contents order; a spine file referenced by several nav points is
					// searched once per nav point and listed under each.
					int max = navPoints.size();
					System.out.println("max: " + max);
					for (int i = 0; i < max; i++) {
						final int npi = i;
						String npSrc = navPoints.get(i).getSource();
						System.out.println("npSrc: " + npSrc + ", for i = " + i);
						if(npSrc!=null){
							// In this branch the source is looked up as given, including any '#'
							// fragment, with case ignored.
							ManifestItem item = manifest.findItemByHrefIgnoreCase(npSrc);
							if(item!=null){
								int ind = serviceRequest.getSpineIndexFor(item.getId());
								System.out.println("ind: " + ind);
								// The query is searched as typed and in up to three variants.
								// String.replace(char, char) swaps every occurrence of the chosen
								// character, not only the one at the first or last position.
								final ArrayList<SearchResult> results = searchSpine(ind,searchValue);

							    // also search with the first and last letters shifted to other presentation forms
							    char oldLetter1 = searchValue.charAt(0);
							    char newLetter1 = nextLetter(oldLetter1);
							    String newSearchValue =searchValue.replace(oldLetter1, newLetter1);
							    System.out.println("newSearchValue: " + newSearchValue);
							    final ArrayList<SearchResult> results2 = searchSpine(ind,newSearchValue);

							    char oldLetter2 = searchValue.charAt(searchValue.length() - 1);
							    // isException is set when shiftLetterByTwo left the last character
							    // unchanged. The last-letter variants would then repeat the query
							    // and the first-letter variant, so results3 and results4 stay
							    // null.
							    boolean isException = false;
							    char newLetter2 = shiftLetterByTwo(oldLetter2);
							    final String newSearchValue1 = searchValue.replace(oldLetter2, newLetter2);
							    if (newSearchValue1.equals(searchValue)) {
							    	// the last letter has no shifted form
							    	System.out.println("is exception");
							    	isException = true;
							    }
							    System.out.println("newSearchValue1: " + newSearchValue1);
							    final ArrayList<SearchResult> results3 = isException ? null
							    		: searchSpine(ind,newSearchValue1);
								// Variant with the last character shifted by two and then the
								// first shifted by one.
								final String newSearchValue2 = searchValue.replace(oldLetter2, newLetter2).replace(oldLetter1, newLetter1);
								System.out.println("newSearchValue2: " + newSearchValue2);
							    final ArrayList<SearchResult> results4 = isException ? null
							    		: searchSpine(ind,newSearchValue2);
							    
								    // Merges the four outcomes: the first non-null list among
								    // results, results2, results3 and results4 receives every
								    // later non-null list, and only that list is posted below. For
								    // example, with results and results2 null, results3 holding 2
								    // matches and results4 holding 1, results3 ends with 3 and is
								    // posted.
								    if (results == null) {
								    	if (results2 == null) {
								    		if (results3 != null && results4 != null) {
								    			results3.addAll(results4);
								    		}
										} else {
											if (results3 != null) {
												results2.addAll(results3);
											}
											if (results4 != null) {
												results2.addAll(results4);
											}
										}
								    } else {
								    	if (results2 != null) {
								    		results.addAll(results2);
								    	}
								    	if (results3 != null) {
								    		results.addAll(results3);
								    	}
								    	if (results4 != null) {
								    		results.addAll(results4);
								    	}
								    }
								
								// Each post captures its own final list and npi, so the UI thread
								// adds the right section even after the loop has moved on; nothing
								// is posted when all four lists are null.
								if(results != null) {
									Log.v("shush","returned some values");
									runOnUiThread(new Runnable() {
										public void run() {
											searchResults.add(new Pair<NavPoint, List<SearchResult>>(navPoints.get(npi),results));
											m_adapter.notifyDataSetChanged();
										}
									});			
								}
								else {
									if (results2 != null) {
										Log.v("shush","returned some values2");
										runOnUiThread(new Runnable() {
											public void run() {
												searchResults.add(new Pair<NavPoint, List<SearchResult>>(navPoints.get(npi),results2));
												m_adapter.notifyDataSetChanged();
											}
										});											
									} else if (results3 == null) {
										if (results4 != null) {
											Log.v("shush","returned some values4");
											runOnUiThread(new Runnable() {
												public void run() {
													searchResults.add(new Pair<NavPoint, List<SearchResult>>(navPoints.get(npi),results4));
													m_adapter.notifyDataSetChanged();
												}
											});																	
										} else
											Log.v("shush","returned null");
									} else {
										Log.v("shush","returned some values3");
										runOnUiThread(new Runnable() {
											public void run() {
												searchResults.add(new Pair<NavPoint, List<SearchResult>>(navPoints.get(npi),results3));
												m_adapter.notifyDataSetChanged();
											}
										});
									}
								}
							}
						}
					}
					// Queued after the last section post from this thread, so its UI update runs
					// after every section has been added.
					searchDone();
				}
			}.start();
		else
			new Thread() {
				public void run() {
					// Same flow as the fixed-layout branch except for how the nav point source is
					// matched below.
					navMap = ((iKitabApp)getApplication()).getLocalDataSource();
					final ArrayList<NavPoint> navPoints = navMap.getNavPoints();
			    	String bookSavePath = getFilesDir().getAbsolutePath() + "/BookUnZipDir";
					try {
						EpubParser parser = new EpubParser(bookSavePath);
						parser.getOpfPath();
						manifest = parser.getManifest();
						serviceRequest = parser.getSpine();
						bookContentsPath = parser.getContentDir();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					int max = navPoints.size();
					for (int i = 0; i < max; i++) {
						final int npi = i;
						String npSrc = navPoints.get(i).getSource();
						// Nav points without a source are skipped, as in the fixed-layout branch.
						if (npSrc == null)
							continue;
						// Drops a '#' fragment, so 'ch1.xhtml#s2' looks up 'ch1.xhtml'.
						int index = npSrc.indexOf("#");
						if(index>-1)
							npSrc = npSrc.substring(0, index);
						ManifestItem item = manifest.findItemByHrefIgnoreCase(npSrc);
						if(item!=null){
							int ind = serviceRequest.getSpineIndexFor(item.getId());
							// The variant searches, merge and posting below match the fixed-layout
							// branch step for step.
							final ArrayList<SearchResult> results = searchSpine(ind,searchValue);

						    // also search with the first and last letters shifted to other presentation forms
						    char oldLetter1 = searchValue.charAt(0);
						    char newLetter1 = nextLetter(oldLetter1);
						    String newSearchValue =searchValue.replace(oldLetter1, newLetter1);
						    System.out.println("newSearchValue: " + newSearchValue);
						    final ArrayList<SearchResult> results2 = searchSpine(ind,newSearchValue);

						    char oldLetter2 = searchValue.charAt(searchValue.length() - 1);
						    boolean isException = false;
						    char newLetter2 = shiftLetterByTwo(oldLetter2);
						    final String newSearchValue1 = searchValue.replace(oldLetter2, newLetter2);
						    if (newSearchValue1.equals(searchValue)) {
						    	// the last letter has no shifted form
						    	System.out.println("is exception");
						    	isException = true;
						    }
						    System.out.println("newSearchValue1: " + newSearchValue1);
						    final ArrayList<SearchResult> results3 = isException ? null
						    		: searchSpine(ind,newSearchValue1);
							final String newSearchValue2 = searchValue.replace(oldLetter2, newLetter2).replace(oldLetter1, newLetter1);
							System.out.println("newSearchValue2: " + newSearchValue2);
						    final ArrayList<SearchResult> results4 = isException ? null
						    		: searchSpine(ind,newSearchValue2);
						    
							    if (results == null) {
							    	if (results2 == null) {
							    		if (results3 != null && results4 != null) {
							    			results3.addAll(results4);
							    		}
									} else {
										if (results3 != null) {
											results2.addAll(results3);
										}
										if (results4 != null) {
											results2.addAll(results4);
										}
									}
							    } else {
							    	if (results2 != null) {
							    		results.addAll(results2);
							    	}
							    	if (results3 != null) {
							    		results.addAll(results3);
							    	}
							    	if (results4 != null) {
							    		results.addAll(results4);
							    	}
							    }
							
							if(results != null) {
								Log.v("shush","returned some values");
								runOnUiThread(new Runnable() {
									public void run() {
										searchResults.add(new Pair<NavPoint, List<SearchResult>>(navPoints.get(npi),results));
										m_adapter.notifyDataSetChanged();
									}
								});			
							}
							else {
								if (results2 != null) {
									Log.v("shush","returned some values2");
									runOnUiThread(new Runnable() {
										public void run() {
											searchResults.add(new Pair<NavPoint, List<SearchResult>>(navPoints.get(npi),results2));
											m_adapter.notifyDataSetChanged();
										}
									});											
								} else if (results3 == null) {
									if (results4 != null) {
										Log.v("shush","returned some values4");
										runOnUiThread(new Runnable() {
											public void run() {
												searchResults.add(new Pair<NavPoint, List<SearchResult>>(navPoints.get(npi),results4));
												m_adapter.notifyDataSetChanged();
											}
										});																	
									} else
										Log.v("shush","returned null");
								} else {
									Log.v("shush","returned some values3");
									runOnUiThread(new Runnable() {
										public void run() {
											searchResults.add(new Pair<NavPoint, List<SearchResult>>(navPoints.get(npi),results3));
											m_adapter.notifyDataSetChanged();
										}
									});
								}
							}
						}
					}
					searchDone();
				}
			}.start();
		
		
	}
	/**
	 * Posted to the UI thread; resets the title to the results title, hides the spinner and
	 * refreshes the list once more.
	 */
	private void searchDone() {
		runOnUiThread(new Runnable() {
			public void run() {
				setTitleFromRes(((iKitabApp)getApplication()).isNightMode() ? R.string.search_results_title: R.string.search_results_title_eng);
				hideProgress();
				m_adapter.notifyDataSetChanged();
			}
		});
	}
	protected void showProgress(){
		loading=true;
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
	}
	/**
	 * Every title string passes through ArabicText.reshape before display, whichever resource is
	 * chosen.
	 */
	protected void setTitleFromRes(int resId)
    {
        ((TextView) findViewById(R.id.toc_ttl)).setText(ArabicText.reshape(getString(resId)));
    }
	
	/**
	 * Same steps as the buttonSearch listener set in onCreate. Input shorter than two characters
	 * is ignored, and searchValue holds the reshaped text, so the character shifts in startSearch
	 * act on reshaped characters.
	 */
	@Override
	public void onClick(View v){
		if(inputSearch.getText().toString().length()<2)
			return; // atleast two characters
		setTitleFromRes(((iKitabApp)getApplication()).isNightMode()?R.string.searching:R.string.searching_eng);
		showProgress();
		searchValue=ArabicText.reshape(inputSearch.getText().toString());
		startSearch();
	}   
	@Override
	protected void onCreate(Bundle instance){
		super.onCreate(instance);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		
		setContentView(R.layout.table_of_search);

		Intent currentIntent = getIntent();
		currentIntent.getExtras();
		// Missing extras give false for both flags.
		isFixedLayout = currentIntent.getBooleanExtra("isFixedLayout", false);
		isRealPage = currentIntent.getBooleanExtra("isRealPageExists", false);
		lastRealPages = currentIntent.getIntArrayExtra("lastRealPages");
		
		inputSearch=(EditText)findViewById(R.id.inputsearch);
		buttonSearch=(Button)findViewById(R.id.buttonsearch);
		// The adapter reads searchResults through the outer instance on every call, so it always
		// shows whichever list the field currently holds.
		m_adapter = new SearchResultAdapter();
		hideProgress();
		
		
		// Restores the last search only when the application holds a book, results and a query,
		// and the current book has the same id as the stored one. The stored query is reused
		// directly because it was saved after reshaping.
		if(((iKitabApp)getApplication()).bookInProgress!=null && 
				((iKitabApp)getApplication()).searchResults!=null && 
				((iKitabApp)getApplication()).lastQuery!=null && 
				((iKitabApp)getApplication()).getCurrentBook().getBookId().equals(((iKitabApp)getApplication()).bookInProgress.getBookId())){
			setTitleFromRes(((iKitabApp)getApplication()).isNightMode() ? R.string.search_results_title: R.string.search_results_title_eng);
			searchResults=((iKitabApp)getApplication()).searchResults;
			inputSearch.setText(((iKitabApp)getApplication()).lastQuery);
			searchValue=((iKitabApp)getApplication()).lastQuery;
		}else{
			
			setTitleFromRes(R.string.search_title);
			searchResults=new ArrayList<Pair<NavPoint,List<SearchResult>>>();
			ArrayList<NavPoint> navPoints = new ArrayList<NavPoint>();
		}
		// Runs after either branch, so the title set above is replaced by the search title that
		// isNightMode selects.
		if(((iKitabApp)getApplication()).isNightMode()){
		    setTitleFromRes(R.string.search_title);
		} else{
		    setTitleFromRes(R.string.search_title_eng);
		}

		setListAdapter(m_adapter);
		((TextView)getListView().getEmptyView()).setText(((iKitabApp)getApplication()).isNightMode()?ArabicText.reshape(getString(R.string.no_search_items)):getString(R.string.no_search_items_eng));
		
		// The list in table_of_search must be an AmazingListView for this cast to succeed.
		AmazingListView lv = (AmazingListView) getListView();
        LayoutInflater li = LayoutInflater.from(this);
        View vv = li.inflate(R.layout.table_item_header, lv, false);
        lv.setPinnedHeaderView(vv);
        getListView().setTextFilterEnabled(true);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    
            	  System.out.println("loading is " + loading);
            	  System.out.println("m_adapter.getItem(position).percent  " + m_adapter.getItem(position).percent);
            	  // The section index maps the flat row back to its nav point. The match's nav
            	  // point, percent and spine index go to the application object, and
            	  // searchResults, lastQuery and bookInProgress are the values the restore check
            	  // in onCreate reads.
            	  NavPoint np = searchResults.get(m_adapter.getSectionForPosition(position)).first;
            	  ((iKitabApp)getApplication()).setCatalogProvider(np);
            	  ((iKitabApp)getApplication()).zoomScale = m_adapter.getItem(position).percent; // percent of entire doc
            	  ((iKitabApp)getApplication()).setReaderPosition(m_adapter.getItem(position).spine);
            	  ((iKitabApp)getApplication()).setOfflineReady(true); 
            	  ((iKitabApp)getApplication()).setSessionToken(searchValue);
            	  ((iKitabApp)getApplication()).searchResults=searchResults;
            	  ((iKitabApp)getApplication()).lastQuery=searchValue;
            	  ((iKitabApp)getApplication()).bookInProgress = ((iKitabApp)getApplication()).getCurrentBook();
            	  finish();
              }
            });
      buttonSearch.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                        if(inputSearch.getText().toString().length()<2)
                      		  return; // atleast two characters
                          setTitleFromRes(((iKitabApp)getApplication()).isNightMode()?R.string.searching:R.string.searching_eng);
                          showProgress();
                          searchValue=ArabicText.reshape(inputSearch.getText().toString());
                          startSearch();
                      }
      });
    }
	
	/**
	 * Presents searchResults as one flat list: positions run through all matches of section 0,
	 * then section 1, and so on. Every lookup walks the sections and adds up their sizes, so it
	 * reads the outer field live.
	 */
	private class SearchResultAdapter extends AmazingAdapter{

        @Override
        public SearchResult getItem(int position) {
            // Example: with section sizes 3 and 2, position 4 is outside the first range 0..2, c
            // becomes 3, and it falls in 3..4, giving item 1 of section 1; a position past the
            // total returns null.
            int c=0;
            for (int i = 0; i < searchResults.size(); i++) {
                if (position >= c && position < c + searchResults.get(i).second.size())
                    return searchResults.get(i).second.get(position - c);
                c += searchResults.get(i).second.size();
            }
            return null;
        }

        public int getCount() {

            int count = 0;
            for (int i = 0; i < SearchActivity.this.searchResults.size(); i++) {
                count += searchResults.get(i).second.size();
            }
            return count;

        }

        public long getItemId(int position) {
            return position;
        }

        
        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections are clamped to the first or last. With no sections the clamp
            // gives -1, the loop does not run and 0 is returned.
            if (section < 0) section = 0;
            if (section >= searchResults.size()) section = searchResults.size() - 1;
            int c = 0;
            for (int i = 0; i < searchResults.size(); i++) {
                if (section == i) { 
                    return c;
                }
                c += searchResults.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            
            // Uses the same cumulative walk as getItem and returns -1 for a position past the last
            // match.
            int c=0;
            for (int i = 0; i < searchResults.size(); i++) {
                if (position >= c && position < c + searchResults.get(i).second.size()) {
                    return i;
                }
                c += searchResults.get(i).second.size();
            }
            return -1;
        }

        @Override
        public String[] getSections() {
            // Section titles are the nav point texts, in the same order as searchResults.
            String[] sections = new String[searchResults.size()];
            for (int i = 0; i < searchResults.size(); i++)
                sections[i] = searchResults.get(i).first.getText();
            System.out.println("get section " + sections);
            return sections;
        }

        @Override
        protected void bindSectionHeader(View v, int position, boolean hasSection) {
            // hasSection decides whether this row shows the header, whose text is the nav point of
            // the row's section.
            if (hasSection) {
                v.findViewById(R.id.header).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.header)).setText(ArabicText.reshape(searchResults.get(getSectionForPosition(position)).first.getText()));
            } else {
                v.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }
        
        @Override
        public void configurePinnedHeader(View headerView,
                int position, int alpha) {
            TextView tv = ((TextView) headerView);
            
            tv.setText(ArabicText.reshape(getSections()[getSectionForPosition(position)]));
            
            // alpha fills the top byte of an ARGB color: alpha 255 gives a background of
            // 0xffbbffbb and text of 0xff000000, and lower values fade both.
            tv.setBackgroundColor(alpha << 24 | (0xbbffbb));
            tv.setTextColor(alpha << 24 | (0x000000));
        }

        @Override
        protected void onNextPageRequested(int position) {
        }
        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A passed-in row is reused; a new one is inflated only when none is given.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.table_item, null);
            }
            TextView text = ((TextView) v.findViewById(R.id.np_text));
            if (text != null) {
                String content = getItem(position).content;
            	int realPage = getItem(position).realPage;
				if (content.contains("realpage")) {
					String content1 = content.substring(0, content.indexOf("realpage"));
					System.out.println("firstPart: " + content1);
					
					String content2;
					System.out.println("content.length(): " + content.length() + " content.indexOf() + 12: " + content.indexOf("realpage")+"12");
					if ((content.length()>(content.indexOf("realpage") + 12))) {
						content2 = content.substring(content.indexOf("realpage") + 12, content.length()-1);
						System.out.println("secondPart: " + content2);
						content = content1 + content2;
					}
				}
            	int curRealPage = getItem(position).realPage;
            	// When the book has page data and no marker followed the match, the fallback page
            	// from lastRealPages is used; that array is indexed by spine minus one, so spine 3
            	// reads entry 2.
            	if(isRealPage){
            		    int lastRealPageForSpine = lastRealPages[getItem(position).spine-1];
            		    System.out.println("###lastRealPageForSpine: " + lastRealPageForSpine);
            		    System.out.println("###curRealPage: " + curRealPage);
            		     curRealPage = curRealPage==-1? lastRealPageForSpine:curRealPage;
            	}
            	// The ص label and page are appended when the match had its own marker or the
            	// fallback page is positive; otherwise only the snippet is shown. For example,
            	// realPage -1 with a fallback of 40 shows the snippet followed by ص 40.
            	text.setText(realPage!=-1?getItem(position).content + "             ص "+curRealPage
            			:curRealPage>0?getItem(position).content + "             ص "+curRealPage
        	            :getItem(position).content);
            }
            return v;
        }
		
		
	}
}
