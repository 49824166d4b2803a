/*
 * Decides whether to show a Tooltip: a set ShowCondition must pass, then the tooltip is shown
 * directly when no key is set, or, with a key, only when TooltipDisplayStore allows it, after
 * which the showing is recorded under that key. TriggerBuilder keeps the context so its show()
 * needs no argument.
 */
package com.evrolix.simpletutorialtooltip;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evrolix.simpletutorialtooltip.internal.TooltipDisplayStore;

import java.lang.ref.WeakReference;

public class TooltipTrigger {

    private WeakReference<Tooltip> tooltipRef;
    private ShowCondition condition;
    /**
     * -1 means no key; withKey replaces it and sets hasKey.
     */
    private int key = -1;
    private int maxCount = 0;
    private boolean hasKey = false;


    private TooltipTrigger(Tooltip tooltip) {
        tooltipRef = new WeakReference<>(tooltip);
    }

    private void setKey(int key) {
        this.key = key;
        hasKey = true;
    }

    /**
     * Returns true only when tooltip.show() was called; false when the condition fails, the store
     * refuses or the weakly held tooltip has been collected, so the caller must keep the Tooltip
     * alive.
     */
    public boolean show(Context context) {
        if (condition != null && !condition.check()) {
            return false;
        }
        if (tooltipRef != null) {
            Tooltip tooltip = tooltipRef.get();
            if (tooltip != null) {
                if (key == -1) {
                    tooltip.show();
                    return true;
                } else if (TooltipDisplayStore.shouldShow(context, key, maxCount, hasKey)) {
                    tooltip.show();
                    TooltipDisplayStore.recordShown(context, key);
                    return true;
                }
            }
        }
        return false;
    }


    public static class TriggerBuilder {


        private TooltipTrigger trigger;
        private Context context;

        public TriggerBuilder(Context context, @NonNull Tooltip tooltip) {

            this.context = context;
            trigger = new TooltipTrigger(tooltip);
        }

        public TriggerBuilder withKey(int key) {
            trigger.setKey(key);
            return this;
        }

        public TooltipTrigger getTrigger() {
            return trigger;
        }

        public boolean show() {
            return getTrigger().show(context);
        }

    }

    public interface ShowCondition {
        boolean check();
    }


}
