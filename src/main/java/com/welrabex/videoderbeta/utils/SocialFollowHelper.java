/*
 * Opens a social profile link for a named platform. getPlatform turns the name into a code from 0
 * to 4. Code 4 opens webUrl through VideoderUtils.launchViewIntent, and codes 0 to 3 do the same
 * unless tryOpenNativeApp is set. In that case the code checks whether the app package for that
 * platform is installed and views nativeUrl if it is, webUrl if not, in a new, cleared task.
 */
package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SocialFollowHelper {
    public SocialFollowHelper(){}

    /**
     * A null platform maps to code 4, which opens webUrl.
     */
    public void openSocialProfile(Context context, @Nullable String platform, boolean tryOpenNativeApp, String webUrl, String nativeUrl){
        int platformInt = getPlatform(platform);
        if (platformInt == 4){
            openUrl(context, webUrl);
        }else if (platformInt == 0){
            if (tryOpenNativeApp){
                Intent intent;
                try {
                    // getPackageInfo throws NameNotFoundException when the package is missing, and
                    // the catch treats that as the signal to fall back to webUrl.
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeUrl));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                }
                // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK clears
                // the target's existing task before it starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }else{
                openUrl(context, webUrl);
            }
        }else if (platformInt == 1){
            if (tryOpenNativeApp){
                Intent intent;
                try {
                    context.getPackageManager().getPackageInfo("com.instagram.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeUrl));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }else{
                openUrl(context, webUrl);
            }
        }else if (platformInt == 2){
            if (tryOpenNativeApp){
                Intent intent;
                try {
                    context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeUrl));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }else{
                openUrl(context, webUrl);
            }
        }else if (platformInt == 3){
            if (tryOpenNativeApp){
                Intent intent;
                try {
                    context.getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativeUrl));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }else{
                openUrl(context, webUrl);
            }
        }
    }

    /**
     * Used for code 4 and whenever native opening is not requested; it makes no package check.
     */
    private void openUrl(Context context, String url){
        VideoderUtils.launchViewIntent(url, context);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Platform{}

    // 0 facebook, 1 instagram, 2 twitter, 3 google plus, 4 none
    private int getPlatform(@Nullable String platformName){
        if (platformName == null){
            return 4;
        }
        // Names are compared lower-cased, so "Twitter" and "TWITTER" both give 2; some platforms
        // accept an alias, and any name that matches nothing gives 4.
        if (platformName.toLowerCase().equals("facebook") || platformName.toLowerCase().equals("")){
            return 0;
        }
        if (platformName.toLowerCase().equals("twitter")){
            return 2;
        }
        if (platformName.toLowerCase().equals("google") || platformName.toLowerCase().equals("googleplus")){
            return 3;
        }
        if (platformName.toLowerCase().equals("instagram") || platformName.toLowerCase().equals("insta")){
            return 1;
        }
        return 4;
    }
}
