/*
 * Glide transformation that centre-crops a bitmap to the target size and then rounds its corners;
 * transforms with equal radii compare equal, so Glide can reuse their cached results.
 */
package app.widget;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation of the poster: fills the view (centre crop) and rounds the corners with the given
 * radius in pixels.
 */
public class BitmapTransform extends BitmapTransformation {

    public static final String ID = "app.widget.BitmapTransform";

    public final float radius;

    public BitmapTransform(float radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // The radius is truncated to whole pixels here, so 8.7 rounds the corners by 8.
        return TransformationUtils.roundedCorners(pool, cropped, (int) radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key holds the float radius, so radii 8.0 and 8.5 are cached apart even though both
        // draw 8-pixel corners.
        messageDigest.update((ID + radius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapTransform && ((BitmapTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return (ID + radius).hashCode();
    }
}
