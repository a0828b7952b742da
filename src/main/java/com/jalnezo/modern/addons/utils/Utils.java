/*
 * Holds two groups of static helpers. changeSrc and changeBackColor share tinted, which mutates
 * the drawable before tinting so the tint does not spread to other users of the same resource;
 * they then apply the result as an image or as a background. getBitmapFromDrawable and saveImage
 * form the share path: a drawable becomes a bitmap, the bitmap is written to the cache, and the
 * file is exposed as a content Uri that other apps can read.
 */
package com.jalnezo.modern.addons.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawable tinting and the saving of pictures to share.
 */
public class Utils {

    private static Drawable tinted(Context context, int drawableRes, int colorRes) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    public static void changeSrc(Context context, ImageView view, int drawableRes, int colorRes) {
        view.setImageDrawable(tinted(context, drawableRes, colorRes));
    }

    public static void changeBackColor(Context context, View view, int drawableRes, int colorRes) {
        view.setBackground(tinted(context, drawableRes, colorRes));
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // A BitmapDrawable that holds a bitmap is returned as is, without a copy, so the caller
        // shares that bitmap with the view showing it.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as plain colours, report -1, so each side is
        // raised to at least 1 pixel; the drawable is then drawn to fill the whole new bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a PNG into the cache's "images" folder and returns its content Uri
     * through the app's FileProvider, or null when it cannot be written.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String name) {
        File dir = new File(context.getCacheDir(), "images");
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream below
        // throws and null is returned.
        dir.mkdirs();
        // A file of the same name is overwritten, so sharing the same title twice reuses one file.
        File file = new File(dir, name + ".png");
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (IOException e) {
            return null;
        }
        // The authority string must match the FileProvider declared for the app, and its paths
        // must cover the cache images folder, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.jalnezo.modern.addons.provider", file);
    }
}
