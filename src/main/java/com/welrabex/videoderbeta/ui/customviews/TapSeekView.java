/*
 * Turns rapid taps on the view into a seek gesture and draws feedback for it. TapGestureListener
 * counts taps against a 300 ms window (600 ms once a sequence is running) and reports through
 * touchCallback. On each counted tap, touchCallback replaces the current RippleDrawer and
 * SeekIndicator and forwards start, step and end events to the SeekCallback set from outside. Both
 * drawers animate values with ValueAnimator and hold the view only through a WeakReference,
 * invalidating it each frame so onDraw paints the ripple, then the arrows and label, with one
 * shared Paint. Orientation and layout direction together choose the edge the ripple grows from
 * and the way the arrows point.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kabouzeid.appthemehelper.util.ColorUtil;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import minelio.norderia.com.internal.AppUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TapSeekView extends View
{
	private TapGestureListener tapListener;
	private RippleDrawer ripple;
	private SeekIndicator indicator;
	private SeekCallback callback;
	private Paint paint;
	private boolean rtl;
	private int textSize;
	/**
	 * Either 1 or 2; onTapAt compares it with rtl to pick the side, and it defaults to 1 when no
	 * attribute is given.
	 */
	private int orientation = 1;
	
	public TapSeekView(Context context)
	{
		super(context);
		
		readAttributes(null);
	}
	
	public TapSeekView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		
		readAttributes(attrs);
	}
	
	public TapSeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		readAttributes(attrs);
	}
	
	private void readAttributes(@Nullable AttributeSet attrs)
	{
		if (attrs != null)
		{
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.TapSeekView);
			// Index 0 is the first attribute of the TapSeekView styleable; the default 1 matches
			// the value used when there are no attributes.
			orientation = array.getInt(0, 1);
			array.recycle();
		}
		else
			orientation = 1;
		
		// Read once here, so a later change of layout direction does not reach an existing view.
		rtl = VideoderUtils.isRtlLayout(getContext());
		textSize = AppUtils.dpToPx(13f);
		// touchCallback is a field initializer, which Java runs after super() returns and before
		// this body, so it is already set here.
		tapListener = new TapGestureListener(touchCallback);
		// Goes through the override below, which accepts this listener because it is a
		// TapGestureListener.
		setOnTouchListener(tapListener);
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		// tapListener is null until readAttributes has run, so the guard covers calls that arrive
		// before that; while disabled, onTouch returns false and leaves the tap state alone.
		if (tapListener != null)
			tapListener.setEnabled(enabled);
	}
	
	public void setCallback(SeekCallback callback)
	{
		this.callback = callback;
	}
	
	/**
	 * Each counted tap stands for ten seconds, so the third counted tap of a sequence formats the
	 * string with 30.
	 */
	private String formatSeconds(int n)
	{
		return getResources().getString(R.string.n_seconds, n * 10);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// The ripple is painted first so the arrows and label sit on top; both reuse one Paint and
		// set its color before each shape.
		super.onDraw(canvas);
		
		if (ripple != null)
			ripple.draw(canvas, paint);
		
		if (indicator != null)
			indicator.draw(canvas, paint);
	}
	
	@Override
	public void setOnTouchListener(View.OnTouchListener l)
	{
		// Any listener that is not a TapGestureListener is dropped, so outside code cannot replace
		// the tap handling.
		if (l instanceof TapGestureListener)
			super.setOnTouchListener(l);
	}
	
	public void setOrientation(int orientation)
	{
		// Only drawers created by later taps use the new value; a ripple or indicator already
		// running keeps the side it was built with.
		this.orientation = orientation;
		invalidate();
	}
	
	private TapGestureListener.GestureCallback touchCallback = new TapGestureListener.GestureCallback()
	{
		@Override
		public void onTapAt(int num, float x, float y)
		{
			// The old ripple is cancelled before it is replaced, so its animator stops
			// invalidating the view.
			if (ripple != null)
				ripple.cancel();
			
			// The side the animation runs on depends on orientation and layout direction
			ripple = new RippleDrawer(TapSeekView.this, orientation == (rtl ? 2 : 1), Color.WHITE);
			ripple.start();
			float textAlpha = 0f;
			
			// The new label starts at the old one's current text alpha, so repeated taps keep it
			// visible instead of fading it in from zero each time.
			if (indicator != null)
			{
				textAlpha = indicator.getTextAlpha();
				indicator.cancelAnimators();
			}
			
			indicator = new SeekIndicator(TapSeekView.this, Color.WHITE, formatSeconds(num), textSize, textAlpha, orientation == (rtl ? 2 : 1));
			indicator.start();
			
			// num is the running tap count, so only the first counted tap of a sequence reports
			// the start.
			if (callback != null && num == 1)
				callback.onSeekStarted();
		}
		
		@Override
		public void onSequence(int length)
		{
			// length is the number of counted taps, for example 3 after three counted taps, passed
			// on as the seek position.
			if (callback != null)
				callback.onSeek(length);
		}
		
		@Override
		public void onSequenceEnd()
		{
			if (callback != null)
				callback.onSeekEnded();
		}
	};
	
	/**
	 * Counts taps in pairs: an UP while not armed only arms, and the next UP inside the window
	 * counts one tap and disarms. Trace: an UP at 0 ms arms, an UP at 200 ms counts tap 1, an UP
	 * at 700 ms arms again, and an UP at 1000 ms (gap 300 < 600) counts tap 2. A gap that is too
	 * long clears both the arm and the count.
	 */
	private static final class TapGestureListener implements OnTouchListener
	{
		public interface GestureCallback
		{
			void onTapAt(int num, float x, float y);
			
			void onSequence(int length);
			
			void onSequenceEnd();
		}
		
		/**
		 * True after an UP that has not yet been paired with a following one.
		 */
		private boolean armed;
		private long lastTapTime = 0;
		private Handler handler;
		private int tapCount = 0;
		private boolean enabled;
		
		@NonNull
		private GestureCallback callback;
		/**
		 * Runs once no UP arrives within the window. It reports the finished count through
		 * onSequence, or onSequenceEnd when no tap was counted, then clears all sequence state.
		 */
		private Runnable resetTask = () ->
		{
			if (tapCount > 0)
				callback.onSequence(tapCount);
			else
				callback.onSequenceEnd();
			
			armed = false;
			tapCount = 0;
		};
		
		public TapGestureListener(@NonNull GestureCallback callback)
		{
			this.callback = callback;
			// Uses the main looper so resetTask runs on the UI thread, where the view and
			// callbacks live.
			this.handler = new Handler(Looper.getMainLooper());
			enabled = true;
		}
		
		public void setEnabled(boolean enabled)
		{
			this.enabled = enabled;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning false here also stops the view from receiving the rest of the gesture.
			if (!enabled)
				return false;
			
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
				{
					// Each UP cancels the pending reset, so a sequence only ends after a full
					// quiet window.
					handler.removeCallbacks(resetTask);
					
					// A tap counts when it follows the previous one quickly enough;
					// once a sequence is running the allowed gap is doubled
					if (!armed)
						armed = true;
					else if (System.currentTimeMillis() - lastTapTime < 300 * (tapCount > 0 ? 2 : 1))
					{
						tapCount++;
						armed = false;
						callback.onTapAt(tapCount, event.getX(), event.getY());
					}
					else
					{
						armed = false;
						tapCount = 0;
					}
					
					// The window is 300 ms before any tap counts and 600 ms after, matching the
					// gap test above.
					handler.postDelayed(resetTask, 300 * (tapCount > 0 ? 2 : 1));
					// Stamped after the test, so the next UP measures its gap from this one.
					lastTapTime = System.currentTimeMillis();
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				{
					// Cancel clears the count and the arm but leaves any pending resetTask queued.
					armed = false;
					tapCount = 0;
				}
			}
			
			// Returning true for every action, DOWN included, keeps the following UP events coming
			// to this listener.
			return true;
		}
	}
	
	/**
	 * Maps time to progress with 1 - base^(-x/decay) + offset*x, scaled so that input 0 gives 0
	 * and input 1 gives 1.
	 */
	private static final class ExponentialInterpolator implements TimeInterpolator
	{
		private final float base;
		private final float offset;
		private final float decay;
		private final float scale;
		
		public ExponentialInterpolator(float base, float decay, float offset)
		{
			this.base = base;
			this.offset = offset;
			// Stored as a reciprocal, so curve multiplies by it instead of dividing.
			this.decay = 1.0f / decay;
			// Normalizes the end point: with base 400, decay 1.4 and offset 0, curve(1) is about
			// 0.986, so scale is about 1.014.
			this.scale = 1.0f / curve(1.0f);
		}
		
		private float curve(float x)
		{
			return (1.0f - (float) Math.pow(base, -x * decay)) + (offset * x);
		}
		
		@Override
		public float getInterpolation(float input)
		{
			// With the ripple's parameters, input 0.5 gives about 0.89, so most of the keyframe
			// path is covered in the first half of the duration.
			return curve(input) * scale;
		}
	}
	
	/**
	 * Draws a large circle centered on the left or right edge, with its alpha driven by an
	 * animator.
	 */
	private static class RippleDrawer implements AnimatorUpdateListener
	{
		private WeakReference<View> viewRef;
		private int color;
		private boolean alignRight;
		private ValueAnimator animator;
		private float value;
		
		public RippleDrawer(View view, boolean alignRight, int color)
		{
			viewRef = new WeakReference<>(view);
			this.color = color;
			this.alignRight = alignRight;
		}
		
		public void start()
		{
			// The alpha factor rises to 0.28, holds, then falls back to 0, so the ripple appears
			// and vanishes within one 1600 ms run.
			animator = ValueAnimator.ofFloat(0.0f, 0.15f, 0.28f, 0.28f, 0.15f, 0.0f);
			animator.setDuration(1600);
			animator.setInterpolator(new ExponentialInterpolator(400f, 1.4f, 0f));
			animator.addUpdateListener(this);
			animator.start();
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation)
		{
			value = (float) animation.getAnimatedValue();
			View view = getView();
			
			// Once the view has been collected there is nothing left to repaint, so the animator
			// is stopped.
			if (view != null)
				view.invalidate();
			else
				cancel();
		}
		
		private void cancel()
		{
			if (animator != null)
				animator.cancel();
		}
		
		private View getView()
		{
			return viewRef == null ? null : viewRef.get();
		}
		
		public void draw(Canvas canvas, Paint paint)
		{
			View view = getView();
			
			if (view != null)
			{
				// The color's alpha is adjusted by the animated value, which runs between 0 and
				// 0.28.
				paint.setColor(ColorUtil.adjustAlpha(color, value));
				
				// The radius equals the view width and the center sits on the chosen edge at mid
				// height, so along the middle row the circle reaches the opposite edge.
				if (alignRight)
					canvas.drawCircle(view.getWidth(), view.getHeight() / 2f, view.getWidth(), paint);
				else
					canvas.drawCircle(0, view.getHeight() / 2f, view.getWidth(), paint);
			}
		}
	}
	
	/**
	 * Three triangular arrows that pulse one after another, with a label below them; reversed
	 * makes the arrows point toward larger x.
	 */
	private static class SeekIndicator
	{
		private float arrowWidth;
		private float arrowHeight;
		private WeakReference<View> viewRef;
		private boolean reversed;
		private int color;
		/**
		 * Each alpha is written by its own animator listener and read in draw.
		 */
		private float leftAlpha, middleAlpha, rightAlpha, textAlpha;
		private int textSize;
		private String label;
		
		private ValueAnimator pulseAnimator;
		private ValueAnimator pulseDelayedAnimator;
		private ValueAnimator pulseDelayed2Animator;
		private ValueAnimator textAnimator;
		/**
		 * Text alpha carried over from the indicator this one replaces.
		 */
		private float startAlpha;
		
		private List<Point> leftArrow;
		private List<Point> middleArrow;
		private List<Point> rightArrow;
		
		/**
		 * All four listeners follow one pattern: cancel every animator once the view is gone,
		 * otherwise store their value and repaint.
		 */
		private AnimatorUpdateListener leftListener = new AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				View view = getView();
				
				if (view == null)
					cancelAnimators();
				else
				{
					leftAlpha = (float) animation.getAnimatedValue();
					view.invalidate();
				}
			}
		};
		
		private AnimatorUpdateListener middleListener = new AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				View view = getView();
				
				if (view == null)
					cancelAnimators();
				else
				{
					middleAlpha = (float) animation.getAnimatedValue();
					view.invalidate();
				}
			}
		};
		
		private AnimatorUpdateListener rightListener = new AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				View view = getView();
				
				if (view == null)
					cancelAnimators();
				else
				{
					rightAlpha = (float) animation.getAnimatedValue();
					view.invalidate();
				}
			}
		};
		
		private AnimatorUpdateListener textListener = new AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					View view = getView();
					
					if (view == null)
						cancelAnimators();
					else
					{
						textAlpha = (float) animation.getAnimatedValue();
						view.invalidate();
					}
				}
			};
		
		public SeekIndicator(View view, int color, String label, int textSize, float textStartAlpha, boolean reversed)
		{
			this.reversed = reversed;
			this.color = color;
			this.viewRef = new WeakReference<>(view);
			arrowWidth = AppUtils.dpToPx(18f);
			arrowHeight = AppUtils.dpToPx(22f);
			this.textSize = textSize;
			this.label = label;
			startAlpha = textStartAlpha;
		}
		
		public float getTextAlpha()
		{
			return textAlpha;
		}
		
		public void start()
		{
			// Stops animators from an earlier start, so two sets never write the same alphas.
			cancelAnimators();
			
			// Each arrow fades in, holds and fades out over 400 ms. The 0, 100 and 200 ms start
			// delays make the pulse run from leftArrow to rightArrow, about 600 ms in all.
			pulseAnimator = ValueAnimator.ofFloat(0f, 1f, 1f, 0f);
			pulseAnimator.setDuration(400);
			pulseAnimator.addUpdateListener(leftListener);
			pulseAnimator.start();
			
			pulseDelayedAnimator = ValueAnimator.ofFloat(0f, 1f, 1f, 0f);
			pulseDelayedAnimator.setDuration(400);
			pulseDelayedAnimator.setStartDelay(100);
			pulseDelayedAnimator.addUpdateListener(middleListener);
			pulseDelayedAnimator.start();
			
			pulseDelayed2Animator = ValueAnimator.ofFloat(0f, 1f, 1f, 0f);
			pulseDelayed2Animator.setDuration(400);
			pulseDelayed2Animator.setStartDelay(200);
			pulseDelayed2Animator.addUpdateListener(rightListener);
			pulseDelayed2Animator.start();
			
			// Text goes from the carried-over alpha to full, holds across the middle keyframes and
			// fades out in the last one, over 800 ms.
			textAnimator = ValueAnimator.ofFloat(startAlpha, 1f, 1f, 1f, 0f);
			textAnimator.setDuration(800);
			textAnimator.addUpdateListener(textListener);
			textAnimator.start();
		}
		
		private View getView()
		{
			return viewRef == null ? null : viewRef.get();
		}
		
		private void cancelAnimators()
		{
			if (pulseAnimator != null)
				pulseAnimator.cancel();
			
			if (pulseDelayedAnimator != null)
				pulseDelayedAnimator.cancel();
			
			if (pulseDelayed2Animator != null)
				pulseDelayed2Animator.cancel();
			
			if (textAnimator != null)
				textAnimator.cancel();
		}
		
		public void draw(Canvas canvas, Paint paint)
		{
			View view = getView();
			
			if (view != null)
			{
				// Arrow positions are computed on the first draw from the view size at that
				// moment; a later resize keeps them until a new indicator is made.
				if (VideoderUtils.isNullOrEmpty(leftArrow))
					layoutArrows(view);
				
				paint.setColor(ColorUtil.adjustAlpha(color, leftAlpha));
				drawArrow(canvas, leftArrow, paint);
				
				paint.setColor(ColorUtil.adjustAlpha(color, middleAlpha));
				drawArrow(canvas, middleArrow, paint);
				
				paint.setColor(ColorUtil.adjustAlpha(color, rightAlpha));
				drawArrow(canvas, rightArrow, paint);
				
				paint.setColor(ColorUtil.adjustAlpha(color, textAlpha));
				paint.setTextSize(textSize);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setTextAlign(Align.CENTER);
				// The label is centered horizontally, with its baseline 1.7 arrow heights below
				// the vertical center, under the arrows.
				canvas.drawText(label, (int) (view.getWidth() / 2f), (int) (view.getHeight() / 2f + arrowHeight * 1.7f), paint);
			}
		}
		
		private void drawArrow(Canvas canvas, List<Point> arrow, Paint paint)
		{
			Path path = new Path();
			
			for (int i = 0; i < arrow.size(); i++)
			{
				if (i == 0)
					path.moveTo(arrow.get(i).x, arrow.get(i).y);
				else
					path.lineTo(arrow.get(i).x, arrow.get(i).y);
			}
			
			// Returns to the first point before closing; with Paint's default fill style the three
			// points give a filled triangle.
			path.lineTo(arrow.get(0).x, arrow.get(0).y);
			path.close();
			
			canvas.drawPath(path, paint);
		}
		
		/**
		 * Each arrow is a triangle arrowWidth wide and arrowHeight tall, and the three sit side by
		 * side across the center. When reversed, leftArrow spans -1.5 to -0.5 widths from center
		 * and points right. Otherwise leftArrow spans +1.5 to +0.5 and points left, so the list
		 * names follow pulse order, not screen position.
		 */
		private void layoutArrows(View view)
		{
			if (reversed)
			{
				leftArrow = new ArrayList<>();
				leftArrow.add(new Point((int) (view.getWidth() / 2f - arrowWidth * 1.5f), (int) (view.getHeight() / 2f - arrowHeight * .5f)));
				leftArrow.add(new Point((int) (view.getWidth() / 2f - arrowWidth * 1.5f), (int) (view.getHeight() / 2f + arrowHeight * .5f)));
				leftArrow.add(new Point((int) (view.getWidth() / 2f - arrowWidth * .5f), (int) (view.getHeight() / 2f)));
				middleArrow = new ArrayList<>();
				middleArrow.add(new Point((int) (view.getWidth() / 2f - arrowWidth * .5f), (int) (view.getHeight() / 2f - arrowHeight * .5f)));
				middleArrow.add(new Point((int) (view.getWidth() / 2f - arrowWidth * .5f), (int) (view.getHeight() / 2f + arrowHeight * .5f)));
				middleArrow.add(new Point((int) (view.getWidth() / 2f + arrowWidth * .5f), (int) (view.getHeight() / 2f)));
				rightArrow = new ArrayList<>();
				rightArrow.add(new Point((int) (view.getWidth() / 2f + arrowWidth * .5f), (int) (view.getHeight() / 2f - arrowHeight * .5f)));
				rightArrow.add(new Point((int) (view.getWidth() / 2f + arrowWidth * .5f), (int) (view.getHeight() / 2f + arrowHeight * .5f)));
				rightArrow.add(new Point((int) (view.getWidth() / 2f + arrowWidth * 1.5f), (int) (view.getHeight() / 2f)));
			}
			else
			{
				leftArrow = new ArrayList<>();
				leftArrow.add(new Point((int) (view.getWidth() / 2f + arrowWidth * 1.5f), (int) (view.getHeight() / 2f - arrowHeight * .5f)));
				leftArrow.add(new Point((int) (view.getWidth() / 2f + arrowWidth * 1.5f), (int) (view.getHeight() / 2f + arrowHeight * .5f)));
				leftArrow.add(new Point((int) (view.getWidth() / 2f + arrowWidth * .5f), (int) (view.getHeight() / 2f)));
				middleArrow = new ArrayList<>();
				middleArrow.add(new Point((int) (view.getWidth() / 2f + arrowWidth * .5f), (int) (view.getHeight() / 2f - arrowHeight * .5f)));
				middleArrow.add(new Point((int) (view.getWidth() / 2f + arrowWidth * .5f), (int) (view.getHeight() / 2f + arrowHeight * .5f)));
				middleArrow.add(new Point((int) (view.getWidth() / 2f - arrowWidth * .5f), (int) (view.getHeight() / 2f)));
				rightArrow = new ArrayList<>();
				rightArrow.add(new Point((int) (view.getWidth() / 2f - arrowWidth * .5f), (int) (view.getHeight() / 2f - arrowHeight * .5f)));
				rightArrow.add(new Point((int) (view.getWidth() / 2f - arrowWidth * .5f), (int) (view.getHeight() / 2f + arrowHeight * .5f)));
				rightArrow.add(new Point((int) (view.getWidth() / 2f - arrowWidth * 1.5f), (int) (view.getHeight() / 2f)));
			}
		}
	}
	
	@Retention(RetentionPolicy.SOURCE)
	public @interface Orientation
	{
	}
	
	/**
	 * Gets onSeekStarted on the first counted tap and onSeek with the count when a sequence times
	 * out. onSeekEnded comes when a window passes with no counted tap.
	 */
	public interface SeekCallback
	{
		void onSeekStarted();
		
		void onSeek(int position);
		
		void onSeekEnded();
	}
}
