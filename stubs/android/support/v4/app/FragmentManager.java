package android.support.v4.app;

/**
 * Stands in for the support library's fragment manager in its shortened form: a(tag) is the
 * fragment added under tag, or null. It hands on to the activity's platform fragment manager.
 */
public final class FragmentManager {

	private final android.app.FragmentManager manager;

	FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	public android.app.Fragment a(String tag) {
		return manager.findFragmentByTag(tag);
	}
}
