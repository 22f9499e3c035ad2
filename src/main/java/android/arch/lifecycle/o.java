package android.arch.lifecycle;

/** The app's own resource ids under their obfuscated holder name. */
public final class o {
	public static final int gb = com.velvolio.R.color.o_gb;
}
