/*
 * Maps a link URI string to a registered DeepLinkEntry. REGISTRY holds the URI templates, and each
 * one names a method on DeepLinkManager, with type METHOD. parseUri checks the templates in list
 * order and returns the first one that matches. ActivityDeepLink builds a DeepLinkDelegate around
 * an instance of this loader, so the order of REGISTRY decides which handler a link reaches.
 */
package com.welrabex.videoderbeta.activities.deeplink;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AppDeepLinkModuleLoader implements Parser {
  public static final List<DeepLinkEntry> REGISTRY =
      Collections.unmodifiableList(
          Arrays.asList(
              new DeepLinkEntry("http://www.app-site.example/download/general", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openGeneralDownload"),
              new DeepLinkEntry("http://www.app-site.example/media/mini", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaMini"),
              new DeepLinkEntry("https://www.app-site.example/download/general", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openGeneralDownload"),
              new DeepLinkEntry("https://www.app-site.example/media/mini", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaMini"),
              new DeepLinkEntry("http://www.app-site.example/medialist", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaList"),
              new DeepLinkEntry("http://www.app-site.example/media", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMedia"),
              new DeepLinkEntry("http://www.app-site.example/uploader", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openUploader"),
              new DeepLinkEntry("http://{link}", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openWebLink"),
              new DeepLinkEntry("https://www.app-site.example/medialist", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaList"),
              new DeepLinkEntry("https://www.app-site.example/media", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMedia"),
              new DeepLinkEntry("https://www.app-site.example/uploader", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openUploader"),
              new DeepLinkEntry("https://{link}", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openWebLink"),
              new DeepLinkEntry("videoder://app", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openApp"),
              new DeepLinkEntry("videoder://browser", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "opneBrowser"),
              new DeepLinkEntry("videoder://checkupdate", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "checkUpdate"),
              new DeepLinkEntry("videoder://delete_user_information", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "deleteUserInformation"),
              new DeepLinkEntry("videoder://dismiss_push_banner", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "dismissPushBAnner"),
              new DeepLinkEntry("videoder://display", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "display"),
              new DeepLinkEntry("videoder://download/general", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openGeneralDownload"),
              new DeepLinkEntry("videoder://downloads", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openDownloads"),
              new DeepLinkEntry("videoder://download", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "startDownload"),
              new DeepLinkEntry("videoder://exit", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "closeApp"),
              new DeepLinkEntry("videoder://followus", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "follow"),
              new DeepLinkEntry("videoder://managesites", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "manageSites"),
              new DeepLinkEntry("videoder://media/mini", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaMini"),
              new DeepLinkEntry("videoder://medialist", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaList"),
              new DeepLinkEntry("videoder://media", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMedia"),
              new DeepLinkEntry("videoder://open_third_party_app", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openThirdPartyApp"),
              new DeepLinkEntry("videoder://search", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "search"),
              new DeepLinkEntry("videoder://settings", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "opneSettings"),
              new DeepLinkEntry("videoder://uploader", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openUploader"),
              new DeepLinkEntry("videoder://yt_sign_out", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "ytSignOut")

          ));

  @Override
  public DeepLinkEntry parseUri(String uri) {
    for (DeepLinkEntry entry : REGISTRY) {
      if (entry.matches(uri)) {
        return entry;
      }
    }
    // No template matched this URI, including the generic {link} ones, so no entry is returned.
    return null;
  }
}
