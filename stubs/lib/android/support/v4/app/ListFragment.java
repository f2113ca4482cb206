/* Stand-in for the support library's ListFragment: the framework ListFragment. */
package android.support.v4.app;

public class ListFragment extends android.app.ListFragment {
}
