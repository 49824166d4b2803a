/* Part of the ad SDK stand-ins (MoPub, AppLovin, StartApp, Appnext, Google ads): the plain creative their banners show. */
package standin.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class PlainBanner {

    private PlainBanner() {
    }

    /**
     * Replaces what the banner shows with a grey creative holding text; onClick, when given, runs
     * when it is tapped.
     */
    public static void show(FrameLayout banner, String text, View.OnClickListener onClick) {
        banner.removeAllViews();
        TextView creative = new TextView(banner.getContext());
        creative.setText(text);
        creative.setGravity(Gravity.CENTER);
        creative.setBackgroundColor(Color.LTGRAY);
        if (onClick != null) {
            creative.setOnClickListener(onClick);
        }
        banner.addView(creative, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
