package android.arch.lifecycle;

/** The app's own style ids under their obfuscated holder name. */
public final class p {
	public static final int c = com.velvolio.R.style.p_c;
}
