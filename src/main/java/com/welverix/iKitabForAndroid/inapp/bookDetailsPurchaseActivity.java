/*
 * Shows a store book from the caller's extras and decides, in order, what its single action button
 * does. A book already in the signed-in user's local library is opened. A signed-out user is sent
 * to log in. A non-subscriber of the subscription catalogue is sent to subscribe. Otherwise a
 * worker thread submits the booking or the order. Network work runs on plain threads, and every
 * resulting UI change or finish goes back through finishWith on the main thread. The ordered flag
 * ties an order to onResume: each return after the payment page asks the store again whether the
 * book is purchased.
 */
package com.welverix.iKitabForAndroid.inapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welverix.iKitabForAndroid.BookDatabase;
import com.welverix.iKitabForAndroid.BookRecord;
import com.welverix.iKitabForAndroid.FavouritesDb;
import com.welverix.iKitabForAndroid.KeyValuePair;
import com.welverix.iKitabForAndroid.R;
import com.welverix.iKitabForAndroid.iKitabApp;
import com.welverix.iKitabForAndroid.loginPage;
import com.welverix.iKitabForAndroid.subscriptionsDetailsActivity;

import app.ebook.webservice.AddReview;
import app.ebook.webservice.AudiOrder;
import app.ebook.webservice.PurchasedBooks;

/**
 * One book's details, from the extras its caller puts (title, author, desc, id = the store's
 * idautosub, price, lang, category, datepublished, numOfPages, url = the cover's address, and for
 * the subscription catalogue cover, fromSubscription, isSubscribed). The book can be kept in the
 * favourites. Its action button reads a book already in the library (result loadBook with
 * bookID), adds a subscription book to a subscriber's books (result gotomylibrary), or orders a
 * store book; an order is paid on the payment service's page, and once the store lists the book
 * as purchased the result is purchasedBook.
 */
public class bookDetailsPurchaseActivity extends Activity {

