package com.c.a.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.c.a.b.a.h;

import java.lang.reflect.Field;

public class b_2 extends d {

    public b_2(ImageView imageView) {
        super(imageView);
    }

    /**
     * When the superclass yields no positive width, this falls back to the view's mMaxWidth. If
     * the view is gone, the superclass value is returned as is.
     */
    @Override
    public int a() {
        int width = super.a();
        if (width <= 0) {
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) width = a(imageView, "mMaxWidth");
        }
        return width;
    }
    /**
     * Same fallback for height, read from mMaxHeight.
     */
    @Override
    public int b() {
        int height = super.b();
        if (height <= 0) {
            ImageView imageView = (ImageView) a.get();
            if (imageView != null) height = a(imageView, "mMaxHeight");
        }
        return height;
    }
    /**
     * Uses the view's own setting while the view is still reachable, else the superclass value.
     */
    @Override
    public h c() {
        ImageView imageView = (ImageView) a.get();
        if (imageView != null) {
            return h.fromImageView(imageView);
        } else {
            return super.c();
        }
    }


    @Override
    public View d() {
        return g();
    }

    public ImageView g() {
        return (ImageView) super.d();
    }


    /**
     * An AnimationDrawable is started after being set; otherwise it only shows its first frame.
     */
    @Override
    protected void a(Drawable drawable, View view) {
        ((ImageView)view).setImageDrawable(drawable);
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }


    @Override
    protected void a(Bitmap bitmap, View view) {
        ((ImageView)view).setImageBitmap(bitmap);
    }
    // Reads a positive int field of ImageView by reflection; 0 if unset or unreadable
    private static int a(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            // Integer.MAX_VALUE is excluded, so an unbounded maximum also yields 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            com.c.a.c.d.a(e);
        }
        return value;
    }
}
