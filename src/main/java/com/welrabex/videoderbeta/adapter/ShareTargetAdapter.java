/*
 * Shows the given share targets as a grid of icon and label cells and hands the chosen ResolveInfo
 * to ShareTargetListener. Icons and labels are loaded from the package manager on each bind.
 * Clicks look up the target in the current list at the position captured when the cell was bound.
 */
package com.welrabex.videoderbeta.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;

import java.util.List;

public class ShareTargetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ResolveInfo> targets;
    private Context context;
    private ShareTargetListener listener;

    public ShareTargetAdapter(Context context, List<ResolveInfo> targets, ShareTargetListener listener) {
        this.targets = targets;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    public void setTargets(List<ResolveInfo> targets) {
        // Only replaces the list and does not notify the view, so cells change only after the
        // caller triggers a notify or rebind.
        this.targets = targets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        switch (viewType) {
            case 0: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share_grid, viewGroup, false);
                return new ShareViewHolder(view);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResolveInfo target = targets.get(position);
        switch (getItemViewType(position)) {
            case 0: {
                ShareViewHolder viewHolder = (ShareViewHolder) holder;
                // A failure loading the icon or label is caught and printed, so that cell may keep
                // a recycled holder's old content or miss its click listener.
                try {
                    viewHolder.iconView.setImageDrawable(target.loadIcon(context.getPackageManager()));
                    viewHolder.labelText.setText(target.loadLabel(context.getPackageManager()).toString());
                    viewHolder.itemView.findViewById(R.id.item).setOnClickListener(new TargetClickListener(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    private class ShareViewHolder extends RecyclerView.ViewHolder {
        protected TextView labelText;
        protected ImageView iconView;

        public ShareViewHolder(View v) {
            super(v);
            labelText = (TextView) v.findViewById(R.id.text);
            iconView = (ImageView) v.findViewById(R.id.icon);
        }
    }

    private class TargetClickListener implements View.OnClickListener {

        private int position;

        public TargetClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Reads targets at click time, so after setTargets the same index maps into the new
            // list.
            listener.onClick(targets.get(this.position));
        }
    }

    public interface ShareTargetListener {
        void onClick(ResolveInfo target);
    }
}
