/*
 * Loads images through Glide from a lazily created singleton, combining RequestOptions built by
 * private helpers for plain, circle and rounded shapes. Several display methods wrap the URL in a
 * GlideUrl with a referer header made from BLApplication.Companion.getAtc() and getAtc_last() and
 * return early on a null URL; where the URL parameter is an Object it is cast to String, so any
 * other type throws ClassCastException. The static cache methods split clearing between the
 * calling thread and a new thread, since Glide requires memory and disk clearing on different
 * kinds of thread.
 */
package com.torbevo.blbs.utils;

import android.content.Context;
import android.widget.ImageView;

import com.torbevo.blbs.application.BLApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 加载图片
 *
 */
public class ImgLoadUtil {

    /**
     * Set on the first getInstance call; the class has no other fields, so the instance carries no
     * state between calls.
     */
    private static ImgLoadUtil instance;

    private ImgLoadUtil() {
    }

    public static ImgLoadUtil getInstance() {
        if (instance == null) {
            instance = new ImgLoadUtil();
        }
        return instance;
    }


    /**
     * Each call builds a fresh RequestOptions, so the helpers below can change it without
     * affecting other requests.
     */
    private RequestOptions requestOptions(int placeholder, int error) {
        return new RequestOptions()
                .placeholder(placeholder)
                .error(error);
    }

    /**
     * 获取圆形的 RequestOptions
     *
     * @param context     上下文
     * @param placeholder 默认的 Drawable
     * @param error       加载错误的 Drawable
     */
    private RequestOptions circleRequestOptions(Context context, int placeholder, int error) {
        // RequestOptions methods change this unlocked instance and return it, so the ignored
        // return values of centerCrop and transform still take effect.
        RequestOptions options = requestOptions(placeholder, error);
        options.centerCrop();
        options.transform(new CircleCrop());
        return options;
    }

