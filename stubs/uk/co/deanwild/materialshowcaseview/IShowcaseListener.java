/*
 * Stand-in for MaterialShowcaseView's IShowcaseListener (uk.co.deanwild.materialshowcaseview),
 * with its members under the minified names the app uses; the library is not served.
 */
package uk.co.deanwild.materialshowcaseview;

/**
 * Told when a showcase appears and when it is dismissed.
 */
public interface IShowcaseListener {

    /** The showcase is shown. */
    void a(MaterialShowcaseView showcaseView);

    /** The showcase was dismissed. */
    void b(MaterialShowcaseView showcaseView);
}
