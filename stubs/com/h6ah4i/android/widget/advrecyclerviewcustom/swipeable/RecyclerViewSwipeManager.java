/*
 * Stand-in for advrecyclerview's swipeable.RecyclerViewSwipeManager in the modified copy the app
 * uses (com.h6ah4i.android.widget.advrecyclerviewcustom); the copy is not served.
 */
package com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerviewcustom.utils.AbstractSwipeableItemViewHolder;

/**
 * Lets the rows of a list be swiped left or right. A row's container (the view returned by the
 * holder's getSwipeableContainerView(), else the row itself) follows the finger; let go past half
 * its width, or flung, it slides out and the adapter's action runs; otherwise it slides back.
 */
public class RecyclerViewSwipeManager {

    /**
     * Reaction flags (onGetSwipeReactionType): a direction takes 3 bits, value 2 means it can be
     * swiped.
     */
    public static final int REACTION_CAN_SWIPE_LEFT = 2;
    public static final int REACTION_CAN_SWIPE_RIGHT = 2 << 12;
    /** Background types (onSetSwipeBackground). */
    public static final int BACKGROUND_NEUTRAL = 0;
    public static final int BACKGROUND_LEFT = 1;
    public static final int BACKGROUND_RIGHT = 3;
    /** Results (onSwipeItem). */
    public static final int RESULT_CANCELED = 1;
    public static final int RESULT_SWIPED_LEFT = 2;
    public static final int RESULT_SWIPED_RIGHT = 4;

    /**
     * Every slide, back or out, uses this one fixed time, while the library has separate times for
     * sliding back and sliding out, and each can be set.
     */
    private static final long SLIDE_MS = 200;

    private SwipeableItemAdapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder swiping;
    private int reaction;
    private int background;
    private float downX;
    private float downY;
    private VelocityTracker velocity;

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
            return handle(ev);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent ev) {
            handle(ev);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
        }
    };

    /**
     * Takes the app's adapter, which must implement SwipeableItemAdapter, and returns the adapter
     * the list gets.
     */
    @SuppressWarnings("unchecked")
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        if (!(adapter instanceof SwipeableItemAdapter)) {
            throw new IllegalArgumentException("adapter does not implement the swipeable item adapter");
        }
        this.adapter = (SwipeableItemAdapter<RecyclerView.ViewHolder>) adapter;
        // The app's own adapter is returned as it is, while the library wraps it in an adapter of
        // its own and the list must be given that wrapper.
        return adapter;
    }

    /**
     * Starts handling swipes on the list.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(touchListener);
    }

    /** Returns true while a row is being swiped, so the list passes the events here. */
    private boolean handle(MotionEvent ev) {
        if (adapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                swiping = null;
                velocity = VelocityTracker.obtain();
                velocity.addMovement(ev);
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocity != null) {
                    velocity.addMovement(ev);
                }
                float dx = ev.getX() - downX;
                if (swiping == null) {
                    int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) <= slop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
                        return false;
                    }
                    if (!startSwipe(dx)) {
                        return false;
                    }
                }
                follow(dx);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasSwiping = swiping != null;
                if (wasSwiping) {
                    float vx = 0;
                    if (velocity != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        velocity.addMovement(ev);
                        velocity.computeCurrentVelocity(1000);
                        vx = velocity.getXVelocity();
                    }
                    release(ev.getX() - downX, vx, ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                }
                if (velocity != null) {
                    velocity.recycle();
                    velocity = null;
                }
                return wasSwiping;
            }
            default:
                return swiping != null;
        }
    }

    private boolean startSwipe(float dx) {
        View child = recyclerView.findChildViewUnder(downX, downY);
        if (child == null) {
            return false;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        reaction = adapter.onGetSwipeReactionType(holder, position, (int) (downX - child.getLeft()), (int) (downY - child.getTop()));
        if (!allowed(dx)) {
            return false;
        }
        swiping = holder;
        background = -1;
        recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private boolean allowed(float dx) {
        int flags = dx < 0 ? reaction & 7 : (reaction >> 12) & 7;
        return flags == 2;
    }

    private void follow(float dx) {
        if (!allowed(dx)) {
            dx = 0;
        }
        container(swiping).setTranslationX(dx);
        setBackground(dx < 0 ? BACKGROUND_LEFT : dx > 0 ? BACKGROUND_RIGHT : BACKGROUND_NEUTRAL);
    }

    private void setBackground(int type) {
        if (type != background && swiping.getAdapterPosition() != RecyclerView.NO_POSITION) {
            background = type;
            adapter.onSetSwipeBackground(swiping, swiping.getAdapterPosition(), type);
        }
    }

    private void release(float dx, float vx, boolean canceled) {
        final RecyclerView.ViewHolder holder = swiping;
        swiping = null;
        final View container = container(holder);
        int width = container.getWidth();
        int minFling = ViewConfiguration.get(recyclerView.getContext()).getScaledMinimumFlingVelocity() * 4;
        boolean flung = Math.abs(vx) > minFling && Math.signum(vx) == Math.signum(dx);
        final int result = canceled || !allowed(dx) || (Math.abs(dx) < width / 2f && !flung)
                ? RESULT_CANCELED : dx < 0 ? RESULT_SWIPED_LEFT : RESULT_SWIPED_RIGHT;
        if (result == RESULT_CANCELED) {
            slide(container, 0, new Runnable() {
                @Override
                public void run() {
                    finish(holder, result);
                }
            });
        } else {
            slide(container, dx < 0 ? -width : width, new Runnable() {
                @Override
                public void run() {
                    finish(holder, result);
                }
            });
        }
    }

    /** Asks the adapter for the result's action, runs it and puts the row where it says. */
    private void finish(RecyclerView.ViewHolder holder, int result) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        SwipeResultAction action = adapter.onSwipeItem(holder, position, result);
        View container = container(holder);
        if (action == null || action.getResultType() == SwipeResultAction.SLIDE_BACK) {
            container.animate().translationX(0).setDuration(SLIDE_MS).setListener(null).start();
        }
        if (action != null) {
            action.run();
        }
        if (action == null || action.getResultType() == SwipeResultAction.SLIDE_BACK) {
            background = -1;
            adapter.onSetSwipeBackground(holder, position, BACKGROUND_NEUTRAL);
        }
    }

    private void slide(View container, float to, final Runnable end) {
        container.animate().translationX(to).setDuration(SLIDE_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        }).start();
    }

    private static View container(RecyclerView.ViewHolder holder) {
        if (holder instanceof AbstractSwipeableItemViewHolder) {
            return ((AbstractSwipeableItemViewHolder) holder).getSwipeableContainerView();
        }
        return holder.itemView;
    }
}
