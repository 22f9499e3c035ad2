/*
 * Gives short constant names to one colour id and several layout ids of the app, each taken from
 * the generated resource class.
 */
package android.arch.lifecycle;

/** The app's own resource ids under their obfuscated holder name. */
public final class o {
	public static final int gb = com.velvolio.R.color.o_gb;
	/**
	 * From here on each constant is a layout id, not a colour. Both are plain ints, so passing one
	 * where a colour id is expected still compiles.
	 */
	public static final int ar = com.velvolio.R.layout.o_ar;
	public static final int as = com.velvolio.R.layout.o_as;
	public static final int dp = com.velvolio.R.layout.o_dp;
	public static final int dq = com.velvolio.R.layout.o_dq;
	public static final int dr = com.velvolio.R.layout.o_dr;
	public static final int ds = com.velvolio.R.layout.o_ds;
	public static final int dt = com.velvolio.R.layout.o_dt;
	public static final int bi = com.velvolio.R.layout.o_bi;
	public static final int bj = com.velvolio.R.layout.o_bj;
	public static final int eQ = com.velvolio.R.layout.o_e_q;
	public static final int eR = com.velvolio.R.layout.o_e_r;
	public static final int eS = com.velvolio.R.layout.o_e_s;
}
