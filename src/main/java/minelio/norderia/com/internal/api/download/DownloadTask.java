/*
 * Decides which file actions and dialog choices a download offers for one ItemConfig, on a
 * ThreadedTask. compute hands off to prepare, which returns a DownloadResult built from a config
 * and never an error. prepare picks one of two fixed setups by the item's id. The restricted setup
 * hides all five file actions, turns on restricted playback and locks rename and location changes.
 * The open setup does the reverse and passes the location through unchanged.
 */
package minelio.norderia.com.internal.api.download;

import android.content.Context;

import minelio.norderia.com.internal.AppUtils;
import minelio.norderia.com.internal.api.download.config.DownloadConfig;
import minelio.norderia.com.internal.api.download.config.DownloadResult;
import minelio.norderia.com.internal.api.download.config.ItemConfig;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import java.io.File;

public class DownloadTask extends ThreadedTask {
    public DownloadTask(Context context, ItemConfig arg) {
        super(context, arg);
    }


    @Override
    protected Object compute() {
        return prepare();
    }

    protected DownloadResult prepare() {
        if(AppUtils.StringUtils.isOneOf(((ItemConfig) arg).getIeId(), new String[0])) {
            String loc;
            // In the restricted setup, a location judged blank or invalid is passed on as is. Any
            // other location is replaced by the absolute path of a ".cp_data" subfolder inside it,
            // so /x/dl becomes /x/dl/.cp_data.
            if(AppUtils.StringUtils.isBlankOrInvalid(new String[]{((ItemConfig) arg).getDownloadLocation()})) {
                loc = ((ItemConfig) arg).getDownloadLocation();
            } else {
                File cache = new File(((ItemConfig) arg).getDownloadLocation());
                cache = new File(cache, ".cp_data");
                loc = cache.getAbsolutePath();
            }
            return new DownloadResult(new DownloadConfig(new DownloadConfig.FileOptions(false,
                false, false, false, false, true), new DownloadConfig.DialogOptions(false, false,
                loc)));
        } else {
            return new DownloadResult(new DownloadConfig(new DownloadConfig.FileOptions(true, true,
                true, true, true, false), new DownloadConfig.DialogOptions(true, true, ((ItemConfig) arg).getDownloadLocation())));
        }
    }
}
