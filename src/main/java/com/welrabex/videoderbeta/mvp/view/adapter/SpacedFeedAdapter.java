/*
 * Extends FeedAdapter with a spacing type for each position and a call that discards computed
 * spacing.
 */
package com.welrabex.videoderbeta.mvp.view.adapter;

public interface SpacedFeedAdapter extends FeedAdapter {

  int getSpacingType(int position);

  void invalidateSpacing();

}
