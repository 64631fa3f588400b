package com.welverix.iKitabForAndroid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import util.storage.StoragePaths;

/**
 * Store and library screen. Child activities report back through onActivityResult, and books are
 * opened by worker threads that hand the activity start back to the UI thread through
 * rootView.post.
 */
public class mainPageShop extends AppCompatActivity implements AccountHelper.AccountCallback, View.OnTouchListener {

	
	private Context context;
	private View rootView;
	private ProgressDialog loadingDialog, loadingDialog2;
	private String destinationPath;
	private Dialog bookOptionsDialog, confirmDialog;
	private ArrayList<BookRecord> libraryBooks = new ArrayList<BookRecord>();
	private ArrayList<Category> storeItems = new ArrayList<Category>();
	
	private EditText searchEditText;
	private BookRecord selectedBook;
	String storagePath;
	String userToken;
	private ArrayList<BookRecord> listeners = new ArrayList<BookRecord>();

	// Handles the result of child activities: reopens a chosen book, starts a download
	// when the file is missing, or shows the purchase or login dialogs.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Runs before the result code is checked, so a cancelled child activity still clears the
		// search box and rebuilds the drawer.
		searchEditText.setText("");
		rebuildDrawerMenu();
		if(resultCode != RESULT_OK)
		{
			return;
		}
		
