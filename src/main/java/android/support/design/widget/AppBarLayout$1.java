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
	public static final int nA = com.velvolio.R.id.appbarlayout_1_n_a;
	public static final int lH = com.velvolio.R.id.appbarlayout_1_l_h;
	public static final int pr = com.velvolio.R.id.appbarlayout_1_pr;
	public static final int xu = com.velvolio.R.id.appbarlayout_1_xu;
	public static final int pq = com.velvolio.R.id.appbarlayout_1_pq;
	public static final int xv = com.velvolio.R.id.appbarlayout_1_xv;
	public static final int wJ = com.velvolio.R.id.appbarlayout_1_w_j;
	public static final int h = com.velvolio.R.id.appbarlayout_1_h;
	public static final int ub = com.velvolio.R.id.appbarlayout_1_ub;
	public static final int sw = com.velvolio.R.id.appbarlayout_1_sw;
	public static final int sz = com.velvolio.R.id.appbarlayout_1_sz;
	public static final int sD = com.velvolio.R.id.appbarlayout_1_s_d;
	public static final int i = com.velvolio.R.id.appbarlayout_1_i;
	public static final int g = com.velvolio.R.id.appbarlayout_1_g;
	public static final int C = com.velvolio.R.id.appbarlayout_1_c;
	public static final int uc = com.velvolio.R.id.appbarlayout_1_uc;
	public static final int ua = com.velvolio.R.id.appbarlayout_1_ua;
	public static final int sB = com.velvolio.R.id.appbarlayout_1_s_b;
	public static final int sA = com.velvolio.R.id.appbarlayout_1_s_a;
	public static final int sx = com.velvolio.R.id.appbarlayout_1_sx;
	public static final int ps = com.velvolio.R.id.appbarlayout_1_ps;
	public static final int sC = com.velvolio.R.id.appbarlayout_1_s_c;
	public static final int sE = com.velvolio.R.id.appbarlayout_1_s_e;
}
