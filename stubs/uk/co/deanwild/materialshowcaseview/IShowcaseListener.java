/*
 * Stand-in for MaterialShowcaseView's IShowcaseListener (uk.co.deanwild.materialshowcaseview); the
 * library is not served.
 */
package uk.co.deanwild.materialshowcaseview;

/**
 * Told when a showcase appears and when it is dismissed.
 */
public interface IShowcaseListener {

    /** The showcase is shown. */
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    /** The showcase was dismissed. */
    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
