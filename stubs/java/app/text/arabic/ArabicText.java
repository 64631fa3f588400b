package app.text.arabic;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Stand-in for the Arabic reshaping library the app calls (not served by any registry): turns
 * Arabic letters into their joined presentation forms, for views that draw them one by one.
 * android.icu's ArabicShaping does the work.
 */
public class ArabicText {

	public static String reshape(String text) {
		try {
			return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}
}
