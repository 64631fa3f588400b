/*
 * Downloads an image off the main thread and shows it in the given ImageView: doInBackground
 * fetches and decodes the URL passed to the constructor, then onPostExecute sets the result on the
 * UI thread.
 */
package com.welverix.iKitabForAndroid.inapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.net.URL;

class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    String url;
    ImageView imageView;
    public ImageLoadTask(ImageView image, String url)
    {
        this.imageView = image;
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // An exception, or a stream BitmapFactory cannot decode, leaves this null, and
        // onPostExecute then clears the ImageView.
        Bitmap bitmap = null;
        try {
            URL url = new URL(this.url);
            bitmap = BitmapFactory.decodeStream(url.openStream());
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
