package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Stands in for the support library's Fragment in its shortened form: B its fragment manager, S
 * its view, q_3 its arguments, g() its context, h() its activity. It runs as a platform fragment
 * of its activity.
 */
public class Fragment extends android.app.Fragment {

	public FragmentManager B;
	public View S;
	public Bundle q_3;

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		q_3 = args;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		B = new FragmentManager(getFragmentManager());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		S = view;
	}

	public final Context g() {
		return getContext();
	}

	public final Activity h() {
		return getActivity();
	}
}
