/*
 * Looks up dictionary entries for a word in a prebuilt SQLite database, which is copied from the
 * app's assets on first use and then held open in dict. A search string goes through getDictIndex,
 * which picks a numbered table from one letter, and through normalizeTerm, which folds each
 * character into a base letter. findTerm then runs an exact match on the termNT column of whatever
 * table TABLE_Definitions names at that moment. The four retrieve methods differ in how much of
 * the front of the string they drop or whether they prepend ال, and in which tables they query and
 * in what order. Each appends every row found into one list, and each must set the shared table
 * field before every lookup.
 */
package app.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lifecycle: construct once, which copies and opens the database, then call the retrieve methods,
 * then closeDictionary; lookups after closing still go through the same dict reference.
 */
public class DictionaryHelper extends SQLiteOpenHelper {

	/**
	 * Opened by the constructor once the packaged dictionary has been copied into place.
	 */
	private SQLiteDatabase dict;

	/**
	 * Names the table that findTerm reads at call time; each retrieve method overwrites it before
	 * each lookup and leaves its last value in place on return, so one call's table choice carries
	 * into the next until reassigned.
	 */
	private String TABLE_Definitions = "dictionary13";

	/**
	 * Column names shared by the SELECT in findTerm and the getColumnIndex reads in the retrieve
	 * loops; changing one without the other makes getColumnIndex return -1.
	 */
	private static final String KEY_TERM = "term";
	private static final String KEY_termNOT = "termNT";
	private static final String KEY_ATAG = "definition";

	/**
	 * File name under the app's database directory; the existence check in the constructor, the
	 * copy target and the helper's own open all resolve this same name.
	 */
	private static final String DIC_NAME = "DictDBVM7.sqlite";

	/**
	 * Kept for the asset read and the database path lookup in copyDataBase.
	 */
	public final Context context;

	
	/**
	 * Version 1 is passed to the helper, so the helper compares that number with the version
	 * stored in the opened file when deciding whether to call onCreate or onUpgrade.
	 */
	public DictionaryHelper(Context context){
		super(context, DIC_NAME, null, 1);
		this.context=context;
		
		// Called directly, before the file is opened, while no copy of the dictionary is in place
		// yet, so an open dictionary is never written over. Copy failures are printed and
		// swallowed inside onCreate.
		if (!context.getDatabasePath(DIC_NAME).exists())
			onCreate(null);
		// Opened once here and reused by every findTerm; it stays open until closeDictionary.
		dict = getWritableDatabase();
	}
	
	/**
	 * Copies the asset test.sqlite byte for byte onto the database path, replacing any file
	 * already there; an IOException from open, read or write propagates to onCreate, which
	 * swallows it.
	 */
	private void copyDataBase() throws IOException{
		System.out.println("copyDataBase");
		InputStream myInput = context.getAssets().open("test.sqlite");
		System.out.println("myInput");
		// Path to the database file
		java.io.File outFile = context.getDatabasePath(DIC_NAME);
		// On a fresh install the database directory may not exist yet, and FileOutputStream would
		// then fail with FileNotFoundException.
		outFile.getParentFile().mkdirs();
		String outFileName = outFile.getPath();
		
		//Open the db file as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		System.out.println("myOutput");
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream and otherwise at least one byte for this non-empty
		// buffer, so the >0 test ends the loop exactly at end of input; each chunk of up to 1024
		// bytes is written with its real length.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		// Output is flushed and closed before the input, so the whole copied file is written out
		// before the constructor goes on to open it.
		myOutput.close();
		myInput.close();

	}
	
	/**
	 * Closes the database held by the helper; call it only after the last lookup, since findTerm
	 * keeps using the dict field.
	 */
	public void closeDictionary()
	{
		close();
		System.out.println("dictDBHelper close");
	}
	
