/*
 * Every display overload funnels into the eight-argument one, filling in the default error and
 * loading drawables, zero size and zero radius. That method builds one Glide request. A positive
 * radius adds center crop plus rounding. Placeholder and error images are always set. A size
 * override applies only when both dimensions are positive. Animation is turned off before the
 * request loads into the view. displayAsGif is a separate path that decodes as GIF and caches the
 * source data on disk.
 */
package net.cybelia.radio.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import net.cybelia.radio.R;
import net.cybelia.radio.graphics.GlideRoundBitmapTransformation;

public class GlideDisplayUtils {

    /**
     * Defaults are ic_image_default on error, ic_image_loading while loading, no size override and
     * no rounding.
     */
    public static void display(Context context, ImageView imageView, String imageUrl) {
        display(context, imageView, imageUrl, R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    public static void display(Context context, ImageView imageView, String imageUrl, float roundRadius) {
        display(context, imageView, imageUrl, R.drawable.ic_image_default, R.drawable.ic_image_loading, roundRadius);
    }

    public static void display(Context context, ImageView imageView, String imageUrl, int errResId, int placeHolderResId) {
        display(context, imageView, imageUrl, errResId, placeHolderResId, 0, 0);
    }

    public static void display(Context context, ImageView imageView, String imageUrl, int errResId, int placeHolderResId, float roundRadius) {
        display(context, imageView, imageUrl, errResId, placeHolderResId, 0, 0, roundRadius);
    }

    public static void display(Context context, ImageView imageView, String imageUrl, int errResId, int placeHolderResId, int widthPx, int heightPx) {
        display(context, imageView, imageUrl, errResId, placeHolderResId, widthPx, heightPx, 0);
    }

    public static void display(Context context, ImageView imageView, String imageUrl, int errResId, int placeHolderResId, int widthPx, int heightPx, float roundRadius) {
        DrawableTypeRequest<String> drawableTypeRequest = Glide.with(context).load(imageUrl);
        // A zero or negative radius leaves the request untransformed. A radius such as 8f applies
        // CenterCrop first, then the rounding transform.
        if (roundRadius > 0) {
            drawableTypeRequest.transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundBitmapTransformation(context, roundRadius)});
        }
        drawableTypeRequest.placeholder(placeHolderResId);
        drawableTypeRequest.error(errResId);
        // Resizing applies only when both dimensions are positive. For example, 200 by 0 loads at
        // the view's own size. A round radius keeps its own center crop and rounding.
        if (widthPx > 0 && heightPx > 0) {
            drawableTypeRequest.override(widthPx, heightPx);
            if (roundRadius <= 0) {
                drawableTypeRequest.centerCrop();
            }
        }
        // Turns off Glide's fade, so the loaded image replaces the placeholder directly.
        drawableTypeRequest.dontAnimate();
        drawableTypeRequest.into(imageView);
    }

    public static void displayAsGif(Context context, ImageView imageView, String imageUrl) {
        displayAsGif(context, imageView, imageUrl, R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    public static void displayAsGif(Context context, ImageView imageView, String imageUrl, int errResId, int placeHolderResId) {
        // DiskCacheStrategy.SOURCE caches the original downloaded data, which GIF decoding needs.
        Glide.with(context).load(imageUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(placeHolderResId).error(errResId).into(imageView);
    }

}
