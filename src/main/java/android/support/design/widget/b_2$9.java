package android.support.design.widget;

/** The app's own view ids under their obfuscated holder name. */
public final class b_2$9 {
	public static final int G = com.velvolio.R.id.b_2_9_g;
	public static final int I = com.velvolio.R.id.b_2_9_i;
	public static final int ak = com.velvolio.R.id.b_2_9_ak;
	public static final int au = com.velvolio.R.id.b_2_9_au;
	public static final int bF = com.velvolio.R.id.b_2_9_b_f;
	public static final int bJ = com.velvolio.R.id.b_2_9_b_j;
}
