/*
 * Shows one download-links section of the large media detail list: a title, an optional type icon,
 * subtitle and audio selectors, and a nested vertical list of link rows. The constructor wires the
 * views and builds a DownloadLinksAdapter that reports row taps back to this holder. bind then
 * fills everything from a DownloadLinksSectionViewModel and hands the selected link model to the
 * nested adapter. Subtitle clicks, audio selector picks and link-row taps all go to one
 * DownloadLinksSectionListener supplied by the owner.
 */
package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.holders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;
import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.sections.links.DownloadLinksAdapter;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.sections.links.item.DownloadLinkViewHolder;
import com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels.DownloadLinksSectionViewModel;
import com.welrabex.videoderbeta.ui.customviews.Select;
import com.welrabex.videoderbeta.utils.ThemeSettings;

public class DownloadLinksSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadLinkViewHolder.DownloadLinkClickListener, Select.Callback {
    private View iconBackground;
    private ImageView iconView;
    private TextView titleView;
    private Select subtitleOption;
    private Select audioOption;
    /**
     * Set by bind and read by onOptionSelected, so link-row callbacks rely on bind having run for
     * this holder.
     */
    private DownloadLinksSectionViewModel viewModel;
    private DownloadLinksAdapter linksAdapter;
    private LinearLayoutManager layoutManager;
    private DownloadLinksSectionListener listener;
    private RecyclerView recyclerView;

    public DownloadLinksSectionViewHolder(View view, DownloadLinksSectionListener downloadLinksSectionListener, ThemeSettings themeSettings) {
        super(view);
        listener = downloadLinksSectionListener;
        iconBackground = view.findViewById(R.id.icon_bg);
        iconView = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.title);
        recyclerView = view.findViewById(R.id.recycler_view);
        subtitleOption = view.findViewById(R.id.subtitle_option);
        subtitleOption.setTitle(view.getResources().getString(R.string.subtitles));
        // The subtitle selector is handled as a plain click through onClick, while the audio
        // selector below reports picks through the Select callback onSelected.
        subtitleOption.setOnClickListener(this);
        audioOption = view.findViewById(R.id.audio_option);
        audioOption.setTitle(view.getResources().getString(R.string.audio));
        audioOption.setCallback(this);

        // The nested adapter gets this holder as its row click listener, so a tapped link row ends
        // up in onOptionSelected.
        linksAdapter = new DownloadLinksAdapter(this);
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(linksAdapter);
        applyTheme(themeSettings);
    }

    private void applyTheme(ThemeSettings themeSettings) {
        // Tints the icon with the theme's textColorPrimary, resolved from the item's context
        // rather than taken from themeSettings.
        TintHelper.setTint(iconView,
                ATHUtil.resolveColor(itemView.getContext(), android.R.attr.textColorPrimary));
    }

    public void bind(DownloadLinksSectionViewModel viewModel) {
        this.viewModel = viewModel;
        titleView.setText(viewModel.getSectionTitle());
        // The type doubles as a drawable resource id. Zero or below hides both icon and background
        // and clears the old image, so a recycled holder shows nothing stale. A positive value is
        // loaded as the icon.
        if (viewModel.getType() <= 0) {
            iconView.setVisibility(View.GONE);
            iconBackground.setVisibility(View.GONE);
            iconView.setImageDrawable(null);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconBackground.setVisibility(View.VISIBLE);
            iconView.setImageResource(viewModel.getType());
        }
        if (viewModel.getSubtitleOptions() != null) {
            subtitleOption.setVisibility(View.VISIBLE);
            subtitleOption.setOptions(viewModel.getSubtitleOptions().getSubtitles());
            subtitleOption.setCurrentSelection(viewModel.getSubtitleOptions().getSelectedSubtitleIndex());
        } else {
            subtitleOption.setVisibility(View.GONE);
        }
        // The audio selector appears only when the section has more than one link. For example,
        // two links give a choice of languages, while one link hides the selector.
        if (viewModel.getLinks().size() > 1) {
            audioOption.setVisibility(View.VISIBLE);
            audioOption.setOptions(viewModel.getLanguages());
            audioOption.setCurrentSelection(viewModel.getSelectedIndex());
        } else {
            audioOption.setVisibility(View.GONE);
        }
        // Links the nested adapter and the selected link model both ways: the adapter reads its
        // rows from the model, and the model gets a reference to the adapter.
        linksAdapter.setAdapter(viewModel.getSelectedLink());
        viewModel.getSelectedLink().setAdapter(linksAdapter);
    }

    @Override
    public void onOptionSelected(int index) {
        // The section position comes from the view model and the old option is its current
        // selected index, so the listener gets both the previous index and the newly tapped one.
        if (listener != null) {
            listener.onOptionChosen(viewModel.getPosition(), viewModel.getSelectedIndex(), index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subtitle_option:
                if (listener != null) {
                    listener.onSubtitleClick();
                }
                break;
        }
    }

    @Override
    public void onSelected(int index) {
        // getAdapterPosition is negative while the holder has no adapter position, so such
        // selections are dropped.
        if (listener != null && getAdapterPosition() >= 0) {
            listener.onSelectionChanged(getAdapterPosition(), index);
        }
    }

    public interface DownloadLinksSectionListener {
        void onSelectionChanged(int sectionPosition, int optionPosition);

        void onOptionChosen(int sectionPosition, int oldOption, int newOption);

        void onSubtitleClick();
    }
}
