/*
 * Turns an image URL string into a Glide request shown in an ImageView, and also loads bare
 * bitmaps and passes cache and memory calls through to Glide. The URL prefix picks the source: a
 * drawable id, a local file or a network address. operateDisplay then builds the request options
 * and wires the listener. with(context) must run before any display or load call, because mManager
 * is used without a null check and is only set there.
 */
package com.pelverix.android.common.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelverix.android.common.image.load.transform.CircleTransform;

import java.io.File;

/**
 * {@link ImageLoader}的Glide实现
 * <p>
 */

public class GlideImageLoader implements ImageLoader {

    /**
     * Set only by with(); while it is null, the four cache and memory methods do nothing.
     */
    private Glide mGlide;
    private RequestManager mManager;

    public GlideImageLoader(){
    }

    @Override
    public GlideImageLoader with(Context context){
        // Each call replaces both the Glide instance and the manager, and returning this lets
        // callers chain loader.with(ctx).displayImage(...).
        mGlide = Glide.get(context);
        mManager = Glide.with(context);
        return this;
    }

    @Override
    public void displayImage(ImageView imageView, String imageUrl, DisplayOption option) {
        displayImage(imageView, imageUrl, option, null);
    }

    @Override
    public void displayImage(ImageView imageView, String imageUrl, DisplayOption option, ImageLoadingListener loadingListener) {
        displayImage(imageView, imageUrl, option, loadingListener, null);
    }

    @Override
    public void displayImage(ImageView imageView, String imageUrl, DisplayOption option, ImageLoadingListener loadingListener,
                             ImageLoadingProgressListener progressListener) {
        // A null or empty URL cancels any pending request on the view and shows the loading
        // placeholder, with no listener callback.
        if (TextUtils.isEmpty(imageUrl)) {
            mManager.clear(imageView);
            if (option == null) {
                option = DisplayOption.createTransparentOption();
            }
            imageView.setImageResource(option.loadingResId);
            return;
        }
        if (imageUrl.startsWith("drawable://")) {//从res进行展示
            String sid = imageUrl.replace("drawable://", "");
            operateDisplay(imageView, Integer.valueOf(sid), imageUrl, option, loadingListener, progressListener);
        } else if (imageUrl.startsWith("file://")) {//从文件导入
            String path = imageUrl.replace("file://", "");
            File file = new File(path);
            // A missing file is handled right here without Glide: the error resource is shown and
            // onLoadingFailed fires without a prior onLoadingStarted.
            if (file.exists()) {
                operateDisplay(imageView, file, imageUrl, option, loadingListener, progressListener);
            } else {
                mManager.clear(imageView);
                if (option == null) {
                    option = DisplayOption.createTransparentOption();
                }
                imageView.setImageResource(option.loadErrorResId);
                if (loadingListener != null) {
                    loadingListener.onLoadingFailed(imageUrl, imageView);
                }
            }
        } else if (imageUrl.startsWith("http")) {//从网络加载图片资源
            // Any URL starting with "http", https included, goes to the network, with the URL as
            // both source and reported string.
            operateDisplay(imageView, imageUrl, imageUrl, option, loadingListener, progressListener);
        } else {
            // Any other scheme only cancels the old request; no resource is set and no callback
            // fires.
            mManager.clear(imageView);
        }
    }

