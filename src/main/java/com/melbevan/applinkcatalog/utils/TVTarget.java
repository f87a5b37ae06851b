/*
 * Picasso target that places the downloaded bitmap as the right-hand compound drawable of a
 * TextView; passing null for the other three sides clears any drawables set there before. The
 * callback fires with this target on both success and failure, so the caller can drop its
 * reference either way. getTv exposes the view typed as View.
 */
package com.melbevan.applinkcatalog.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TVTarget implements Target {
    public interface Callback{
        void onCompleted(TVTarget tvTarget);
    }

    private TextView tv;
    private Callback cb;

    public TVTarget(TextView tv, Callback cb) {
        this.tv = tv;
        this.cb = cb;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Tools.traceW(" - Bitmap download Failed! ");

        if (cb != null) {
            cb.onCompleted(this);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        this.tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                new BitmapDrawable(tv.getContext().getResources(), bitmap), null);

        if (cb != null) {
            cb.onCompleted(this);
        }
    }

    public View getTv(){
        return tv;
    }
}
