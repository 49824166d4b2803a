/*
 * Binds keyword history entries to RecyclerView rows, each showing the keyword, an icon, a
 * copy-to-search button and a remove button. Clicks on the text, copy and remove controls wrap the
 * row's entry and pass it to the SuggestionListener given at construction. An entry's timestamp
 * decides how its row looks: a positive timestamp shows the icon and the remove button, while zero
 * or less hides both. The list is kept by reference and never changed here, so callers update it
 * and notify the adapter themselves.
 */
package com.welrabex.videoderbeta.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.search.history.KeywordHistoryEntry;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Extra bottom padding for the last row only; no method in this class changes it, so it stays
     * 0.
     */
    private int bottomPadding = 0;

    private ArrayList<KeywordHistoryEntry> suggestions;
    private Context context;
    private SuggestionListener listener;


    public SuggestionAdapter(Context context, ArrayList<KeywordHistoryEntry> suggestions, SuggestionListener listener) {
        this.suggestions = suggestions;
        this.context = context;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 0 exists, because getItemViewType always returns 0; any other type would
        // return null.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggestion, parent, false);
                return new SuggestionViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KeywordHistoryEntry item = suggestions.get(position);

        switch (getItemViewType(position)) {
            case 0:
                SuggestionViewHolder h = (SuggestionViewHolder) holder;
                h.suggestionText.setText(item.getKeyword());
                // Entries with a timestamp of 0 or below get a transparent icon and no remove
                // button, so only entries with a positive timestamp can be removed.
                h.suggestionIcon.setAlpha((item.getTimestamp() <= 0) ? 0f : 1f);
                h.copyToSearchButton.setOnClickListener(new CopyToSearchClickListener(item));

                if (item.getTimestamp() > 0) {
                    // The listener and visibility are set or cleared on every bind, because a
                    // recycled holder keeps the previous row's values.
                    h.removeButton.setOnClickListener(new RemoveClickListener(item));
                    h.removeButton.setVisibility(View.VISIBLE);
                } else {
                    h.removeButton.setVisibility(View.GONE);
                    h.removeButton.setOnClickListener(null);
                }

                h.suggestionText.setOnClickListener(new SuggestionClickListener(item));
        }

        // Padding is reset on every bind, since a holder used for the last row may later be
        // recycled for another position. With 5 items, position 4 gets bottomPadding and positions
        // 0 to 3 get 0.
        if (position == getItemCount() - 1)
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), bottomPadding);
        else
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), 0);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    private class SuggestionViewHolder extends RecyclerView.ViewHolder {
        protected TextView suggestionText;
        protected ImageView suggestionIcon;
        protected ImageView copyToSearchButton;
        protected ImageView removeButton;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            suggestionText = (TextView) itemView.findViewById(R.id.suggestions_text);
            suggestionIcon = (ImageView) itemView.findViewById(R.id.suggestion_icon);
            copyToSearchButton = (ImageView) itemView.findViewById(R.id.suggestion_copy_to_search);
            removeButton = (ImageView) itemView.findViewById(R.id.suggestion_remove_from_history);
            applyTint();
        }

        private void applyTint() {
            // The theme's secondary text color tints the icon and the copy button, while the
            // remove button is tinted error red.
            int color = ATHUtil.resolveColor(context, android.R.attr.textColorSecondary);

            TintHelper.setTint(removeButton, itemView.getResources().getColor(R.color.error_red));
            TintHelper.setTint(copyToSearchButton, color);
            TintHelper.setTint(suggestionIcon, color);
        }
    }


    /**
     * Each click listener holds the entry it was bound with, so its callback receives that object
     * rather than looking up a position.
     */
    private class SuggestionClickListener implements View.OnClickListener {

        private KeywordHistoryEntry suggestion;

        public SuggestionClickListener(KeywordHistoryEntry suggestion) {
            this.suggestion = suggestion;
        }

        @Override
        public void onClick(View v) {
            listener.onSuggestionClick(suggestion);
        }
    }


    private class RemoveClickListener implements View.OnClickListener {

        private KeywordHistoryEntry suggestion;

        public RemoveClickListener(KeywordHistoryEntry suggestion) {
            this.suggestion = suggestion;
        }

        @Override
        public void onClick(View v) {
            listener.onRemove(suggestion);
        }
    }


    private class CopyToSearchClickListener implements View.OnClickListener {
        private KeywordHistoryEntry suggestion;

        public CopyToSearchClickListener(KeywordHistoryEntry suggestion) {
            this.suggestion = suggestion;
        }

        @Override
        public void onClick(View v) {
            listener.onCopyToSearch(suggestion);
        }
    }


    /**
     * Callbacks for the three row actions; each receives the entry of the row that was clicked.
     */
    public interface SuggestionListener {
        void onSuggestionClick(KeywordHistoryEntry museEntity);

        void onRemove(KeywordHistoryEntry museEntity);

        void onCopyToSearch(KeywordHistoryEntry museEntity);
    }
}