    /**
     * 根据不同的参数去操作Image的展示
     *
     * @param imageView       要显示图片的Image控件
     * @param imageSource     图片的来源
     * @param option          显示的配置类
     * @param loadingListener 加载监听的回调事件
     */
    private <T> void operateDisplay(ImageView imageView,
                                    T imageSource, final String imageUrl,
                                    DisplayOption option,
                                    final ImageLoadingListener loadingListener,
                                    ImageLoadingProgressListener progressListener) {
        /* 创建一个空的配置参数 */
        if (option == null) {
            // Covers both a null option from callers and calls that reached here directly.
            option = DisplayOption.createTransparentOption();
        }

        RequestOptions requestOptions = RequestOptions.placeholderOf(option.loadingResId)
                .error(option.loadErrorResId)
                .dontAnimate();

        /* 进行图片的重新设置的操作 */
        int width = imageView.getWidth();
        // Before layout both sizes are 0, so the override is skipped and Glide measures the view
        // itself.
        int height = imageView.getHeight();
        if (width != 0 && height != 0) {
            requestOptions.override(width, height);
        }

        /* 设置一些常用的 */
        if (option.isCenterCrop) {
            requestOptions.centerCrop();
        }
        // Circle wins over roundCorner when both are set; a roundCorner of 0 or less leaves the
        // corners square.
        if (option.isCircle) {//设置为圆形的
            requestOptions.transform(new CircleTransform());
        } else if (option.roundCorner > 0) {//设置为圆角的
            requestOptions.transform(new CircleTransform(option.roundCorner));
        }

        RequestBuilder<Drawable> requestBuilder = mManager.load(imageSource);
        requestBuilder.apply(requestOptions);
        // Only a fraction strictly between 0 and 1 adds a scaled preview request; for example 0.25
        // loads a quarter-size preview first, while 0 or 1 adds none.
        if (option.thumbnail < 1.0f && option.thumbnail > 0.0f) {
            requestBuilder.thumbnail(option.thumbnail);
        }
        /* 设置ScallType的类型 */
        if (option.isPreFitXY) {
            // The scale type is set on the view itself, so it stays after this load is done.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        if (loadingListener != null) {
            // The listener exists only when a caller supplied one, so the inner null checks always
            // pass.
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (loadingListener != null) {
                        loadingListener.onLoadingFailed(imageUrl, imageView);
                    }
                    // Returning false lets Glide still place the error drawable on the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (loadingListener != null) {
                        Bitmap bitmap = null;
                        //只有BitmapDrawable才能取出Bitmap
                        if (resource instanceof BitmapDrawable) {
                            // Other Drawable types give the listener a null bitmap.
                            bitmap = ((BitmapDrawable) resource).getBitmap();
                        }
                        loadingListener.onLoadingComplete(imageUrl, imageView, bitmap);
                    }
                    // Returning false lets Glide still set the drawable on the view.
                    return false;
                }
            });
            // Fires synchronously before into() starts the request, so it always comes before the
            // success or failure callback.
            loadingListener.onLoadingStarted(imageUrl, imageView);
        }
        requestBuilder.into(imageView);
    }

    /**
     * Requests a bitmap sized width by height into a plain target rather than a view, so every
     * callback reports a null view; the listener may be null here.
     */
    @Override
    public void loadImage(int width, int height, final String imageUrl, DisplayOption option, final ImageLoadingListener loadingListener,
                          ImageLoadingProgressListener progressListener) {
        //这里默认加载的都是.asBitmap()
        mManager.asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (loadingListener != null) {
                            loadingListener.onLoadingComplete(imageUrl, null, resource);
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        // The super calls keep the base target's own handling of the placeholder
                        // and error drawables.
                        super.onLoadStarted(placeholder);
                        if (loadingListener != null) {
                            loadingListener.onLoadingStarted(imageUrl, null);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (loadingListener != null) {
                            loadingListener.onLoadingFailed(imageUrl, null);
                        }
                    }
                });
    }

    @Override
    public void clearDiskCache() {
        if (mGlide != null) {
            // Glide requires the disk cache to be cleared off the main thread.
            mGlide.clearDiskCache();
        }
    }

    @Override
    public void clearMemoryCache() {
        if (mGlide != null) {
            // Glide requires the memory cache to be cleared on the main thread.
            mGlide.clearMemory();
        }
    }

    @Override
    public void trimMemory(int level) {
        if (mGlide != null) {
            // The level is the Android trim-memory level, handed to Glide unchanged.
            mGlide.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        if (mGlide != null) {
            mGlide.onLowMemory();
        }
    }
}
