package android.support.v4.app;

/** Stands in for the support library's Fragment: it runs as a platform fragment of its activity. */
public class Fragment extends android.app.Fragment {
}
