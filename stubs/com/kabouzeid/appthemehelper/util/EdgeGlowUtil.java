/*
 * Stand-in for app-theme-helper's EdgeGlowUtil in the modified copy the app calls; the library is
 * not served.
 */
package com.kabouzeid.appthemehelper.util;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.kabouzeid.appthemehelper.ThemeStore;

import java.lang.reflect.Field;

/**
 * Colours the over-scroll glow of scrolling views.
 */
public final class EdgeGlowUtil {

    private EdgeGlowUtil() {
    }

    /**
     * Glow in the theme's accent colour.
     */
    public static void setEdgeGlowColor(View view) {
        setEdgeGlowColor(view, ThemeStore.accentColor(view.getContext()));
    }

    /**
     * Glow in the given colour. Lists use their edge-effect factory, framework scroll views their
     * own setter (API 29+), other views (ViewPager, NestedScrollView) their EdgeEffect fields.
     * Views without a glow (WebView) are left alone.
     */
    public static void setEdgeGlowColor(View view, final int color) {
        if (view == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).setEdgeEffectFactory(new RecyclerView.EdgeEffectFactory() {
                @NonNull
                @Override
                protected EdgeEffect createEdgeEffect(@NonNull RecyclerView rv, int direction) {
                    EdgeEffect effect = new EdgeEffect(rv.getContext());
                    effect.setColor(color);
                    return effect;
                }
            });
        } else if (Build.VERSION.SDK_INT >= 29 && view instanceof ScrollView) {
            ((ScrollView) view).setEdgeEffectColor(color);
        } else if (Build.VERSION.SDK_INT >= 29 && view instanceof HorizontalScrollView) {
            ((HorizontalScrollView) view).setEdgeEffectColor(color);
        } else if (Build.VERSION.SDK_INT >= 29 && view instanceof AbsListView) {
            ((AbsListView) view).setEdgeEffectColor(color);
        } else {
            for (Class<?> c = view.getClass(); c != null && c != View.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getType() != EdgeEffect.class) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        EdgeEffect effect = (EdgeEffect) field.get(view);
                        if (effect != null) {
                            effect.setColor(color);
                        }
                    } catch (Exception ignored) {
                        // a field the platform hides: that glow keeps its colour
                    }
                }
            }
        }
    }
}
