/*
 * Stand-in for the design library's R (not served here): the app has one merged R, so the design
 * library's id "title" is the app's R.id.title.
 */
package android.support.design;

public final class R {
    public static final class id {
        public static final int title = media.mixer.app.livetrainstatus.R.id.title;
    }
}
