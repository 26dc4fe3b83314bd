/*
 * Static helpers that load an image into an ImageView through Glide, each fixing one mix of
 * placeholder and error drawable, crop, round or circle shape, disk caching and an optional
 * referer header. Every view method runs Glide.with(context).load(...) and ends in
 * into(imageView), so loading is asynchronous and tied to the context's lifecycle. The referer
 * variants wrap the URL in a GlideUrl whose header value is BLApplication.Companion.getAtc()
 * followed by getAtc_last(). getBitmapForPath instead blocks and returns a decoded Bitmap.
 */
package com.torbevo.blbs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torbevo.blbs.application.BLApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideUtils {


    //TODO 显示没有居中裁剪的
    public static void showImageViewNoCenter(Context context, int picId, String url, ImageView imageView) {
        // picId is both the placeholder while loading and the error image on failure; with no
        // transform the ImageView's own scaleType decides how the image fits.
        Glide.with(context)
                .load(url)
                .error(picId)
                .placeholder(picId)
                .into(imageView);
    }

    //TODO 显示居中裁剪的
    public static void showImageView(Context context, int picId, String url, ImageView imageView) {
        // CenterCrop scales the bitmap to fill the view's size and cuts off the overflow.
        Glide.with(context)
                .load(url)
                .error(picId)
                .placeholder(picId)
                .transform(new CenterCrop())
                .into(imageView);
    }

    //TODO 显示没有居中裁剪的
    public static void showImageView(Context context, int picId, String url, ImageView imageView, int x, int y) {
        Glide.with(context)
                .load(url)
                .placeholder(picId)
                .error(picId)
                .into(imageView);
    }

    //TODO 显示没有居中裁剪的 但如果加载失败，图片无法显示
    public static void showImageView(Context context, String url, ImageView imageView) {
        // Without placeholder or error drawables the view is blank while loading and stays blank
        // if the load fails.
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    //TODO 显示没有居中裁剪的 设置了防盗链
    public static void showImageViewWithReferer(Context context, String url, ImageView imageView) {
        // A null URL returns before any request is made, so the view keeps its current image.
        if (url == null) {
            return;
        }
        // Glide keys its cache on the GlideUrl's URL string, so the same URL with a different
        // referer shares one cache entry.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("referer", BLApplication.Companion.getAtc() + BLApplication.Companion.getAtc_last())
                .build());
        Glide.with(context)
                .load(glideUrl)
                .into(imageView);
    }

    //TODO 显示圆角的 设置了防盗链
    public static void showImageViewToRoundWithReferer(Context context, String url, ImageView imageView) {
        if (url == null) {
            return;
        }
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("referer", BLApplication.Companion.getAtc() + BLApplication.Companion.getAtc_last())
                .build());
        // CenterCrop runs first so the corners, 8 dp passed through DisplayUtil.dip2px, are cut on
        // the already filled frame; margin 0 keeps the rounding at the bitmap edge.
        Glide.with(context)
                .load(glideUrl)
                .transform(new CenterCrop(), new RoundedCornersTransformation(DisplayUtil.dip2px(context, 8.0F), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView);
    }

    //TODO 显示圆形的 设置了防盗链
    public static void showImageViewToCircleWithReferer(Context context, String url, ImageView imageView) {
        if (url == null) {
            return;
        }
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("referer", BLApplication.Companion.getAtc() + BLApplication.Companion.getAtc_last())
                .build());
        // The circle shape here comes from GlideCircleTransform, not the CircleCrop used by the
        // String overload of showImageViewToCircle.
        Glide.with(context)
                .load(glideUrl)
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }

    //TODO 显示没有居中裁剪的 但如果加载失败，图片无法显示
    public static void showImageViewNoDiskCache(Context context, String url, ImageView imageView) {
        // DiskCacheStrategy.NONE neither reads nor writes the disk cache, so each load refetches
        // unless the memory cache still holds the image.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    //TODO 显示没有居中裁剪的
    public static void showImageView(Context context, int picId, Integer resId, ImageView imageView) {
        // A null resId is a null model, for which Glide shows picId as the error drawable.
        Glide.with(context)
                .load(resId)
                .error(picId)
                .placeholder(picId)
                .into(imageView);
    }

    //TODO 显示没有居中裁剪的
    public static void showImageView(Context context, int picId, Integer resId, ImageView imageView, int x, int y) {
        Glide.with(context)
                .load(resId)
                .error(picId)
                .placeholder(picId)
                .into(imageView);
    }


    //TODO 显示圆形的
    public static void showImageViewToCircle(Context context, int picId, String url, ImageView imageView) {
        // CircleCrop masks the centered square to a circle; placeholders and error drawables are
        // not transformed, so picId shows in its own shape.
        Glide.with(context)
                .load(url)
                .placeholder(picId)
                .error(picId)
                .transform(new CircleCrop())
                .into(imageView);
    }

    //TODO 显示圆形的
    public static void showImageViewToCircle(Context context, int picId, Integer url, ImageView imageView) {
        // Unlike the String overload, this one shapes the image with GlideCircleTransform.
        Glide.with(context)
                .load(url)
                .placeholder(picId)
                .error(picId)
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }

    //TODO 显示圆角的
    public static void showImageViewToRound(Context context, int picId, String url, ImageView imageView, int radius) {
        // CenterCrop then rounding on all four corners; radius is in dp and goes through
        // DisplayUtil.dip2px.
        Glide.with(context)
                .load(url)
                .placeholder(picId)
                .error(picId)
                .transform(new CenterCrop(), new RoundedCornersTransformation(DisplayUtil.dip2px(context, radius), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView);
    }

    //TODO 显示圆角的 没有居中裁剪的
    public static void showImageViewToRound2(Context context, int picId, String url, ImageView imageView, int radius) {
        // Without CenterCrop the corners are cut on the bitmap as Glide sized it, so with a
        // fitting scaleType the rounded edges may sit inside the view's border.
        Glide.with(context)
                .load(url)
                .placeholder(picId)
                .error(picId)
                .transform(new RoundedCornersTransformation(DisplayUtil.dip2px(context, radius), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView);
    }

    //TODO 显示圆角的,可以选择只有顶部圆角，底部圆角或四肢角
    public static void showImageViewToRound(Context context, int picId, String url, ImageView imageView, RoundedCornersTransformation.CornerType type, int radius) {
        // This typed overload rounds without CenterCrop, while the typed showImageViewToRound2
        // adds it: the reverse of the radius-only pair.
        Glide.with(context)
                .load(url)
                .placeholder(picId)
                .error(picId)
                .transform(new RoundedCornersTransformation(DisplayUtil.dip2px(context, radius), 0, type))
                .into(imageView);
    }

    //TODO 显示圆角的,可以选择只有顶部圆角，底部圆角或四肢角
    public static void showImageViewToRound2(Context context, int picId, String url, ImageView imageView, RoundedCornersTransformation.CornerType type, int radius) {
        // CenterCrop first, then only the corners chosen by type, e.g. CornerType.TOP rounds just
        // the top two.
        Glide.with(context)
                .load(url)
                .placeholder(picId)
                .error(picId)
                .transform(new CenterCrop(), new RoundedCornersTransformation(DisplayUtil.dip2px(context, radius), 0, type))
                .into(imageView);
    }


    //TODO 显示本地资源的gif图，不缓存
    public static void showImageViewToGif(Context context, int gifId, ImageView imageView) {
        // asGif decodes the resource as an animated GIF, so a non-GIF resource fails to load; disk
        // caching is off.
        Glide.with(context).asGif().load(gifId).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    //TODO 显示 gif图
    public static void showImageViewUrlToGif(Context context, String url, ImageView imageView, RoundedCornersTransformation.CornerType type, int radios) {
        // Both transforms apply to every frame; radios is in dp, converted by DisplayUtil.dip2px.
        Glide.with(context)
                .asGif()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new CenterCrop(), new RoundedCornersTransformation(DisplayUtil.dip2px(context, radios), 0, type))
                .into(imageView);
    }

    /**
     * 换算getImgUrl
     *
     */
    public static String getImgUrl(String url) {
        // Returns its argument as is, null included.
        return url;
    }

    public static Bitmap getBitmapForPath(Context context, String path) {
        Bitmap bitmap = null;
        try {
            // into(width, height) with SIZE_ORIGINAL returns a FutureTarget instead of binding a
            // view, decoding at the source's own dimensions.
            FutureTarget<Bitmap> bitmapFutureTarget = Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .centerCrop()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            // get() blocks the calling thread until the decode finishes or fails.
            bitmap = bitmapFutureTarget.get();
        } catch (Exception e) {
            // Any failure leaves bitmap null, so callers must handle a null result.
            e.printStackTrace();
        }
        return bitmap;
    }

}
