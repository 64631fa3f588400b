/*
 * Runs a sign-up form that collects a first and last name, a country, an email and a password,
 * checks the fields as the user leaves them, and sends them to a web service on a background
 * thread. Focus-loss and editor-action listeners on the email, password and confirmation fields
 * set three shared boolean flags and show a tick or cross icon beside each field. The
 * create-account click reads those flags and the raw texts, and picks a numbered dialog for the
 * first problem it finds; otherwise it starts the request. The worker thread parses the reply as
 * an integer and posts each UI change back through the root view, and onCreateDialog builds the
 * message for each dialog number.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.UnknownHostException;

import app.ebook.webservice.LoginWithInfo;
import app.text.arabic.ArabicText;
import soap.client.ServerException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the spinner's selection callbacks so it can register itself on the country spinner;
 * the chosen country is still read straight from the spinner at submit time.
 */
public class studentInfoActivity extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * Both hold this activity: context feeds the progress and alert dialog builders, and activity
	 * lets a posted Runnable call finish.
	 */
	private Context context;
	private Activity activity;
	private ProgressDialog progressDialog;
	private String deviceId;
	/**
	 * Each flag starts false and changes only when its field loses focus or fires an editor
	 * action. A field the user never leaves or submits from keeps its flag false, so the click
	 * handler then shows the fix-errors dialog.
	 */
	private boolean emailValid, passwordValid, confirmPasswordValid;
	/**
	 * These icons stay hidden until their field has been checked once.
	 */
	ImageView mailValidityIcon, passwordValidityIcon, confirmValidityIcon;
	/**
	 * Kept as a field so the confirmation listeners can compare against its current text.
	 */
	EditText passwordField;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Configuration config = getResources().getConfiguration();
		int screenSize = 1;
		try {
			// Reads screenLayout through reflection; if any step throws, screenSize keeps its
			// default of 1 and the normal layout is used.
			Field Sl = config.getClass().getDeclaredField("screenLayout");
			// The mask keeps only the size bits, where 3 is SCREENLAYOUT_SIZE_LARGE and 4 is
			// SCREENLAYOUT_SIZE_XLARGE.
			screenSize = (Sl.getInt(config) & Configuration.SCREENLAYOUT_SIZE_MASK);
		} catch (Exception e) {
			System.out.println("error screenLayout");
		}

		if( screenSize == 3 || screenSize == 4) // if large
			setContentView(R.layout.student_info);
		else
			setContentView(R.layout.student_info_normal);


		context = this;
		activity = this;

		// The same device id is later passed into the sign-up request.
		DeviceIdentifier lid = new DeviceIdentifier(this.getBaseContext());
		deviceId =  lid.getDeviceId().toString();
		((iKitabApp) getApplication()).setFontFamily(deviceId);

		((iKitabApp) getApplication()).setLanguageCode("yRh9n3HbWu5Oi");
		((iKitabApp) getApplication()).setSignupMode(true);

		// The worker thread hands UI work back to the main thread through this view's post method.
		final View rootView = (View) findViewById(R.id.student_info);

		progressDialog = new ProgressDialog(context);
		// Not cancelable, so the user cannot close it while the request runs; only the posted
		// handlers hide it, and onPause dismisses it.
		progressDialog.setCancelable(false); 
		// Every placeholder and message text on this screen goes through ArabicText.reshape before
		// it is displayed.
		progressDialog.setMessage(ArabicText.reshape(getString(R.string.signin_in_progress)));

		final EditText firstNameField = (EditText) findViewById(R.id.fnameET);
		firstNameField.setHint(ArabicText.reshape(getString(R.string.fname_placeholder)));
		final EditText lastNameField = (EditText) findViewById(R.id.lnameET);
		lastNameField.setHint(ArabicText.reshape(getString(R.string.last_placeholder)));
		Spinner country_spinner = (Spinner) findViewById(R.id.country_spinner);
		// Fills the spinner from the country_array resource. The item order matters, because the
		// submit handler derives the country id from the selected position.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.country_array, R.layout.single_item_country);
		// Specify the layout to use when the list of choices appears

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		country_spinner.setAdapter(adapter);
		// A final copy so the anonymous click listener can read the spinner.
		final Spinner countrySpinner = country_spinner;
		country_spinner.setOnItemSelectedListener(this);

		mailValidityIcon = (ImageView)findViewById(R.id.mailvalidity);
		mailValidityIcon.setVisibility(View.GONE);
		// Starts with the valid drawable; the listeners swap in the invalid one when a check
		// fails.
		mailValidityIcon.setBackgroundResource(R.drawable.valid);
		((ImageView)findViewById(R.id.lnamevalidity)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.fnamevalidity)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.countryvalidity)).setVisibility(View.GONE);

		passwordValidityIcon = (ImageView) findViewById(R.id.passvalidity);
		passwordValidityIcon.setVisibility(View.GONE);
		passwordValidityIcon.setBackgroundResource(R.drawable.valid);

		confirmValidityIcon = (ImageView) findViewById(R.id.confvalidity);
		confirmValidityIcon.setVisibility(View.GONE);
		confirmValidityIcon.setBackgroundResource(R.drawable.valid);

		final EditText emailField = (EditText) findViewById(R.id.emailET);
		emailField.setHint(ArabicText.reshape(getString(R.string.email_placeholder)));
		// Validates only when focus leaves the field, not on every keystroke.
		emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					String text = (emailField.getText().toString()).trim(); 
					if (text.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+") && text.length() > 0) {
						emailValid = true; 
						mailValidityIcon.setBackgroundResource(R.drawable.valid);
					}
					else
					{
						mailValidityIcon.setBackgroundResource(R.drawable.invalid);
						emailValid = false;
					}
					mailValidityIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		// Repeats the focus check when the keyboard action key is used, so pressing next or done
		// also updates the flag.
		emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String text = (emailField.getText().toString()).trim(); 
				if (text.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+") && text.length() > 0) {
					emailValid = true; 
					mailValidityIcon.setBackgroundResource(R.drawable.valid);
				}
				else
				{
					mailValidityIcon.setBackgroundResource(R.drawable.invalid);
					emailValid = false;
				}
				mailValidityIcon.setVisibility(View.VISIBLE);
				// Returning false leaves the event unconsumed, so the keyboard's default action,
				// such as moving to the next field, still runs.
				return false;
			}
		});

		passwordField = (EditText) findViewById(R.id.passwordET);
		passwordField.setHint(ArabicText.reshape(getString(R.string.password_placeholder)));
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any password shorter than 8 characters is rejected, and an empty one falls under
				// the same rule: 7 characters shows the cross and clears the flag, while 8 or more
				// shows the tick.
				if (v.getText().length() == 0 || v.getText().length() < 8) {
					passwordValidityIcon.setBackgroundResource(R.drawable.invalid);
					passwordValid = false;
				}
				else
				{
					passwordValidityIcon.setBackgroundResource(R.drawable.valid); 
					passwordValid = true;
				}
				passwordValidityIcon.setVisibility(View.VISIBLE);	
				return false;
			}
		});
		passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					EditText et =(EditText)v;
					// Same length rule as the editor-action listener, applied when focus leaves
					// the field.
					if (et.getText().length() == 0 || et.getText().length() < 8) {
						passwordValidityIcon.setBackgroundResource(R.drawable.invalid);
						passwordValid = false;
					}
					else
					{
						passwordValidityIcon.setBackgroundResource(R.drawable.valid); 
						passwordValid = true;
					}
					passwordValidityIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		final EditText confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordET);
		confirmPasswordField.setHint(ArabicText.reshape(getString(R.string.conf_password_placeholder)));
		// Compares against the password as it stands now. Editing the password afterwards does not
		// recheck this flag until the confirmation field is left or actioned again.
		confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (v.getText().toString().equals(passwordField.getText().toString())){
					confirmValidityIcon.setBackgroundResource(R.drawable.valid);
					confirmPasswordValid = true;
				}
				else {
					confirmValidityIcon.setBackgroundResource(R.drawable.invalid);
					confirmPasswordValid = false;
				}
				confirmValidityIcon.setVisibility(View.VISIBLE);

				return false;
			}
		});
		confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					EditText et = (EditText)v;
					// An empty confirmation matched against an empty password counts as valid
					// here; the click handler rejects empty fields separately.
					if (!et.getText().toString().equals(passwordField.getText().toString())) {
						confirmValidityIcon.setBackgroundResource(R.drawable.invalid);
						confirmPasswordValid = false;
					}
					else 
					{
						confirmValidityIcon.setBackgroundResource(R.drawable.valid); 
						confirmPasswordValid = true;
					}
					confirmValidityIcon.setVisibility(View.VISIBLE);
				}
			}
		});

		final Button clickedButton = (Button) findViewById(R.id.createAcctButton);
		clickedButton.setText(ArabicText.reshape(getString(R.string.create_account)));

		// When isNightMode returns false, the name and password hints and the button text switch
		// to the _eng strings; the email hint keeps the one set above.
		if (!((iKitabApp) getApplication()).isNightMode()) {
			firstNameField.setHint(getString(R.string.fname_placeholder_eng));
			lastNameField.setHint(getString(R.string.last_placeholder_eng));
			passwordField.setHint(getString(R.string.password_placeholder_eng));
			confirmPasswordField.setHint(getString(R.string.conf_password_placeholder_eng));
			clickedButton.setText(ArabicText.reshape(getString(R.string.create_account_eng)));
		}

		// Capture button clicks
		clickedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("signin clicked");
				String email = emailField.getText().toString();
				String fName = firstNameField.getText().toString();
				String lName = lastNameField.getText().toString();
				// The id sent is the spinner position plus one, so the first entry, at position 0,
				// is sent as 1.
				int countryID = countrySpinner.getSelectedItemPosition() + 1 ;
				String pass = passwordField.getText().toString();
				String confpass = confirmPasswordField.getText().toString();
				// All five text fields must be non-empty. An ignore-case comparison with the empty
				// string is only an emptiness test, so a field holding just spaces passes.
				if((!fName.equalsIgnoreCase("")) && (!lName.equalsIgnoreCase("")) && (!email.equalsIgnoreCase("")) 
						&& (!pass.equalsIgnoreCase("")) && (!confpass.equalsIgnoreCase(""))) {
					// Checks run in order: the validity flags first, then the password mismatch,
					// then the network. Only the first failing check shows its dialog. Dialog
					// numbers come in pairs, and the lower one of each pair is shown when
					// isNightMode returns true.
					if (!passwordValid || !emailValid) {
						if (((iKitabApp) getApplication()).isNightMode())
							showDialog(10); //DIALOG_FIX_ERRORS
						else
							showDialog(11); //DIALOG_FIX_ERRORS_ENGLISH
					}
					else if (!pass.equals(confpass)) {
						if (((iKitabApp) getApplication()).isNightMode())
							showDialog(8); //DIALOG_PASS_CONF
						else
							showDialog(9); //DIALOG_PASS_CONF_ENGLISH
					}
					else {
						if(((iKitabApp) getApplication()).isNetworkAvailable()) {
							// Disabled before the thread starts so a second tap cannot send
							// another request while this one runs; every failure path below
							// enables it again.
							clickedButton.setEnabled(false);
							progressDialog.show();

							((iKitabApp) getApplication()).loadCurrentUser();

							// Built on the main thread from the values read above, so the worker
							// thread never touches the views.
							final LoginWithInfo loginRequest = new LoginWithInfo(email,pass,fName,lName,countryID,deviceId);
							// The network call runs off the main thread, and every branch below
							// that changes views does so inside rootView.post.
							new Thread(new Runnable() {
								public void run() {
									try {  
										loginRequest.login();
										final String result = loginRequest.getResponse();
										Log.v("jdoe",result);
										// The reply must be a decimal integer. For example, "42"
										// means the account was created with user id 42 and "0"
										// means the account already exists. A negative number
										// shows the generic error, and text such as "error" throws
										// NumberFormatException, which the parser catch handles.
										final int intResult = Integer.parseInt(result);
										if(intResult > 0) {
											String userId = new Integer(intResult).toString();

											// The email and the new id are stored as the current
											// user and saved before the activity closes.
											KeyValuePair userProfile = new KeyValuePair (email, userId);
											((iKitabApp) getApplication()).setCurrentUser(userProfile);
											((iKitabApp) getApplication()).saveUser();

											System.out.println("successful create with email: " + email + " and id: " + intResult);

											KeyValuePair userProfile1= ((iKitabApp) getApplication()).loadCurrentUser();
											System.out.println("userProfile1: " +userProfile1.getKey());

											// Creates a folder for this user under the app's
											// private files directory, named by the id (files/42
											// for id 42), unless it already exists.
											String tempBooksPath = studentInfoActivity.this.getFilesDir().getAbsolutePath() + "/" +  intResult;
											File file = new  File(tempBooksPath);
											if ( !file.exists() ) {
												file.mkdirs();
											}

											// finish is posted to the main thread. The progress
											// dialog is not hidden on this path; onPause dismisses
											// it as the activity closes.
											rootView.post(new Runnable() {
												public void run() {
													activity.finish();
												}
											});
										} else  if (result.equalsIgnoreCase("0")) {
											System.out.println("DIALOG_Acct_Already_Exists");
											rootView.post(new Runnable() {
												public void run() {
													clickedButton.setEnabled(true);
													// hide keeps the dialog object alive so the same
													// instance can be shown again on the next attempt.
													progressDialog.hide();
													if (((iKitabApp) getApplication()).isNightMode())
														showDialog(6); //DIALOG_Acct_Already_Exists
													else
														showDialog(7); //DIALOG_Acct_Already_EXists_English
												}
											});
										} else {
											rootView.post(new Runnable() {
												public void run() {
													clickedButton.setEnabled(true);
													progressDialog.hide();
													showDialog(5);  //WebService error
												}
											});
										}
									} 
									catch (UnknownHostException e) 
									{
										System.out.println("CUnknownHostException");
										rootView.post(new Runnable() {
											public void run() {
												clickedButton.setEnabled(true);
												progressDialog.hide();
												showDialog(4);  //Connection failed. Check connectivity 
											}
										});
										e.printStackTrace();
									} 
									catch (ServerException e) 
									{
										System.out.println("soap fault");
										rootView.post(new Runnable() {
											public void run() {
												clickedButton.setEnabled(true);
												progressDialog.hide();
												showDialog(5);  //WebService error
											}
										});
										e.printStackTrace();
									}
									catch(XmlPullParserException | NumberFormatException e) {
										System.out.println("Parser error");
										rootView.post(new Runnable() {
											public void run() {
												clickedButton.setEnabled(true);
												progressDialog.hide();
												showDialog(5);  //WebService error
											}
										});
										e.printStackTrace();
									}
									catch (IOException e) 
									{
										System.out.println("IOException");
										rootView.post(new Runnable() {
											public void run() {
												clickedButton.setEnabled(true);
												progressDialog.hide();
												showDialog(4);  //Connection failed. Check connectivity 
											}
										});
										e.printStackTrace();
									}
								}
							}).start();
						}	
						else {
							// With no network, dialog 4 appears at once and no thread is started.
							showDialog(4);
						}
					}
				}
				else {
					// one or more fields are empty
					showDialog(1); //Missing input fields 
				}
			}
		});
	}

	/**
	 * The framework calls this the first time showDialog is used with an id, then keeps the
	 * returned dialog and reuses it for later calls with the same id. Each case fills the builder
	 * with a right-aligned TextView message, a title and a single button whose listener does
	 * nothing, so tapping it just closes the dialog. An id outside 1 to 11 yields a dialog with no
	 * title, message or button.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		switch (id) {
		case 1:
		{
			System.out.println("inside DIALOG_MISSING_FIELDS");
			TextView message = new TextView(this);
			String TestString = ArabicText.reshape(getString(R.string.enter_fields));
			message.setText(TestString);
			message.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicText.reshape(getString(R.string.missing_fields)));
			builder.setView(message);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});	
		}
		break;

		case 2:
		{
			System.out.println("inside DIALOG_INVALID_CREDENTIALS");
			TextView message = new TextView(this);
			String TestString = ArabicText.reshape(getString(R.string.verify_credentials));
			message.setText(TestString);
			message.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicText.reshape(getString(R.string.login_fail)));
			builder.setView(message);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});	
		}
		break;

		// This case has no braces, so message and TestString declared here stay in scope for the
		// rest of the switch; later cases use other names such as message1 so they do not clash.
		case 3:
			System.out.println("inside DIALOG_LOGIN_LIM_REACHED");
			TextView message = new TextView(this);
			String TestString = ArabicText.reshape(getString(R.string.login_limit));
			message.setText(TestString);
			message.setGravity(Gravity.RIGHT);

			builder.setTitle(ArabicText.reshape(getString(R.string.login_fail)));
			builder.setView(message);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});	
			break;

		case 4:
		{
			System.out.println("inside DIALOG_CONNECTION_FAILED");
			TextView message1 = new TextView(this);
			String TestString1 = ArabicText.reshape(getString(R.string.check_conn));
			message1.setText(TestString1);
			message1.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicText.reshape(getString(R.string.conn_fail)));
			builder.setView(message1);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
		}
		break;

		case 5:
		{
			System.out.println("inside DIALOG_WS_ERROR");
			TextView message1 = new TextView(this);
			String TestString1 = ArabicText.reshape(getString(R.string.signin_error_occured));
			message1.setText(TestString1);
			message1.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicText.reshape(getString(R.string.try_later)));
			builder.setView(message1);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
		}
		break;

		case 6:
		{
			System.out.println("inside DIALOG_Acct_Already_Exists");
			TextView message5 = new TextView(this);
			String TestString5 = ArabicText.reshape(getString(R.string.account_already_exists));
			message5.setText(TestString5);
			message5.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicText.reshape(getString(R.string.account_already_exists_tit)));
			builder.setView(message5);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});	
		}
		break;

		case 7:
		{
			System.out.println("inside DIALOG_Acct_Already_Exists");
			TextView message5 = new TextView(this);
			String TestString5 = ArabicText.reshape(getString(R.string.account_already_exists_eng));
			message5.setText(TestString5);
			message5.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicText.reshape(getString(R.string.account_already_exists_tit_eng)));
			builder.setView(message5);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});	
		}
		break;

		case 8:
		{
			System.out.println("inside DIALOG_WS_ERROR");
			TextView messagePass = new TextView(this);
			String TestStringPass = ArabicText.reshape(getString(R.string.pass_conf));
			messagePass.setText(TestStringPass);
			messagePass.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicText.reshape(getString(R.string.pass_conf_tit)));
			builder.setView(messagePass);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
		}
		break;

		// Unlike the other cases, this one shows its strings without reshape and uses the _eng OK
		// label.
		case 9:
		{
			System.out.println("inside DIALOG_WS_ERROR");
			TextView messagePass = new TextView(this);
			String TestStringPass = getString(R.string.pass_conf_eng);
			messagePass.setText(TestStringPass);
			messagePass.setGravity(Gravity.RIGHT);
			builder.setTitle(getString(R.string.pass_conf_tit_eng));
			builder.setView(messagePass);
			builder.setNegativeButton(getString(R.string.OK_string_eng),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
		}
		break;

		case 10:
		{
			System.out.println("inside DIALOG_FIX_ERRORS");
			TextView messageerror = new TextView(this);
			String TestStringPass = ArabicText.reshape(getString(R.string.fix_erros));
			messageerror.setText(TestStringPass);
			messageerror.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicText.reshape(getString(R.string.fix_erros_tit)));
			builder.setView(messageerror);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
		}
		break;

		case 11:
		{
			System.out.println("inside DIALOG_FIX_ERRORS");
			TextView messageerror = new TextView(this);
			String TestStringPass = ArabicText.reshape(getString(R.string.fix_erros_eng));
			messageerror.setText(TestStringPass);
			messageerror.setGravity(Gravity.RIGHT);
			builder.setTitle(ArabicText.reshape(getString(R.string.fix_erros_eng)));
			builder.setView(messageerror);
			builder.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			});
		}
		break;
		}

		// create runs for every id, including ones no case matched.
		return builder.create();
	}

	/**
	 * Only logs the position and row id; the submit handler reads the current selection itself.
	 */
	public void onItemSelected(AdapterView<?> parent, View arg1, int arg2, long arg3) {
		System.out.print("selected item arg2 " + arg2 + arg3);
	}

	public void onNothingSelected(AdapterView<?> parent) {

	}


	/**
	 * Dismisses rather than hides so the progress dialog does not stay attached to a window that
	 * is going away, for example after the success path calls finish.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		progressDialog.dismiss();
	}
}
