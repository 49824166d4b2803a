package com.norderia.storyboard.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.norderia.storyboard.listener.PositionListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the storyboard frame for a seek position. A storyboard is a set of page images, each a
 * grid of columns x rows frames; frame n covers positions n * interval up to the next.
 */
public class StoryboardProvider implements PositionListener {

    public interface UrlSource {
        /**
         * URL of page imageIndex, or null when there is none.
         */
        String getImageUrl(int imageIndex);
    }

    public static class Params {
        final int imageCount;
        final int frameWidth;
        final int frameHeight;
        final int columns;
        final int rows;
        final int interval;

        public Params(int imageCount, int frameWidth, int frameHeight, int columns, int rows, int interval) {
            this.imageCount = imageCount;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.columns = columns;
            this.rows = rows;
            this.interval = interval;
        }
    }

    private final Context context;
    private final UrlSource urlSource;
    private final Params params;
    private final Map<Integer, Bitmap> pages = new HashMap<>();
    private Drawable placeholder;
    private int wantedPosition = -1;

    public StoryboardProvider(Context context, UrlSource urlSource, Params params) {
        this.context = context;
        this.urlSource = urlSource;
        this.params = params;
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Shows the frame at once when its page is loaded; otherwise shows the placeholder and loads
     * the page, then shows the frame of the position wanted by then.
     */
    @Override
    public void onPositionChanged(final ImageView imageView, final int position) {
        wantedPosition = position;
        int perPage = params.columns * params.rows;
        if (perPage <= 0 || params.interval <= 0 || params.imageCount <= 0) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        final int frame = position / params.interval;
        final int page = Math.min(frame / perPage, params.imageCount - 1);
        Bitmap bitmap = pages.get(page);
        if (bitmap != null) {
            showFrame(imageView, bitmap, frame % perPage);
            return;
        }
        imageView.setImageDrawable(placeholder);
        String url = urlSource.getImageUrl(page);
        if (url == null) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    return;
                }
                pages.put(page, loadedImage);
                // the position wanted now: a drag may have moved on while the page loaded, and the
                // image loader drops a second load of the same page while this one runs
                onPositionChanged(imageView, wantedPosition);
            }
        });
    }

    /**
     * Crops frame index of the page; frames run left to right, then top to bottom.
     */
    private void showFrame(ImageView imageView, Bitmap page, int index) {
        int w = params.frameWidth, h = params.frameHeight;
        int x = (index % params.columns) * w, y = (index / params.columns) * h;
        if (w <= 0 || h <= 0 || x + w > page.getWidth() || y + h > page.getHeight()) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(page, x, y, w, h)));
    }
}
