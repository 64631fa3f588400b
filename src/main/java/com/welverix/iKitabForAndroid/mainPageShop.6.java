package com.welverix.iKitabForAndroid;

import com.welverix.iKitabForAndroid.OnItemClickListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.ebook.webservice.PasswordChanger;
import app.text.arabic.ArabicText;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParserException;
import soap.client.ServerException;

/**
 * Activity for the shop's main page; the visible part builds every managed dialog it shows, each
 * message under one id for Arabic and another for English.
 */
public class mainPageShop extends AppCompatActivity implements OnItemClickListener, View.OnTouchListener {

    private ProgressDialog downloadDialog;
    private View rootView;
    private Context context;
    private Activity activity;
    private Button button;
    /**
     * Typed as a list of BookRecord despite the name; nothing in the visible code reads or fills it.
     */
    private ArrayList<BookRecord> listeners = new ArrayList<BookRecord>();

    // Most messages come as an Arabic dialog and an English dialog; isNightMode() decides which id is shown.
    @Override
    protected Dialog onCreateDialog(final int id) {
		// context must already be set when the first dialog is requested, because every builder
		// here is made from it. The inner views use this activity instead.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		switch (id) {

		// Arabic dialogs run their text through ArabicText.reshape and set Gravity.RIGHT so the
		// text lines up from the right. The English ones (19 and up) use the plain string and
		// Gravity.LEFT.
		case 1:
            TextView errorMessageTextView = new TextView(this);
			errorMessageTextView.setText(ArabicText.reshape(getString(R.string.conn_sync_fail)));
			errorMessageTextView.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicText.reshape(getString(R.string.conn_fail)));
			builder.setView(errorMessageTextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();

		case 2:
			TextView error2MessageTextView = new TextView(this);
			error2MessageTextView.setText(ArabicText.reshape(getString(R.string.sync_error_trylater)));
			error2MessageTextView.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicText.reshape(getString(R.string.sync_error)));
			builder.setView(error2MessageTextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();

		case 5:
			// Inflated with no parent because the dialog supplies the container through setView.
			// The fields must keep the ids oldpw_ET, newpw_ET and newpw_ET2, or findViewById
			// returns null and the setHint calls below throw.
			final View changePasswordView = activity.getLayoutInflater().inflate(R.layout.change_password, null);
			
			final EditText oldPasswordEditText =  (EditText) changePasswordView.findViewById(R.id.oldpw_ET);
			oldPasswordEditText.setHint(ArabicText.reshape(getString(R.string.old_pw)));
			
			final EditText newPasswordEditText =  (EditText) changePasswordView.findViewById(R.id.newpw_ET);
			newPasswordEditText.setHint(ArabicText.reshape(getString(R.string.new_pw)));
			
			final EditText newPasswordEditText2 =  (EditText) changePasswordView.findViewById(R.id.newpw_ET2);
			newPasswordEditText2.setHint(ArabicText.reshape(getString(R.string.new_pw2)));
			
			builder.setTitle(ArabicText.reshape(getString(R.string.change_pw)));
			builder.setView(changePasswordView);
			
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.Cancel_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			// Submit is the neutral button. AlertDialog closes on any button, so a validation
			// error closes the form, and the error dialog's OK reopens it through showDialog(5) or
			// showDialog(22).
			builder.setNeutralButton(ArabicText.reshape(getString(R.string.submit)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((iKitabApp)getApplication()).loadCurrentUser().getKey();
					
					// The user id is read at submit time, so the request goes out for whoever is
					// signed in when the button is pressed.
					final String userID = ((iKitabApp)getApplication()).loadCurrentUser().getValue();
					String oldPassword = oldPasswordEditText.getText().toString();
					String newPassword = newPasswordEditText.getText().toString();
					String newPassword2 = newPasswordEditText2.getText().toString();
					
					// The checks run in this order and only the first failure is reported. For
					// example, old "abc", new "abc" and "abc" shows the same-password dialog
					// (14/31), not too-short. A field of spaces is not empty, so it passes this
					// check.
					if (oldPassword.equalsIgnoreCase("")
						|| newPassword.equalsIgnoreCase("")
						|| newPassword2.equalsIgnoreCase("")) {
						if (((iKitabApp)getApplication()).isNightMode()) {
							showDialog(11);
						} else {
							showDialog(28);
						}
					} else if (!newPassword.equals(newPassword2)) {
						if (((iKitabApp)getApplication()).isNightMode()) {
							showDialog(12);
						} else {
							showDialog(29);
						}
					} else if (newPassword.equals(oldPassword)) {
						if (((iKitabApp)getApplication()).isNightMode()) {
							showDialog(14);
						} else {
							showDialog(31);
						}
					} else if (newPassword.length() < 6) {
						if (((iKitabApp)getApplication()).isNightMode()) {
							showDialog(13);
						} else {
							showDialog(30);
						}
					} else {
						// Only input that passes all four checks above reaches the server.
						final PasswordChanger passwordChanger = new PasswordChanger(userID, oldPassword, newPassword);
						
						// The request runs on its own thread to keep the network call off the UI
						// thread. Every outcome is sent back with rootView.post, because
						// showDialog must be called on the UI thread. rootView must be set before
						// submit.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									passwordChanger.changePassword();
									
									final String result = passwordChanger.getResponse();
									
									// Result codes: "1" is success (15/32) and "-2" is a wrong old
									// password (17/34). Any other reply is a general failure
									// (16/33), which does not reopen the form.
									if (result.equalsIgnoreCase("1")) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												// isArabic is read again when the result arrives, so
												// the language used is the one active then, not at
												// submit.
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(15);
												} else {
													showDialog(32);
												} 
											}
										});
									} else if (result.equalsIgnoreCase("-2")) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(17);
												} else {
													showDialog(34);
												}
											}
										});
									} else {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(16);
												} else {
													showDialog(33);
												}
											}
										});
									}
								} catch (UnknownHostException e) {
									rootView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp)getApplication()).isNightMode()) {
												showDialog(9);
											} else {
												showDialog(26);
											}
										}
									});
								} catch (ServerException se) {
									rootView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp)getApplication()).isNightMode()) {
												showDialog(10);
											} else {
												showDialog(27);
											}
										}
									});
								} catch (XmlPullParserException xpe) {
									rootView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp)getApplication()).isNightMode()) {
												showDialog(10);
											} else {
												showDialog(27);
											}
										}
									});
								} catch (IOException e) {
									rootView.post(new Runnable() {
										@Override
										public void run() {
											if (((iKitabApp)getApplication()).isNightMode()) {
												showDialog(9);
											} else {
												showDialog(26);
											}
										}
									});
								}
							}
						}).start();
					}
				}
			});
	    	
			return builder.create();

		case 6:
			// handled by the sign-out failure dialog below
			break;

		case 7:

			// The dialog is kept in downloadDialog so code outside this method can move its
			// horizontal bar. It cannot be cancelled, so it stays up until that code dismisses it.
			// The English version (24) writes to the same field.
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setMessage(ArabicText.reshape(getString(R.string.download_in_progress)));
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setCancelable(false);

			return downloadDialog;

		case 8:
			TextView check_connectionTextView_ar = new TextView(this);
			check_connectionTextView_ar.setText(ArabicText.reshape(getString(R.string.check_conn)));
			check_connectionTextView_ar.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.conn_fail)));
			builder.setView(check_connectionTextView_ar);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 9:
			TextView check_connectionTextView_ar2 = new TextView(this);
			check_connectionTextView_ar2.setText(ArabicText.reshape(getString(R.string.check_conn)));
			check_connectionTextView_ar2.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.conn_fail)));
			builder.setView(check_connectionTextView_ar2);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 10:
			TextView changePasswordFail_TextView_ar = new TextView(this);
			changePasswordFail_TextView_ar.setText(ArabicText.reshape(getString(R.string.passwor_change_trylater)));
			changePasswordFail_TextView_ar.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_change_fail)));
			builder.setView(changePasswordFail_TextView_ar);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		// Error dialogs whose OK reopens the password form: 11–14 and 17 here, and 28–31 and 34 in
		// English. showDialog reuses the dialog already made for an id, so the reopened form still
		// holds what the user typed.
		case 11:
			TextView missingTextView_ar = new TextView(this);
			missingTextView_ar.setText(ArabicText.reshape(getString(R.string.enter_all_fields)));
			missingTextView_ar.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.missing_fields)));
			builder.setView(missingTextView_ar);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});	
			
			return builder.create();

		case 12:
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_mismatch)));
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 13:
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_too_short)));
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 14:
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_choose_new)));
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		// Success and general-failure dialogs only close. The user does not go back to the form.
		case 15:
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_change_success)));
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 16:
			TextView passwordChangeFailTextView_ar = new TextView(this);
			passwordChangeFailTextView_ar.setText(ArabicText.reshape(getString(R.string.passwor_change_trylater)));
			passwordChangeFailTextView_ar.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_change_fail)));
			builder.setView(passwordChangeFailTextView_ar);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 17:
			TextView verifyOldPassword_TextView = new TextView(this);
			verifyOldPassword_TextView.setText(ArabicText.reshape(getString(R.string.verify_old_pw)));
			verifyOldPassword_TextView.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.password_change_fail)));
			builder.setView(verifyOldPassword_TextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 18:
			TextView subExpired_TextView = new TextView(this);
			subExpired_TextView.setText(ArabicText.reshape(getString(R.string.sync_error_expired)));
			subExpired_TextView.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.sync_error)));
			builder.setView(subExpired_TextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			return builder.create();

		case 19:
			TextView errorMessageTextViewEng = new TextView(this);
			errorMessageTextViewEng.setText(getString(R.string.conn_sync_fail_eng));
			errorMessageTextViewEng.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(errorMessageTextViewEng);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();
			
		case 20:
			TextView error2MessageTextViewEng = new TextView(this);
			error2MessageTextViewEng.setText(getString(R.string.sync_error_trylater_eng));
			error2MessageTextViewEng.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.sync_error_eng));
			builder.setView(error2MessageTextViewEng);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return builder.create();

		// The English password form uses the same layout and the same checks as case 5. The
		// differences are plain strings and left gravity, and it compares the reply with the
		// change_pw_success and invalid_pw string resources instead of literals.
		case 22:
			final View changePasswordViewEng = activity.getLayoutInflater().inflate(R.layout.change_password, null);
			
			final EditText oldPasswordEditTextEng =  (EditText) changePasswordViewEng.findViewById(R.id.oldpw_ET);
			final EditText newPasswordEditTextEng =  (EditText) changePasswordViewEng.findViewById(R.id.newpw_ET);
			final EditText newPasswordEditTextEng2 =  (EditText) changePasswordViewEng.findViewById(R.id.newpw_ET2);
			
			oldPasswordEditTextEng.setHint(getString(R.string.old_pw_eng));
			newPasswordEditTextEng.setHint(getString(R.string.new_pw_eng));
			newPasswordEditTextEng2.setHint(getString(R.string.new_pw2_eng));
			
			builder.setTitle(getString(R.string.change_pw_eng));

			oldPasswordEditTextEng.setGravity(Gravity.LEFT);
			newPasswordEditTextEng.setGravity(Gravity.LEFT);
			newPasswordEditTextEng2.setGravity(Gravity.LEFT);
			
			builder.setView(changePasswordViewEng);
			
			if (!((iKitabApp)getApplication()).isNightMode()) {
				oldPasswordEditTextEng.setHint(getString(R.string.old_pw_eng));
				newPasswordEditTextEng.setHint(getString(R.string.new_pw_eng));
				newPasswordEditTextEng2.setHint(getString(R.string.new_pw2_eng));
				
				builder.setTitle(getString(R.string.change_pw_eng));
				
				builder.setView(changePasswordViewEng);
				
				builder.setNegativeButton(getString(R.string.Cancel_string_eng), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
				builder.setNeutralButton(getString(R.string.submit_eng), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String userID = ((iKitabApp)getApplication()).loadCurrentUser().getValue();
						String oldPassword = oldPasswordEditTextEng.getText().toString();
						String newPassword = newPasswordEditTextEng.getText().toString();
						String newPassword2 = newPasswordEditTextEng2.getText().toString();
						
						// Same order and rules as the Arabic form: empty, mismatch, same as old,
						// then fewer than six chars.
						if (oldPassword.equalsIgnoreCase("")
							|| newPassword.equalsIgnoreCase("")
							|| newPassword2.equalsIgnoreCase("")) {
							if (((iKitabApp)getApplication()).isNightMode()) {
								showDialog(11);
							} else {
								showDialog(28);
							}
						} else if (!newPassword.equals(newPassword2)) {
							if (((iKitabApp)getApplication()).isNightMode()) {
								showDialog(12);
							} else {
								showDialog(29);
							}
						} else if (newPassword.equals(oldPassword)) {
							if (((iKitabApp)getApplication()).isNightMode()) {
								showDialog(14);
							} else {
								showDialog(31);
							}
						} else if (newPassword.length() < 6) {
							if (((iKitabApp)getApplication()).isNightMode()) {
								showDialog(13);
							} else {
								showDialog(30);
							}
						} else {
							final PasswordChanger passwordChanger = new PasswordChanger(userID, oldPassword, newPassword);
							
							// Same threading as the Arabic form: the network call runs off the UI
							// thread and each outcome is posted back through rootView.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										passwordChanger.changePassword();
										final String result = passwordChanger.getResponse();
										
										// Matching ignores case and uses the resource text, so
										// those resources must hold exactly what the server sends
										// back.
										if (result.equalsIgnoreCase(getString(R.string.change_pw_success))) {
											rootView.post(new Runnable() {
												@Override
												public void run() {
													if (((iKitabApp)getApplication()).isNightMode()) {
														showDialog(15);
													} else {
														showDialog(32);
													}
												}
											});
										} else if (result.equalsIgnoreCase(getString(R.string.invalid_pw))) {
											rootView.post(new Runnable() {
												@Override
												public void run() {
													if (((iKitabApp)getApplication()).isNightMode()) {
														showDialog(17);
													} else {
														showDialog(34);
													}
												}
											});
										} else {
											rootView.post(new Runnable() {
												@Override
												public void run() {
													if (((iKitabApp)getApplication()).isNightMode()) {
														showDialog(16);
													} else {
														showDialog(33);
													}
												}
											});
										}
									} catch (UnknownHostException e) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(9);
												} else {
													showDialog(26);
												}
											}
										});
									} catch (ServerException se) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(10);
												} else {
													showDialog(27);
												}
											}
										});
									} catch (XmlPullParserException xpe) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(10);
												} else {
													showDialog(27);
												}
											}
										});
									} catch (IOException e) {
										rootView.post(new Runnable() {
											@Override
											public void run() {
												if (((iKitabApp)getApplication()).isNightMode()) {
													showDialog(9);
												} else {
													showDialog(26);
												}
											}
										});
									}
								}
							}).start();
						}
					}
				});
				
				return builder.create();
			}

		break;

		case 23:
			TextView signOutFail_TextView_eng = new TextView(this);
			signOutFail_TextView_eng.setText(getString(R.string.try_later_eng));
			signOutFail_TextView_eng.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.singout_fail_eng));
			builder.setView(signOutFail_TextView_eng);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 24:

			// This replaces whatever case 7 stored in downloadDialog. The field points to
			// whichever progress dialog was created last.
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setMessage(getString(R.string.download_in_progress_eng));
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setCancelable(false);

			return downloadDialog;

		case 25:
			TextView check_connection_TextView = new TextView(this);
			check_connection_TextView.setText(getString(R.string.check_conn_eng));
			check_connection_TextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(check_connection_TextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 26:
			TextView check_connection_TextView2 = new TextView(this);
			check_connection_TextView2.setText(getString(R.string.check_conn_eng));
			check_connection_TextView2.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.conn_fail_eng));
			builder.setView(check_connection_TextView2);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 27:
			TextView passwordChangeFailTextView = new TextView(this);
			passwordChangeFailTextView.setText(getString(R.string.passwor_change_trylater_eng));
			passwordChangeFailTextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(passwordChangeFailTextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 28:
			TextView missingTextView = new TextView(this);
			missingTextView.setText(getString(R.string.enter_all_fields_eng));
			missingTextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.missing_fields_eng));
			builder.setView(missingTextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 29:

			builder.setTitle(getString(R.string.password_mismatch_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});

			return builder.create();

		case 30:

			builder.setTitle(getString(R.string.password_too_short_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 31:
			
			builder.setTitle(getString(R.string.password_choose_new_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 32:
			
			builder.setTitle(getString(R.string.password_change_success_eng));
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 33:
			TextView passwordChangeFailTextView2 = new TextView(this);
			passwordChangeFailTextView2.setText(getString(R.string.passwor_change_trylater_eng));
			passwordChangeFailTextView2.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(passwordChangeFailTextView2);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 34:
			TextView verifyOldPassword_2_TextView = new TextView(this);
			verifyOldPassword_2_TextView.setText(getString(R.string.verify_old_pw_eng));
			verifyOldPassword_2_TextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.password_change_fail_eng));
			builder.setView(verifyOldPassword_2_TextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (((iKitabApp)getApplication()).isNightMode()) {
						showDialog(5);
					} else {
						showDialog(22);
					}
				}
			});
			
			return builder.create();

		case 35:
			TextView expired_eng_TextView = new TextView(this);
			expired_eng_TextView.setText(ArabicText.reshape(getString(R.string.sync_error_expired_eng)));
			expired_eng_TextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.sync_error_eng)));
			builder.setView(expired_eng_TextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string_eng)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 36:
			TextView weekTextView2 = new TextView(this);
			weekTextView2.setText(ArabicText.reshape(getString(R.string.readbook_text_week)));
			weekTextView2.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicText.reshape(getString(R.string.readbook_title_week)));
			builder.setView(weekTextView2);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			return builder.create();

		case 37:
			TextView hour_48FontTextView = new TextView(this);
			hour_48FontTextView.setText("\u0625\u0646 \u0647\u0630\u0627 \u0627\u0644\u0643\u062a\u0627\u0628 \u064a\u062a\u0637\u0644\u0628 \u0664\u0668 \u0633\u0627\u0639\u0629 \u0644\u062a\u0648\u0641\u064a\u0631\u0647 \u0628\u0635\u064a\u063a\u0629\u0625\u0644\u0643\u062a\u0631\u0648\u0646\u064a\u0629");
			hour_48FontTextView.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicText.reshape(getString(R.string.readbook_title_48)));
			builder.setView(hour_48FontTextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			return builder.create();

		case 38:
			TextView weekTextView1 = new TextView(this);
			weekTextView1.setText(getString(R.string.readbook_text_week_eng));
			weekTextView1.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.readbook_title_week_eng));
			builder.setView(weekTextView1);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 39:
			TextView hour_48_FontTextView = new TextView(this);
			hour_48_FontTextView.setText(getString(R.string.readbook_text_48_eng));
			hour_48_FontTextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.readbook_title_48_eng));
			builder.setView(hour_48_FontTextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 40:
			TextView book_not_available_TextView = new TextView(this);
			book_not_available_TextView.setText(ArabicText.reshape(getString(R.string.no_record_found)));
			book_not_available_TextView.setGravity(Gravity.RIGHT);
			
			builder.setTitle(ArabicText.reshape(getString(R.string.no_record_found_title)));
			builder.setView(book_not_available_TextView);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		case 41:
			TextView book_not_available_TextView_eng = new TextView(this);
			book_not_available_TextView_eng.setText(getString(R.string.no_record_found_eng));
			book_not_available_TextView_eng.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.no_record_found_title_eng));
			builder.setView(book_not_available_TextView_eng);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();

		default:
			// Unknown ids get an empty dialog rather than null, because showDialog throws when
			// onCreateDialog returns null.
			return builder.create();
		}

		// sign-out failure dialog, in the app's current language
		TextView signOutFailTextView = new TextView(this);
		if (!((iKitabApp)getApplication()).isNightMode()) {
			signOutFailTextView.setText(getString(R.string.try_later_eng));
			signOutFailTextView.setGravity(Gravity.LEFT);
			
			builder.setTitle(getString(R.string.singout_fail_eng));
			builder.setView(signOutFailTextView);
			builder.setNegativeButton(getString(R.string.OK_string_eng), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			return builder.create();
		}
		signOutFailTextView.setText(ArabicText.reshape(getString(R.string.try_later)));
		signOutFailTextView.setGravity(Gravity.RIGHT);
		
		builder.setTitle(ArabicText.reshape(getString(R.string.singout_fail)));
		builder.setView(signOutFailTextView);
		builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		return builder.create();
	}
}
