package android.support.design.widget;

/** The app's own layout ids under their obfuscated holder name. */
public final class b_2$6 {
	public static final int n = com.velvolio.R.layout.b_2_6_n;
}
