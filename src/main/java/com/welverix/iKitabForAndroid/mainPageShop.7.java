package com.welverix.iKitabForAndroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.ebook.webservice.SignoutRequest;
import callback.AccountCallback;
import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParserException;
import soap.client.ServerException;
import app.text.arabic.ArabicText;

/**
 * This is the shop's main screen, holding the book lists, the grids, the search box and both
 * drawers. It receives account callbacks and listens for touches so it can hide the side lists.
 */
public class mainPageShop extends AppCompatActivity implements AccountCallback, View.OnTouchListener
{

	String userToken;
	private ShelfBookAdapter libraryAdapter;
	private Boolean homeViewPending;
	// Storage Path for book contents
	String storagePath;
	private ImageView bannerImage;
	private View rootView;
	/** drawer menu list view */
	private ListView drawerListView;
	private ListView bookListView;
	private DrawerLayout drawerLayout;
	private Button arabicAllBooksTab, categoriesSubButtonEng, searchButton;
	private EditText searchEditText;
	private Button arabicPurchasedButton, changePasswordButton;
	private GridView bookGrid;
	private Button deleteButtonEng;
	private GridView categoryGrid;
	private Button arabicUnlimitedButton;
	private GridView coverGrid;
	private Context context;
	private GridView searchGrid;
	// Progress dialog boxes
	private ProgressDialog loadingDialog;
	private Button arabicPurchasedTab;
	private ProgressDialog signOutDialog;
	private Button contactButton, arabicSubscriptionTab;
	private ProgressDialog loadingDialog2;
	private Button englishSubscriptionTab;
	private RecyclerView bookListRecycler1, bestSellersList;
	private ScrollView contentScroll;
	private RecyclerView bookListRecycler3;
	private ListView leftDrawerList;
	private TextView featuredTitle;
	private ListView categoriesList;
	private TextView categoryTitle, featuredTitle2, catLabel;
	private Button allBooksButton2, freeBooksButton, button;
	/** custom adapter for drawer menu list view */
	private DrawerAdapter drawerAdapter;
	private ArrayList<BookRecord> listeners = new ArrayList<BookRecord>();
	/** entries of the drawer menu list view */
	private ArrayList<String> drawerItems;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		dismissPopup();
		// Download state is cleared on pause, stop and destroy alike.
		clearDownloadState();
		loadingDialog.dismiss();
		signOutDialog.dismiss();
		loadingDialog2.dismiss();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

