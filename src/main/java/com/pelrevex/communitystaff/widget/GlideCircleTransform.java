/*
 * A Glide transformation that returns Utils.toRoundBitmap of each loaded picture.
 */
package com.pelrevex.communitystaff.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelrevex.communitystaff.utils.Utils;

/**
 * Crops the picture Glide loaded round.
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The result's side is the loaded bitmap's shorter side, whatever size Glide asked for.
        return Utils.toRoundBitmap(toTransform);
    }

    @Override
    public String getId() {
        // The same id for every instance, so all of them share cached results.
        return GlideCircleTransform.class.getName();
    }
}
