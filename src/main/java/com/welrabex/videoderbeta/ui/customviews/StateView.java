package com.welrabex.videoderbeta.ui.customviews;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty view that keeps a position of its screen across a recreation: the position is read
 * from the callback when the state is saved and handed back when it is restored. It needs an id.
 */
public class StateView extends View {

    public interface StateCallback {
        int getPosition();

        void setPosition(int position);
    }

    private StateCallback callback;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        if (callback != null) bundle.putInt("position", callback.getPosition());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        if (callback != null && bundle.containsKey("position")) callback.setPosition(bundle.getInt("position"));
    }
}
