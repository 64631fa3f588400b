/*
 * Keeps process-wide state shared by the activities: the current book, reading and display
 * settings, session flags, search results and the signed-in user. Most fields live only in memory
 * and are lost when the process ends; only the user's key and value persist, written to the
 * MyPrefsFile preferences by saveUser, read back by loadCurrentUser and removed by logout.
 * Activities reach it by casting getApplication() to this class. The lists are created in
 * onCreate, so the getters and clear methods that use them work only after the application has
 * started.
 */
package com.welverix.iKitabForAndroid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class iKitabApp extends Application {
	private com.welverix.iKitabForAndroid.m.TableOfContents localDataSource;
	private com.welverix.iKitabForAndroid.m.NavPoint catalogProvider;
	private BookRecord currentBook;
	private SpineItem activeProfile;
	private BookmarkEntry selectedBookmark;
	private ReadingPosition readerSettings;
	private float zoomLevel;
	private int fontSize;
	private KeyValuePair currentUser;
	private String fontFamily;
	private String languageCode;
	private int readerPosition;
	private boolean nightMode;
	private boolean reloadRequired;
	private String sessionToken;
	private boolean wifiOnly;
	private boolean syncPending;
	private boolean offlineReady;
	private boolean loggedIn;
	private boolean syncing;
	private boolean signupMode;
	public BookRecord bookInProgress;
	public double zoomScale;
	public String lastQuery;
	/**
	 * Search results grouped by NavPoint, each paired with the SearchActivity.SearchResult hits
	 * found for it; public and assigned directly by callers.
	 */
	public ArrayList<Pair<com.welverix.iKitabForAndroid.m.NavPoint, List<SearchActivity.SearchResult>>> searchResults;
	/**
	 * Created in onCreate and returned as is by getSelectedIds, so callers edit this one shared
	 * list in place.
	 */
	private ArrayList<Integer> selectedIds;

	private ArrayList<Object> pendingItems;
	private ArrayList<Bitmap> cachedBitmaps;

	/**
	 * currentUser must be set first, since its key is stored as CURRENTUSER_EMAIL and its value as
	 * CURRENTUSER_ID; commit writes both before returning.
	 */
	public void saveUser() {
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("CURRENTUSER_EMAIL", currentUser.getKey());
		editor.putString("CURRENTUSER_ID", currentUser.getValue());

		System.out.println("saved user: " + currentUser.getKey());
		editor.commit();
	}

	public void setReloadRequired(boolean reloadRequired) {
		this.reloadRequired = reloadRequired;
	}

	public void setLocalDataSource(com.welverix.iKitabForAndroid.m.TableOfContents localDataSource) {
		this.localDataSource = localDataSource;
	}

	public void setCurrentBook(BookRecord currentBook) {
		this.currentBook = currentBook;
	}

	public void setZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Null is allowed and clears the in-memory user, which logout relies on.
	 */
	public void setCurrentUser(KeyValuePair currentUser) {
		this.currentUser = currentUser;
		if (currentUser != null)
			System.out.println("set user: " + currentUser.getKey());
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}

	public void setReaderPosition(int readerPosition) {
		this.readerPosition = readerPosition;
	}

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}

	public void setSyncPending(boolean syncPending) {
		this.syncPending = syncPending;
	}

	public void setOfflineReady(boolean offlineReady) {
		this.offlineReady = offlineReady;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public void setReaderSettings(ReadingPosition readerSettings) {
		this.readerSettings = readerSettings;
	}

	public void setActiveProfile(SpineItem activeProfile) {
		this.activeProfile = activeProfile;
	}

	public void setCatalogProvider(com.welverix.iKitabForAndroid.m.NavPoint catalogProvider) {
		this.catalogProvider = catalogProvider;
	}

	public void setSelectedBookmark(BookmarkEntry selectedBookmark) {
		this.selectedBookmark = selectedBookmark;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public void setSignupMode(boolean signupMode) {
		this.signupMode = signupMode;
	}

	/**
	 * Rebuilds the user from the two stored strings. A missing email means no saved user and
	 * returns null, while an email stored without an id gives a pair whose value is null; right
	 * after logout both keys are gone, so this returns null.
	 */
	public KeyValuePair loadCurrentUser() {
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		String email = prefs.getString("CURRENTUSER_EMAIL", null);

		if (email == null) {
			return null;
		}

		String id = prefs.getString("CURRENTUSER_ID", null);

		KeyValuePair user = new KeyValuePair(email, id);

		return user;
	}

	public com.welverix.iKitabForAndroid.m.TableOfContents getLocalDataSource() {
		return localDataSource;
	}

	public BookRecord getCurrentBook() {
		return currentBook;
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	public int getFontSize() {
		return fontSize;
	}

	public KeyValuePair getCurrentUser() {
		return currentUser;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public int getReaderPosition() {
		return readerPosition;
	}

	public boolean isNightMode() {
		return nightMode;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public ReadingPosition getReaderSettings() {
		return readerSettings;
	}

	public SpineItem getActiveProfile() {
		return activeProfile;
	}

	public com.welverix.iKitabForAndroid.m.NavPoint getCatalogProvider() {
		return catalogProvider;
	}

	public BookmarkEntry getSelectedBookmark() {
		return selectedBookmark;
	}

	/**
	 * Allocates the three lists once per process, before super.onCreate, so getSelectedIds,
	 * clearPendingItems and clearCachedBitmaps never meet a null list once the application is
	 * running.
	 */
	@Override
	public void onCreate() {
		this.selectedIds = new ArrayList<Integer>();

		this.pendingItems = new ArrayList<Object>();
		this.cachedBitmaps = new ArrayList<Bitmap>();

		super.onCreate();
	}

	public ArrayList<Integer> getSelectedIds() {
		return selectedIds;
	}

	public boolean isReloadRequired() {
		return reloadRequired;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public boolean isSyncPending() {
		return syncPending;
	}

	/**
	 * Returns true exactly when getActiveNetworkInfo reports a network at all; wifiOnly is not
	 * consulted here.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	public boolean isOfflineReady() {
		return offlineReady;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public boolean isSyncing() {
		return syncing;
	}

	public void clearPendingItems() {
		pendingItems.clear();
	}

	public void clearCachedBitmaps() {
		cachedBitmaps.clear();
	}

	/**
	 * Removes both stored keys in one commit so loadCurrentUser returns null afterwards, resets
	 * the syncing flag and clears the in-memory user; loggedIn and sessionToken are left as they
	 * are.
	 */
	public void logout() {
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove("CURRENTUSER_EMAIL");
		editor.remove("CURRENTUSER_ID");
		editor.commit();
		syncing = false;

		setCurrentUser(null);
	}

}
