/*
 * Gives short constant names to eight string resource ids of the app, each read from the generated
 * resource class, for lookup through a Context or Resources.
 */
package android.support.design.widget;

/** The app's own string ids under their obfuscated holder name. */
public final class CoordinatorLayout$1 {
	/**
	 * The values are plain ints, so nothing checks that they are used as string ids.
	 */
	public static final int L = com.velvolio.R.string.coordinatorlayout_1_l;
	public static final int O = com.velvolio.R.string.coordinatorlayout_1_o;
	public static final int S = com.velvolio.R.string.coordinatorlayout_1_s;
	public static final int aQ = com.velvolio.R.string.coordinatorlayout_1_a_q;
	public static final int aj = com.velvolio.R.string.coordinatorlayout_1_aj;
	public static final int aq = com.velvolio.R.string.coordinatorlayout_1_aq;
	public static final int av = com.velvolio.R.string.coordinatorlayout_1_av;
	public static final int cm = com.velvolio.R.string.coordinatorlayout_1_cm;
}
