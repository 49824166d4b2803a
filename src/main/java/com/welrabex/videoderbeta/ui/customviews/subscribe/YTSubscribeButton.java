/*
 * Builds a compound view for a channel subscription: a themed toggle button with an icon, next to
 * a bubble showing a subscriber count or a custom label. The constructors build the child views
 * and drawables once. setSubscription supplies the data and the overridden invalidate redraws
 * everything from the current fields. A click checks sign-in and, for unsubscribing, asks for
 * confirmation before requestSubscription runs the request off the UI thread. A successful result
 * flips the local flag, stores it in SubscriptionManager and redraws.
 */
package com.welrabex.videoderbeta.ui.customviews.subscribe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.extractor.YtApiExtractor;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.BackgroundLoader;
import com.welrabex.videoderbeta.fragments.preferences.preferencefragment.dialogs.ConfirmDialog;
import com.welrabex.videoderbeta.ui.animation.CustomToast;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.evrolix.simpletutorialtooltip.internal.BackgroundShape;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.ColorUtil;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.yt_api.account.YtAccountStore;
import minelio.norderia.com.internal.api.yt_api.impl.subscribe.model.SubscribeArgument;
import minelio.norderia.com.internal.api.yt_api.impl.subscribe.model.SubscribeResponse;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class YTSubscribeButton extends LinearLayout
{
    /**
     * Left child: the toggle itself, whose text, icon, background and click listener all change
     * with the subscribed flag.
     */
    private AppCompatTextView subscribeButton;
    /**
     * Right child: the bubble holding the count or label; it is hidden when there is neither.
     */
    private AppCompatTextView countView;
    /**
     * Text and icon colour picked in initDrawables to contrast with the accent colour, and reused
     * on every redraw.
     */
    private int tintColor;
    private Drawable addIcon;
    private Drawable checkIcon;
    private StateListDrawable subscribedBackground;
    private StateListDrawable unsubscribedBackground;
    private SubscribeArgument subscribeArgument;
    private NumberFormat numberFormat;
    private boolean subscribed = false;
    /**
     * Raw count, formatted with the default-locale NumberFormat unless countLabel is set.
     */
    private long subscriberCount;
    /**
     * Takes priority over subscriberCount when it is not blank.
     */
    private String countLabel;
    private boolean rtl;

    /**
     * Each constructor delegates to initViews, so every instance gets the same children and
     * drawables whichever constructor inflation uses.
     */
    public YTSubscribeButton(Context context)
    {
        super(context);
        initViews(null);
    }

    public YTSubscribeButton(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews(attrs);

    }

    public YTSubscribeButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    public YTSubscribeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(attrs);
    }

    /**
     * Any state cached in SubscriptionManager for the channel URL overrides the passed flag, so a
     * toggle made in this session survives the view being rebound with older data. The argument
     * must not be null, because its URL is read before it is stored.
     */
    public void setSubscription(boolean subscribed, long subscriberCount, String countLabel, SubscribeArgument subscribeArgument)
    {
        this.subscribed = subscribed;
        final Boolean aBoolean = SubscriptionManager.getInstance().getSubscriptionState(subscribeArgument.getChannelUrl());
        if (aBoolean != null)
        {
            this.subscribed = aBoolean;
        }
        this.subscriberCount = subscriberCount;
        this.countLabel =
                countLabel;
        this.subscribeArgument = subscribeArgument;
        // Calls this class's invalidate override, which applies the new data to the children and
        // sets visibility.
        invalidate();
    }


    /**
     * Removes any existing children first, so the view always holds exactly the button and the
     * bubble in that order.
     */
    private void initViews(AttributeSet attrs)
    {
        // Read once; it decides margin side, bubble shape gravity, icon side and count padding for
        // the life of the view.
        rtl = VideoderUtils.isRtlLayout(getContext());

        // Placeholder argument until setSubscription is called
        subscribeArgument = new SubscribeArgument();
        // Placeholder data is blank, so the view stays hidden until setSubscription replaces
        // the argument.
        subscribeArgument.setChannelUrl("scajs");
        subscribeArgument.setData("");
        subscribeArgument.setChannelName("JaySeanVEVO");
        // Uses the default locale, so 1234567 formats as "1,234,567" in a locale that groups with
        // commas.
        numberFormat = NumberFormat.getInstance();
        removeAllViews();
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        subscribeButton = new AppCompatTextView(getContext());
        subscribeButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        subscribeButton.setGravity(Gravity.CENTER_VERTICAL);
        subscribeButton.setAllCaps(true);
        subscribeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        countView = new AppCompatTextView(getContext());
        // The 5dp gap goes on the side facing the button: left margin in left-to-right layouts,
        // right margin in right-to-left ones.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if(rtl)
            layoutParams.rightMargin = AppUtils.dpToPx(5);
        else
            layoutParams.leftMargin = AppUtils.dpToPx(5);
        countView.setLayoutParams(layoutParams);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        countView.setTypeface(null, Typeface.BOLD);
        countView.setTextColor(ATHUtil.resolveColor(getContext(), android.R.attr.textColorPrimary));
        countView.setGravity(Gravity.CENTER_VERTICAL);
        countView.setEllipsize(TextUtils.TruncateAt.END);


        // The bubble background is a rounded shape with a 9dp arrow; its gravity flips with layout
        // direction so the arrow sits on the side next to the button.
        BackgroundShape backgroundShape = new BackgroundShape.BackgroundShapeBuilder()
                .setPadding(0)
                .setCornerRadius((float) AppUtils.dpToPx(6))
                .setArrowSize((float) AppUtils.dpToPx(9))
                .setColor(ATHUtil.resolveColor(getContext(), R.attr.colorBackgroundElevation0))
                .setGravity(rtl ? 0 : 2)
                .build();
        backgroundShape.setArrowOffset(0);
        VideoderUtils.setBackgroundCompat(countView, backgroundShape);

        addView(subscribeButton);
        addView(countView);

        initDrawables();

        invalidate();
    }



    /**
     * Builds one pressed/normal background pair for each state, plus the two icons, all from the
     * current theme accent colour. It is run only from initViews, so a theme change does not reach
     * an existing view.
     */
    private void initDrawables()
    {
        final int accentColor = ThemeStore.accentColor(getContext());
        // The pressed shade is the accent shifted by a factor of 0.80, giving visible feedback on
        // touch.
        final int accentColorPressed = ColorUtil.shiftColor(accentColor, 0.80f);

        // Light accents get black text and icons; all other accents get white.
        tintColor = ColorUtil.isColorLight(accentColor) ? Color.BLACK : Color.WHITE;

        // 2dp radius, repeated eight times below because RoundRectShape takes an x and y radius
        // for each of the four corners.
        int corners = AppUtils.dpToPx(2);

        // Unsubscribed state: theme colour, shifted when pressed

        RoundRectShape normalRoundedRect = new RoundRectShape(new float[]{corners, corners, corners, corners,
                corners, corners, corners, corners}, null, null);
        ShapeDrawable normalShapeDrawable = new ShapeDrawable(normalRoundedRect);
        normalShapeDrawable.getPaint().setColor(accentColor);
        normalShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        normalShapeDrawable.getPaint().setDither(true);
        normalShapeDrawable.getPaint().setAntiAlias(true);

        // Shares the same shape with the normal drawable; only the paint colour differs.
        ShapeDrawable pressedShapeDrawable = new ShapeDrawable(normalRoundedRect);
        pressedShapeDrawable.getPaint().setColor(accentColorPressed);
        pressedShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        pressedShapeDrawable.getPaint().setDither(true);
        pressedShapeDrawable.getPaint().setAntiAlias(true);

        unsubscribedBackground = new StateListDrawable();
        unsubscribedBackground.setExitFadeDuration(100);
        // The pressed state must be added before the empty state set, because a StateListDrawable
        // uses the first match and an empty set matches every state.
        unsubscribedBackground.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable);
        unsubscribedBackground.addState(new int[]{}, normalShapeDrawable);


        // Subscribed state: shifted theme colour, shifted again when pressed

        final int backgroundColor = ColorUtil.shiftColor(accentColor, 1.20f);
        // The subscribed colour is the accent shifted by 1.20, and its pressed shade is that
        // colour shifted again by 0.80.
        final int backgroundColorPressed = ColorUtil.shiftColor(backgroundColor, 0.80f);
        RoundRectShape normalRoundedRect1 = new RoundRectShape(new float[]{corners, corners, corners, corners,
                corners, corners, corners, corners}, null, null);
        ShapeDrawable normalShapeDrawable1 = new ShapeDrawable(normalRoundedRect1);
        normalShapeDrawable1.getPaint().setColor(backgroundColor);
        normalShapeDrawable1.getPaint().setStyle(Paint.Style.FILL);
        normalShapeDrawable1.getPaint().setDither(true);
        normalShapeDrawable1.getPaint().setAntiAlias(true);

        ShapeDrawable pressedShapeDrawable1 = new ShapeDrawable(normalRoundedRect1);
        pressedShapeDrawable1.getPaint().setColor(backgroundColorPressed);
        pressedShapeDrawable1.getPaint().setStyle(Paint.Style.FILL);
        pressedShapeDrawable1.getPaint().setDither(true);
        pressedShapeDrawable1.getPaint().setAntiAlias(true);

        subscribedBackground = new StateListDrawable();
        subscribedBackground.setExitFadeDuration(100);
        subscribedBackground.addState(new int[]{android.R.attr.state_pressed}, pressedShapeDrawable1);
        subscribedBackground.addState(new int[]{}, normalShapeDrawable1);


        // Bounds are set explicitly because setCompoundDrawables draws with the drawable's own
        // bounds rather than its intrinsic size.
        addIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_add));
        DrawableCompat.setTint(addIcon, tintColor);
        addIcon.setBounds(0, 0, AppUtils.dpToPx(15), AppUtils.dpToPx(15));

        checkIcon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_check_inverse));
        DrawableCompat.setTint(checkIcon, tintColor);
        checkIcon.setBounds(0, 0, AppUtils.dpToPx(16), AppUtils.dpToPx(16));

    }

    /**
     * ensureLoggedIn returns true when there is no signed-in user, so the request is sent only
     * after that check returns false.
     */
    private OnClickListener subscribeListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(!ensureLoggedIn())
            {
                // The shared argument is changed in place to ask for a subscribe before it is
                // sent.
                subscribeArgument.setSubscribe(true);
                requestSubscription(subscribeArgument);
            }
        }
    };

    /**
     * Bound by invalidate while subscribed; unsubscribing needs a confirmation dialog naming the
     * channel.
     */
    private OnClickListener unsubscribeListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(!ensureLoggedIn())
            {
                new ConfirmDialog().show(getContext(), null, getContext().getString(R.string.unsubscribe_from, subscribeArgument.getChannelName()),
                        getContext().getString(R.string.unsubscribe), getContext().getString(R.string.cancel), new ConfirmDialog.Callback()
                        {
                            @Override
                            public void onConfirm()
                            {
                                subscribeArgument.setSubscribe(false);
                                requestSubscription(subscribeArgument);

                            }

                            // Cancelling leaves both the state and the argument unchanged.
                            @Override
                            public void onCancel()
                            {

                            }
                        });
            }
        }
    };

    /**
     * Overridden so that every redraw request also reapplies the subscription data to the
     * children.
     */
    @Override
    public void invalidate()
    {
        super.invalidate();
        // A missing argument or blank data hides the whole view. Returning here also means the
        // children are never touched if this runs before initViews has created them.
        if(subscribeArgument == null || AppUtils.StringUtils.isBlankOrInvalid(subscribeArgument.getData()))
        {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        countView.setText(getCountText());

        countView.setPadding(AppUtils.dpToPx(14), AppUtils.dpToPx(6), AppUtils.dpToPx(8), AppUtils.dpToPx(6));

        // Text, background, listener and icon are all chosen from the same flag, so they always
        // agree after a redraw.
        subscribeButton.setText(getContext().getString(subscribed? R.string.subscribed : R.string.subscribe));
        VideoderUtils.setBackgroundCompat(subscribeButton, subscribed? subscribedBackground : unsubscribedBackground);
        subscribeButton.setTextColor(tintColor);
        subscribeButton.setOnClickListener(subscribed? unsubscribeListener : subscribeListener);

        // The icon goes on the leading side: right in right-to-left layouts, left otherwise.
        if(rtl)
            subscribeButton.setCompoundDrawables(null, null, subscribed ? checkIcon : addIcon, null);
        else
            subscribeButton.setCompoundDrawables(subscribed ? checkIcon : addIcon, null, null, null);

        subscribeButton.setCompoundDrawablePadding(AppUtils.dpToPx(6));

        subscribeButton.setPadding(AppUtils.dpToPx(8), AppUtils.dpToPx(5), AppUtils.dpToPx(8), AppUtils.dpToPx(5));
        // Shown when either value has something to display; a count of 0 with a blank label hides
        // the bubble.
        countView.setVisibility(subscriberCount != 0 || !AppUtils.StringUtils.isBlankOrInvalid(countLabel) ? VISIBLE : GONE);

    }

    /**
     * Gives the label when it is set. Otherwise it gives the formatted count, with five leading
     * spaces in right-to-left layouts.
     */
    private String getCountText()
    {
        if(!AppUtils.StringUtils.isBlankOrInvalid(countLabel))
            return countLabel;

        if(rtl)
            return "     " + numberFormat.format(subscriberCount);
        return numberFormat.format(subscriberCount);
    }

    /**
     * Returns true when the caller must stop because nobody is signed in. In that case it also
     * opens sign-in when the context can do so.
     */
    private boolean ensureLoggedIn()
    {
        if(!YtAccountStore.loadAccountInfo(getContext(), true).hasUser())
        {
            MainView mainViewCallback = getMainTaskCallback();
            if(mainViewCallback != null)
                mainViewCallback.openSignIn();
            // Returns true even when no sign-in screen could be opened, so the click just does
            // nothing.
            return true;
        }

        return false;
    }

    /**
     * Sign-in can only be opened when the view sits directly in a context that implements
     * MainView; otherwise this gives null.
     */
    private MainView getMainTaskCallback()
    {
        if(getContext() instanceof MainView)
            return ((MainView) getContext());
        return null;
    }

    /**
     * Runs the subscribe or unsubscribe call through BackgroundLoader with a "please wait"
     * message. doInBackground reduces every outcome to a Boolean, which onResult turns into a
     * state change or an error toast.
     */
    private void requestSubscription(final SubscribeArgument argument)
    {
        new BackgroundLoader<Boolean>().load(getContext(), getContext().getString(R.string.please_wait), new BackgroundLoader.Task<Boolean>()
            {
                @Override
                public Boolean doInBackground()
                {
                    // If serialising fails, the object was already created, so the request still
                    // goes out with an empty JSON object instead of null.
                    JSONObject jarguments = null;
                    try
                    {
                        jarguments = new JSONObject();
                        // The request body has the form {"subscribeArgument": {...}}, with the
                        // fields that SubscribeArgument.toJson writes.
                        jarguments.put("subscribeArgument", argumentToJson(argument));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        YtApiExtractor.RunParams runParams = new YtApiExtractor.RunParams(14, jarguments);
                        YtApiExtractor ytApiExtractor = new YtApiExtractor(getContext(), runParams);
                        // Blocks this background thread until the extractor answers; the result is
                        // cast to a JSONObject.
                        JSONObject response = (JSONObject) ytApiExtractor.executeSync();
                        if(response != null)
                        {
                            SubscribeResponse subscribeResponse = new SubscribeResponse(response);
                            // Only a response that parses and reports success counts; null
                            // responses and thrown exceptions fall through to false.
                            if (subscribeResponse.isSuccess())
                                return true;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return false;
                }


                @Override
                public void runOnUiThread(Runnable task)
                {
                    // Work routed through this hook is posted to this view's message queue, so it
                    // runs on the UI thread that owns the view.
                    YTSubscribeButton.this.post(task);
                }

                @Override
                public void onResult(Boolean result)
                {
                    if (result)
                    {
                        // Toggles the current flag rather than reading the requested direction
                        // from the argument, then caches it under the channel URL so later
                        // setSubscription calls keep it.
                        subscribed = !subscribed;
                        SubscriptionManager.getInstance().setSubscriptionState(subscribeArgument.getChannelUrl(), subscribed);
                        invalidate();
                    }
                    else
                    {
                        // On failure the toast names the likely cause: no connection when the
                        // network is down, a generic error otherwise.
                        if(!AppUtils.NetworkUtils.isNetworkAvailable(getContext()))
                            CustomToast.makeText(getContext(), R.string.no_internet_connection).show();
                        else
                            CustomToast.makeText(getContext(), R.string.error).show();
                    }
                }

                // Lets toJson fill a new object, so a JSONException from it reaches the catch in
                // doInBackground.
                private JSONObject argumentToJson(SubscribeArgument subscribeArgument) throws JSONException
                {
                    JSONObject jobject = new JSONObject();
                    subscribeArgument.toJson(jobject);
                    return jobject;
                }
            });

    }
}
