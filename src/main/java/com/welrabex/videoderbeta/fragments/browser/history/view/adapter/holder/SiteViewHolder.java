/*
 * Shows one history entry as a row: a favicon loaded by URL, the title and address with the
 * current search query highlighted, and a delete button. The constructor looks up the child views
 * and tints the delete icon once. bind then fills the views and rewires both click listeners for
 * the given entry. Clicks go to the adapter's Callback along with this holder.
 */
package com.welrabex.videoderbeta.fragments.browser.history.view.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrabex.videoderbeta.R;
import com.welrabex.videoderbeta.fragments.browser.history.model.db.HistoryEntry;
import com.welrabex.videoderbeta.fragments.browser.history.view.adapter.HistoryAdapter;
import com.welrabex.videoderbeta.utils.VideoderUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.kabouzeid.appthemehelper.util.TintHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SiteViewHolder extends RecyclerView.ViewHolder {
  int backgroundColor;

  private SimpleDraweeView iconView;

  private TextView titleView;
  public TextView urlView;


  private ImageView deleteButton;

  public SiteViewHolder(View view) {
    super(view);

    iconView = view.findViewById(R.id.site_icon);
    titleView = view.findViewById(R.id.title);
    urlView = view.findViewById(R.id.url);

    deleteButton = view.findViewById(R.id.delete);

    backgroundColor = ATHUtil.resolveColor(view.getContext(), R.attr.colorBackgroundElevation1);

    tintDeleteButton();
  }

  private void tintDeleteButton(){
    int color = ATHUtil.resolveColor(itemView.getContext(), android.R.attr.textColorTertiary);
    TintHelper.setTint(deleteButton, color);
  }

  public void bind(HistoryEntry bookmark, HistoryAdapter.Callback callback) {
    try {
      // The page URL is URL-encoded as UTF-8 and placed in the domain_url parameter of a favicon
      // service, so characters such as '?' and '&' stay inside that one parameter. If encoding
      // throws, the stack trace is printed and the icon is not set.
      iconView.setImageURI(
            String.format("http://www.google.com/s2/favicons?domain_url=%s", URLEncoder.encode(bookmark.getUrl(), "UTF-8")));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    int primaryTextColor = ATHUtil.resolveColor(itemView.getContext(), android.R.attr.textColorPrimary);
    // The query is read from the callback on every bind, so each row reflects the query current
    // when it was bound; matches are drawn in the theme's primary text color.
    titleView.setText(VideoderUtils.highlightSearchText(bookmark.getTitle(), callback.getQuery(), primaryTextColor, true));
    urlView.setText(VideoderUtils.highlightSearchText(bookmark.getUrl(), callback.getQuery(), primaryTextColor, true));

    // Both listeners are replaced on each bind, so a recycled holder reports the entry it
    // currently shows and not one it showed earlier.
    deleteButton.setOnClickListener(v -> onDeleteClick(callback, bookmark, v));
    itemView.setOnClickListener(v -> onItemClick(callback, bookmark, v));
  }

  private void onDeleteClick(HistoryAdapter.Callback callback, HistoryEntry bookmark, View v) {
    callback.onDeleteClick(bookmark, this);
  }

  private void onItemClick(HistoryAdapter.Callback callback, HistoryEntry bookmark, View v) {
    callback.onItemClick(bookmark, this);
  }

}
