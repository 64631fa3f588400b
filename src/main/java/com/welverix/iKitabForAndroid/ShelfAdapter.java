/*
 * Supplies shelf rows from a BookRecord list to ArrayAdapter, inflating a shelf_book view for each
 * new row and keeping a BookViewHolder in its tag. The same list is handed to the superclass and
 * kept here, so getView reads the rows the adapter counts.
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
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Adapter over the shelf's BookRecord list, inflating one shelf_book view per row.
 */
public class ShelfAdapter extends ArrayAdapter<BookRecord> {

    private final LayoutInflater inflater;
    private mainPageShop shopPage;
    private ArrayList<BookRecord> shelfBooks;

    public ShelfAdapter(mainPageShop context, int layoutId, ArrayList<BookRecord> shelfBooks) {
        super(context, layoutId, shelfBooks);
        inflater = LayoutInflater.from(context);
        shopPage = context;
        this.shelfBooks = shelfBooks;
        Drawable placeholderDrawable = null;
        try {
            InputStream bitmap = shopPage.getAssets().open("no-image.gif");
            placeholderDrawable = Drawable.createFromStream(bitmap, null);
            Bitmap image = ((BitmapDrawable) placeholderDrawable).getBitmap();
        } catch (IOException e) {
            //Failed to load the placeholder image
            BitmapFactory.decodeResource(context.getResources(), R.drawable.unknown_cover);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Passing the parent with false takes layout params from the parent without attaching;
            // the list view does the attaching.
            v = inflater.inflate(R.layout.shelf_book, parent, false);
            BookViewHolder bookViewHolder = new BookViewHolder();
            bookViewHolder.coverView = (ImageView) v.findViewById(R.id.title) ;
            v.setTag(bookViewHolder);
        }

        // Works for both new and recycled views, since every inflated view gets its holder before
        // this point.
        BookViewHolder holder = (BookViewHolder) v.getTag();
        BookRecord book = shelfBooks.get(position);
        // The holder's title receives the book id as a string, and its author receives the book's
        // title.
        holder.title= String.valueOf(book.getBookId());
        holder.author = book.getTitle();
        return v;
    }

}
