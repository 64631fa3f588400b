/*
 * Holds the title and author strings and the cover image view for one book row.
 */
package com.welverix.iKitabForAndroid;

import android.database.CharArrayBuffer;
import android.widget.ImageView;

class BookViewHolder {
    String title, author;

    ImageView coverView;

    BookViewHolder() {
        new CharArrayBuffer(64);
    }
}
