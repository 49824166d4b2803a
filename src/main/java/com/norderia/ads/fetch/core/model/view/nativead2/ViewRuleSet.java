/*
 * Holds a list of type and layout resource pairs, kept by reference as given; the class exposes no
 * way to read them.
 */
package com.norderia.ads.fetch.core.model.view.nativead2;

import java.util.List;

public class ViewRuleSet {
    public static final class ViewRule {
        private int type;
        private int layoutRes;

        public ViewRule(int type, int layoutRes) {
            this.type = type;
            this.layoutRes = layoutRes;
        }
    }

    private List<ViewRule> rules;

    public ViewRuleSet(List<ViewRule> rules) {
        this.rules = rules;
    }
}
