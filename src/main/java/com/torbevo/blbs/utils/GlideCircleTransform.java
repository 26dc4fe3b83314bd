/*
 * Glide bitmap transformation that crops images to a circle. The fixed ID bytes, equals and
 * hashCode make all instances one and the same transformation for Glide's memory and disk cache
 * keys.
 */
package com.torbevo.blbs.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide 圆形图片
 */
public class GlideCircleTransform extends BitmapTransformation {
    /**
     * Fed into the disk cache key, so circle-cropped results are cached apart from other
     * transformations of the same source.
     */
    private static final byte[] ID = "com.torbevo.blbs.utils.GlideCircleTransform".getBytes();

    public GlideCircleTransform(Context context) {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // circleCrop scales and centres the source to outWidth by outHeight, then masks a circle,
        // taking bitmaps from the pool where it can.
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, matching the class-based hashCode, so Glide reuses cached
        // results across instances.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return GlideCircleTransform.class.hashCode();
    }
}
