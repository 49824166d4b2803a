/*
 * Receives header and scroll events: it shows or hides the tabs and toolbar, reports whether the
 * toolbar is shown, and updates the toolbar icons from scroll offsets.
 */
package com.welrabex.videoderbeta.fragments.home.controls;

public interface ToolbarListener {

  void setTabsShown(boolean shown);

  void setToolbarShown(boolean shown, boolean animate);

  void onVerticalOffset(boolean shown, int verticalOffset);

  void onScrollOffset(boolean shown, int scrollOffset, boolean isUserScroll);

  boolean isToolbarShown();

  void updateIcons(boolean draging, int scrollOffset);
}