		clearDownloadState();
		// On pause the loading dialog is only hidden so it can be shown again. onDestroy dismisses
		// all three dialogs.
		loadingDialog.hide();

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Dialog 5 is reused by the activity, so its three password fields are cleared each time
		// it is about to appear.
		if (id == 5)
		{
			EditText oldPwEditText = (EditText) dialog
				.findViewById(R.id.oldpw_ET);
			oldPwEditText.setText("");

			EditText newPwEditText = (EditText) dialog
				.findViewById(R.id.newpw_ET);
			newPwEditText.setText("");

			EditText newPw2EditText = (EditText) dialog
				.findViewById(R.id.newpw_ET2);
			newPw2EditText.setText("");
		}
		else
		{
			// For other ids a new AlertDialog is built and shown on every prepare, so the
			// signed-in name is read again each time the dialog opens.
			final AlertDialog.Builder adBuilder = new AlertDialog.Builder(
				context);
			switch (id)
			{
			case 21:
				// account dialog
				TextView signInTV = new TextView(this);
				final KeyValuePair currentuser = ((iKitabApp) getApplication())
					.loadCurrentUser();
				final String uName = currentuser.getKey();
				signInTV.setText(getString(R.string.signed_in_as_eng) + "\n"
									 + uName);
				// Gravity 5 is Gravity.RIGHT.
				signInTV.setGravity(5);
				adBuilder.setTitle(getString(R.string.signout_eng));
				adBuilder.setView(signInTV);
				adBuilder.setNegativeButton(
					getString(R.string.Cancel_string_eng),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});

				adBuilder.setPositiveButton(
					getString(R.string.signout_eng),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

							String fontFamily = ((iKitabApp) getApplication())
								.getFontFamily();
							final SignoutRequest request = new SignoutRequest(
								uName, fontFamily);
							signOutDialog.show();
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										request.signout();
										final String responseMessage = request
											.getResponse();
										System.out
											.println("responseMessage sign out: "
													 + responseMessage);

										// Only a numeric response of 1 or -2 counts as a completed
										// sign-out. Any other number shows error dialog 6 in night
										// mode or 23 otherwise, the same dialogs used for server
										// and parse failures.
										if (Integer.parseInt(responseMessage) == 1
											|| Integer.parseInt(responseMessage) == -2)
										{
											// The sign-out request runs on a worker thread, so
											// every dialog and view change is posted back to the
											// UI thread through rootView.
											rootView.post(new Runnable()
											{
												@Override
												public void run()
												{
													signOutDialog.hide();
													((iKitabApp) getApplication())
														.logout();
													((iKitabApp) getApplication())
														.loadCurrentUser();

													rebuildDrawerMenu();
													//Reset Layout for user
													userToken = "";
													// The home layout is reset only while
													// homeViewPending is true, and the flag is cleared
													// first, so a later sign-out leaves the current
													// layout alone.
													if (homeViewPending)
													{
														homeViewPending = false;

														bookListRecycler1
															.setVisibility(View.VISIBLE);
														bestSellersList
															.setVisibility(View.VISIBLE);
														bookListRecycler3
															.setVisibility(View.VISIBLE);

														allBooksButton2
															.setVisibility(View.GONE);
														freeBooksButton
															.setVisibility(View.GONE);
														button
															.setVisibility(View.GONE);
														featuredTitle
															.setVisibility(View.VISIBLE);
														categoryTitle
															.setVisibility(View.VISIBLE);
														featuredTitle2
															.setVisibility(View.VISIBLE);
														catLabel
															.setVisibility(View.GONE);
														bookGrid
															.setVisibility(View.GONE);
														bannerImage
															.setVisibility(View.GONE);
														categoryGrid
															.setVisibility(View.GONE);
														searchGrid
															.setVisibility(View.GONE);
														if (((iKitabApp) getApplication())
															.isNightMode())
														{
															arabicPurchasedButton
																.setVisibility(View.VISIBLE);
															changePasswordButton
																.setVisibility(View.VISIBLE);
															deleteButtonEng
																.setVisibility(View.GONE);
															arabicUnlimitedButton
																.setVisibility(View.GONE);
														}
														else
														{
															deleteButtonEng
																.setVisibility(View.VISIBLE);
															arabicUnlimitedButton
																.setVisibility(View.VISIBLE);
															arabicPurchasedButton
																.setVisibility(View.GONE);
															changePasswordButton
																.setVisibility(View.GONE);
														}

														coverGrid
															.setVisibility(View.GONE);
														contentScroll
															.setVisibility(View.VISIBLE);
														searchButton
															.setVisibility(View.GONE);
													} //home view

												} //end run
											});

										}
										else
										{
											rootView.post(new Runnable()
											{
												@Override
												public void run()
												{
													signOutDialog.hide();
													if (((iKitabApp) getApplication())
														.isNightMode())
													{
														showDialog(6);
													}
													else
													{
														showDialog(23);
													}
												}
											});
										}
									}
									catch (UnknownHostException e1)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(8);
												}
												else
												{
													showDialog(25);
												}
											}
										});
									}
									catch (ServerException e2)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(6);
												}
												else
												{
													showDialog(23);
												}
											}
										});
									}
									catch (XmlPullParserException e3)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(6);
												}
												else
												{
													showDialog(23);
												}
											}
										});
									}
									catch (IOException e4)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(8);
												}
												else
												{
													showDialog(25);
												}
											}
										});
									}
								}
							}).start();
						}
					});

				break;
			case 4:

				// account dialog, with reshaped Arabic strings
				TextView accountTV0 = new TextView(this);
				final KeyValuePair currentuser0 = ((iKitabApp) getApplication())
					.loadCurrentUser();
				final String uName0 = currentuser0.getKey();
				accountTV0.setText(ArabicText.reshape(getString(R.string.signed_in_as))
									   + "\n" + uName0);
				accountTV0.setGravity(5);
				adBuilder.setTitle(ArabicText
									   .reshape(getString(R.string.signout)));
				adBuilder.setView(accountTV0);
				adBuilder.setNegativeButton(ArabicText.reshape(getString(R.string.Cancel_string)),
											new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
				adBuilder.setPositiveButton(ArabicText.reshape(getString(R.string.signout)),
											new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

							String fontFamily = ((iKitabApp) getApplication())
								.getFontFamily();
							final SignoutRequest request = new SignoutRequest(
								uName0, fontFamily);
							signOutDialog.show();
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										request.signout();
										final String responseMessage = request
											.getResponse();
										System.out
											.println("responseMessage sign out: "
													 + responseMessage);

										// This is the same sign-out flow as dialog 21, but with
										// reshaped Arabic text. In night mode its layout reset
										// also switches the Arabic tabs and category buttons.
										if (Integer.parseInt(responseMessage) == 1
											|| Integer.parseInt(responseMessage) == -2)
										{
											rootView.post(new Runnable()
											{
												@Override
												public void run()
												{
													signOutDialog.hide();
													((iKitabApp) getApplication())
														.logout();
													((iKitabApp) getApplication())
														.loadCurrentUser();

													rebuildDrawerMenu();
													//Reset Layout for user
													userToken = "";
													if (homeViewPending)
													{
														homeViewPending = false;

														bookListRecycler1
															.setVisibility(View.VISIBLE);
														bestSellersList
															.setVisibility(View.VISIBLE);
														bookListRecycler3
															.setVisibility(View.VISIBLE);

														allBooksButton2
															.setVisibility(View.GONE);
														freeBooksButton
															.setVisibility(View.GONE);
														button
															.setVisibility(View.GONE);
														featuredTitle
															.setVisibility(View.VISIBLE);
														categoryTitle
															.setVisibility(View.VISIBLE);
														featuredTitle2
															.setVisibility(View.VISIBLE);
														catLabel
															.setVisibility(View.GONE);
														bookGrid
															.setVisibility(View.GONE);
														bannerImage
															.setVisibility(View.GONE);
														categoryGrid
															.setVisibility(View.GONE);
														searchGrid
															.setVisibility(View.GONE);
														if (((iKitabApp) getApplication())
															.isNightMode())
														{
															arabicPurchasedButton
																.setVisibility(View.VISIBLE);
															changePasswordButton
																.setVisibility(View.VISIBLE);
															arabicAllBooksTab
																.setVisibility(View.GONE);
															arabicPurchasedTab
																.setVisibility(View.VISIBLE);
															arabicSubscriptionTab
																.setVisibility(View.VISIBLE);
															deleteButtonEng
																.setVisibility(View.GONE);
															arabicUnlimitedButton
																.setVisibility(View.GONE);
															categoriesSubButtonEng
																.setVisibility(View.GONE);
														}
														else
														{
															deleteButtonEng
																.setVisibility(View.VISIBLE);
															arabicUnlimitedButton
																.setVisibility(View.VISIBLE);
															arabicPurchasedButton
																.setVisibility(View.GONE);
															changePasswordButton
																.setVisibility(View.GONE);
															arabicAllBooksTab
																.setVisibility(View.GONE);
															categoriesSubButtonEng
																.setVisibility(View.GONE);
															contactButton
																.setVisibility(View.VISIBLE);
															englishSubscriptionTab
																.setVisibility(View.VISIBLE);
														}

														coverGrid
															.setVisibility(View.GONE);
														contentScroll
															.setVisibility(View.VISIBLE);
														searchButton
															.setVisibility(View.GONE);
													} //home view

												} //end run
											});

										}
										else
										{
											rootView.post(new Runnable()
											{
												@Override
												public void run()
												{
													signOutDialog.hide();
													if (((iKitabApp) getApplication())
														.isNightMode())
													{
														showDialog(6);
													}
													else
													{
														showDialog(23);
													}
												}
											});
										}
									}
									catch (UnknownHostException e1)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(8);
												}
												else
												{
													showDialog(25);
												}
											}
										});
									}
									catch (ServerException e2)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(6);
												}
												else
												{
													showDialog(23);
												}
											}
										});
									}
									catch (XmlPullParserException e3)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(6);
												}
												else
												{
													showDialog(23);
												}
											}
										});
									}
									catch (IOException e4)
									{
										rootView.post(new Runnable()
										{
											@Override
											public void run()
											{
												signOutDialog.hide();
												if (((iKitabApp) getApplication())
													.isNightMode())
												{
													showDialog(8);
												}
												else
												{
													showDialog(25);
												}
											}
										});
									}
								}
							}).start();
						}
					});
				adBuilder.create();

				break;
			}
			AlertDialog alertDialog = adBuilder.show();
			super.onPrepareDialog(id, alertDialog);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		((iKitabApp) getApplication()).setLoggedIn(false);
		((iKitabApp) getApplication()).setOfflineReady(false);
		((iKitabApp) getApplication()).setReloadRequired(false);
		// Unpacked book contents under storagePath are deleted every time the activity returns to
		// the foreground.
		String unzipPath = storagePath + "/BookUnZipDir";
		File unzipDirectory = new File(unzipPath);

		if (unzipDirectory.exists())
			deleteRecursively(unzipDirectory);

		((iKitabApp) getApplication()).isNetworkAvailable();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		clearDownloadState();
	}

	/**
	 * Any touch hides both side lists. Gravity-style constant 8 here is View.GONE.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		leftDrawerList.setVisibility(8);
		categoriesList.setVisibility(8);

		// Returning false leaves the touch unconsumed, so the touched view still handles it.
		return false;
	}

	/**
	 * This clears the search box, then shows the login page when no user token is stored, or the
	 * account and sign-out dialog when one is.
	 */
	public void showAccountDialog2()
	{
		searchEditText.setText("");
		KeyValuePair currentUser = ((iKitabApp) getApplication()).loadCurrentUser();

		try
		{
			// A missing account makes getValue throw, and the catch treats that like a null token,
			// so both cases open the login page.
			userToken = currentUser.getValue();
		}
		catch (Exception exception1)
		{
			userToken = null;
		}

		if (userToken == null)
		{
			// close an open drawer before showing the login page
			if (drawerLayout.isDrawerOpen(bookListView)
				|| drawerLayout.isDrawerOpen(drawerListView))
			{
				if (drawerLayout.isDrawerOpen(bookListView))
				{
					drawerLayout.closeDrawer(bookListView);
				}
				else if (drawerLayout.isDrawerOpen(drawerListView))
				{
					drawerLayout.closeDrawer(drawerListView);
				}
			}

			Intent i = new Intent(context, loginPage.class);
			// Request code 0 is the only one started from here.
			startActivityForResult(i, 0);
		}
		else
		{
			// Night mode uses the Arabic account dialog 4. Otherwise the English dialog 21 is
			// used.
			if (((iKitabApp) getApplication()).isNightMode())
			{
				showDialog(4);
			}
			else
			{
				showDialog(21);
			}
		}
	}

	@Override
	public void setTitle(CharSequence title)
	{
	}

	/**
	 * This saves an edited book to BookDatabase and then refreshes the library list.
	 */
	public void saveBookItem(BookRecord book)
	{
		// The book store is opened and closed around a single update.
		BookDatabase bookSaver = new BookDatabase(mainPageShop.this, "");
		bookSaver.open();
		bookSaver.updateBook(book);

		// The adapter refresh is posted, so it runs on the UI thread after close has already
		// returned. This lets the method be called off the UI thread.
		rootView.post(new Runnable()
		{
			@Override
			public void run()
			{
				libraryAdapter.notifyDataSetChanged();
			}
		});

		bookSaver.close();

	}

	/**
	 * This rebuilds the drawer entries for the current language mode and sign-in state, then
	 * attaches a new DrawerAdapter.
	 */
	public void rebuildDrawerMenu()
	{
		KeyValuePair currentUser = ((iKitabApp) getApplication()).loadCurrentUser();
		// A new list is created on each rebuild, so the adapter built below never shares the list
		// it held before.
		drawerItems = new ArrayList<String>();

		while (drawerItems.size() > 0)
		{
			drawerItems.remove(0);
		}

		// Night mode shows the Arabic entries. Both languages keep the same order, with sign-in or
		// sign-out always first, so positions mean the same thing either way.
		if (!((iKitabApp) getApplication()).isNightMode())
		{
			if (currentUser == null)
			{
				// The trailing spaces are part of the stored labels and are passed to
				// DrawerAdapter as they are.
				drawerItems.add("Sign In                ");
				drawerItems.add("Change Password");
				drawerItems.add("Change Language");
				drawerItems.add("Contact Us                ");
			}
			else
			{
				drawerItems.add("Sign Out                ");
				drawerItems.add("Change Password");
				drawerItems.add("Change Language");
				drawerItems.add("Contact Us                ");
			}

		}
		else
		{

			if (currentUser == null)
			{
				drawerItems.add("تسجيل الدخول");
				drawerItems.add("تغيير كلمة المرور");
				drawerItems.add("تغيير اللغة");
				drawerItems.add("اتصل بنا");
			}
			else
			{
				drawerItems.add("تسجيل الخروج");
				drawerItems.add("تغيير كلمة المرور");
				drawerItems.add("تغيير اللغة");
				drawerItems.add("اتصل بنا");
			}

		}

		// The adapter is replaced through a post, so this method may be called from any thread. It
		// is also called from the sign-out callback, which already runs on the UI thread.
		rootView.post(new Runnable()
		{
			@Override
			public void run()
			{
				drawerAdapter = new DrawerAdapter(mainPageShop.this,
					R.layout.mdrawer_listview_item_en, drawerItems, false);
				drawerListView.setAdapter(drawerAdapter);
				drawerAdapter.notifyDataSetChanged();
			}
		});

	}
}
