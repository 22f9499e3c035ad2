/*
 * Gives short constant names to dimension resource ids of the app. Each value is read from the
 * generated resource class, so callers can name a dimension through this holder.
 */
package android.arch.lifecycle.f;

/** The app's own dimension ids under their obfuscated holder name. */
public final class a_2 {
	/**
	 * Each right-hand name comes from a resource in the app's dimension resources. Renaming or
	 * removing that resource stops this class from compiling, so both must change together.
	 */
	public static final int bQ = com.velvolio.R.dimen.f_a_2_b_q;
	public static final int cT = com.velvolio.R.dimen.f_a_2_c_t;
	public static final int cU = com.velvolio.R.dimen.f_a_2_c_u;
	public static final int ce = com.velvolio.R.dimen.f_a_2_ce;
	public static final int cf = com.velvolio.R.dimen.f_a_2_cf;
	public static final int cg = com.velvolio.R.dimen.f_a_2_cg;
	public static final int ch = com.velvolio.R.dimen.f_a_2_ch;
	public static final int ci = com.velvolio.R.dimen.f_a_2_ci;
	public static final int cj = com.velvolio.R.dimen.f_a_2_cj;
	public static final int ck = com.velvolio.R.dimen.f_a_2_ck;
	public static final int cl = com.velvolio.R.dimen.f_a_2_cl;
	public static final int dk = com.velvolio.R.dimen.f_a_2_dk;
	public static final int aV = com.velvolio.R.dimen.f_a_2_a_v;
	public static final int aT = com.velvolio.R.dimen.f_a_2_a_t;
	public static final int aO = com.velvolio.R.dimen.f_a_2_a_o;
	public static final int aU = com.velvolio.R.dimen.f_a_2_a_u;
	public static final int cw = com.velvolio.R.dimen.f_a_2_cw;
	public static final int cx = com.velvolio.R.dimen.f_a_2_cx;
	public static final int cX = com.velvolio.R.dimen.f_a_2_c_x;
}
