/*
 * Loads a remote image into an ImageView as a center-cropped circle through Glide, behind a lazily
 * created shared instance reached with getInstance.
 */
package com.belverel.preschool.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.belverel.preschool.DemoApplication;

import java.io.InputStream;

public class GlideImageLoad {

    /**
     * Null until the first getInstance call fills it; after that, every call returns the same
     * object.
     */
    public static GlideImageLoad imageLoad;

    private GlideImageLoad() {
        Glide.with(DemoApplication.getContext()).using(new StreamUriLoader(DemoApplication.getContext()), InputStream.class).from(Uri.class).as(BitmapFactory.Options.class).sourceEncoder(new StreamEncoder()).diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

    public static GlideImageLoad getInstance()
    {
        if(imageLoad==null)
            imageLoad = new GlideImageLoad();
        return imageLoad;
    }

    /**
     * Starts an asynchronous load of url as a bitmap and delivers the result to view; imageResId
     * is the drawable resource shown if the load fails.
     */
    public void setImage(String url, int imageResId, ImageView view)
    {
        Glide.with(DemoApplication.getContext())
                .load(url)
                .asBitmap()
                .centerCrop()
                .error(imageResId)
                .into(new BitmapImageViewTarget(view) {
                    // Replaces the default bitmap display with a circular drawable. Only
                    // successful loads pass through here, so the error image from imageResId is
                    // shown as it is, not rounded.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(DemoApplication.getInstance().getResources(), resource);
                        // The corner radius becomes half the shorter side, so the cropped bitmap
                        // is drawn as a circle.
                        circularBitmapDrawable.setCircular(true);
                        view.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }
}
