/*
 * Shows a list of preferred downloads in a swipeable RecyclerView, with a header row at adapter
 * position 0 and each later position p showing downloads[p-1]. Each download row binds title,
 * duration, thumbnail, uploader, views and date, plus two radio groups that act as one format
 * choice. Checking a format replaces that list entry with a copy carrying the new format and
 * reports it to DownloadActionListener. A left swipe marks one row as selected in
 * selectedPosition, and a right swipe either clears that selection or removes the row through the
 * MainView settings. Positions handed to the listener are list indexes, one less than adapter
 * positions.
 */
package com.welrabex.videoderbeta.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.base.MainView;
import com.welrabex.videoderbeta.taskmanager.model.download.DownloadFormat;
import com.welrabex.videoderbeta.taskmanager.model.download.PreferredDownload;
import com.welrabex.videoderbeta.ui.animation.BottomScrimPostprocessor;
import com.welrabex.videoderbeta.utils.VideoOptionMenu;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerviewcustom.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerviewcustom.utils.AbstractSwipeableItemViewHolder;
import com.kabouzeid.appthemehelper.ThemeStore;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import minelio.norderia.com.internal.model.Media;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.SectionItem;
import minelio.norderia.com.internal.AppUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class DownloadOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeableItemAdapter {
    private ArrayList<PreferredDownload> downloads;
    private Context context;
    private MainView downloadManager;
    private NumberFormat numberFormat;
    private String byLabel;
    private String viewsLabel;
    /**
     * Height in pixels given to the header row at position 0; with the default 0 the header takes
     * no space. It is public and is read on each header bind, so a new value shows after that row
     * is rebound.
     */
    public int collapsedHeight =0;
    /**
     * Adapter position of the row selected by a left swipe, or -1 for none. The swipe actions and
     * applyFormatOption write it, and bindItem reads it to decide which row keeps its slide.
     */
    public int selectedPosition = -1;
    /**
     * One postprocessor instance shared by every thumbnail request this adapter builds.
     */
    private BottomScrimPostprocessor imageOptions;
    private DownloadActionListener listener;

    /**
     * The labels and the NumberFormat are resolved once here and reused on every bind;
     * NumberFormat.getInstance() uses the default locale. Stable ids are turned on, so getItemId
     * must give each row an id that follows its item.
     */
    public DownloadOptionsAdapter(Context context, ArrayList<PreferredDownload> downloads, MainView downloadManager, DownloadActionListener listener) {
        this.downloads = downloads;
        this.downloadManager = downloadManager;
        this.context = context;
        this.listener = listener;
        this.numberFormat = NumberFormat.getInstance();
        this.byLabel = context.getString(R.string.by);
        this.viewsLabel = context.getString(R.string.views);
        imageOptions = new BottomScrimPostprocessor();
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The header gets the fixed id 32, and a download row uses the hashCode of its media id,
        // so a row's id follows its media rather than its position.
        return position==0?32:downloads.get(position-1).getMedia().getMediaId().hashCode();
    }

    @Override
    public int getItemViewType(int i) {
        // Header and download rows share view type 0; they differ only in how bindPosition fills
        // them.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createDownloadViewHolder(viewGroup, viewType);
    }

    /**
     * Only view type 0 inflates a row; any other type returns null.
     */
    public DownloadViewHolder createDownloadViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selection, parent, false);
                return new DownloadViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DownloadViewHolder) holder, position);
    }

    public void bindItem(DownloadViewHolder viewHolder, int position) {
        viewHolder.bindPosition(position);
        // the selected item keeps its swiped slide amount
        viewHolder.setSwipeItemHorizontalSlideAmount(selectedPosition == position ? -65536.0F : 0.0F);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still yields a count of 1.
        return downloads.size()+1;
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder viewHolder, int position, int type) {
        updateSwipeBackground((DownloadViewHolder) viewHolder, position, type);
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder viewHolder, int position, int x, int y) {
        return getSwipeFlags((DownloadViewHolder) viewHolder, position, x, y);
    }

    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder viewHolder, int position, int result) {
        return createSwipeAction((DownloadViewHolder) viewHolder, position, result);
    }

    //Swipe reaction and callbacks
    public SwipeResultAction createSwipeAction(DownloadViewHolder holder, int position, int result) {
        // A left swipe selects the row. A right swipe clears the selection when it hits the
        // selected row and removes the row otherwise. Any other result yields null.
        SwipeResultAction ret = null;
        switch (result) {
            case RecyclerViewSwipeManager.RESULT_SWIPED_LEFT: {
                ret = new SwipeSelectAction(this, position);
            }
            break;
            case RecyclerViewSwipeManager.RESULT_SWIPED_RIGHT: {
                if(position == selectedPosition)
                    ret = new SwipeResetAction(this, position);
                else
                    ret = new SwipeRemoveAction(this, position);
            }
            break;
        }
        return ret;
    }

    public void updateSwipeBackground(DownloadViewHolder viewHolder, int position, int type) {
        // The header row never shows swipe backgrounds, which matches getSwipeFlags giving it no
        // swipe reactions.
        if(position==0) return;
        // The neutral background hides both parts, a left swipe shows only the right part and a
        // right swipe only the left. Other values leave them as they are.
        switch (type) {
            case RecyclerViewSwipeManager.BACKGROUND_NEUTRAL:
                viewHolder.rightPart.setVisibility(View.GONE);
                viewHolder.leftPart.setVisibility(View.GONE);
                break;
            case RecyclerViewSwipeManager.BACKGROUND_LEFT: {
                viewHolder.rightPart.setVisibility(View.VISIBLE);
                viewHolder.leftPart.setVisibility(View.GONE);
            }
            break;
            case RecyclerViewSwipeManager.BACKGROUND_RIGHT: {
                viewHolder.rightPart.setVisibility(View.GONE);
                viewHolder.leftPart.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    //The header row at position 0 can't be swiped
    public int getSwipeFlags(DownloadViewHolder holder, final int position, int x, int y) {
        int flags = 0;
        if(position > 0) {
            flags = RecyclerViewSwipeManager.REACTION_CAN_SWIPE_LEFT | RecyclerViewSwipeManager.REACTION_CAN_SWIPE_RIGHT;
        }
        return flags ;
    }

    //Marks the swiped item as selected.
    private static class SwipeSelectAction extends SwipeResultActionMoveToSwipedDirection {
        private DownloadOptionsAdapter adapter;
        private final int position;

        SwipeSelectAction(DownloadOptionsAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // The assignment inside the notify call stores the new selection before the row is
            // rebound, so bindItem already sees it. The old row is rebound as well, which puts its
            // slide back to 0; swiping the already selected row notifies only once.
            int prev = adapter.selectedPosition;
            adapter.notifyItemChanged(adapter.selectedPosition = position);
            if (prev != -1 && prev != position)
                adapter.notifyItemChanged(prev);

        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // adapter is null from here on, so onPerformAction() would throw if it ran after this.
            adapter = null;
        }
    }

    //This is where we undo the selection
    private static class SwipeResetAction extends SwipeResultActionDefault {
        private DownloadOptionsAdapter adapter;
        private final int position;

        SwipeResetAction(DownloadOptionsAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // The selection is cleared before the notify, so the rebind gives this row a slide of
            // 0.
            adapter.selectedPosition = -1;
            adapter.notifyItemChanged(position);
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }
    }

    //Removes the swiped item from the list.
    private static class SwipeRemoveAction extends SwipeResultActionRemoveItem {
        private DownloadOptionsAdapter adapter;
        private final int position;

        SwipeRemoveAction(DownloadOptionsAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // The selection is cleared and the previously selected row rebound before the removal,
            // so that row is drawn with no slide. The removal below casts context to MainView, so
            // this swipe needs the adapter to have been built with a MainView context, or the cast
            // throws.
            int prev = adapter.selectedPosition;
            adapter.selectedPosition = -1;

            if(prev != -1)
                adapter.notifyItemChanged(prev);

            //removing it from the list
            adapter.listener.onDownloadRemoved(((MainView) adapter.context).getSettings().removeDownload(adapter.downloads.get(position-1), true), position-1);
            // Uses the adapter position, one more than the list index that was passed to
            // onDownloadRemoved.
            adapter.notifyItemRemoved(position);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }
    }

    /**
     * Serves both the header and download rows. container is the part the swipe moves, while
     * leftPart and rightPart are the backgrounds it uncovers, toggled by updateSwipeBackground
     * during swipes and by slideAnimator. As an inner class it reads the adapter's downloads,
     * labels and selection.
     */
    public class DownloadViewHolder extends AbstractSwipeableItemViewHolder {
        protected SimpleDraweeView thumbnail;
        protected TextView durationText;
        protected TextView channelText;
        protected TextView titleText;
        protected TextView viewsText;
        protected TextView uploadedText;
        protected TextView selectedOptionText;
        public LinearLayout container;


        /**
         * Top padding in pixels for the first download row, taken from the _6dp dimension in the
         * constructor.
         */
        private int paddingPx=0;

        protected View shareButton;
        public View leftPart;
        public LinearLayout rightPart;
        protected FormatSelector formatSelector;
        public SlideAnimationListener slideAnimator;

        public DownloadViewHolder(View v) {
            super(v);
            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.container);
            container = linearLayout;
            // Lets code that holds only the container view reach this holder through getTag().
            container.setTag(this);

            leftPart = v.findViewById(R.id.part_left);
            rightPart = (LinearLayout) v.findViewById(R.id.part_right);

            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.image);
            // A flat theme color is shown in the thumbnail until the image loads.
            thumbnail.getHierarchy().setPlaceholderImage(new ColorDrawable(ATHUtil.resolveColor(itemView.getContext(), R.attr.dividerBackgroundElevation2)));
            durationText = (TextView) itemView.findViewById(R.id.duration);
            titleText = (TextView) itemView.findViewById(R.id.title);
            selectedOptionText = (TextView) itemView.findViewById(R.id.selected_option);
            //selection setup
            formatSelector = new FormatSelector(itemView);
            paddingPx = (int) context.getResources().getDimension(R.dimen._6dp);

            //the swipeable parts
            slideAnimator = new SlideAnimationListener(container, leftPart, rightPart);

            channelText = (TextView) itemView.findViewById(R.id.channel_title);
            viewsText = (TextView) itemView.findViewById(R.id.views);
            uploadedText = (TextView) itemView.findViewById(R.id.uploaded_on);

            shareButton = itemView.findViewById(R.id.share);

            // Has to run after shareButton is assigned above, because it tints that view.
            setupFormatButtons();
        }

        /**
         * Tints the format radio buttons and the share icon with the theme colors.
         */
        private void setupFormatButtons() {
            ThemeStore.primaryColor(itemView.getContext());
            int accentColor = ThemeStore.accentColor(itemView.getContext());
            // All eight format buttons across both radio groups; a button missing from this list
            // keeps its default tint.
            int[] buttonIds = new int[]{R.id.option_m4a, R.id.option_mp3, R.id.option_1080, R.id.option_720,
                    R.id.option_480, R.id.option_360, R.id.option_240, R.id.option_144};
            boolean darkTheme = ThemeStore.isDark(itemView.getContext());
            for(int id : buttonIds) {
                TintHelper.setTint((RadioButton) itemView.findViewById(id), accentColor, darkTheme);
            }

            TintHelper.setTint((ImageView) shareButton,
                    ATHUtil.resolveColor(itemView.getContext(), android.R.attr.textColorPrimary));
        }

        @Override
        public View getSwipeableContainerView() {
            // The swipe manager translates this view; leftPart and rightPart stay in place behind
            // it.
            return container;
        }

        /**
         * Position 0 collapses the row into the header, and any other position p fills it from
         * downloads[p-1]. Every field is set on each bind, because a recycled holder still carries
         * the previous row's state.
         */
        public void bindPosition(int position) {

            if (position == 0) {
                container.setVisibility(View.GONE);
                rightPart.setVisibility(View.GONE);
                leftPart.setVisibility(View.GONE);

                // Header height becomes collapsedHeight, so with 0 it takes no space. Setting the
                // params back is what makes the view lay out again after the height change.
                itemView.getLayoutParams().height = collapsedHeight;
                itemView.setLayoutParams(itemView.getLayoutParams());
            } else {
                itemView.getLayoutParams();
                // It has to be reset because a holder last used for the header still carries
                // collapsedHeight.
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(itemView.getLayoutParams());
                PreferredDownload preferredDownload = downloads.get(position - 1);
                titleText.setText(preferredDownload.getMedia().getTitle());
                durationText.setText(VideoderUtils.formatDurationHms(preferredDownload.getMedia().getDuration()));
                String selectedOptionText = preferredDownload.getPreferredType().getText().toUpperCase() + " " + context.getString(R.string.selected);
                this.selectedOptionText.setText(selectedOptionText);

                //image
                ImageRequest imageRequest;
                // A new request and controller on each bind replace any image left from a recycled
                // row. The medium-resolution thumbnail URL is run through the shared
                // postprocessor.
                imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(preferredDownload.getMedia().getThumbnailMediumResUrl()))
                        .setPostprocessor(imageOptions)
                        .build();
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                builder.setImageRequest(imageRequest);
                thumbnail.setController(builder.build());
                //end image

                //format selection
                formatSelector.bindPosition(position);

                //uploader, views and upload date
                if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{preferredDownload.getMedia().getUploaderName()})) {
                    // Shown as the by label, a space, and the name when the name passes the
                    // blank-or-invalid check. Otherwise it is set to empty, so a recycled holder
                    // drops the old uploader.
                    channelText.setText(byLabel + " " + preferredDownload.getMedia().getUploaderName());
                } else {
                    channelText.setText("");
                }

                // A ready-made view count string wins. Otherwise a positive numeric count is
                // formatted with the locale and followed by the views label; with comma grouping,
                // 1234567 becomes "1,234,567" plus the label. A count of 0 or below leaves the
                // text empty.
                String vCount = "";
                if (!AppUtils.StringUtils.isBlankOrInvalid(new String[]{preferredDownload.getMedia().getViewCountString()})) {
                    vCount = preferredDownload.getMedia().getViewCountString();
                } else if (preferredDownload.getMedia().getViewCount() > 0) {
                    vCount = numberFormat.format(preferredDownload.getMedia().getViewCount()) + " " + viewsLabel;
                }
                viewsText.setText(vCount);

                // The release date is shown exactly as the media returns it.
                uploadedText.setText(preferredDownload.getMedia().getReleaseDate());

                //opening the video on view click
                container.setClickable(true);
                // Each bind creates new click listeners bound to this row's media, so a recycled
                // holder never opens the previous row's media.
                container.setOnClickListener(new MediaClickListener(preferredDownload.getMedia()));

                shareButton.setOnClickListener(new SectionItemClickListener(preferredDownload.getMedia()));
            }

            // Only the first download row, position 1, gets top padding. Every other row, header
            // included, is reset to none because holders are recycled.
            if (position == 1) {
                itemView.setPadding(0, paddingPx, 0, 0);
            } else {
                itemView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Animates the container sideways and shows the background on the side it uncovers. Each start
     * cancels the running animator, so at most one slide runs per row at a time. The target is 70%
     * of the screen width, for example 756 px on a 1080 px wide display.
     */
    public class SlideAnimationListener implements ValueAnimator.AnimatorUpdateListener {
        private ValueAnimator animator;
        /**
         * Screen width in pixels, read once when the listener is built.
         */
        int offsetWidth = 0;

        private View resetPosition, leftView, rightView;

        public SlideAnimationListener(View resetPosition, View left, View right) {
            this.resetPosition = resetPosition;
            this.leftView = left;
            this.rightView = right;

            DisplayMetrics displayMerics = context.getResources().getDisplayMetrics();
            offsetWidth = displayMerics.widthPixels;
        }

        /**
         * Always starts from 0, not from the current translation, and waits 600 ms before a 300 ms
         * decelerating move to the right.
         */
        public void slideRight() {
            if (animator != null) animator.cancel();
            animator = ValueAnimator.ofFloat(0, offsetWidth * 0.7f);
            animator.setDuration(300);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.setStartDelay(600);
            animator.addUpdateListener(this);
            animator.start();
        }

        /**
         * Moves left over 400 ms from wherever the container is now.
         */
        public void slideLeft() {
            if (animator != null) animator.cancel();
            animator = ValueAnimator.ofFloat(resetPosition.getTranslationX(), -offsetWidth * 0.7f);
            animator.setDuration(400);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(this);
            animator.start();
        }

        /**
         * Returns the container from its current offset to 0 over 300 ms.
         */
        public void resetSlide() {
            if (animator != null) animator.cancel();
            animator = ValueAnimator.ofFloat(resetPosition.getTranslationX(), 0);
            animator.setDuration(300 );
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.addUpdateListener(this);
            animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // A positive offset shows only the left background, a negative one only the right, and
            // 0 hides both. The visibility checks avoid setting a visibility that is already in
            // place.
            float value = (float) valueAnimator.getAnimatedValue();
            if (value > 0) {
                if (leftView.getVisibility() != View.VISIBLE) leftView.setVisibility(View.VISIBLE);
                if (rightView.getVisibility() == View.VISIBLE) rightView.setVisibility(View.GONE);

            } else if (value < 0) {
                if (rightView.getVisibility() != View.VISIBLE) rightView.setVisibility(View.VISIBLE);
                if (leftView.getVisibility() == View.VISIBLE) leftView.setVisibility(View.GONE);
            } else {
                if (leftView.getVisibility() == View.VISIBLE) leftView.setVisibility(View.GONE);
                if (rightView.getVisibility() == View.VISIBLE) rightView.setVisibility(View.GONE);
            }
            resetPosition.setTranslationX((float) valueAnimator.getAnimatedValue());
        }
    }

    /**
     * Treats the two radio groups as one choice: checking a button in one group clears the other.
     * It reflects the row's stored format when bound, and it writes a new format only for checks
     * the user makes.
     */
    private class FormatSelector implements RadioGroup.OnCheckedChangeListener {

        private RadioGroup upperGroup;
        private RadioGroup lowerGroup;

        private RadioButton mp3Button;
        private RadioButton m4aButton;
        private RadioButton button1080;
        private RadioButton button720;
        private RadioButton button480;
        private RadioButton button360;
        private RadioButton button240;
        private RadioButton button144;

        /**
         * Stays -1 until the first bind, and onCheckedChanged ignores every change while it is -1.
         */
        private int position = -1;
        private DownloadFormat selectedFormat;
        /**
         * True only while bindPosition sets the buttons, so those check changes don't write the
         * format back.
         */
        private boolean binding = false;

        public FormatSelector(View view) {
            upperGroup = (RadioGroup) view.findViewById(R.id.upper_radio_group);
            lowerGroup = (RadioGroup) view.findViewById(R.id.lower_radio_group);
            mp3Button = (RadioButton) view.findViewById(R.id.option_mp3);
            m4aButton = (RadioButton) view.findViewById(R.id.option_m4a);
            button1080 = (RadioButton) view.findViewById(R.id.option_1080);
            button720 = (RadioButton) view.findViewById(R.id.option_720);
            button480 = (RadioButton) view.findViewById(R.id.option_480);
            button360 = (RadioButton) view.findViewById(R.id.option_360);
            button240 = (RadioButton) view.findViewById(R.id.option_240);
            button144 = (RadioButton) view.findViewById(R.id.option_144);

            // Both groups report to this selector, and onCheckedChanged tells them apart by group
            // id.
            upperGroup.setOnCheckedChangeListener(this);
            lowerGroup.setOnCheckedChangeListener(this);
        }

        private void checkSelectedOption() {
            // selectedFormat must not be null, because switching on a null enum throws. Checking a
            // different button here triggers onCheckedChanged, which only clears the other group
            // while binding.
            switch (selectedFormat) {
                case mp3:
                    if (!mp3Button.isChecked()) mp3Button.setChecked(true);
                    break;
                case m4a:
                    if (!m4aButton.isChecked()) m4aButton.setChecked(true);
                    break;
                case _1080p:
                    if (!button1080.isChecked()) button1080.setChecked(true);
                    break;
                case _720p:
                    if (!button720.isChecked()) button720.setChecked(true);
                    break;
                case _480p:
                    if (!button480.isChecked()) button480.setChecked(true);
                    break;
                case _360p:
                    if (!button360.isChecked()) button360.setChecked(true);
                    break;
                case _240p:
                    if (!button240.isChecked()) button240.setChecked(true);
                    break;
                case _144p:
                    if (!button144.isChecked()) button144.setChecked(true);
                    break;
            }
        }

        public void bindPosition(int position) {
            this.position = position;
            // position is set before the check below, so a check change caused by binding already
            // applies to this row's groups without rewriting its format.
            PreferredDownload preferredDownload = downloads.get(this.position - 1);
            selectedFormat = preferredDownload.getPreferredType();
            binding = true;
            // The finally block resets binding even if checkSelectedOption throws, for example on
            // a null format, so later user checks still apply.
            try {
                checkSelectedOption();
            } finally {
                binding = false;
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            if (position > -1) {
                switch (radioGroup.getId()) {
                    case R.id.upper_radio_group: {
                        // The listener is detached around clearCheck so clearing one group does
                        // not call back into onCheckedChanged and clear the group just checked.
                        lowerGroup.setOnCheckedChangeListener(null);
                        lowerGroup.clearCheck();
                        lowerGroup.setOnCheckedChangeListener(this);
                    }
                    break;
                    case R.id.lower_radio_group: {
                        upperGroup.setOnCheckedChangeListener(null);
                        upperGroup.clearCheck();
                        upperGroup.setOnCheckedChangeListener(this);
                    }
                    break;
                }
                // Clearing the other group runs for bind-time checks as well, but only a user
                // check goes on to change the stored format.
                if (!binding) applyFormatOption(id);
            }
        }

        /**
         * Builds a copy of the row's entry that keeps media, fallback flag, location, chunk count
         * and last error, and changes only the format. An id outside the eight options leaves the
         * entry as it was, and the listener then receives null as the download.
         */
        private void applyFormatOption(int checkId) {
            PreferredDownload previous = downloads.get(position - 1);
            PreferredDownload next = null;
            switch (checkId) {
                case R.id.option_mp3: {
                    next = new PreferredDownload(previous.getMedia(), DownloadFormat.mp3, previous.isUseResolutionFallbackLogic(), previous.getDownloadLocation(), previous.getMaxChunksCount(), previous.getLastPreferredError());
                }
                break;
                case R.id.option_m4a: {
                    next = new PreferredDownload(previous.getMedia(), DownloadFormat.m4a, previous.isUseResolutionFallbackLogic(), previous.getDownloadLocation(), previous.getMaxChunksCount(), previous.getLastPreferredError());
                }
                break;
                case R.id.option_1080: {
                    next = new PreferredDownload(previous.getMedia(), DownloadFormat._1080p, previous.isUseResolutionFallbackLogic(), previous.getDownloadLocation(), previous.getMaxChunksCount(), previous.getLastPreferredError());
                }
                break;
                case R.id.option_720: {
                    next = new PreferredDownload(previous.getMedia(), DownloadFormat._720p, previous.isUseResolutionFallbackLogic(), previous.getDownloadLocation(), previous.getMaxChunksCount(), previous.getLastPreferredError());
                }
                break;
                case R.id.option_480: {
                    next = new PreferredDownload(previous.getMedia(), DownloadFormat._480p, previous.isUseResolutionFallbackLogic(), previous.getDownloadLocation(), previous.getMaxChunksCount(), previous.getLastPreferredError());
                }
                break;
                case R.id.option_360: {
                    next = new PreferredDownload(previous.getMedia(), DownloadFormat._360p, previous.isUseResolutionFallbackLogic(), previous.getDownloadLocation(), previous.getMaxChunksCount(), previous.getLastPreferredError());
                }
                break;
                case R.id.option_240: {
                    next = new PreferredDownload(previous.getMedia(), DownloadFormat._240p, previous.isUseResolutionFallbackLogic(), previous.getDownloadLocation(), previous.getMaxChunksCount(), previous.getLastPreferredError());
                }
                break;
                case R.id.option_144: {
                    next = new PreferredDownload(previous.getMedia(), DownloadFormat._144p, previous.isUseResolutionFallbackLogic(), previous.getDownloadLocation(), previous.getMaxChunksCount(), previous.getLastPreferredError());
                }
                break;
            }
            if (next == null) {
                downloads.set(position - 1, previous);
            } else {
                downloads.set(position - 1, next);
            }
            // Clears any selection, and the rebind from notifyItemChanged puts this row's slide
            // back to 0. An exception from the notify or from the listener is caught and printed,
            // so the check change itself still stands.
            selectedPosition = -1;
            try {
                notifyItemChanged(position);
                listener.onDownloadUpdated(next, position-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MediaClickListener implements View.OnClickListener {

        private Media media;

        public MediaClickListener(Media media) {
            this.media = media;
        }

        @Override
        public void onClick(View view) {
            // Hands the media captured at bind time to the listener.
            listener.onMediaClick(media);
        }
    }

    private class SectionItemClickListener implements View.OnClickListener {

        private Media media;

        public SectionItemClickListener(Media media) {
            this.media = media;
        }

        @Override
        public void onClick(View view) {
            // Wraps the media in a MediaWithOptionsWrapper inside a SectionItem and opens the
            // share flow with downloadManager.
            new VideoOptionMenu().openShareUrl(new SectionItem(new MediaWithOptionsWrapper(media)), downloadManager);
        }
    }

    /**
     * Every position passed through these callbacks is an index into the downloads list, one less
     * than the adapter position.
     */
    public interface DownloadActionListener {
        void onDownloadUpdated(PreferredDownload download, int position);

        void onDownloadRemoved(PreferredDownload download, int position);

        void onMediaClick(Media media);
    }
}
