/*
 * Reads the spine entries of the unpacked EPUB, measures each entry's plain-text length and
 * collects the "realpage" markers in it, then returns everything to the calling activity as its
 * result. onCreate reads spine_count from the launching intent, shows a horizontal progress dialog
 * and calls loadBook. loadBook's worker thread parses the EPUB, calls loadSpinePages for indexes 1
 * up to spineCount-1, and then calls finish(). Separately, ProgressThread posts a message every
 * progressInterval ms to progressHandler, which copies the shared progress counter into the
 * dialog. finish() packs the lengths and page strings into the result Intent and stops the ticker.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.welverix.iKitabForAndroid.m.EpubParser;
import com.welverix.iKitabForAndroid.m.ManifestItem;
import com.welverix.iKitabForAndroid.m.ManifestMap;
import com.welverix.iKitabForAndroid.m.ServiceRequest;
import com.welverix.iKitabForAndroid.m.SpineItem;

import app.text.html.format.HtmlFormatter;

public class loadAllActivity extends Activity {
	
	ManifestMap bookManifest;
	ServiceRequest bookSpine;
	String contentDir;
   
	/**
	 * Taken from the intent rather than the parsed spine; it sizes lastPageNumbers, spineLengths,
	 * bookPages and the dialog maximum.
	 */
	int spineCount; 
	/**
	 * Plain-text length of each spine entry by spine index; index 0 is never scanned by the loop,
	 * so it stays 0.
	 */
	int[] spineLengths;
	/**
	 * Slot q-1 holds spine entry q's page list; entries without realpage markers leave their slot
	 * null, which finish() skips.
	 */
	BookSpine[] bookPages;
	/**
	 * Last distinct realpage number found in each spine entry.
	 */
	int[] lastPageNumbers;
	int totalLength = 0;
	
    ProgressThread progressThread;
    ProgressDialog progressDialog;
    int dialogId = 1;
    int progressInterval = 40; // number of milliseconds between thread update
    int progress = 0;
    int maxProgress;

    boolean realPageExists; //set to true if the book contains realpages
    /**
     * Built as one "#" group per entry with markers, each page prefixed by "-", e.g.
     * "#-0012-0013#-0014".
     */
    String realPageList = "";
    /**
     * Spine index of the first entry with markers; 0 means none yet, which works because entry 0
     * is never scanned.
     */
    int firstRealSpine = 0;
    /**
     * Advances once per loop pass, marked or not, so inside loadSpinePages(q) it equals q-1.
     */
    int pageIndex = 0;
	
    boolean cancelled = false;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		System.out.println("entered class");
		spineCount = getIntent().getExtras().getInt("spine_count");
		lastPageNumbers = new int[spineCount];
		String[] lastPages = new String[spineCount];
		maxProgress = spineCount;
		realPageExists = false;
		// The first showDialog call runs onCreateDialog, which creates progressDialog and starts
		// the ticker thread; finish() later dismisses that dialog.
		showDialog(dialogId, null);
		
		loadBook();		
	}
	
	public void loadBook(){
	System.out.println("load");
	
	new Thread(){
	   
		@Override
		public void  run(){
			
			// The finally clause calls finish() on this worker thread even after an exception, so
			// the caller still receives a result.
			try{
			
				// The book must already be unzipped under the app's files directory in
				// BookUnZipDir.
				String bookDir = getFilesDir().getAbsolutePath() + "/BookUnZipDir";
				// Parse the EPUB
				try {
					EpubParser bookParser= new EpubParser(bookDir);
					bookParser.getOpfPath();
					bookManifest = bookParser.getManifest();
					bookSpine = bookParser.getSpine();
					System.out.println("SpineCount: " + spineCount);
					contentDir = bookParser.getContentDir();
					spineLengths = new int[spineCount];
				} catch (Exception e) {
					
					
					e.printStackTrace();
				}
				
				
				
				final int max = spineCount;
				// One slot per scanned entry, indexes 1 to spineCount-1, so the array holds
				// spineCount-1 slots.
				bookPages = new BookSpine[max-1];
				System.out.println("max " + max);
				
				
				// Starts at 1, so spine entry 0 is not read; progress ends at spineCount-1.
				for (int check=1; check<max;check++)
				{
					loadSpinePages(check);
					pageIndex++; 
					progress++;
				}
			
			    }catch(Exception e){
				
					System.out.println("caught exception in load All Activity"); 
					e.printStackTrace();
				
				}finally{finish();}
			
			
			
        }
		
	
		
    }.start();
	
	
}
	
	 // Receives messages from the progress thread and updates the progress dialog
	 final Handler progressHandler = new Handler() {
	        // Runs on the thread that built the activity, because the handler is created with it.
	        // Each tick copies progress into the dialog. When progress equals spineCount or
	        // cancelled is set, it dismisses the dialog and stops the ticker.
	        @Override
	        public void handleMessage(Message msg) {

	        	 int total = getProgress();
	            progressDialog.setProgress(total);
	            if(total == spineCount||cancelled)
	            {
	            	dismissDialog(dialogId);
	            	System.out.println("dismissed dialog");
	            	progressThread.setRunning(0);
	            }

	        }
	    };
	
	    /**
	     * Adds lengths, totalLength and realPageExists to the result Intent. When markers exist,
	     * it also adds realpage, addSpine (firstRealSpine), and bookPages, which holds the
	     * toString of each non-null BookSpine joined by "#".
	     */
	    @Override
		public void finish(){
	    	System.out.println("finish()");
			  Intent data = new Intent();

			  // Return the parsed data in a bundle.
			  data.putExtra("lengths", spineLengths);
			  data.putExtra("totalLength", totalLength);
			  data.putExtra("realPageExists", realPageExists);
			  System.out.println("bookPages.length " + bookPages.length);
			  System.out.println("bookPages " + bookPages.toString());
			  if(realPageExists){
				  data.putExtra("realpage",realPageList );
				  data.putExtra("addSpine", firstRealSpine);
				
				  // Skips leading null slots so the string starts with the first filled entry and
				  // has no leading separator; slots [null, A, null, B] give "A#B".
				  BookSpine pageInfo = bookPages[0];
				  int l = 0;
				  while(pageInfo==null&&l!=spineCount){
					  System.out.println("pageinfo1 is null");
					  pageInfo = bookPages[++l];
				  }
				 
				  String returnStringResult = "" + pageInfo.toString();
				  
				  for(int k = l + 1;k<bookPages.length;k++){
					  pageInfo = bookPages[k];
					  if(pageInfo==null)
					  {System.out.println("page info is null");continue;}
					  returnStringResult += "#" + pageInfo.toString();
				  }
				  
				  System.out.println("returnStringResult: " + returnStringResult);

				  data.putExtra("bookPages",returnStringResult );
			  }
			
			  // The result must be set before super.finish() for the caller to receive it.
			  setResult(RESULT_OK, data);
			  System.out.println("destroy then dismiss");
			  // Dismisses the dialog directly and stops the ticker, in case the handler had not
			  // already done so.
			  progressDialog.dismiss();
		        System.out.println("dismissed dialog");
				progressThread.setRunning(0);
				System.out.println("destroyed and dismissed");
			super.finish();
			
		}
	    /**
	     * Resolves spine item q's idref to a manifest href under contentDir and reads that file.
	     * If the file parses as XML, the body's children are formatted and Html.fromHtml reduces
	     * them to plain text; otherwise the raw lines are concatenated. Any exception is printed
	     * and ends work on this entry only.
	     */
	    private void loadSpinePages(int q)
		{
	    	try{
				System.out.println("check spine" + q);
				BookSpine pageInfo = new BookSpine(q);
	
				SpineItem spItem = bookSpine.getSpineItem(q);
				
				System.out.println("got spItem");
				ManifestItem manItem =  bookManifest.getItemByHref(spItem.getIdRef());
				System.out.println("got manItem");
				String strFile =  contentDir + "/" + manItem.getHref();
	
				File f = new File(strFile);
				String htmlContents="";
				Document xmlDoc = BookReader.parseXmlFile(f);
				if (xmlDoc!=null) {
					xmlDoc.getDocumentElement().normalize();
					System.out.println("got doc");
					Node bodyNode = xmlDoc.getElementsByTagName("body").item(0);
					System.out.println("got bodyNode");
					String bodyString = BookReader.childNodesToString(bodyNode);
					HtmlFormatter formatter = new HtmlFormatter(8);
					System.out.println("got bodyString");
					htmlContents = formatter.format(bodyString);
					htmlContents = Html.fromHtml(htmlContents).toString();
				}
				else {
					
					// Fallback for files that do not parse as XML; lines are joined with their
					// line breaks dropped.
					BufferedReader br = new BufferedReader(new FileReader(f));
		
					String str="";
					while ((str = br.readLine()) != null) htmlContents += str;
					
			 }          
					
					int indx = htmlContents.indexOf("realpage");
				
		        // Records the character count for this spine index and adds it to totalLength
		        // before checking for markers, so entries without markers still count.
		        spineLengths[q]= htmlContents.length();
				pageInfo.setLength(htmlContents.length());
				totalLength+= htmlContents.length();
				System.out.println("totalLength " + totalLength);
				    indx = htmlContents.indexOf("realpage");
				    if (indx==-1) {
				    	// no realpages in this entry; the flag keeps what earlier entries set
				    	System.out.println("no realpage in spine " + q);
				    	
				    	return;
					    
				    }
				  
				    else { 
				    	realPageExists = true;
				    	System.out.println("realPageExists is true");
				    	
				    }
		
					// Only the first entry with markers is recorded.
					if (firstRealSpine==0) firstRealSpine = q;
				    String contentOfArray = "";
			    	List pages = new ArrayList(); 
			    	int prevRealPage = -1;
			    	// Each pass finds the first "realpage" left in the text and reads the four
			    	// characters after this eight-letter marker as the page number. It then cuts
			    	// the text one character past the marker's start, so the next search finds the
			    	// following marker. The loop ends when no marker remains. For example,
			    	// "realpage0012 a realpage0012 b realpage0013" yields "0012" and "0013".
			    	while(indx != -1)
			    	{
			    	indx = htmlContents.indexOf("realpage");
		    		if (indx!=-1) {
		    			// Integer.parseInt throws if those four characters are not digits; the
		    			// outer catch then stops this entry before its pages are stored.
		    			String pageNum = htmlContents.substring(indx+8, indx+12);
		    			
		    				// Only consecutive repeats are dropped; a number that reappears after
		    				// a different one is added again.
		    				if (Integer.parseInt(pageNum)!=prevRealPage){
		    			System.out.println("pageNum " + pageNum);
					    	  pages.add(pageNum);
					    	  contentOfArray += "-" + pageNum;
				    		  prevRealPage = Integer.parseInt(pageNum); 
				    		  lastPageNumbers[q] = prevRealPage;
					    	}
		    			// Math.min keeps the cut within the string.
		    			htmlContents = htmlContents.substring(Math.min(htmlContents.length(),(indx+1)));
		    		}				    	
		    			
			    	}
			   
			    	System.out.println("contentOfArray "+ contentOfArray);
					String bookSpinePages[] = new String[pages.size()];
					int counterArr = 0;
					 for (Iterator k = pages.iterator(); k.hasNext(); )
						{
							bookSpinePages[counterArr++] = (String) k.next();
							
						}
					 pageInfo.setPages(bookSpinePages);
					 pageInfo.setPageCount(bookSpinePages.length);
					 // pageIndex is q-1 here, matching the slot layout that finish() walks.
					 bookPages[pageIndex] = pageInfo;
					 System.out.println("bookPages[counterArray]: "+ bookPages[pageIndex]);
					 System.out.println("counterArray: "+ pageIndex);
					 realPageList = realPageList + "#" +contentOfArray ; 
					 System.out.println("done13 ");
	    	}
		    catch(Exception e){
		    	e.printStackTrace();
		    	System.out.println("done14");}
		}
	
	 /**
	  * Returns the counter that the worker thread increments and the handler reads on the UI
	  * thread.
	  */
	 public int  getProgress(){
			int temp = 0;
		
				System.out.println("doSomeTasks prog: "+progress);
				temp = progress;
			
			return temp;
		}
    
	 /**
	  * showDialog calls this once per dialog id. It sets the bar's maximum to spineCount and
	  * starts a ticker bound to progressHandler.
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) {
		 System.out.println("onCreateDialog");
		 progressDialog = new ProgressDialog(this);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progressDialog.setMax(maxProgress);
	        progressDialog.setMessage("Loading...");
	        
	        progressThread = new ProgressThread(progressHandler);
	        progressThread.start();
	        
		return progressDialog;
	}
	
	
	
/**
 * Ticker that sends the handler a message every progressInterval ms while running is 1;
 * setRunning(0) ends the loop after the current sleep.
 */
private class ProgressThread extends Thread  {
	
	  Handler handler;
	  int    running;


	  ProgressThread(Handler h) {
	       handler = h;
	  }

	  public void setRunning(int run) {
	     running = run;
	   }

	    
	  
	  @Override
	  public void run() {
		  System.out.println("run ProgressThread");
	      running = 1;

	      while( running == 1) {
	         try {
	            Thread.sleep(progressInterval);
	         } catch (InterruptedException e) {
	        	 Log.e("ERROR", "Thread was Interrupted");
	         }

	         // The message carries an empty Bundle; the handler reads progress itself.
	         Message msg = handler.obtainMessage();
	         Bundle b = new Bundle();
	      

	         msg.setData(b);
	         handler.sendMessage(msg);

	      }

	   }

	}

}
