/*
 * Builds paths as plain strings: getBookDir(context, "353793") gives the app's files folder path
 * followed by /353793. Neither method creates any folder.
 */
package util.storage;

import android.content.Context;

/**
 * Where the app keeps the books it downloads: its files folder, and a folder per book in it.
 */
public class StoragePaths {

	public static String getBaseDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static String getBookDir(Context context, String bookId) {
		return getBaseDir(context) + "/" + bookId;
	}
}
