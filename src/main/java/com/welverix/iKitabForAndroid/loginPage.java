/*
 * Presents a sign-in screen that either moves past itself for a stored user or collects an email
 * and password and logs in through a LoginRequest on a worker thread. onCreate picks a phone or
 * tablet layout and records a device identifier and display settings on the iKitabApp application
 * object. It then either restores the saved user or wires the sign-in, create-account and hidden
 * recover-password buttons. Worker-thread results are posted back through the root view, which
 * re-enables the button, hides the shared progress dialog and calls showDialog with an integer id.
 * onCreateDialog maps that id to an alert whose strings follow isNightMode, and onPause dismisses
 * the progress dialog.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParserException;

import app.ebook.webservice.LoginRequest;
import app.text.arabic.ArabicText;

/**
 * The activity implements the callback interface so that the g method below can report failures
 * with a toast. It also serves as the context for every dialog it builds.
 */
public class loginPage extends Activity implements
com.google.android.gms.common.api.f_2.c_2 {

	/**
	 * Passed as the fourth LoginRequest argument; it is reset to an empty string just before each
	 * request is built, so every login carries an empty value.
	 */
	private String refreshedToken;
	/**
	 * Created once in onCreate and shared by the sign-in worker's posted callbacks, which hide it
	 * on each failure, and by onPause, which dismisses it. On success it is left showing until
	 * onPause runs as the activity finishes.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Both this field and the next hold this activity; the anonymous listeners and runnables use
	 * them instead of a qualified this.
	 */
	private Context context;
	private Activity activity;

	/**
	 * Whatever result is passed in, the same short toast is shown; the argument is never
	 * inspected.
	 */
	@Override
	public void g(d.d.a.a.c.a_2 result) {
		Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Starts in the small size bucket so that, if the reflective read below fails, the normal
		// phone layout is chosen.
		int screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL; // Assume small if we can't know for sure
		// screenLayout is read through reflection
		Configuration config = getResources().getConfiguration();
		try {
			Class configClass = config.getClass();

			// Reads the public screenLayout int field by name through reflection. Any exception,
			// such as a missing field, leaves the small default in place and is only logged.
			screenLayout = configClass.getDeclaredField("screenLayout").getInt(
					config);
			System.out.println("iKitab screenLayout " + screenLayout);
		} catch (Exception e) {
			System.out.println("screenLayout not known");
		}
		// Keeps the low four bits, which hold the screen size bucket in Android's screenLayout;
		// for example, a value of 0x13 becomes 3, the large bucket, and selects the tablet layout.
		screenLayout = screenLayout & 0xF;
		System.out.println("iKitab screenType " + screenLayout);

		// Only the large and extra-large buckets count as tablets. Small, normal and undefined (0)
		// all fall through to the normal layout.
		boolean isTablet = ((screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) || (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE));
		if (isTablet) {
			setContentView(R.layout.startup_page);
		} else {
			setContentView(R.layout.startup_page_normal);
		}

		// On API levels above 9 the thread policy is replaced with one that permits everything, so
		// StrictMode does not flag disk or network work on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		this.context = this;
		this.activity = this;

		// The device identifier string is stored on the application through setFontFamily. It is
		// read back through getFontFamily as the deviceToken when a login request is built.
		final DeviceIdentifier id = new DeviceIdentifier(getBaseContext());
		String key = id.getDeviceId().toString();
		((iKitabApp) getApplication()).setFontFamily(key);
		((iKitabApp) getApplication()).setLanguageCode("YOUR_SECRET_KEY");
		// The flag written here is always true. Every later choice between reshaped and _eng
		// strings reads the application's value back through isNightMode.
		final boolean nightMode = true;

		((iKitabApp) getApplication()).setNightMode(nightMode);

		// The root view serves only as a handler: worker-thread code posts its UI updates through
		// it so that they run on the main thread.
		final View startupRel = findViewById(R.id.startup_rel);

		// The progress dialog is built before the saved-user check, so onPause has a dialog to
		// dismiss even when this activity finishes straight away.
		this.progressDialog = new ProgressDialog(this.context);
		progressDialog.setCancelable(false); // prevents the progressDialog from
												// being canceled by back button
												// or clicking outside the
												// dialog area
		progressDialog.setMessage(ArabicText.reshape(this
				.getString(R.string.signin_in_progress)));

		// When isNightMode is false, the _eng message replaces the reshaped one set just above;
		// the last setMessage call wins.
		if (!((iKitabApp) getApplication()).isNightMode()) {
			progressDialog.setMessage(ArabicText.reshape(this
					.getString(R.string.signin_in_progress_eng)));
		}

		// A non-null stored user means sign-in is skipped. The activity finishes and only makes
		// sure the user's folder exists before the stored pair becomes the current user.
		KeyValuePair userKV = ((iKitabApp) getApplication()).loadCurrentUser();
		if (userKV != null) {
			// finish only schedules the close; the rest of this branch still runs before onCreate
			// returns, and no input views are wired in this branch.
			this.finish();

			// The path is the app's private files directory plus the pair's value, so a value of
			// 42 gives <files>/42. The login path below names its folder the same way from the
			// server's user id.
			String userFolderPath = this.getFilesDir().getAbsolutePath() + "/"
					+ userKV.getValue();

			File userFolder = new File(userFolderPath);

			// mkdirs also creates any missing parents; an existing folder is left untouched, and
			// the boolean result is not checked.
			if (!userFolder.exists()) {
				userFolder.mkdirs();
			}

			((iKitabApp) getApplication()).setCurrentUser(userKV);

		} else {

			// Every label and hint on this screen goes through ArabicText.reshape before it is
			// displayed; this prompt has no night-mode switch.
			TextView signinPromptTV = (TextView) findViewById(R.id.signinPromptTV);

			signinPromptTV.setText(ArabicText.reshape(this
					.getString(R.string.signin_prompt)));

			final EditText emailField = (EditText) findViewById(R.id.emailET);

			emailField.setHint(ArabicText.reshape(this
					.getString(R.string.email_placeholder)));
			final EditText passwordField = (EditText) findViewById(R.id.passwordET);

			passwordField.setHint(ArabicText.reshape(this
					.getString(R.string.password_placeholder)));
			
			// The button is hidden from the start, but its text and listener are still set below.
			Button recoverPassBut = (Button) findViewById(R.id.recoverPassBut);
			recoverPassBut.setVisibility(View.GONE); // hide the recover password button
			
			recoverPassBut.setText(ArabicText.reshape(this
					.getString(R.string.recoverPass)));
			if (!((iKitabApp) getApplication()).isNightMode()) {
				recoverPassBut.setText(ArabicText.reshape(this
						.getString(R.string.recoverPass_eng)));
			}
			// Only an empty email field has an effect here: it posts dialog 10 through the root
			// view, and any other input returns with nothing further done.
			recoverPassBut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					String email = emailField.getText().toString();
					
					if (email.equals("")) {
						System.out.println("DIALOG_MISSING_MAIL_ONLY");

						startupRel.post(new Runnable() {
							@Override
							public void run() {
								// Dialog 10 only gets content when isNightMode is true; see its
								// case in onCreateDialog.
								showDialog(10);// DIALOG_MISSING_MAIL_ONLY
							}
						});
						return;
					}
				}

			});
			
			
			// Create account button area
			Button createAcctButton = (Button) findViewById(R.id.createAcctBut);
			createAcctButton.setText(ArabicText.reshape(this
					.getString(R.string.create_account)));
			// The English create-account text is set without reshape, unlike the English text of
			// the sign-in button.
			if (!((iKitabApp) getApplication()).isNightMode()) {
				createAcctButton.setText(this
						.getString(R.string.create_account_eng));
			}
			createAcctButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The posted runnable finishes this activity first and then starts
					// studentInfoActivity with request code 0.
					startupRel.post(new Runnable() {
						@Override
						public void run() {
							
							activity.finish();
							
							Intent intent = new Intent(activity,
									studentInfoActivity.class);
							startActivityForResult(intent, 0);
						}
					});

				}
			});

			// The sign-in button drives the whole login flow: field check, network check,
			// background request, then a result or dialog posted back to the main thread.
			Button loginButton = (Button) findViewById(R.id.signinBut);
			loginButton.setText(ArabicText.reshape(this.getString(R.string.signin)));
			if (!((iKitabApp) getApplication()).isNightMode()) {
				loginButton.setText(ArabicText.reshape(this
						.getString(R.string.signin_eng)));
			}
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The clicked view is kept so that the worker-thread callbacks can re-enable
					// this same button after any failure.
					final Button clickedButton = (Button) view;

					System.out.println("signin clicked");

					final String email = emailField.getText().toString();
					final String password = passwordField.getText().toString();

					// If either field is empty, dialog 1 is shown and no request is sent.
					// Whitespace-only input counts as filled.
					if (email.equalsIgnoreCase("")
							|| password.equalsIgnoreCase("")) {
						showDialog(1);// DIALOG_MISSING_FIELDS
					} else {
						// Without a network, dialog 4 is shown directly on the main thread, and
						// the button stays enabled.
						if (((iKitabApp) getApplication()).isNetworkAvailable()) {

							// Disabling the button before the request starts stops a second tap
							// from launching a parallel login. Every failure path re-enables it;
							// the success path does not.
							clickedButton.setEnabled(false);

							progressDialog.show();

							// deviceToken is the device identifier stored in onCreate through
							// setFontFamily.
							final String deviceToken = ((iKitabApp) getApplication()).getFontFamily();
							refreshedToken = "";
							System.out
									.println("refreshedToken: " + refreshedToken);
							final LoginRequest request = new LoginRequest(email,
									password, deviceToken, refreshedToken);
							// The blocking login call runs on a new plain thread, and every view
							// change it triggers is posted back through startupRel.
							new Thread(new Runnable() {
								@Override
								public void run() {

									try {

										// login performs the request; getMessage and getUserId are
										// read only after it returns without throwing.
										request.login();

										String responseMessage = request
												.getMessage();
										System.out
												.println("LoginWebServiceInterface responseMessage: "
														+ responseMessage);

										// Success requires an exact, case-sensitive match on this
										// literal. Every other message is compared
										// case-insensitively against string resources below.
										if (responseMessage
												.equals("Login Successfully")) {

											System.out
													.println("successfully logged in");

											String userId = request.getUserId();

											// The new current user pairs the typed email, as key,
											// with the server's user id, as value. setCurrentUser
											// runs before saveUser, so the new pair is already
											// current when it is saved.
											KeyValuePair userKV = new KeyValuePair(
													email, userId);

											((iKitabApp) getApplication())
													.setCurrentUser(userKV);

											((iKitabApp) getApplication())
													.saveUser();

											System.out
													.println("current user is saved");

											// The user folder is named by the user id, the same
											// way onCreate builds it for a stored user's value.
											String userFolderPath = getFilesDir()
													.getAbsolutePath()
													+ "/"
													+ userId;

											File userFolder = new File(
													userFolderPath);

											if (!userFolder.exists()) {
												userFolder.mkdirs();
											}

											startupRel
													.post(new Runnable() {
														@Override
														public void run() {

															// The launching intent is reused as the result data,
															// with loginsuccess set to true and RESULT_OK, and
															// then the activity finishes. The progress dialog is
															// left for onPause to dismiss.
															Intent intent = getIntent();
															intent.putExtra(
																	"loginsuccess",
																	true);
															setResult(
																	RESULT_OK,
																	intent);
															activity.finish();
														}
													});

										} else {

											// An invalid-email or invalid-password message maps to
											// dialog 2. Because the checks run in this order, a
											// message matching more than one resource gets the
											// first match.
											if (responseMessage
													.equalsIgnoreCase(getString(R.string.email_invalid))
													|| responseMessage
															.equalsIgnoreCase(getString(R.string.pass_invalid))) {
												System.out
														.println("DIALOG_INVALID_CREDENTIALS");

												startupRel
														.post(new Runnable() {
															@Override
															public void run() {
																clickedButton
																		.setEnabled(true);
																progressDialog
																		.hide();
																showDialog(2);// DIALOG_INVALID_CREDENTIALS
															}
														});
											}

											else if (responseMessage
													.equalsIgnoreCase(getString(R.string.inactive_version))) {
												// The inactive_version message maps to dialog 12.
												System.out
														.println("DIALOG_INACTIVE_USER");

												startupRel
														.post(new Runnable() {
															@Override
															public void run() {
																clickedButton
																		.setEnabled(true);
																progressDialog
																		.hide();
																showDialog(12);// DIALOG_INACTIVE_USER
															}
														});

											}

											else if (responseMessage
													.equalsIgnoreCase(getString(R.string.login_lim))) {
												// The login_lim message maps to dialog 3.
												System.out
														.println("DIALOG_LOGIN_LIM_REACHED");

												startupRel
														.post(new Runnable() {
															@Override
															public void run() {
																clickedButton
																		.setEnabled(true);
																progressDialog
																		.hide();
																showDialog(3);// DIALOG_LOGIN_LIM_REACHED
															}
														});

											}

											else {
												// Any message that matches none of the checks above
												// falls back to dialog 5.
												startupRel
														.post(new Runnable() {
															@Override
															public void run() {
																clickedButton
																		.setEnabled(true);
																progressDialog
																		.hide();
																showDialog(5);// DIALOG_WS_ERROR
															}
														});
											}

										}

									}

									catch (UnknownHostException e) {

										// UnknownHostException is a subclass of IOException, so it
										// has to be caught before the IOException clause below;
										// both end in dialog 4.
										System.out.println("CUnknownHostException");

										startupRel.post(new Runnable() {
											@Override
											public void run() {
												clickedButton.setEnabled(true);

												progressDialog.hide();

												showDialog(4);// DIALOG_CONNECTION_FAILED
											}
										});

										e.printStackTrace();

									}

									catch (soap.client.ServerException e) {

										// Server faults and XML parse failures both end in dialog
										// 5, the same dialog as an unrecognised response message.
										System.out.println("soap fault");

										startupRel.post(new Runnable() {
											@Override
											public void run() {

												clickedButton.setEnabled(true);

												progressDialog.hide();
												showDialog(5);// DIALOG_WS_ERROR
											}
										});

										e.printStackTrace();
									} catch (XmlPullParserException e) {

										System.out.println("Parser error");

										startupRel.post(new Runnable() {
											@Override
											public void run() {

												clickedButton.setEnabled(true);

												progressDialog.hide();
												showDialog(5);// DIALOG_WS_ERROR
											}
										});

										e.printStackTrace();
									} catch (IOException e) {

										// Any other IO failure is treated as a connection problem
										// and shows dialog 4.
										System.out.println("IOException");

										startupRel.post(new Runnable() {
											@Override
											public void run() {

												clickedButton.setEnabled(true);

												progressDialog.hide();
												showDialog(4);// DIALOG_CONNECTION_FAILED
											}
										});

										e.printStackTrace();

									}

								}

							}).start();

						} else {
							showDialog(4); // DIALOG_CONNECTION_FAILED
						}

					}
				}
			});
		}

	}

	/**
	 * Builds the alert for a showDialog id. Android's managed dialogs call this once per id and
	 * reuse the result, so the language chosen from isNightMode at first display applies to later
	 * calls with that id. Each case sets a TextView message, a title and an OK negative button
	 * whose listener does nothing, so a tap simply closes the dialog. Ids with no case, 11 among
	 * them, reach the final return.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

		switch (id) {
		case 1: // DIALOG_MISSING_FIELDS
			System.out.println("inside DIALOG_MISSING_FIELDS");

			TextView missingFieldsAlert = new TextView(this);

			boolean nightMode = ((iKitabApp) getApplication()).isNightMode();

			// With isNightMode false, the _eng strings are used unreshaped and left-aligned;
			// otherwise the strings are reshaped and right-aligned.
			if (!nightMode) {
				missingFieldsAlert.setText(this
						.getString(R.string.enter_fields_eng));
				missingFieldsAlert.setGravity(Gravity.LEFT);
				builder.setTitle(this.getString(R.string.missing_fields_eng));
				builder.setView(missingFieldsAlert);

				builder.setNegativeButton(
						this.getString(R.string.OK_string_eng),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
			} else {
				missingFieldsAlert.setText(ArabicText.reshape(this
						.getString(R.string.enter_fields)));
				missingFieldsAlert.setGravity(Gravity.RIGHT);
				builder.setTitle(ArabicText.reshape(this
						.getString(R.string.missing_fields)));
				builder.setView(missingFieldsAlert);


				builder.setNegativeButton(
						ArabicText.reshape(this.getString(R.string.OK_string)),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
			}

			return builder.create();

				// Invalid credentials: both branches right-align the message, so only the text and
				// the reshaping differ.
				case 2: // DIALOG_INVALID_CREDENTIALS
						System.out.println("inside DIALOG_INVALID_CREDENTIALS");

						TextView invalidCredentialsAlert = new TextView(this);
						boolean nightMode2 = ((iKitabApp) getApplication()).isNightMode();

						if (!nightMode2) {

							invalidCredentialsAlert.setText(this
									.getString(R.string.verify_credentials_eng));
							invalidCredentialsAlert.setGravity(Gravity.RIGHT);
							builder.setTitle(this.getString(R.string.login_fail_eng));
							builder.setView(invalidCredentialsAlert);

							builder.setNegativeButton(
									this.getString(R.string.OK_string_eng),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
						}
						else{
						invalidCredentialsAlert.setText(ArabicText.reshape(this
								.getString(R.string.verify_credentials)));
						invalidCredentialsAlert.setGravity(Gravity.RIGHT);
						builder.setTitle(ArabicText.reshape(this
								.getString(R.string.login_fail)));
						builder.setView(invalidCredentialsAlert);

						builder.setNegativeButton(
								ArabicText.reshape(this.getString(R.string.OK_string)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						}

					return builder.create();
						
									// Login limit reached: as in case 2, both branches right-align
									// the message and share the login_fail title.
									case 3: // DIALOG_LOGIN_LIM_REACHED
						System.out.println("inside DIALOG_LOGIN_LIM_REACHED");

						TextView loginLimitReachedAlert = new TextView(this);
						boolean nightMode3 = ((iKitabApp) getApplication()).isNightMode();
						if (!nightMode3) {

							loginLimitReachedAlert.setText(this
									.getString(R.string.login_limit_eng));
							loginLimitReachedAlert.setGravity(Gravity.RIGHT);
							builder.setTitle(this.getString(R.string.login_fail_eng));
							builder.setView(loginLimitReachedAlert);

							builder.setNegativeButton(
									this.getString(R.string.OK_string_eng),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
						}
						else{
						loginLimitReachedAlert.setText(ArabicText.reshape(this
								.getString(R.string.login_limit)));
						loginLimitReachedAlert.setGravity(Gravity.RIGHT);
						builder.setTitle(ArabicText.reshape(this
								.getString(R.string.login_fail)));
						builder.setView(loginLimitReachedAlert);

						builder.setNegativeButton(
								ArabicText.reshape(this.getString(R.string.OK_string)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						}

						return builder.create();

					// Connection failed: shown for no network, an unknown host and other IO
					// failures.
					case 4: // DIALOG_CONNECTION_FAILED
						System.out.println("inside DIALOG_CONNECTION_FAILED");

						TextView connectionFailedAlert = new TextView(this);

						boolean nightMode4 = ((iKitabApp) getApplication()).isNightMode();

						if (!nightMode4) {
							connectionFailedAlert.setText(this
									.getString(R.string.check_conn_eng));
							connectionFailedAlert.setGravity(Gravity.LEFT);
							builder.setTitle(this.getString(R.string.conn_fail_eng));
							builder.setView(connectionFailedAlert);

							builder.setNegativeButton(
									this.getString(R.string.OK_string_eng),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
						}

						else{
						connectionFailedAlert.setText(ArabicText.reshape(this
								.getString(R.string.check_conn)));
						connectionFailedAlert.setGravity(Gravity.RIGHT);
						builder.setTitle(ArabicText.reshape(this
								.getString(R.string.conn_fail)));
						builder.setView(connectionFailedAlert);

						builder.setNegativeButton(
								ArabicText.reshape(this.getString(R.string.OK_string)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						}
						return builder.create();

					// Web-service error: shown for unrecognised server messages, server faults and
					// parse errors.
					case 5: // DIALOG_WS_ERROR
						System.out.println("inside DIALOG_WS_ERROR");

						TextView WSErrorAlert = new TextView(this);
						boolean nightMode5 = ((iKitabApp) getApplication()).isNightMode();
						if (!nightMode5) {
							WSErrorAlert.setText(this
									.getString(R.string.signin_error_occured_eng));
							WSErrorAlert.setGravity(Gravity.LEFT);
							builder.setTitle(this.getString(R.string.try_later_eng));
							builder.setView(WSErrorAlert);

							builder.setNegativeButton(
									this.getString(R.string.OK_string_eng),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									});
						}
						else{
						WSErrorAlert.setText(ArabicText.reshape(this
								.getString(R.string.signin_error_occured)));
						WSErrorAlert.setGravity(Gravity.RIGHT);
						builder.setTitle(ArabicText.reshape(this
								.getString(R.string.try_later)));
						builder.setView(WSErrorAlert);

						builder.setNegativeButton(
								ArabicText.reshape(this.getString(R.string.OK_string)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						}

						return builder.create();
						
								// Cases 6 through 9 follow the same two-branch pattern, with the
								// _eng text left-aligned and the reshaped text right-aligned.
								case 6: // mail already used
							 TextView mailalreadyused = new TextView(this);
							  boolean nighttime = ((iKitabApp) getApplication()).isNightMode();
				 			  if(!nighttime){
																  mailalreadyused.setText(this
																		  .getString(R.string.used_mail_eng));
																  mailalreadyused.setGravity(Gravity.LEFT);
																  builder.setTitle(this.getString(R.string.already_used_eng));
																  builder.setView(mailalreadyused);
								
																  builder.setNegativeButton(
																		  this.getString(R.string.OK_string_eng),
																		  new DialogInterface.OnClickListener() {
									 public void onClick(DialogInterface dialog,
											 int which) {
									 }
																		  });
							 }
							 else{
								  mailalreadyused.setText(ArabicText.reshape(
																					   this.getString(R.string.used_mail)));
																  mailalreadyused.setGravity(Gravity.RIGHT);
																  builder.setTitle(ArabicText.reshape(
																		  this.getString(R.string.already_used)));
																  builder.setView(mailalreadyused);
								
																  builder.setNegativeButton(ArabicText.reshape(
																		  this.getString(R.string.OK_string)),
																		  new DialogInterface.OnClickListener() {
									 public void onClick(DialogInterface dialog,
											 int which) {
									 }
																		  });
									}
								
							 return builder.create();
						
						case 7: 
							TextView invalidversion = new TextView(this);
				       		 boolean nighttime1 = ((iKitabApp) getApplication()).isNightMode();
				 			  if(!nighttime1){
								 invalidversion.setText(this
																				.getString(R.string.expired_version_eng));
								   invalidversion.setGravity(Gravity.LEFT);
								  builder.setTitle(this.getString(R.string.invalid_version_eng));
								  builder.setView(invalidversion);
				
																				  builder.setNegativeButton(
																						  this.getString(R.string.OK_string_eng),
																						  new DialogInterface.OnClickListener() {
																			     public void onClick(DialogInterface dialog,
																					     int which) {
																			     }
																						  });
				 }
				 else{
				 invalidversion.setText(ArabicText.reshape(
				    					this.getString(R.string.expired_version)));
				  invalidversion.setGravity(Gravity.RIGHT);
				  builder.setTitle(ArabicText.reshape(
				    					this.getString(R.string.invalid_version)));
				  builder.setView(invalidversion);
				
				  builder.setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)),
				    					new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,
				    		     int which) {
				    }
				    					});
					}
				    			
				   return builder.create();
						
					case 8: // invalid mail
						TextView invalidmail = new TextView(this);
 			  			boolean nighttim = ((iKitabApp) getApplication()).isNightMode();
 			  			if(!nighttim){
				     invalidmail.setText(this
				    				.getString(R.string.invalid_mail_text_eng));
				     invalidmail.setGravity(Gravity.LEFT);
				     builder.setTitle(this.getString(R.string.invalid_mail_eng));
				     builder.setView(invalidmail);
				
				     builder.setNegativeButton(
				    					this.getString(R.string.OK_string_eng),
				    					new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,
				    		     int which) {
				    }
				    					});
			 }
			else{
				 invalidmail.setText(ArabicText.reshape(
				    					this.getString(R.string.invalid_mail_text)));
				 invalidmail.setGravity(Gravity.RIGHT);
				 builder.setTitle(ArabicText.reshape(
				    					this.getString(R.string.invalid_mail)));
				 builder.setView(invalidmail);
				
				 builder.setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)),
				    					new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,
				    		     int which) {
				    }
				    					});
					}
				    			
					   return builder.create();
						
						
					case 9: // mail sent
					     TextView sentmail = new TextView(this);
 			  			boolean ntght = ((iKitabApp) getApplication()).isNightMode();
 			  			if(!ntght){
	     				sentmail.setText(this
				    							.getString(R.string.sent_mail_text_eng));
				    sentmail.setGravity(Gravity.LEFT);
				    builder.setTitle(this.getString(R.string.sent_mail_eng));
				    builder.setView(sentmail);
				
				    builder.setNegativeButton(
				    							this.getString(R.string.OK_string_eng),
				    							new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,
				    				     int which) {
				    					     }
				    							});
							    		 }
								 else{
				    sentmail.setText(ArabicText.reshape(
				    							this.getString(R.string.sent_mail_text)));
				    sentmail.setGravity(Gravity.RIGHT);
				    builder.setTitle(ArabicText.reshape(
				    							this.getString(R.string.sent_mail)));
				    builder.setView(sentmail);
				
				    builder.setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)),
				    							new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,
				    				     int which) {
				    					     }
				    							});
								}
								    					
								   return builder.create();
						
								// Missing email only: the branch exists only for isNightMode true,
								// with reshaped, right-aligned text.
								case 10: // DIALOG_MISSING_MAIL_ONLY
									 TextView missingEmail = new TextView(this);
							  			boolean nighttime333 = ((iKitabApp) getApplication()).isNightMode();
							  			if (nighttime333) {
											    missingEmail.setText(ArabicText.reshape(this
								    								.getString(R.string.Kindly_enter_mail)));
								    missingEmail.setGravity(Gravity.RIGHT);
								    builder.setTitle(ArabicText.reshape(
								    				 this.getString(R.string.missing_mail_title)));
								    builder.setView(missingEmail);
								
								    builder.setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)),
								    							new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog,
								    				   int which) {
								    					 }
								    							});
							    }
							    return builder.create();
						
					// Expired account: this case tests isNightMode true first, but the pairing
					// stays the same, reshaped and right-aligned when true and _eng and
					// left-aligned when false.
					case 13: // expired account
					         TextView freeuser = new TextView(this);
					boolean night4 = ((iKitabApp) getApplication()).isNightMode();
					if (night4) {
								    freeuser.setText(ArabicText.reshape(this
								    					.getString(R.string.expired_account)));
								    freeuser.setGravity(Gravity.RIGHT);
								    builder.setTitle(ArabicText.reshape(
								    						this.getString(R.string.expired_account_title)));
								    builder.setView(freeuser);
								
								    builder.setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)),
								    							new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog,
								    				     int which) {
								    					     }
								    							});
					}
					
					else {
							    freeuser.setText(this
								    				.getString(R.string.expired_account_eng));
								    freeuser.setGravity(Gravity.LEFT);
								    builder.setTitle(this
								    					.getString(R.string.expired_account_title_eng));
								    builder.setView(freeuser);
								
								   builder.setNegativeButton(
									    				this.getString(R.string.OK_string_eng),
									    				new DialogInterface.OnClickListener() {
									 public void onClick(
									    							DialogInterface dialog,
									    							int which) {
									    }
									    				});
					}	
					return builder.create();

				// Inactive user: shown when the server replies with the inactive_version message.
				case 12: //DIALOG_INACTIVE_USER 
				         TextView inactiveuser = new TextView(this);
				 		boolean night3 = ((iKitabApp) getApplication()).isNightMode();
				 		
				 		if (night3) {
										    inactiveuser.setText(ArabicText.reshape(this
													.getString(R.string.inactive_user)));
										    inactiveuser.setGravity(Gravity.RIGHT);
										    builder.setTitle(ArabicText.reshape(
										    						this.getString(R.string.inactive_user_title)));
										    builder.setView(inactiveuser);
										
										    builder.setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)),
										    							new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog,
										    				     int which) {
										    					     }
										    							});
								}
				
				 		else {
								    inactiveuser.setText(this
								    					.getString(R.string.inactive_user_eng));
								    inactiveuser.setGravity(Gravity.LEFT);
								    builder.setTitle(this
									    					.getString(R.string.inactive_user_title_eng));
								    builder.setView(inactiveuser);
								
									    builder.setNegativeButton(
										    					this.getString(R.string.OK_string_eng),
										    					new DialogInterface.OnClickListener() {
										    public void onClick(
										    						DialogInterface dialog,
										    						int which) {
											    }
										    					});
						}
											    	
				return builder.create();
						
				// Deactivated account: uses the same true-first layout as cases 12 and 13.
				case 14: // deactivated account
				         TextView deactiveaccount = new TextView(this);
			boolean night5 = ((iKitabApp) getApplication()).isNightMode();
			if (night5) {
					deactiveaccount.setText(ArabicText.reshape(this
							    					.getString(R.string.deactivated_account)));
					deactiveaccount.setGravity(Gravity.RIGHT);
					builder.setTitle(ArabicText.reshape(this
							    						.getString(R.string.deactivated_account_title)));
					builder.setView(deactiveaccount);
						
					builder.setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)),
							    		new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							    				     int which) {
							    					     }
							    				});
			}
				
			else {
									    deactiveaccount.setText(this
									    					.getString(R.string.deactivated_account_eng));
									    deactiveaccount.setGravity(Gravity.LEFT);
									    builder.setTitle(this
									    					.getString(R.string.deactivated_account_title_eng));
									    builder.setView(deactiveaccount);
										    
									   builder.setNegativeButton(
											    				this.getString(R.string.OK_string_eng),
											    				new DialogInterface.OnClickListener() {
											 public void onClick(
											    							DialogInterface dialog,
											    							int which) {
											    }
											    				});
				    }
				
				   return builder.create();

		}

	
		// Reached for any id without a case; it returns an alert built with nothing set on the
		// builder.
		return builder.create();
	}

	/**
	 * Dismisses the shared progress dialog whenever the activity pauses. This includes finishing
	 * after a successful login, since that path never hides the dialog.
	 */
	@Override
	public void onPause() {
		super.onPause();

		progressDialog.dismiss();

	}

}
