package com.welrabex.videoderbeta.fragments.media_detail.media_detail_large.info.view.viewmodels;

/**
 * Empty placeholder item used in the playlist adapter.
 */
public class PlaceholderViewModel {
}
