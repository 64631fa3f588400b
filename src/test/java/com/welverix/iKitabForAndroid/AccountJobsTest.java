/*
 * Drives the account flows end to end under Robolectric. Each test registers a fresh account
 * through the web-service client, then starts the launcher and follows its Intent to the shop
 * screen. It then taps views and reads dialogs to check sign-in, sign-out, registration and
 * password change. Each screen is built from the Intent the previous screen started, so every step
 * consumes the next started activity in order. Network work runs in background tasks, so results
 * are awaited with ShopFrontTest.waitFor polling a condition. The signed-in account lives in the
 * iKitabApp application object, whose saved current user the tests read back.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ebook.webservice.LoginRequest;
import app.ebook.webservice.LoginWithInfo;
import app.text.arabic.ArabicText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The account jobs, from the program's start, against the store's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** Lets the screens' background tasks end before the next test starts its own screens. */
	@After
	public void settle() throws Exception {
		// Delegates to a fresh ShopJobsTest so every job test class waits for leftover tasks in
		// the same way.
		new ShopJobsTest().settle();
	}

	private static String register(String password) throws Exception {
		// System.nanoTime makes every address unique, so a repeated run never collides with an
		// account the server already holds.
		String email = "account" + System.nanoTime() + "@mail.example";
		// Registering with device "web-1" takes one of the account's device slots. The later
		// device-limit and sign-out checks count on that slot being held.
		new LoginWithInfo(email, password, "Sara", "Khalil", 1, "web-1").login();
		return email;
	}

	private static mainPageShop startShop() {
		// setup() runs the launcher through create, start and resume, so the Intent it fires for
		// the shop is already recorded when the next line reads it.
		iKitab launcher = Robolectric.buildActivity(iKitab.class).setup().get();
		return Robolectric.buildActivity(mainPageShop.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	private static String title(Dialog dialog) {
		// String.valueOf turns a missing title into the text "null" instead of throwing, so
		// comparisons against it simply fail.
		return String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getTitle());
	}

	private static String arabic(int text) {
		// The screens show Arabic resource text after ArabicText.reshape, so expected text goes
		// through the same reshaping before it is compared.
		return ArabicText.reshape(RuntimeEnvironment.getApplication().getString(text));
	}

	private static loginPage signIn(Intent opened, String email, String password) throws Exception {
		// A new screen is built on every call, so one opened Intent can be reused for several
		// attempts, as the refusal test does.
		final loginPage login = Robolectric.buildActivity(loginPage.class, opened).setup().get();
		((EditText) login.findViewById(R.id.emailET)).setText(email);
		((EditText) login.findViewById(R.id.passwordET)).setText(password);
		login.findViewById(R.id.signinBut).performClick();
		final View button = login.findViewById(R.id.signinBut);
		// && binds tighter than ||, so this waits for either a finished screen (success) or an
		// enabled button with no progress dialog on top, meaning the attempt's answer is showing.
		ShopFrontTest.waitFor(() -> login.isFinishing() || button.isEnabled() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return login;
	}

	@Test
	public void signingInShowsTheLibraryAndSigningOutFreesTheDevice() throws Exception {
		String email = register("password1");
		final mainPageShop shop = startShop();
		((ListView) shop.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		Intent opened = Shadows.shadowOf(shop).getNextStartedActivity();
		assertEquals(loginPage.class.getName(), opened.getComponent().getClassName());

		loginPage login = signIn(opened, email, "password1");
		assertTrue(login.isFinishing());
		// Hands the login page's result back to the shop as Android would, so the shop reacts to
		// the sign-in before the user is checked.
		Shadows.shadowOf(shop).receiveResult(opened, Activity.RESULT_OK, Shadows.shadowOf(login).getResultIntent());
		// The saved user's key is the e-mail that signed in.
		assertEquals(email, ((iKitabApp) shop.getApplication()).loadCurrentUser().getKey());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.gridview).getVisibility());

		// the account entry shows who is signed in; signing out clears the user and the drawer
		final ListView drawer = shop.findViewById(R.id.left_drawer);
		// The first drawer entry changes its text only after the shop has refreshed for a
		// signed-in user, so the test waits for that before tapping it.
		ShopFrontTest.waitFor(() -> drawer.getAdapter().getItem(0).equals("تسجيل الخروج"));
		drawer.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		AlertDialog account = null;
		// Every shown dialog is scanned rather than only the latest. Any visible non-progress
		// dialog must carry a title, and the one titled with the sign-out text is picked out.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && !(shown instanceof ProgressDialog)) {
				// no blank dialog stays open beside it
				assertFalse(title(shown).isEmpty());
				account = title(shown).equals(arabic(R.string.signout)) ? (AlertDialog) shown : account;
			}
		}
		// The sign-out dialog's message ends with the signed-in e-mail.
		assertTrue(((TextView) Shadows.shadowOf(account).getView()).getText().toString().endsWith(email));
		account.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the cleared user and the drawer's restored first entry are awaited, because signing
		// out updates them at different times.
		ShopFrontTest.waitFor(() -> ((iKitabApp) shop.getApplication()).loadCurrentUser() == null
				&& ((ListView) shop.findViewById(R.id.left_drawer)).getAdapter().getItem(0).equals("تسجيل الدخول"));
		assertNull(((iKitabApp) shop.getApplication()).loadCurrentUser());

		// the device the app signed out of is free again: a second device besides web-1 may sign in
		LoginRequest elsewhere = new LoginRequest(email, "password1", "web-2", "");
		// web-1 still holds one slot. web-2 can only get in if signing out released the slot the
		// app's sign-in had taken.
		elsewhere.login();
		assertEquals("Login Successfully", elsewhere.getMessage());
	}

	@Test
	public void theLibraryButtonAsksForSignInAndTheLoginPageShowsEachRefusal() throws Exception {
		String email = register("password1");
		// Signing in as web-2 fills the account's second slot beside web-1 before the app tries.
		new LoginRequest(email, "password1", "web-2", "").login();
		mainPageShop shop = startShop();
		shop.findViewById(R.id.my_library_button).performClick();
		Intent opened = Shadows.shadowOf(shop).getNextStartedActivity();
		assertEquals(loginPage.class.getName(), opened.getComponent().getClassName());

		// An empty password is answered with the missing-fields dialog.
		loginPage login = signIn(opened, email, "");
		assertEquals(arabic(R.string.missing_fields), title(ShadowDialog.getLatestDialog()));
		// A wrong password gives the login-failure title, and its message asks the user to verify
		// the credentials.
		login = signIn(opened, email, "wrong-password");
		assertEquals(arabic(R.string.login_fail), title(ShadowDialog.getLatestDialog()));
		assertEquals(arabic(R.string.verify_credentials), ((TextView) Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getText());
		// web-1 and web-2 hold both of the account's devices
		login = signIn(opened, email, "password1");
		// The right password is still refused because both slots are taken. The page stays open
		// with the device-limit message and no user is saved.
		assertFalse(login.isFinishing());
		assertEquals(arabic(R.string.login_limit), ((TextView) Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).getText());
		assertNull(((iKitabApp) shop.getApplication()).loadCurrentUser());
	}

	@Test
	public void registeringChecksTheFormThenSignsTheNewUserIn() throws Exception {
		mainPageShop shop = startShop();
		shop.findViewById(R.id.my_library_button).performClick();
		loginPage login = Robolectric.buildActivity(loginPage.class, Shadows.shadowOf(shop).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.createAcctBut).performClick();
		// Idling the main looper lets the click's start of the registration form run before the
		// started Intent is read.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent form = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(studentInfoActivity.class.getName(), form.getComponent().getClassName());

		final studentInfoActivity screen = Robolectric.buildActivity(studentInfoActivity.class, form).setup().get();
		// Mixed case, a digit, a hyphen and a dotted domain check that such addresses pass the
		// form's e-mail check.
		String email = "new" + System.nanoTime() + "@Mail-2.example.org";
		EditText mail = screen.findViewById(R.id.emailET), password = screen.findViewById(R.id.passwordET),
				confirmation = screen.findViewById(R.id.confirmPasswordET);
		((EditText) screen.findViewById(R.id.fnameET)).setText("Sara");
		((EditText) screen.findViewById(R.id.lnameET)).setText("Khalil");
		mail.setText("not an e-mail");
		// The editor actions stand in for the keyboard's Next and Done keys, which trigger each
		// field's own check as the user leaves it.
		mail.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		password.setText("short");
		password.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		confirmation.setText("different");
		confirmation.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The bad address shows the inline validity warning before anything is submitted.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mailvalidity).getVisibility());
		screen.findViewById(R.id.createAcctButton).performClick();
		// With the address, length and match all wrong, submitting shows the fix-the-errors title.
		assertEquals(arabic(R.string.fix_erros_tit), title(ShadowDialog.getLatestDialog()));

		mail.setText(email);
		mail.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		password.setText("password1");
		password.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		screen.findViewById(R.id.createAcctButton).performClick();
		// With only the confirmation still different, the mismatch gets its own title.
		assertEquals(arabic(R.string.pass_conf_tit), title(ShadowDialog.getLatestDialog()));

		confirmation.setText("password1");
		screen.findViewById(R.id.createAcctButton).performClick();
		// Registration signs the new user in and closes the form. The saved user's key is then the
		// new e-mail.
		ShopFrontTest.waitFor(() -> screen.isFinishing());
		assertEquals(email, ((iKitabApp) screen.getApplication()).loadCurrentUser().getKey());

		// the same e-mail again: the account exists
		((iKitabApp) screen.getApplication()).logout();
		// The same form Intent is reused for a second, independent registration screen.
		final studentInfoActivity again = Robolectric.buildActivity(studentInfoActivity.class, form).setup().get();
		((EditText) again.findViewById(R.id.fnameET)).setText("Sara");
		((EditText) again.findViewById(R.id.lnameET)).setText("Khalil");
		((EditText) again.findViewById(R.id.emailET)).setText(email);
		((EditText) again.findViewById(R.id.emailET)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		((EditText) again.findViewById(R.id.passwordET)).setText("password1");
		((EditText) again.findViewById(R.id.passwordET)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		((EditText) again.findViewById(R.id.confirmPasswordET)).setText("password1");
		again.findViewById(R.id.createAcctButton).performClick();
		// The server rejects the existing address, and the form stays open under that dialog.
		ShopFrontTest.waitFor(() -> title(ShadowDialog.getLatestDialog()).equals(arabic(R.string.account_already_exists_tit)));
		assertEquals(arabic(R.string.account_already_exists_tit), title(ShadowDialog.getLatestDialog()));
		assertFalse(again.isFinishing());
	}

	/** Opens the drawer's change-password form, types into it and submits it; returns the answer's dialog. */
	private static AlertDialog changePassword(mainPageShop shop, String old, String chosen, String repeated) throws Exception {
		((ListView) shop.findViewById(R.id.left_drawer)).performItemClick(null, 1, 0);
		// The drawer's second entry opens the form as a dialog, so it is the latest dialog right
		// after the click.
		final AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Change password", title(form));
		((EditText) form.findViewById(R.id.oldpw_ET)).setText(old);
		((EditText) form.findViewById(R.id.newpw_ET)).setText(chosen);
		((EditText) form.findViewById(R.id.newpw_ET2)).setText(repeated);
		// The form submits from its neutral button.
		form.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Waits until another dialog replaces the form as the latest one; that dialog carries the
		// answer the helper returns.
		ShopFrontTest.waitFor(() -> ShadowDialog.getLatestDialog() != form);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void changingThePasswordChecksTheFormAndTheOldPassword() throws Exception {
		String email = register("password1");
		iKitabApp app = (iKitabApp) RuntimeEnvironment.getApplication();
		// Saving a user directly starts the shop signed in without going through the login page.
		app.setCurrentUser(new KeyValuePair(email, "0"));
		app.saveUser();
		mainPageShop shop = startShop();

		// The local checks run in turn. An empty new password is missing, different entries
		// mismatch, the old password is refused as the new one, and "abc" passes both of those
		// checks but is too short.
		assertEquals(shop.getString(R.string.missing_fields_eng), title(changePassword(shop, "password1", "", "")));
		assertEquals(shop.getString(R.string.password_mismatch_eng), title(changePassword(shop, "password1", "password2", "password3")));
		assertEquals(shop.getString(R.string.password_choose_new_eng), title(changePassword(shop, "password1", "password1", "password1")));
		assertEquals(shop.getString(R.string.password_too_short_eng), title(changePassword(shop, "password1", "abc", "abc")));
		// A well-formed form with a wrong old password reaches the server, and the answer's
		// message asks the user to verify the old password.
		AlertDialog wrongOld = changePassword(shop, "not-mine", "password2", "password2");
		assertEquals(shop.getString(R.string.verify_old_pw_eng), ((TextView) Shadows.shadowOf(wrongOld).getView()).getText());

		assertEquals(shop.getString(R.string.password_change_success_eng), title(changePassword(shop, "password1", "password2", "password2")));
		// After the change the server accepts the new password and answers "Invalid Password" for
		// the old one.
		LoginRequest withNew = new LoginRequest(email, "password2", "web-1", "");
		withNew.login();
		assertEquals("Login Successfully", withNew.getMessage());
		LoginRequest withOld = new LoginRequest(email, "password1", "web-1", "");
		withOld.login();
		assertEquals("Invalid Password", withOld.getMessage());
	}
}