	/**
	 * Walks the string one char at a time and appends a base letter for each char that some branch
	 * accepts. String.compareTo on two one-char strings returns the difference of their char
	 * values, so each branch accepts the letter itself (difference 0 against that letter) or one
	 * of the listed differences measured from ا. Chars that match no branch add nothing, so the
	 * result can be shorter than the input; an input of three chars whose middle char matches
	 * nothing yields two. An empty string returns ""; a null one throws NullPointerException.
	 */
	public String normalizeTerm(String str){
		
		int strLength=str.length();
		System.out.println("str: "+str);
		String result="";
		// Indices run 1..length and substring(i-1,i) takes one char per pass, so every position is
		// visited once in order.
		for(int i=1;i<=strLength;++i){
			String currentLetter=str.substring(i-1,i);
			System.out.print("currentLetter: "+currentLetter+" ا "+currentLetter.compareTo("ا"));
			System.out.print("currentLetter.compareTo(\"ا\") "+currentLetter.compareTo("ا"));
			
			// Only a difference of exactly 6 satisfies both bounds; the branch only logs and
			// leaves result unchanged.
			if(currentLetter.compareTo("ا")>5 && currentLetter.compareTo("ا")<7){
				System.out.print("we have hamza"+ ": "+currentLetter.compareTo("ا"));
			}
	
				
			//the presentation forms of each letter compare to ا with fixed offsets (e.g. 63590)
			if(currentLetter.compareTo("ا")==0 || currentLetter.compareTo("ا")==63590 || currentLetter.compareTo("ا")==63591||
					currentLetter.compareTo("ا")==63580||currentLetter.compareTo("ا")==63581||currentLetter.compareTo("ا")==63584
					||currentLetter.compareTo("ا")==63585||currentLetter.compareTo("ا")==63578){
				System.out.print("currentLetter.compareTo(\"ا\") "+currentLetter.compareTo("ا"));
				// Example: a char whose difference from ا is 63591 lands in this branch and
				// appends ا, the same as ا itself with difference 0. Branches are tried in order
				// and the first true test wins.
				result+="ا";
			}
			//ب
			else if(currentLetter.compareTo("ب")==0|| currentLetter.compareTo("ا")==63593||currentLetter.compareTo("ا")==63592
					|| currentLetter.compareTo("ا")==63594||currentLetter.compareTo("ا")==63595){
				// Only the letter's own test uses ب; its listed alternatives are measured against
				// ا, as in every other branch.
				System.out.print("currentLetter.compareTo(\"ب\")"+ currentLetter.compareTo("ب"));
				result+="ب";
			}
			//ت
			else if(currentLetter.compareTo("ت")==0|| currentLetter.compareTo("ا")==63598||currentLetter.compareTo("ا")==63599
					|| currentLetter.compareTo("ا")==63600||currentLetter.compareTo("ا")==63601){
				System.out.print("currentLetter.compareTo(\"ت\")"+ currentLetter.compareTo("ت"));
				result+="ت";
			}
			//ة
			else if(currentLetter.compareTo("ة")==0|| currentLetter.compareTo("ا")==63597
					||currentLetter.compareTo("ا")==63596){
				// This branch and most after it append without logging.
				result+="ة";
			}
			//ث
			else if(currentLetter.compareTo("ث")==0|| currentLetter.compareTo("ا")==63602||currentLetter.compareTo("ا")==63603
					|| currentLetter.compareTo("ا")==63604||currentLetter.compareTo("ا")==63605){
				result+="ث";
			}
			//ج
			else if(currentLetter.compareTo("ج")==0|| currentLetter.compareTo("ا")==63606||currentLetter.compareTo("ا")==63607
					|| currentLetter.compareTo("ا")==63608||currentLetter.compareTo("ا")==63609) {
				result+="ج";
			}
			//ح
			else if(currentLetter.compareTo("ح")==0|| currentLetter.compareTo("ا")==63610||currentLetter.compareTo("ا")==63611
					|| currentLetter.compareTo("ا")==63612||currentLetter.compareTo("ا")==63613){
				result+="ح";
			}
			//خ
			else if(currentLetter.compareTo("خ")==0|| currentLetter.compareTo("ا")==63614||currentLetter.compareTo("ا")==63615
					|| currentLetter.compareTo("ا")==63616||currentLetter.compareTo("ا")==63617){
				result+="خ";
			}
			//د
			else if(currentLetter.compareTo("د")==0|| currentLetter.compareTo("ا")==63618||currentLetter.compareTo("ا")==63619
					){
				// This letter and the next three accept only two listed differences each, where
				// most letters accept four.
				result+="د";
			}
			//ذ
			else if(currentLetter.compareTo("ذ")==0|| currentLetter.compareTo("ا")==63620||currentLetter.compareTo("ا")==63621
					){
				result+="ذ";
			}
			//ر
			else if(currentLetter.compareTo("ر")==0|| currentLetter.compareTo("ا")==63622||currentLetter.compareTo("ا")==63623
					){
				System.out.println("contains r");
				result+="ر";
			}
			//ز
			else if(currentLetter.compareTo("ز")==0|| currentLetter.compareTo("ا")==63624||currentLetter.compareTo("ا")==63625
					){
				result+="ز";
			}
			//س
			else if(currentLetter.compareTo("س")==0|| currentLetter.compareTo("ا")==63626||currentLetter.compareTo("ا")==63627
					|| currentLetter.compareTo("ا")==63628||currentLetter.compareTo("ا")==63629){
				result+="س";
			}
			//ش
			else if(currentLetter.compareTo("ش")==0|| currentLetter.compareTo("ا")==63630||currentLetter.compareTo("ا")==63631
					|| currentLetter.compareTo("ا")==63632||currentLetter.compareTo("ا")==63633){
				result+="ش";
			}
			//ص
			else if(currentLetter.compareTo("ص")==0|| currentLetter.compareTo("ا")==63634||currentLetter.compareTo("ا")==63635
					|| currentLetter.compareTo("ا")==63636||currentLetter.compareTo("ا")==63637){
				result+="ص";
			}
			//ض
			else if(currentLetter.compareTo("ض")==0|| currentLetter.compareTo("ا")==63638||currentLetter.compareTo("ا")==63639
					|| currentLetter.compareTo("ا")==63640||currentLetter.compareTo("ا")==63641){
				result+="ض";
			}
			//ط
			else if(currentLetter.compareTo("ط")==0|| currentLetter.compareTo("ا")==63642||currentLetter.compareTo("ا")==63643
					|| currentLetter.compareTo("ا")==63644||currentLetter.compareTo("ا")==63645){
				result+="ط";
			}
			//ظ
			else if(currentLetter.compareTo("ظ")==0|| currentLetter.compareTo("ا")==63646||currentLetter.compareTo("ا")==63647
					|| currentLetter.compareTo("ا")==63648||currentLetter.compareTo("ا")==63649){
				result+="ظ";
			}
			//ع
			else if(currentLetter.compareTo("ع")==0|| currentLetter.compareTo("ا")==63650||currentLetter.compareTo("ا")==63651
					|| currentLetter.compareTo("ا")==63652||currentLetter.compareTo("ا")==63653){
				result+="ع";
			}
			//غ
			else if(currentLetter.compareTo("غ")==0|| currentLetter.compareTo("ا")==63654||currentLetter.compareTo("ا")==63655
					|| currentLetter.compareTo("ا")==63656||currentLetter.compareTo("ا")==63657){
				result+="غ";
			}
			//ف
			else if(currentLetter.compareTo("ف")==0|| currentLetter.compareTo("ا")==63658||currentLetter.compareTo("ا")==63659
					|| currentLetter.compareTo("ا")==63660||currentLetter.compareTo("ا")==63661){
				result+="ف";
			}
			//ق
			else if(currentLetter.compareTo("ق")==0|| currentLetter.compareTo("ا")==63662||currentLetter.compareTo("ا")==63663
					|| currentLetter.compareTo("ا")==63664||currentLetter.compareTo("ا")==63665){
				result+="ق";
			}
			//ك
			else if(currentLetter.compareTo("ك")==0|| currentLetter.compareTo("ا")==63666||currentLetter.compareTo("ا")==63667
					|| currentLetter.compareTo("ا")==63668||currentLetter.compareTo("ا")==63669){
				result+="ك";
			}
			//ل
			else if(currentLetter.compareTo("ل")==0|| currentLetter.compareTo("ا")==63670||currentLetter.compareTo("ا")==63671
					|| currentLetter.compareTo("ا")==63672||currentLetter.compareTo("ا")==63673){
				result+="ل";
			}
			//م
			else if(currentLetter.compareTo("م")==0|| currentLetter.compareTo("ا")==63674||currentLetter.compareTo("ا")==63675
					|| currentLetter.compareTo("ا")==63676||currentLetter.compareTo("ا")==63677){
				result+="م";
			}
			//ن
			else if(currentLetter.compareTo("ن")==0|| currentLetter.compareTo("ا")==63678||currentLetter.compareTo("ا")==63679
					|| currentLetter.compareTo("ا")==63680||currentLetter.compareTo("ا")==63681){
				result+="ن";
			}
			//ه
			else if(currentLetter.compareTo("ه")==0|| currentLetter.compareTo("ا")==63682||currentLetter.compareTo("ا")==63683
					|| currentLetter.compareTo("ا")==63684||currentLetter.compareTo("ا")==63685){
				result+="ه";
			}
			//و
			else if(currentLetter.compareTo("و")==0|| currentLetter.compareTo("ا")==63686||currentLetter.compareTo("ا")==63687){
				// Two listed differences, matching the smaller set used for the other letters
				// above with two.
				result+="و";
			}
			//ي
			else if(currentLetter.compareTo("ي")==0|| currentLetter.compareTo("ا")==63690||currentLetter.compareTo("ا")==63691
					|| currentLetter.compareTo("ا")==63692||currentLetter.compareTo("ا")==63693){
				result+="ي";
			}
			//ى
			else if(currentLetter.compareTo("ى")==0|| currentLetter.compareTo("ا")==63688||currentLetter.compareTo("ا")==63689
					|| currentLetter.compareTo("ا")==63688||currentLetter.compareTo("ا")==63689){
				// The same two differences appear twice in this test, so this branch accepts 63688
				// and 63689 only.
				result+="ى";
			}
			//ئ
			else if(currentLetter.compareTo("ئ")==0|| currentLetter.compareTo("ا")==63588||currentLetter.compareTo("ا")==63589
					|| currentLetter.compareTo("ا")==63586||currentLetter.compareTo("ا")==63587){
				result+="ئ";
			}
			//ء
			else if(currentLetter.compareTo("ء")==0|| currentLetter.compareTo("ا")==-6){
				// A negative difference is allowed here: -6 is met by a char six code values below
				// ا, besides the ء test itself.
				result+="ء";
			}
			//ؤ
			else if(currentLetter.compareTo("ؤ")==0|| currentLetter.compareTo("ا")==63582||currentLetter.compareTo("ا")==63583
					){
				// Two listed differences for this letter.
				result+="ؤ";
			}
			//لا
			else if(currentLetter.compareTo("لا")==0|| currentLetter.compareTo("ا")==63701||currentLetter.compareTo("ا")==63697
					|| currentLetter.compareTo("ا")==63698||currentLetter.compareTo("ا")==63699||currentLetter.compareTo("ا")==63700
					|| currentLetter.compareTo("ا")==63696||currentLetter.compareTo("ا")==63694 || currentLetter.compareTo("ا")==63695
					){
				// A one-char string never equals the two-char string لا under compareTo, so this
				// branch is reached only through the listed differences. It appends two characters
				// for one input char, so the result can be longer than the input.
				result+="لا";
			}
	
		}
		System.out.println("/////////////////result: "+result);
		
		// The returned form is what findTerm matches against the termNT column.
		return result;
	}
	
