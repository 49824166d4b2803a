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
              new DeepLinkEntry("http://www.mediaapp.example/download/general", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openGeneralDownload"),
              new DeepLinkEntry("http://www.mediaapp.example/media/mini", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaMini"),
              new DeepLinkEntry("https://www.mediaapp.example/download/general", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openGeneralDownload"),
              new DeepLinkEntry("https://www.mediaapp.example/media/mini", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaMini"),
              new DeepLinkEntry("http://www.mediaapp.example/medialist", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaList"),
              new DeepLinkEntry("http://www.mediaapp.example/media", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMedia"),
              new DeepLinkEntry("http://www.mediaapp.example/uploader", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openUploader"),
              new DeepLinkEntry("http://{link}", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openWebLink"),
              new DeepLinkEntry("https://www.mediaapp.example/medialist", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaList"),
              new DeepLinkEntry("https://www.mediaapp.example/media", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMedia"),
              new DeepLinkEntry("https://www.mediaapp.example/uploader", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openUploader"),
              new DeepLinkEntry("https://{link}", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openWebLink"),
              new DeepLinkEntry("mediaapp://app", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openApp"),
              new DeepLinkEntry("mediaapp://browser", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "opneBrowser"),
              new DeepLinkEntry("mediaapp://checkupdate", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "checkUpdate"),
              new DeepLinkEntry("mediaapp://delete_user_information", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "deleteUserInformation"),
              new DeepLinkEntry("mediaapp://dismiss_push_banner", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "dismissPushBAnner"),
              new DeepLinkEntry("mediaapp://display", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "display"),
              new DeepLinkEntry("mediaapp://download/general", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openGeneralDownload"),
              new DeepLinkEntry("mediaapp://downloads", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openDownloads"),
              new DeepLinkEntry("mediaapp://download", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "startDownload"),
              new DeepLinkEntry("mediaapp://exit", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "closeApp"),
              new DeepLinkEntry("mediaapp://followus", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "follow"),
              new DeepLinkEntry("mediaapp://managesites", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "manageSites"),
              new DeepLinkEntry("mediaapp://media/mini", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaMini"),
              new DeepLinkEntry("mediaapp://medialist", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMediaList"),
              new DeepLinkEntry("mediaapp://media", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openMedia"),
              new DeepLinkEntry("mediaapp://open_third_party_app", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openThirdPartyApp"),
              new DeepLinkEntry("mediaapp://search", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "search"),
              new DeepLinkEntry("mediaapp://settings", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "opneSettings"),
              new DeepLinkEntry("mediaapp://uploader", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "openUploader"),
              new DeepLinkEntry("mediaapp://yt_sign_out", DeepLinkEntry.Type.METHOD, DeepLinkManager.class, "ytSignOut")

          ));

  @Override
  public DeepLinkEntry parseUri(String uri) {
    for (DeepLinkEntry entry : REGISTRY) {
      if (entry.matches(uri)) {
        return entry;
      }
    }
    return null;
  }
}
