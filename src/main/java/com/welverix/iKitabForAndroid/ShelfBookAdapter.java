/*
 * Adapts a list of BookRecord objects to shelf_book rows in mainPageShop. getView reuses a
 * recycled row's BookViewHolder from its tag, records the book's id and title in holder fields,
 * and sets the image on the view cached as coverView.
 */
package com.welverix.iKitabForAndroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShelfBookAdapter extends ArrayAdapter<BookRecord> {

    private ArrayList<BookRecord> books;

    private mainPageShop shop;

    private final LayoutInflater inflater;

    public ShelfBookAdapter(@NonNull mainPageShop context, int resource, @NonNull ArrayList<BookRecord> books) {
        // The same list is given to the superclass and kept here, so both see the same contents.
        super(context, resource, books);

        inflater = LayoutInflater.from(context);
        this.shop = context;
        this.books = books;

        Bitmap defaultBitmap = null;
        Drawable d = null;
        InputStream ims = null;

        try {
            // get input stream
            ims = shop.getAssets().open("no-image.gif");
            d = Drawable.createFromStream(ims, null);
            defaultBitmap = ((BitmapDrawable) d).getBitmap();
        }
        catch (IOException ex) {
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                         R.drawable.unknown_cover);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BookViewHolder holder;
        if (convertView == null) {
            // The parent is passed with attachToRoot false, so the row gets the parent's layout
            // params without being added to it.
            convertView = inflater.inflate(R.layout.shelf_book, parent, false);
            holder = new BookViewHolder();
            // coverView is the child whose id is R.id.title.
            holder.coverView = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }
        else {
            holder = (BookViewHolder) convertView.getTag();
        }

        BookRecord bookRecord = books.get(position);
        // holder.title receives the book id as text, and holder.author receives the book title.
        holder.title = String.valueOf((bookRecord).getBookId());
        holder.author = bookRecord.getTitle();
        Drawable d = Drawable.createFromPath("");
        holder.coverView.setImageDrawable(d);

        return convertView;
    }
}