		// If no library book matches, _bookItem is left as the last element, or as a fresh
		// BookRecord when libraryBooks is empty.
		int bookId = intent.getIntExtra("bookid", 0);
		BookRecord _bookItem = new BookRecord();
		for(int i = 0; i < libraryBooks.size(); i ++)
		{
			_bookItem = libraryBooks.get(i);
			if(bookId == _bookItem.getBookId())
			{
				break;
			}
		}
		if (resultCode == RESULT_OK) {
			// This check is separate from the else-if chain below, so a result holding both
			// loginsuccess and another extra runs both handlers.
			if(intent.hasExtra("loginsuccess"))
			{
				showMyLibrary();
			}
			if(intent.hasExtra("gotomylibrary"))
			{
				System.out.println("goToMyLibraryFromSub()");
				showUnlimited();
			}
			else if(intent.hasExtra("purchasedBook"))
			{
				showMyLibrary();
			}
			else if(intent.hasExtra("loadBook"))
			{
				if(intent.getExtras().getBoolean("loadBook"))
				{
					int bookID = intent.getExtras().getInt("bookID");
					BookRecord bookItem = new BookRecord();
					// This lookup matches on getItemId, not getBookId. With no match, bookItem is
					// left as the last list element, or as an empty BookRecord when the list is
					// empty.
					for(int i = 0; i < libraryBooks.size(); i ++)
					{
						bookItem = libraryBooks.get(i);
						if(bookID == bookItem.getLanguageCode())
						{
							break;
						}
					}
					
					// Only bookItem's type picks this path. The "d" branch then works on
					// selectedBook as it stood before this result arrived.
					if(bookItem.getUrl().equals("d"))
					{
						if(bookItem.getPartCount() == 1)
						{

							final String bookDirPath = storagePath + "/" + userToken;
							String bookId2 = "";
							// Strips the last extension: "a.b.zip" gives "a.b", and a name without
							// a dot is kept whole. The file is expected at
							// storagePath/userToken/a.b/a.b.zip.
							if(selectedBook.getFileName().contains("."))
							{
								bookId2 = selectedBook.getFileName().substring(0, selectedBook.getFileName().lastIndexOf("."));
							}
							else
							{
								bookId2 = selectedBook.getFileName();
							}

							final String bookFilePath = bookDirPath + "/" + bookId2 + "/" + selectedBook.getFileName();
							if(!new File(bookFilePath).exists())
							{
								
								String _bookFileName = selectedBook.getFormat();
								// Multi-part URLs get "_<part>.pdf", so URL "x" with part 2
								// becomes "x_2.pdf". A single part becomes "x.pdf".
								if(selectedBook.getPartCount() > 1)
								{
									_bookFileName += "_" +selectedBook.getRatingCount()+ ".pdf";
								}
								else
								{
									_bookFileName += ".pdf";
								}
								System.out.println("startDownloadBook3");
								startDownloadBook(_bookFileName, bookFilePath);
							}
							else
							{
								loadingDialog.show();
								// The worker thread only records the current book. The activity is
								// started from rootView.post so that it runs on the UI thread.
								Thread showpageThread = new Thread(new Runnable() 
								{
									public void run() 
									{
										String extractPath = storagePath + "/BookUnZipDir";
										
										iKitabApp appState = ((iKitabApp)getApplication());
										appState.setCurrentBook(selectedBook);
										destinationPath = extractPath;
										rootView.post(new Runnable() {
											
											public void run() 
											{
													Bundle extras = new Bundle();
													extras.putString("BOOKDIRPATH", destinationPath);
													extras.putString("PASSWORD", selectedBook.getPublisher());
													extras.putInt("PARTCOUNT", selectedBook.getPartCount());
													extras.putBoolean("ISLOADED", false);
													
													Intent _intent = new Intent(context, PDFViewActivity.class);
													_intent.putExtras(extras);
													startActivityForResult(_intent, 0);
											}
											
										});
									}
								});
								showpageThread.start();
							}
						}
						else
						{
							// The loop ends only once getCurrentPart() exceeds getPartCount(). Its
							// body changes state only through setRatingCount.
							selectedBook.setRatingCount(1);
							final String bookDirPath = StoragePaths.getBaseDir(context);
							String _frontUrl = "";
			
							// Probe each part's URL; the reader opens as soon as the first part is available.
							while(selectedBook.getRatingCount() <= selectedBook.getPartCount())
							{
								// mkdir creates only the last path segment, and its result is
								// ignored.
								File _bookDirectory = new File(StoragePaths.getBookDir(context,selectedBook.getBookId()+""));
								_bookDirectory.mkdir();
								
								URL _d9Patch = null;
								try 
								{
									_frontUrl = selectedBook.getFormat() + "_" + selectedBook.getRatingCount()+".pdf";
									_d9Patch = new URL(_frontUrl);
				
									// A part counts as available only when the reported length is
									// above zero. Otherwise nothing opens and the counter is not
									// advanced. An exception for one part is printed and the loop
									// goes on.
									if(getContentLength(_d9Patch) > 0)
									{
										// The reader is opened once, for part 1. Later parts only
										// advance the counter.
										if(selectedBook.getRatingCount() == 1)
										{
											loadingDialog.show();
											Thread showPageThread = new Thread(new Runnable() 
									        {
												public void run() 
									            {
									            	String extractPath = storagePath + "/BookUnZipDir";
									            	
									            	iKitabApp appState = ((iKitabApp)getApplication());
													appState.setCurrentBook(selectedBook);
													destinationPath = extractPath;
													rootView.post(new Runnable() 
													{
														public void run() 
														{
															Bundle extras = new Bundle();
															extras.putString("BOOKDIRPATH", bookDirPath);
															extras.putString("PASSWORD", selectedBook.getPublisher());
															extras.putInt("PARTCOUNT", selectedBook.getPartCount());
															extras.putBoolean("ISLOADED", false);
															
															Intent _intent = new Intent(context, PDFViewActivity.class);
															_intent.putExtras(extras);
															startActivityForResult(_intent, 0);
														}
													});
												}
											});
											showPageThread.start();
										}
										int partCount2 = selectedBook.getRatingCount() + 1;
										selectedBook.setRatingCount(partCount2);
									}
								} catch (Exception e) 
								{
									e.printStackTrace();
								}
							
							}
							
							File [] _downloadDir = (new File(bookDirPath)).listFiles();
							
							if(_downloadDir != null)
							{
								for(int i = 0; i < _downloadDir.length; i ++)
								{
									_downloadDir[i].isFile();
								}			
							}
							else
							{
								File [] _downloadDir2 = (new File(_frontUrl)).listFiles();
								if(_downloadDir2 != null)
								{
									for(int i = 0; i < _downloadDir2.length; i ++)
									{
										_downloadDir2[i].isFile();
									}
								}
							}
						
							final String bookDirPath2 = storagePath + "/" + userToken;
							String bookId2 = "";
							if(selectedBook.getFileName().contains("."))
							{
								bookId2 = selectedBook.getFileName().substring(0, selectedBook.getFileName().lastIndexOf("."));
							}
							else
							{
								bookId2 = selectedBook.getFileName();
							}
							final String bookFilePath = bookDirPath2 + "/" + bookId2 + "/" + selectedBook.getFileName();
							if(!new File(bookFilePath).exists())
							{
								
								String _bookFileName;
								// Parts are requested as x_1.pdf through x_<partCount>.pdf, all
								// with the same bookFilePath as target.
								for(int i = 1; i <= selectedBook.getPartCount(); i ++)
								{
									_bookFileName = selectedBook.getFormat()+"_" +i+ ".pdf";
									startDownloadBook(_bookFileName, bookFilePath);
								}
							}
							else
							{
								loadingDialog.show();
								Thread showpageThread = new Thread(new Runnable() 
								{
									public void run() 
									{
										String extractPath = storagePath + "/BookUnZipDir";
										
										iKitabApp appState = ((iKitabApp)getApplication());
										appState.setCurrentBook(selectedBook);
										destinationPath = extractPath;
										rootView.post(new Runnable() {
											
											public void run() 
											{
													Bundle extras = new Bundle();
													extras.putString("BOOKDIRPATH", destinationPath);
													extras.putString("PASSWORD", selectedBook.getPublisher());
													extras.putInt("PARTCOUNT", selectedBook.getPartCount());
													extras.putBoolean("ISLOADED", false);
													
													Intent _intent = new Intent(context, PDFViewActivity.class);
													_intent.putExtras(extras);
													startActivityForResult(_intent, 0);
											}
											
										});
									}
								});
								showpageThread.start();
							}
						}
						
					}
					else
					{
						// Unlike the "d" branch, this path first adopts the looked-up book as
						// selectedBook.
						selectedBook = bookItem;
						String appFolderPath = storagePath + "/" + userToken;
						String bookName = "";
						if(selectedBook.getFileName().contains("."))
						{
							bookName = selectedBook.getFileName().substring(0, selectedBook.getFileName().lastIndexOf("."));
						}
						else
						{
							bookName = selectedBook.getFileName();
						}
						final String shortName = bookName;
						final String bookFilePath = appFolderPath + "/" + bookName + "/" + selectedBook.getFileName();
						if(!new File(bookFilePath).exists())
						{
							
							String _bookFileName = selectedBook.getFormat();
							// A single-part book here uses the download URL as it is, with no
							// ".pdf" added.
							if(selectedBook.getPartCount() > 1)
							{
								_bookFileName = selectedBook.getFormat()+"_" +selectedBook.getRatingCount()+ ".pdf";
							}
							System.out.println("startDownloadBook2");
							startDownloadBook(_bookFileName, bookFilePath);
						}
						else
						{
							
								final String appFolderPath1 = appFolderPath;
								
								loadingDialog.show();
								Thread showpageThread = new Thread(new Runnable() 
								{
									public void run() 
									{
										String extractPath = storagePath + "/BookUnZipDir";
										// Extraction finishes on the worker thread before the
										// reader is started.
										extractZipBook(bookFilePath, extractPath, selectedBook.getPublisher());
										
										iKitabApp appState = ((iKitabApp)getApplication());
										appState.setCurrentBook(selectedBook);
										Bundle extras = new Bundle();
										extras.putString("BOOKDIRPATH", appFolderPath1 + "/" + shortName);
										rootView.post(new Runnable() {
											
											public void run() 
											{

												Intent _intent = null;
												if(selectedBook.getUrl().equals("f"))
												{
													_intent = new Intent(context, BookReader.class);
												}
												else
												{
													_intent = new Intent(context, BookReader.class);
												}
												startActivityForResult(_intent, 0);
											}
											
										});
									}
								});
								showpageThread.start();
							
						}
					}
				}
			}
			else if(intent.hasExtra("pdf_return"))
			{
				int bookId2 = intent.getExtras().getInt("bookID");
				int pageIndex = intent.getExtras().getInt("pageNumber");
			}
			else if(intent.hasExtra("searchlist"))
			{
				int bookID = intent.getExtras().getInt("bookID");
				BookRecord bookItem = new BookRecord();
				for(int i = 0; i < libraryBooks.size(); i ++)
				{
					bookItem = libraryBooks.get(i);
					if(bookID == bookItem.getLanguageCode())
					{
						break;
					}
				}
				selectedBook = bookItem;

				// Status 2 and status 1 each pick a dialog id according to login state. The dialog
				// is posted so it shows after this callback returns.
				if(bookItem.getPageCount() == 2)
				{
					rootView.post(new Runnable() 
					{
						public void run() 
						{
							if( ((iKitabApp)getApplication()).isLoggedIn())
							{
								showDialog(36);
							}
							else
							{
								showDialog(38);
							}
						}
					});
				}
				else if(bookItem.getPageCount() == 1)
				{
					rootView.post(new Runnable() 
					{
						public void run() 
						{
							if( ((iKitabApp)getApplication()).isLoggedIn())
							{
								showDialog(37);
							}
							else
							{
								showDialog(39);
							}
						}
					});
				}
				else
				{
				
					// Throws if storeItems is empty. When no store item matches, the first item's
					// cover is used.
					Category _bookFilter = storeItems.get(0);
					for(int i = 0; i < storeItems.size(); i ++)
					{
						// Compares unboxed values, so equal ids match even when they are distinct
						// Integer objects. Either id being null throws.
						if(storeItems.get(i).getId().intValue() == selectedBook.getBookId().intValue())
						{
							_bookFilter = storeItems.get(i);
							break;
						}
					}
					// decodeByteArray returns null for undecodable data, which leaves the book
					// without a cover.
					Bitmap _coverImage =  BitmapFactory.decodeByteArray(_bookFilter.getPic(), 0, _bookFilter.getPic().length);
					selectedBook.setCover(_coverImage);
					iKitabApp appState = ((iKitabApp)getApplication());
					appState.setCurrentBook(selectedBook);
					// Shown before either branch below, including the one that opens
					// bookInfoReview without reading the file.
					loadingDialog.show();
					
					
					String appFolderPath = storagePath + "/" + userToken;
					String bookName = "";
					if(bookItem.getFileName().contains("."))
					{
						bookName = bookItem.getFileName().substring(0, bookItem.getFileName().lastIndexOf("."));
					}
					else
					{
						bookName = bookItem.getFileName();
					}
					final String shortName = bookName;
					final String bookFilePath = appFolderPath + "/" + bookName + "/" + bookItem.getFileName();
					// A book that is not yet on disk opens the book info screen instead of
					// starting a download.
					if(!new File(bookFilePath).exists())
					{
						Thread showPageThread = new Thread(new Runnable() 
				        {
							public void run() 
				            {
				            	iKitabApp appState = ((iKitabApp)getApplication());
								appState.setCurrentBook(selectedBook);
								rootView.post(new Runnable() 
								{
									public void run() 
									{
										Intent _intent = new Intent(context, bookInfoReview.class);
										startActivityForResult(_intent, 0);
									}
								});
				            }
				        });
						showPageThread.start();
						
					}
					else
					{
						if(!new File(bookFilePath).exists())
						{
							startDownloadBook(selectedBook.getFormat(), bookFilePath);
						}
						else
						{
							if(!selectedBook.getUrl().equals("d"))
							{
								loadingDialog.show();
								Thread showpageThread = new Thread(new Runnable() 
								{
									public void run() 
									{
										String extractPath = storagePath + "/BookUnZipDir";
										extractZipBook(bookFilePath, extractPath, selectedBook.getPublisher());
										
										iKitabApp appState = ((iKitabApp)getApplication());
										appState.setCurrentBook(selectedBook);
										Bundle extras = new Bundle();
										extras.putString("BOOKDIRPATH", appFolderPath + "/" + shortName);

										rootView.post(new Runnable() {
											
											public void run() 
											{

												Intent _intent = null;
												if(selectedBook.getUrl().equals("f"))
												{
													_intent = new Intent(context, BookReader.class);
												}
												else
												{
													_intent = new Intent(context, BookReader.class);
												}
												startActivityForResult(_intent, 0);
											}
											
										});
									}
								});
								showpageThread.start();
							}
							else
							{
								loadingDialog.show();
								Thread showpageThread = new Thread(new Runnable() 
								{
									public void run() 
									{
										if(selectedBook.getPartCount() > 1)
										{
											destinationPath = StoragePaths.getBaseDir(context) + "_" +selectedBook.getRatingCount();
										}
										String extractPath = storagePath + "/BookUnZipDir";
										destinationPath = extractPath;
										
										iKitabApp appState = ((iKitabApp)getApplication());
										appState.setCurrentBook(selectedBook);
										rootView.post(new Runnable() {
											
											public void run() 
											{
													Bundle extras = new Bundle();
													extras.putString("BOOKDIRPATH", destinationPath);
													extras.putString("PASSWORD", selectedBook.getPublisher());
													extras.putInt("PARTCOUNT", selectedBook.getPartCount());
													extras.putBoolean("ISLOADED", false);
													
													Intent _intent = new Intent(context, PDFViewActivity.class);
													_intent.putExtras(extras);
													startActivityForResult(_intent, 0);
											}
											
										});
									}
								});
								showpageThread.start();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Closes any open dialog, then sends the user to the home screen instead of finishing, so this
	 * activity stays in its task. All three dialogs must already exist, or isShowing throws.
	 */
	@Override
    public void onBackPressed() 
	{
		if(bookOptionsDialog.isShowing())
		{
			bookOptionsDialog.dismiss();
		}
		if(confirmDialog.isShowing())
		{
			confirmDialog.dismiss();
		}
		if(loadingDialog2.isShowing())
		{
			loadingDialog2.dismiss();
		}
    	Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