	public int getDictIndex(String firstLetter){

		//here, we find out which dictionary table this first letter belongs to
		System.out.println("getDictIndex firstLetter1 "+firstLetter);
		if(firstLetter.compareTo("ا")==63590||firstLetter.compareTo("ا")==63591||firstLetter.compareTo("ا")==0){
			System.out.println("index must be: 1");
			// Besides ا itself, two listed differences from ا also go to table 1.
			return 1;
		}
		else if(firstLetter.compareTo("ب")==0||
				firstLetter.compareTo("ت")==0||
				firstLetter.compareTo("ث")==0||
				firstLetter.compareTo("ا")==63595||
				firstLetter.compareTo("ت")==63597||
				firstLetter.compareTo("ا")==63601||
				firstLetter.compareTo("\ufe8f")==0||firstLetter.compareTo("\ufe95")==0
				|| firstLetter.compareTo("\ufe91")==0
				|| firstLetter.compareTo("ت")==0
				|| firstLetter.compareTo("ث")==63600
				|| firstLetter.compareTo("ا")==63605
				|| firstLetter.compareTo("\ufe99")==0
		){
			// In this group, listed differences are measured against several base letters rather
			// than only ا, so each test has to be read with the letter it compares to.
			System.out.println("index must be: 2");
			return 2;
		}
		else if(firstLetter.compareTo("ج")==0||
				firstLetter.compareTo("خ")==0||
				firstLetter.compareTo("ح")==0||
				firstLetter.compareTo("ج")==63603||
				firstLetter.compareTo("ا")==63609||
				firstLetter.compareTo("\ufe9d")==0
				|| firstLetter.compareTo("ح")==63606
				|| firstLetter.compareTo("ا")==63613
				|| firstLetter.compareTo("\ufea1")==0
				|| firstLetter.compareTo("خ")==63609
				|| firstLetter.compareTo("ا")==63617
				|| firstLetter.compareTo("\ufea5")==0){
			System.out.println("index must be: 3");
			return 3;
		}
		else if(firstLetter.compareTo("د")==0 ||firstLetter.compareTo("ذ")==0 ||
				firstLetter.compareTo("د")==63610
				|| firstLetter.compareTo("ا")==63619
				|| firstLetter.compareTo("د")==0
				|| firstLetter.compareTo("ذ")==63611
				|| firstLetter.compareTo("ا")==63621
				|| firstLetter.compareTo("ذ")==0 ){
			System.out.println("index must be: 4");
			return 4;
		}
		else if(firstLetter.compareTo("ر")==0||
				firstLetter.compareTo("ز")==0||
				firstLetter.compareTo("ر")==63612||
				firstLetter.compareTo("ا")==63623||
				firstLetter.compareTo("ر")==0||
				firstLetter.compareTo("ز")==63613||
				firstLetter.compareTo("ا")==63625||
				firstLetter.compareTo("ز")==0){
			System.out.println("index must be: 5");
			return 5;
		}
		else if(firstLetter.compareTo("س")==0||
				firstLetter.compareTo("ش")==0||
				firstLetter.compareTo("س")==63616||
				firstLetter.compareTo("ا")==63629||
				firstLetter.compareTo("\ufeb1")==0||
				firstLetter.compareTo("ش")==63619||
				firstLetter.compareTo("ا")==63633||
				firstLetter.compareTo("\ufeb5")==0
				){
			System.out.println("index must be: 6");
			return 6;
		}
		else if(firstLetter.compareTo("ص")==0||
				firstLetter.compareTo("ض")==0||
				firstLetter.compareTo("ط")==0||
				firstLetter.compareTo("ظ")==0||
				firstLetter.compareTo("ص")==63622||
				firstLetter.compareTo("ا")==63637||
				firstLetter.compareTo("\ufeb9")==0||
				firstLetter.compareTo("ض")==63625||
				firstLetter.compareTo("ا")==63641||
				firstLetter.compareTo("\ufebd")==0 ||
				firstLetter.compareTo("ط")==63628||
				firstLetter.compareTo("ا")==63645||
				firstLetter.compareTo("\ufec1")==0||
				firstLetter.compareTo("ظ")==63631||
				firstLetter.compareTo("ا")==63649||
				firstLetter.compareTo("\ufec5")==0
				){
			System.out.println("index must be: 7");
			return 7;
		}
		else if(firstLetter.compareTo("ع")==0||
				firstLetter.compareTo("غ")==0||
				firstLetter.compareTo("ع")==63634||
				firstLetter.compareTo("ا")==63653||
				firstLetter.compareTo("\ufec9")==0||
				firstLetter.compareTo("غ")==63637||
				firstLetter.compareTo("\ufecd")==0
				|| firstLetter.compareTo("ا")==63657
				){
			System.out.println("index must be: 8");
			return 8;
		}
		else if(firstLetter.compareTo("ف")==0||
				firstLetter.compareTo("ق")==0||
				firstLetter.compareTo("ف")==63634||
				firstLetter.compareTo("ا")==63661||
				firstLetter.compareTo("\ufed1")==0||
				firstLetter.compareTo("ف")==0||
				firstLetter.compareTo("ق")==63637||
				firstLetter.compareTo("ا")==63665||
				firstLetter.compareTo("\ufed5")==0 
				){
			System.out.println("index must be: 9");
			return 9;
		}
		else if(firstLetter.compareTo("ك")==0||
				firstLetter.compareTo("ل")==0||
				firstLetter.compareTo("ك")==63640||
				firstLetter.compareTo("ا")==63669||
				firstLetter.compareTo("\ufed9")==0||
				firstLetter.compareTo("ل")==63643||
				firstLetter.compareTo("ا")==63673||
				firstLetter.compareTo("\ufedd")==0
				){
			System.out.println("index must be: 10");
			return 10;
		}
		else if(firstLetter.compareTo("م")==0||
				firstLetter.compareTo("م")==63646||
				firstLetter.compareTo("ا")==63677||
				firstLetter.compareTo("\ufee1")==0||
				firstLetter.compareTo("م")==0
				){
			System.out.println("index must be: 11");
			return 11;
		}
		else if(firstLetter.compareTo("ن")==0||
				firstLetter.compareTo("ه")==0	||
				firstLetter.compareTo("ن")==63649||
				firstLetter.compareTo("ا")==63681||
				firstLetter.compareTo("\ufee5")==0||
				firstLetter.compareTo("ه")==63652||
				firstLetter.compareTo("ا")==63685||
				firstLetter.compareTo("\ufee9")==0
				){
			System.out.println("index must be: 12");
			return 12;
		}
		else if(firstLetter.compareTo("و")==0||
				firstLetter.compareTo("ي")==0	||
				firstLetter.compareTo("و")==63653||
				firstLetter.compareTo("و")==0||
				firstLetter.compareTo("ا")==63687||
				firstLetter.compareTo("ي")==63657||
				firstLetter.compareTo("ا")==63693||
				firstLetter.compareTo("\ufef1")==0
				){
			System.out.println("index must be: 13");
			return 13;
		}
		
		else{
			// Reached by any string that no branch accepts. For example, an empty string gives
			// compareTo results of -1 against the one-char letters, which no test lists, so it
			// ends up here.
			System.out.println("index must be: 0");
			System.out.println("firstLetter.compareTo(kaf) = "+firstLetter.compareTo("ع"));
			// Unmatched letters fall back to table 1, the same table as ا.
			return 1;
		}
		
	}


