package android.support.design.widget;

/** The app's own drawable ids under their obfuscated holder name. */
public final class b_2$7 {
	public static final int k = com.velvolio.R.drawable.b_2_7_k;
}