    /**
     * The launching intent's extras, read again by showAction, act and toggleFavourite for the
     * price, the language and the subscription flags.
     */
    private Bundle extras;
    private int bookId;
    private boolean arabic;
    /**
     * Set true by the worker thread once an order needs no payment or its payment page has been
     * opened; from then on every onResume re-checks the purchase.
     */
    private boolean ordered;
    private Button actionButton;
    private Button favouriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.book_details_purchase);

        // The caller must put extras; without any, getExtras returns null and the next line
        // throws.
        extras = getIntent().getExtras();
        bookId = extras.getInt("id");
        // The app's isNightMode flag picks between each Arabic and English string pair through
        // text(). It is read once, so the labels keep the choice made at creation.
        arabic = ((iKitabApp) getApplication()).isNightMode();

        ((TextView) findViewById(R.id.details_title)).setText(extras.getString("title"));
        ((TextView) findViewById(R.id.details_author)).setText(extras.getString("author"));
        ((TextView) findViewById(R.id.details_info)).setText(extras.getString("category") + " - "
                + extras.getString("datepublished") + " - " + extras.getInt("numOfPages") + " " + text(R.string.pages, R.string.pages_eng));
        ((TextView) findViewById(R.id.details_description)).setText(extras.getString("desc"));
        // A bitmap passed by the caller is shown directly. Otherwise the cover is fetched from
        // url, and with neither, the image view keeps its layout default.
        Bitmap cover = extras.getParcelable("cover");
        if (cover != null) {
            ((ImageView) findViewById(R.id.details_cover)).setImageBitmap(cover);
        } else if (extras.getString("url") != null) {
            new ImageLoadTask((ImageView) findViewById(R.id.details_cover), extras.getString("url")).execute();
        }

        findViewById(R.id.details_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        favouriteButton = (Button) findViewById(R.id.details_favourite);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        showFavourite();

        actionButton = (Button) findViewById(R.id.details_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act();
            }
        });
        // The label is chosen once here. act() re-checks the library and the user on every tap, so
        // the label can lag behind a login or subscription done meanwhile.
        showAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the payment page: the book comes back once the store lists it as purchased
        if (ordered) {
            checkPurchased();
        }
    }

    private String text(int arabicText, int englishText) {
        return getString(arabic ? arabicText : englishText);
    }

    private KeyValuePair user() {
        return ((iKitabApp) getApplication()).loadCurrentUser();
    }

    /** Whether the signed-in user's library holds this book. */
    private boolean inLibrary() {
        KeyValuePair user = user();
        if (user == null) {
            return false;
        }
        // Checked against the local book database on every call, so act() sees a book added since
        // the screen opened.
        BookDatabase db = new BookDatabase(this, "");
        db.open();
        Cursor cursor = db.getBooksForUser(user.getValue());
        boolean found = false;
        // Stops at the first row whose IDAUTOSUB equals bookId; an empty cursor leaves found
        // false.
        for (cursor.moveToFirst(); !cursor.isAfterLast() && !found; cursor.moveToNext()) {
            found = cursor.getInt(cursor.getColumnIndex(BookDatabase.IDAUTOSUB)) == bookId;
        }
        cursor.close();
        db.close();
        return found;
    }

    private void showAction() {
        if (inLibrary()) {
            actionButton.setText(text(R.string.read_book, R.string.read_book_eng));
        } else if (extras.getBoolean("fromSubscription")) {
            actionButton.setText(extras.getBoolean("isSubscribed") ? text(R.string.add_to_my_books, R.string.add_to_my_books_eng)
                    : text(R.string.subscribe, R.string.subscribe_eng));
        } else if (extras.getDouble("price") == 0) {
            actionButton.setText(text(R.string.free_book, R.string.free_book_eng));
        } else {
            actionButton.setText(text(R.string.buy_book, R.string.buy_book_eng) + " " + extras.getDouble("price") + "$");
        }
    }

    private void act() {
        if (inLibrary()) {
            Intent result = new Intent();
            result.putExtra("loadBook", true);
            result.putExtra("bookID", bookId);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // act() keeps no pending action, so after signing in the user must tap again.
        if (user() == null) {
            startActivityForResult(new Intent(this, loginPage.class), 0);
            return;
        }
        // Only a subscription book for a non-subscriber goes here. It opens the details of
        // subscription catalogue 18 with the current language flag.
        if (extras.getBoolean("fromSubscription") && !extras.getBoolean("isSubscribed")) {
            Intent subscribe = new Intent(this, subscriptionsDetailsActivity.class);
            subscribe.putExtra("subtitle", arabic ? "iKitab بلا حدود" : "iKitab Unlimited");
            subscribe.putExtra("subprefix", "mega");
            subscribe.putExtra("catid", 18);
            subscribe.putExtra("lang", arabic);
            startActivityForResult(subscribe, 0);
            return;
        }
        final KeyValuePair user = user();
        // Stays disabled until finishWith or checkPurchased re-enables it, so a second tap cannot
        // submit a second order while one is running. After the payment page opens, it stays
        // disabled until a purchase check ends.
        actionButton.setEnabled(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A subscriber's book is booked through AddReview with the user's value and
                    // the book id. A "1" reply ends with gotomylibrary; anything else shows the
                    // failure toast.
                    if (extras.getBoolean("fromSubscription")) {
                        AddReview booking = new AddReview(user.getValue(), bookId);
                        booking.submit();
                        finishWith("1".equals(booking.getResponse()) ? "gotomylibrary" : null);
                        return;
                    }
                    // The order uses the user's key, which the payment page takes as the email,
                    // and a one-book id array.
                    AudiOrder order = new AudiOrder(extras.getString("category"), user.getKey(), new int[] { bookId }, extras.getDouble("price"));
                    order.submit();
                    // A reply that is not a number throws and ends in the failure toast. A
                    // negative refNum means a refused order. A refNum of 2, or a free book, needs
                    // no payment, so the purchase is checked at once. Any other number is the
                    // reference passed to the payment page.
                    int refNum = Integer.parseInt(order.getRefNum());
                    if (refNum < 0) {
                        finishWith(null);
                    } else if (refNum == 2 || extras.getDouble("price") == 0) {
                        ordered = true;
                        checkPurchased();
                    } else {
                        ordered = true;
                        // The @ in the email is escaped as %40. For example, price 3.5 and refNum
                        // 1200 give &amount=3.5&refnum=1200&hash= followed by the order's hash.
                        String page = "https://www.bookstore.example/ebook_perapp/order_android_latest.aspx?email=" + user.getKey().replace("@", "%40")
                                + "&amount=" + extras.getDouble("price") + "&refnum=" + refNum + "&hash=" + order.getHashCode();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
                    }
                } catch (Exception e) {
                    finishWith(null);
                }
            }
        }).start();
    }

    /** Ends with this result extra set, or with null shows the order failure and stays. */
    private void finishWith(final String resultExtra) {
        // Runs on the main thread because worker threads call it, and views, toasts and finish
        // must be used there.
        runOnUiThread(new Runnable() {
            public void run() {
                actionButton.setEnabled(true);
                if (resultExtra == null) {
                    Toast.makeText(bookDetailsPurchaseActivity.this, text(R.string.error_puchase_book, R.string.error_puchase_book_eng),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra(resultExtra, true);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /** Asks the store for the user's purchased books; this book among them ends with purchasedBook. */
    private void checkPurchased() {
        final KeyValuePair user = user();
        new Thread(new Runnable() {
            public void run() {
                try {
                    PurchasedBooks purchased = new PurchasedBooks(user.getValue());
                    purchased.fetch();
                    for (BookRecord book : purchased.getBooks()) {
                        // On these records getLanguageCode carries the store's idautosub, as the
                        // service tests check, so this compares store ids.
                        if (book.getLanguageCode() == bookId) {
                            finishWith("purchasedBook");
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the book is not listed yet or the request failed, including a null
                // user after signing out. ordered stays true, so the next resume asks again.
                runOnUiThread(new Runnable() {
                    public void run() {
                        actionButton.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    private void showFavourite() {
        FavouritesDb db = new FavouritesDb(this);
        db.open();
        // Read afresh each time, so the label matches the database after a toggle.
        boolean favourite = db.existsForBook(bookId);
        db.close();
        favouriteButton.setText(favourite ? text(R.string.remove_favourite, R.string.remove_favourite_eng)
                : text(R.string.add_favourite, R.string.add_favourite_eng));
    }

    private void toggleFavourite() {
        FavouritesDb db = new FavouritesDb(this);
        db.open();
        if (db.existsForBook(bookId)) {
            db.deleteByBookId(bookId);
        } else {
            // The two empty strings and the 1/0 language value fill columns this screen has no
            // data or boolean for.
            db.insert(bookId, extras.getString("title"), extras.getString("author"), extras.getString("category"), "",
                    extras.getString("desc"), extras.getString("url"), extras.getString("datepublished"), "",
                    extras.getBoolean("lang") ? 1 : 0, extras.getDouble("price"), extras.getInt("numOfPages"));
        }
        db.close();
        showFavourite();
    }
}