	/**
	 * The db argument is ignored; creation means copying the packaged file over the database path.
	 * Both catch blocks print and swallow the failure, so the constructor still reaches
	 * getWritableDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("onCreate");
		try {
			copyDataBase();
		} catch (IOException e) {
			System.out.println("caught io exception");
			e.printStackTrace();
		}
		catch(Exception e){
			System.out.println("caught io exception1");
			e.printStackTrace();
		}

		
	}
	
	 /**
	  * The term is bound through the ? placeholder, while the table name is concatenated from the
	  * field at call time. The method returns a cursor already on its first row, or null when
	  * nothing matches; the caller owns a returned cursor and must close it.
	  */
	 public Cursor findTerm(String termNT)
	    {
		 Cursor mCursor;
		 
	        System.out.println("termNT: "+termNT);
	    	String sql = "SELECT "+KEY_TERM+", "+KEY_termNOT+", "+  KEY_ATAG+" FROM " + TABLE_Definitions + " WHERE " + KEY_termNOT + " = ?";
	    	
	        System.out.println("sqlSTRing: "+sql);

			// Matching is exact equality on termNT, so the caller must pass a string already run
			// through normalizeTerm for it to line up with the stored normalized column.
			mCursor = dict.rawQuery(sql, new String[] { termNT });
	        
	        if (mCursor != null) 
	        {
	        	System.out.println("mCursor not null ");
	            // Positioning here is why every caller reads the first row before calling
	            // moveToNext, using do-while loops.
	            mCursor.moveToFirst();
	            int count=mCursor.getCount();
	            System.out.println("[[[[[[[[[[[[[[[[[[[["+"   count1: "+count);
	            if(count==0) {
	            	// An empty cursor is closed before null is returned, so callers never have to
	            	// close a cursor that holds no rows.
	            	mCursor.close();
	            	return null;
	            }
	        }
	        return mCursor;
	    }

