/*
 * Adapts an ImageView to the image loader's ViewAware contract, supplying sizes and scale type
 * from the view and setting loaded bitmaps or drawables into it. When no layout size is known yet,
 * width and height fall back to ImageView's max-width and max-height. These are read from its
 * private fields by reflection and give 0 when that fails or no limit is set.
 */
package com.c.a.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class ImageViewAware extends ViewAware {

    public ImageViewAware(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        // A non-positive size from the base class means there is no usable measured size, so the
        // view's max width is tried instead.
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) width = getImageViewFieldValue(imageView, "mMaxWidth");
        }
        return width;
    }
    @Override
    public int getHeight() {
        int height = super.getHeight();
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) height = getImageViewFieldValue(imageView, "mMaxHeight");
        }
        return height;
    }
    @Override
    public ViewScaleType getScaleType() {
        // Uses the base class's scale type once the view is no longer reachable.
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        } else {
            return super.getScaleType();
        }
    }


    @Override
    public ImageView getWrappedView() {
        return (ImageView) super.getWrappedView();
    }


    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        ((ImageView)view).setImageDrawable(drawable);
        // An AnimationDrawable does not animate until started, so it is started after being set.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }


    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        ((ImageView)view).setImageBitmap(bitmap);
    }
    // Reads a positive int field of ImageView by reflection; 0 if unset or unreadable
    private static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            // Integer.MAX_VALUE is excluded so an unbounded maximum counts as unset: a max of 300
            // is returned, while MAX_VALUE gives 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            L.e(e);
        }
        return value;
    }
}
