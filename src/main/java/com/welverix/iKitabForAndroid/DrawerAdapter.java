/*
 * Backs a drawer list of strings, in either mainPageShop or audioBookActivity. Each constructor
 * finds the drawer's ListView in the activity and sets a click listener on it that routes
 * positions to activity methods; it does not call setAdapter. getView picks the row layout for the
 * mode and aligns each text by its script.
 */
package com.welverix.iKitabForAndroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends ArrayAdapter<String> {

    private ArrayList<String> items = new ArrayList<String>();
    private ListView listView;
    private mainPageShop shop;
    private audioBookActivity audioActivity;
    private boolean rightDrawer;
    private boolean audioMode;


    /**
     * rightDrawer selects which ListView is wired up. In the left drawer, positions 0 to 4 map to
     * menu actions and higher positions do nothing. In the right drawer, the clicked position is
     * passed to openBook.
     */
    public DrawerAdapter(@NonNull mainPageShop context, int resource, @NonNull ArrayList<String> items, boolean rightDrawer) {
        super(context, resource, items);
        List<Bitmap> bookCovers = new ArrayList<Bitmap>();

        final LayoutInflater inflater = LayoutInflater.from(context);
        this.shop = context;
        this.items = items;
        this.rightDrawer = rightDrawer;

        this.listView = (ListView) context.findViewById(rightDrawer ? R.id.right_drawer : R.id.left_drawer);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                if (!rightDrawer) {
                    System.out.println("not is category");
                    if (position == 0) {
                        shop.showAccountDialog2();
                    } else if (position == 1) {
                        shop.showAccountDialog();
                    } else if (position == 2) {
                        shop.switchLanguage();
                    } else if (position == 3 || position == 4) {
                        shop.sendContactEmail();
                    }
                } else {
                    shop.openBook(position);
                }
            }
        });

        // The asset no-image.gif is decoded into a bitmap; an IOException, such as a missing
        // asset, falls back to the unknown_cover drawable resource.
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

    /**
     * Sets audio mode, which selects the audio row layout in getView. Every click plays the
     * chapter at that position, whichever drawer was chosen.
     */
    public DrawerAdapter(@NonNull audioBookActivity context, int resource, @NonNull ArrayList<String> items, boolean rightDrawer) {
        super(context, resource, items);
        List<Bitmap> bookCovers = new ArrayList<Bitmap>();

        final LayoutInflater inflater = LayoutInflater.from(context);
        this.audioActivity = context;
        this.items = items;
        this.rightDrawer = rightDrawer;
        this.audioMode = true;

        this.listView = (ListView) context.findViewById(rightDrawer ? R.id.right_drawer : R.id.left_drawer);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                    audioActivity.playChapter(position);
            }
        });

        Bitmap defaultBitmap = null;
        Drawable d = null;
        InputStream ims = null;

        try {
            // get input stream
            ims = audioActivity.getAssets().open("no-image.gif");
            d = Drawable.createFromStream(ims, null);
            defaultBitmap = ((BitmapDrawable) d).getBitmap();
        }
        catch (IOException ex) {
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.unknown_cover);
        }
    }

    @Override
    public int getCount() {
        // items is the same list passed to the superclass, so its current size is what the list
        // shows.
        return items.size();
    }

    @Override

    public View getView(int position, View view, ViewGroup parent) {

        TextView tv;

        // The layout is chosen only at inflation: the audio layout in audio mode, otherwise
        // mdrawer_listview_item for the right drawer and mdrawer_listview_item_en for the left.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate((this.audioMode ?
                                                              R.layout.mdrawer_listview_audio_item : (this.rightDrawer ?
                                                                                                      R.layout.mdrawer_listview_item : R.layout.mdrawer_listview_item_en)), null);
        }

        tv = view.findViewById(R.id.title);
        tv.setText(items.get(position));
        // Left alignment requires text made only of Latin letters and whitespace, starting with a
        // letter and at least two characters long. "Settings" is aligned left; "A" (too short),
        // "My Books 2" (a digit) and Arabic text are aligned right.
        tv.setGravity((items.get(position).matches("^[a-zA-Z][a-zA-Z\\s]+$")) ? Gravity.LEFT : Gravity.RIGHT);
        return view;
    }

}
