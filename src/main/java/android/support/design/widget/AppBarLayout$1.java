package android.support.design.widget;

/** The app's own view ids under their obfuscated holder name. */
public final class AppBarLayout$1 {
	public static final int W = com.velvolio.R.id.appbarlayout_1_w;
	public static final int dY = com.velvolio.R.id.appbarlayout_1_d_y;
	public static final int gt = com.velvolio.R.id.appbarlayout_1_gt;
	public static final int gu = com.velvolio.R.id.appbarlayout_1_gu;
	public static final int kH = com.velvolio.R.id.appbarlayout_1_k_h;
	public static final int kV = com.velvolio.R.id.appbarlayout_1_k_v;
	public static final int kW = com.velvolio.R.id.appbarlayout_1_k_w;
	public static final int lK = com.velvolio.R.id.appbarlayout_1_l_k;
	public static final int le = com.velvolio.R.id.appbarlayout_1_le;
	public static final int nY = com.velvolio.R.id.appbarlayout_1_n_y;
	public static final int rk = com.velvolio.R.id.appbarlayout_1_rk;
	public static final int tK = com.velvolio.R.id.appbarlayout_1_t_k;
	public static final int tO = com.velvolio.R.id.appbarlayout_1_t_o;
	public static final int tP = com.velvolio.R.id.appbarlayout_1_t_p;
	public static final int tQ = com.velvolio.R.id.appbarlayout_1_t_q;
	public static final int tR = com.velvolio.R.id.appbarlayout_1_t_r;
	public static final int vb = com.velvolio.R.id.appbarlayout_1_vb;
	public static final int vi = com.velvolio.R.id.appbarlayout_1_vi;
	public static final int wY = com.velvolio.R.id.appbarlayout_1_w_y;
	public static final int xN = com.velvolio.R.id.appbarlayout_1_x_n;
	public static final int zp = com.velvolio.R.id.appbarlayout_1_zp;
	public static final int X = com.velvolio.R.id.appbarlayout_1_x;
	public static final int dD = com.velvolio.R.id.appbarlayout_1_d_d;
	public static final int eq = com.velvolio.R.id.appbarlayout_1_eq;
	public static final int fh = com.velvolio.R.id.appbarlayout_1_fh;
	public static final int mG = com.velvolio.R.id.appbarlayout_1_m_g;
	public static final int mK = com.velvolio.R.id.appbarlayout_1_m_k;
	public static final int mm = com.velvolio.R.id.appbarlayout_1_mm;
	public static final int qU = com.velvolio.R.id.appbarlayout_1_q_u;
	public static final int qW = com.velvolio.R.id.appbarlayout_1_q_w;
	public static final int qw = com.velvolio.R.id.appbarlayout_1_qw;
	public static final int sV = com.velvolio.R.id.appbarlayout_1_s_v;
	public static final int vd = com.velvolio.R.id.appbarlayout_1_vd;
	public static final int xd = com.velvolio.R.id.appbarlayout_1_xd;
	public static final int xf = com.velvolio.R.id.appbarlayout_1_xf;
	public static final int yX = com.velvolio.R.id.appbarlayout_1_y_x;
}
