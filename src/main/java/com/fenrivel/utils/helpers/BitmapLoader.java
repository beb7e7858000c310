/*
 * Downloads an image from a URL on an AsyncTask background thread and hands the decoded Bitmap to
 * the IBitmapResult delegate on the main thread. doInBackground uses only the first argument as
 * the URL; any failure is logged and yields null, which the delegate still receives.
 */
package com.fenrivel.utils.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrivel.base.interfaces.IBitmapResult;

import java.io.InputStream;
import java.net.URL;

public class BitmapLoader extends AsyncTask<String, String, Bitmap> {

    //Globals
    private IBitmapResult           delegate                    = null;

    //Constants
    private final   String          TAG                         = "AsyncTaskLoadImage";

    //Initializers
    public BitmapLoader(IBitmapResult delegate) {
        this.delegate = delegate;
    }

    //Methods
    @Override
    protected Bitmap doInBackground(String... args) {
        Bitmap bitmap = null;
        // The URL content is cast to InputStream, and try-with-resources closes it after decoding.
        try (InputStream stream = (InputStream) new URL(args[0]).getContent()) {
            // decodeStream returns null when the data is not a decodable image.
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            Log.e(this.TAG, e.getMessage());
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap image) {
        // Runs on the main thread, so the delegate may touch views; image is null when loading or
        // decoding failed.
        this.delegate.onComplete(image);
    }
}
