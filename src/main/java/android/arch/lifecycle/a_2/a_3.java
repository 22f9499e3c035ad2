package android.arch.lifecycle.a_2;

/** The app's own drawable ids under their obfuscated holder name. */
public final class a_3 {
	public static final int H = com.velvolio.R.drawable.a_2_a_3_h;
	public static final int fb = com.velvolio.R.drawable.a_2_a_3_fb;
	public static final int gt = com.velvolio.R.drawable.a_2_a_3_gt;
	public static final int ct = com.velvolio.R.drawable.a_2_a_3_ct;
}