	/**
	 * Treats the first two chars of str as a prefix and runs three lookups. The full normalized
	 * term goes to dictionary1. The normalized remainder goes to the letter's table. The full
	 * normalized term goes to the letter's table again. Rows are appended in that order, with no
	 * removal of duplicates.
	 */
	public ArrayList<KeyValue> retrieveDefinitionsOfTermAl(String str)
	{

		System.out.println("retrieveDefinitionsOfTermAl: "+str);

		// replaceAll removes every double quote, wherever it appears, before any length-based
		// slicing.
		if(str.contains("\""))
			str=str.replaceAll("\"","");


		ArrayList<KeyValue> keyValueAl=new ArrayList<KeyValue>();

		// After quote removal str needs at least 3 chars. With length 2 the remainder is empty and
		// substring(0,1) on it throws, and shorter input throws here.
		String stringWithoutAL=str.substring(2,str.length());
		System.out.println("stringWithoutAL length: "+stringWithoutAL.length());
		System.out.println("#####stringWithoutAL: "+stringWithoutAL);

		String firstLetter=stringWithoutAL.substring(0,1);
		if(firstLetter.length()>1)
		{
			System.out.println("firstLetter.length()>1   "+firstLetter.length());
		}
		System.out.println("first letter:"+firstLetter);
		int dictIndex=getDictIndex(firstLetter);
		// The first lookup always uses dictionary1, whatever dictIndex came out.
		TABLE_Definitions="dictionary"+1;

		//also lookup bigger entry with al-
		System.out.println("####termNT: "+str);
		System.out.println("termNT count: "+str.length());
		// Normalized with the prefix still attached; this same string is used again for the third
		// lookup.
		String termNT=normalizeTerm(str);
		Cursor mCuralWith=this.findTerm(termNT);
		System.out.println("mcur "+mCuralWith);
		//here, change the table
		TABLE_Definitions="dictionary"+dictIndex;
		String normalizeXXXXX=normalizeTerm(stringWithoutAL);
		System.out.println("#####termNTWithNOAl: "+normalizeXXXXX);
		Cursor mCurWithoutAL=this.findTerm(normalizeXXXXX);
		System.out.println("mcur2 "+mCurWithoutAL);

		// The field already holds this value. When dictIndex is 1, this lookup repeats the first
		// one against the same table and key, so those rows appear twice in the list.
		TABLE_Definitions="dictionary"+dictIndex;
		System.out.println("####termNT: "+termNT);
		System.out.println("termNT count: "+termNT.length());
		Cursor mCurXXAlWith=this.findTerm(termNT);
		System.out.println("mcur3 "+mCurXXAlWith);

		if (mCuralWith != null) 
		{
			// A non-null cursor from findTerm has at least one row and already sits on it, so the
			// body runs before the first moveToNext.
			do{

				System.out.println("mcur hasnext");

				// Columns are looked up by the names selected in findTerm.
				String term1=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_TERM));
				String termN=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_termNOT));
				String def=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_ATAG));
				System.out.println("first Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				keyValueAl.add(keyValue1);

			}while(mCuralWith.moveToNext());
			// Each cursor is closed once it has been read to the end.
			mCuralWith.close();


		}
		if (mCurWithoutAL != null) 
		{
			do{

				System.out.println("mcur2 hasnext");

				String term1=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_TERM));
				String termN=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_termNOT));
				String def=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_ATAG));
				System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				// Rows from this lookup follow all rows of the first lookup.
				keyValueAl.add(keyValue1);

			}while(mCurWithoutAL.moveToNext());
			mCurWithoutAL.close();
		}
		if (mCurXXAlWith != null) 
		{
			do{

				System.out.println("mcur3 hasnext");

				String term1=mCurXXAlWith.getString(mCurXXAlWith.getColumnIndex(KEY_TERM));
				String termN=mCurXXAlWith.getString(mCurXXAlWith.getColumnIndex(KEY_termNOT));
				String def=mCurXXAlWith.getString(mCurXXAlWith.getColumnIndex(KEY_ATAG));
				System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				keyValueAl.add(keyValue1);

			}while(mCurXXAlWith.moveToNext());
			// After this the list holds up to three result sets, in lookup order.
			mCurXXAlWith.close();
		}


		// Returns an empty list, never null, when no lookup matched.
		return keyValueAl;
	}

	/**
	 * Treats the first three chars as the prefix and queries only the letter's table: first the
	 * full normalized term, then the normalized remainder. Quotes are not stripped here. str needs
	 * at least 4 chars, or substring(0,1) on the remainder throws.
	 */
	public ArrayList<KeyValue> retrieveDefinitionsOfTermAlCorrect(String str)
	{

		System.out.println("retrieveDefinitionsOfTermAlCorrect");
		ArrayList<KeyValue> keyValueAl=new ArrayList<KeyValue>();



		String stringWithoutAL=str.substring(3,str.length());
		System.out.println("stringWithoutAL length: "+stringWithoutAL.length());
		System.out.println("stringWithoutAL: "+stringWithoutAL);

		String firstLetter=stringWithoutAL.substring(0,1);
		if(firstLetter.length()>1)
		{
			System.out.println("firstLetter.length()>1   "+firstLetter.length());
		}
		System.out.println("first letter:"+firstLetter);
		int dictIndex=getDictIndex(firstLetter);
		// Both lookups below use this one table.
		TABLE_Definitions="dictionary"+dictIndex;

		//also lookup bigger entry with al-
		System.out.println("termNT: "+str);
		System.out.println("termNT count: "+str.length());
		String termNT=str;
		// The full string, prefix included, is normalized before matching.
		Cursor mCuralWith=this.findTerm(normalizeTerm(termNT));
		System.out.println("mcur "+mCuralWith);

		//normalize the term without the al- prefix
		termNT=normalizeTerm(stringWithoutAL);

		System.out.println("termNTWithNOAl: "+termNT);
		Cursor mCurWithoutAL=this.findTerm(termNT);
		System.out.println("mcur2 "+mCurWithoutAL);


		if (mCuralWith != null) 
		{
			do{

				System.out.println("mcur hasnext");

				String term1=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_TERM));
				String termN=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_termNOT));
				String def=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_ATAG));
				System.out.println("first Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				// Full-term rows come first, then remainder rows.
				keyValueAl.add(keyValue1);

			}while(mCuralWith.moveToNext());
			mCuralWith.close();


		}
		if (mCurWithoutAL != null) 
		{
			do{

				System.out.println("mcur2 hasnext");

				String term1=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_TERM));
				String termN=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_termNOT));
				String def=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_ATAG));
				System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				keyValueAl.add(keyValue1);

			}while(mCurWithoutAL.moveToNext());
			mCurWithoutAL.close();
		}
		// Returns an empty list, never null, when nothing matched.
		return keyValueAl;
	}

	/**
	 * For a string without a prefix, the first char of the raw string picks the table. The
	 * normalized term is looked up there; then ال plus the normalized term is looked up in
	 * dictionary1 and in that table. Rows are appended in that order.
	 */
	public ArrayList<KeyValue> retrieveDefinitionsOfTermNoAl(String str)
	{

		System.out.println("retrieveDefinitionsOfTermNoAl");

		if(str.contains("\""))
			str=str.replaceAll("\"","");

		ArrayList<KeyValue> keyValueAl=new ArrayList<KeyValue>();

		// After quote removal str must be non-empty, or substring(0,1) throws.
		String firstLetter=str.substring(0,1);

		System.out.println("retrieveDefinitionsOfTermNoAl termNT: "+str);
		System.out.println("first letter: "+firstLetter);
		int dictIndex=getDictIndex(firstLetter);
		System.out.println("dictIndex: "+dictIndex);
		TABLE_Definitions="dictionary"+dictIndex;
		System.out.println("TABLE_Definitions: "+TABLE_Definitions);

		String normalizedTerm=normalizeTerm(str);
		Cursor mCuralWith=this.findTerm(normalizedTerm);
		System.out.println("mcur "+mCuralWith);
		//the same term with the al- prefix, looked up in table 1 and in the letter's table
		String termNTWithAl="ال"+normalizedTerm;
		// When dictIndex is 1, this lookup and the next use the same table and key, so matching
		// rows appear twice in the list.
		TABLE_Definitions="dictionary"+1;
		Cursor mCurWithoutAL=this.findTerm(termNTWithAl);
		System.out.println("mcur2 "+mCurWithoutAL);
		// Restores the letter's table for the third lookup.
		TABLE_Definitions="dictionary"+dictIndex;
		Cursor mCurXXAlWith=this.findTerm(termNTWithAl);
		System.out.println("mcur3 "+mCurXXAlWith);



		if (mCuralWith != null) 
		{
			do{

				System.out.println("mcur hasnext");

				String term1=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_TERM));
				String termN=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_termNOT));
				String def=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_ATAG));
				System.out.println("first Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				// Rows of the unprefixed term come first.
				keyValueAl.add(keyValue1);

			}while(mCuralWith.moveToNext());
			mCuralWith.close();

		}
		if (mCurWithoutAL != null) 
		{
			do{

				System.out.println("mcur2 hasnext");

				String term1=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_TERM));
				String termN=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_termNOT));
				String def=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_ATAG));
				System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				// The mCurWithoutAL cursor holds the prefixed dictionary1 rows.
				keyValueAl.add(keyValue1);

			}while(mCurWithoutAL.moveToNext());
			mCurWithoutAL.close();
		}
		if (mCurXXAlWith != null) 
		{
			do{

				System.out.println("mcur3 hasnext");

				String term1=mCurXXAlWith.getString(mCurXXAlWith.getColumnIndex(KEY_TERM));
				String termN=mCurXXAlWith.getString(mCurXXAlWith.getColumnIndex(KEY_termNOT));
				String def=mCurXXAlWith.getString(mCurXXAlWith.getColumnIndex(KEY_ATAG));
				System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				keyValueAl.add(keyValue1);

			}while(mCurXXAlWith.moveToNext());
			mCurXXAlWith.close();
		}

		// Returns an empty list, never null, when nothing matched.
		return keyValueAl;

	}
	
	/**
	 * Takes the char at index 3 as the letter that picks the table, so str needs at least 4 chars.
	 * Both the normalized term and ال plus that term are looked up in the one chosen table. Quotes
	 * are not stripped here.
	 */
	public ArrayList<KeyValue> retrieveDefinitionsOfTermNoAlCorrect(String str)
	{

		System.out.println("retrieveDefinitionsOfTermNoAlCorrect");


		ArrayList<KeyValue> keyValueAl=new ArrayList<KeyValue>();

		String firstLetter=str.substring(3,4);

		System.out.println("first letter: "+firstLetter);
		int dictIndex=getDictIndex(firstLetter);
		System.out.println("dictIndex: "+dictIndex);
		TABLE_Definitions="dictionary"+dictIndex;
		System.out.println("TABLE_Definitions: "+TABLE_Definitions);

		// The whole string is normalized, the first three chars included, even though the table
		// came from the fourth char.
		String normalizedTerm=normalizeTerm(str);
		Cursor mCuralWith=this.findTerm(normalizedTerm);
		System.out.println("mcur "+mCuralWith);


		// The prefix is prepended after normalization, so it is matched as written.
		Cursor mCurWithoutAL=this.findTerm("ال"+normalizedTerm);
		System.out.println("mcur2 "+mCurWithoutAL);


		if (mCuralWith != null) 
		{
			do{

				System.out.println("mcur hasnext");

				String term1=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_TERM));
				String termN=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_termNOT));
				String def=mCuralWith.getString(mCuralWith.getColumnIndex(KEY_ATAG));
				System.out.println("first Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				// Rows of the plain normalized term come first, then the prefixed ones.
				keyValueAl.add(keyValue1);

			}while(mCuralWith.moveToNext());
			mCuralWith.close();

		}
		if (mCurWithoutAL != null) 
		{
			do{

				System.out.println("mcur2 hasnext");

				String term1=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_TERM));
				String termN=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_termNOT));
				String def=mCurWithoutAL.getString(mCurWithoutAL.getColumnIndex(KEY_ATAG));
				System.out.println("Second Dic term1: "+term1+"termN: "+termN+"def: "+def);

				KeyValue keyValue1=new KeyValue();
				keyValue1.setEntry(term1,termN,def);

				keyValueAl.add(keyValue1);

			}while(mCurWithoutAL.moveToNext());
			mCurWithoutAL.close();
		}


		// Returns an empty list, never null, when nothing matched.
		return keyValueAl;

	}

	/**
	 * Left empty: a version change reported by the helper changes nothing in the database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
