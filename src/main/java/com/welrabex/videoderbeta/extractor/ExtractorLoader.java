/*
 * Base for background tasks that need the extraction library class; resolveExtractorClass prefers
 * a class loaded from the library file named by MineLioConfig and otherwise returns the bundled
 * ExtractionLib.
 */
package com.welrabex.videoderbeta.extractor;

import android.content.Context;
import android.os.Build;

import dalvik.system.DexClassLoader;

import minelio.norderia.com.internal.ExtractionLib;
import minelio.norderia.com.internal.libs.response.ThreadedTask;

import android_file.io.LocalFile;

import com.welrabex.videoderbeta.appinit.config.MineLioConfig;

public abstract class ExtractorLoader<Arg, Response> extends ThreadedTask<Arg, Response> {
    public ExtractorLoader(final Context context, final Arg arg) {
        super(context, arg);
    }

    protected Class<?> resolveExtractorClass(Context context) {
        Class<?> dynamicLib = null;
        LocalFile extractorLib = MineLioConfig.getLibFile(context);
        if (extractorLib.exists() && extractorLib.canRead()) {
            // Optimized dex output goes to the code cache directory on Lollipop and later,
            // otherwise to the app's private "dex" directory.
            LocalFile dexInternalStoragePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new LocalFile(context.getCodeCacheDir()) : new LocalFile(context.getDir("dex", Context.MODE_PRIVATE));
            DexClassLoader classLoader = new DexClassLoader(extractorLib.getPath(), dexInternalStoragePath.getPath(), null, context.getClassLoader());
            try {
                dynamicLib = classLoader.loadClass("minelio.norderia.com.external.ExtractionLib");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A missing or unreadable file, or a class not found in it, falls back to the bundled
        // class, so callers always get a class.
        return dynamicLib != null ? dynamicLib : ExtractionLib.class;
    }
}