    /**
     * 获取圆形的 RequestOptions
     *
     * @param context 上下文
     */
    private RequestOptions circleRequestOptions(Context context) {
        // Circle only, with no placeholder or error drawable, so the view is blank while loading.
        RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());
        return requestOptions;
    }

    /**
     * 获取圆角的 RequestOptions
     *
     * @param context     上下文
     * @param placeholder 默认的 Drawable
     * @param error       加载错误的 Drawable
     * @param round       圆角大小
     */
    private RequestOptions roundRequestOptions(Context context, int placeholder, int error, int round) {
        RequestOptions options = requestOptions(placeholder, error);
        // round goes to RoundedCornersTransformation as pixels with no dp conversion, so round 16
        // is a 16-pixel radius on every screen.
        options.transform(new CenterCrop(), new RoundedCornersTransformation(round, 0, RoundedCornersTransformation.CornerType.ALL));
        return options;
    }


    private RequestOptions roundRequestOptions(Context context, int round) {
        // Rounding without CenterCrop, applied to the bitmap as Glide sized it for the view.
        RequestOptions requestOptions =
                new RequestOptions().transform(new RoundedCornersTransformation(round, 0, RoundedCornersTransformation.CornerType.ALL));
        return requestOptions;
    }

    /**
     * 加载 gif 动图
     *
     * @param path      gif 地址
     * @param imageView 显示的控件
     */
    public void displayGif(String path, ImageView imageView) {
        // The context comes from the ImageView, so the request follows the lifecycle of that
        // view's host; a non-GIF source fails under asGif.
        Glide.with(imageView.getContext())
                .asGif()
                .load(path)
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param ctx       上下文
     * @param imageView 显示的控件
     * @param url       加载的地址
     */
    public void display(Context ctx, ImageView imageView, Object url) {
        // A null URL returns before the header is built.
        if (url == null) {
            return;
        }
        GlideUrl glideUrl = new GlideUrl((String) url, new LazyHeaders.Builder()
                .addHeader("referer", BLApplication.Companion.getAtc() + BLApplication.Companion.getAtc_last())
                .build());
        // thumbnail(0.1f) first shows the same image decoded at a tenth of the target size, then
        // the full image fades in over 500 ms.
        Glide.with(ctx)
                .load(glideUrl)
                .thumbnail(0.1f)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param ctx         上下文
     * @param imageView   显示的控件
     * @param url         加载的地址
     * @param placeholder 默认的 Drawable
     * @param error       加载错误的 Drawable
     */
    public void display(Context ctx, ImageView imageView, String url, int placeholder, int error) {
        // No referer header and no null guard: a null url reaches Glide as a null model and the
        // error drawable is shown.
        Glide.with(ctx)
                .load(url)
                .apply(requestOptions(placeholder, error))
                .into(imageView);
    }

    /**
     * 加载圆形图片
     *
     * @param ctx       上下文
     * @param imageView 显示的控件
     * @param url       加载的地址
     */
    public void displayCircle(Context ctx, ImageView imageView, Object url) {
        if (url == null) {
            return;
        }
        // The URL is checked and wrapped before imageView is checked, so a null URL returns
        // quietly even when imageView is null.
        GlideUrl glideUrl = new GlideUrl((String) url, new LazyHeaders.Builder()
                .addHeader("referer", BLApplication.Companion.getAtc() + BLApplication.Companion.getAtc_last())
                .build());
        // A null view throws IllegalArgumentException instead of reaching into().
        if (imageView == null) {
            throw new IllegalArgumentException("argument error");
        }
        Glide.with(ctx)
                .load(glideUrl)
                .apply(circleRequestOptions(ctx))
                .into(imageView);
    }

    public void displayCircle(Context ctx, ImageView imageView, String url, int placeholder, int error) {
        // Here the view is checked first, so a null view throws even when the URL is also null.
        if (imageView == null) {
            throw new IllegalArgumentException("argument error");
        }
        if (url == null) {
            return;
        }
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("referer", BLApplication.Companion.getAtc() + BLApplication.Companion.getAtc_last())
                .build());
        // Cross-fades the circle image in over 500 ms, with the given placeholder and error
        // drawables.
        Glide.with(ctx)
                .load(glideUrl)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(circleRequestOptions(ctx, placeholder, error))
                .into(imageView);
    }

    /**
     * 加载圆角图片
     *
     * @param ctx         上下文
     * @param imageView   显示的控件
     * @param url         加载的地址
     * @param placeholder 默认的 Drawable
     * @param error       加载错误的 Drawable
     * @param round       圆角大小
     */
    public void displayRound(Context ctx, ImageView imageView, int placeholder, int error, Object url, int round) {
        if (url == null) {
            return;
        }
        GlideUrl glideUrl = new GlideUrl((String) url, new LazyHeaders.Builder()
                .addHeader("referer", BLApplication.Companion.getAtc() + BLApplication.Companion.getAtc_last())
                .build());
        // Same thumbnail and 500 ms fade as display, plus placeholder, error, CenterCrop and
        // all-corner rounding of round pixels.
        Glide.with(ctx)
                .load(glideUrl)
                .thumbnail(0.1f)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(roundRequestOptions(ctx, placeholder, error, round))
                .into(imageView);
    }

    /**
     * 加载圆角图片
     *
     * @param ctx         上下文
     * @param imageView   显示的控件
     * @param url         加载的地址
     * @param round       圆角大小
     */
    public void displayRound(Context ctx, ImageView imageView, Object url, int round) {
        // url goes to Glide as given, without referer or null check, so Glide picks the model type
        // (String, Uri, File, resource id) from the runtime object.
        Glide.with(ctx)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(roundRequestOptions(ctx, round))
                .into(imageView);
    }

    /**
     * 显示小图
     *
     * @param ctx       上下文
     * @param imageView 需要显示的图片控件
     * @param url       显示的图片地址
     */
    public void displaySmallPhoto(Context ctx, ImageView imageView, String url) {
        if (imageView == null) {
            throw new IllegalArgumentException("argument error");
        }
        // DiskCacheStrategy.ALL keeps both the source data and the decoded, resized result on
        // disk.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // asBitmap shows only a GIF's first frame; thumbnail(0.5f) shows a half-size decode until
        // the full one is ready.
        Glide.with(ctx)
                .asBitmap()
                .load(url)
                .apply(options)
                .thumbnail(0.5f)
                .into(imageView);
    }

    /**
     * 显示大图
     *
     * @param ctx       上下文
     * @param imageView 需要显示的图片控件
     * @param url       显示的图片地址
     */
    public void displayBigPhoto(Context ctx, ImageView imageView, String url) {
        if (imageView == null) {
            throw new IllegalArgumentException("argument error");
        }

        // PREFER_ARGB_8888 asks for 4 bytes per pixel with alpha, so a 1000 by 1000 image takes
        // 4,000,000 bytes in memory.
        RequestOptions options = new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // No thumbnail here, so nothing appears until the full bitmap is decoded.
        Glide.with(ctx)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 清理缓存
     * Glide 的缓存，所有的监听都需要放在线程中执行
     *
     * @param context 上下文
     */
    public static void clearCache(Context context) {
        // Memory clearing runs on the calling thread, which Glide requires to be the main thread;
        // disk clearing must run off it.
        clearMemoryCache(context);
        // The thread is not joined, so clearCache returns before the disk cache is emptied.
        new Thread(() -> clearDiskCache(context)).start();
    }

    /**
     * 清除内存缓存
     *
     * @param context 上下文
     */
    private static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * 清除硬盘缓存
     *
     * @param context 上下文
     */
    private static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

}
