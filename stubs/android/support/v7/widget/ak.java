package android.support.v7.widget;

/** Stand-in name for recyclerview-v7's DefaultItemAnimator, the proxy list's item animator. */
public class ak extends DefaultItemAnimator {
}
