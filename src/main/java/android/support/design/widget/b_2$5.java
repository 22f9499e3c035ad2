package android.support.design.widget;

/** The app's own string ids under their obfuscated holder name. */
public final class b_2$5 {
	public static final int IM = com.velvolio.R.string.b_2_5_i_m;
	public static final int JG = com.velvolio.R.string.b_2_5_j_g;
	public static final int Jc = com.velvolio.R.string.b_2_5_jc;
	public static final int LM = com.velvolio.R.string.b_2_5_l_m;
	public static final int bJ = com.velvolio.R.string.b_2_5_b_j;
	public static final int bl = com.velvolio.R.string.b_2_5_bl;
	public static final int lO = com.velvolio.R.string.b_2_5_l_o;
	public static final int lP = com.velvolio.R.string.b_2_5_l_p;
	public static final int pA = com.velvolio.R.string.b_2_5_p_a;
	public static final int pB = com.velvolio.R.string.b_2_5_p_b;
	public static final int pC = com.velvolio.R.string.b_2_5_p_c;
	public static final int pD = com.velvolio.R.string.b_2_5_p_d;
	public static final int pE = com.velvolio.R.string.b_2_5_p_e;
	public static final int pF = com.velvolio.R.string.b_2_5_p_f;
	public static final int pG = com.velvolio.R.string.b_2_5_p_g;
	public static final int pH = com.velvolio.R.string.b_2_5_p_h;
	public static final int pI = com.velvolio.R.string.b_2_5_p_i;
	public static final int pK = com.velvolio.R.string.b_2_5_p_k;
	public static final int pL = com.velvolio.R.string.b_2_5_p_l;
	public static final int pN = com.velvolio.R.string.b_2_5_p_n;
	public static final int pS = com.velvolio.R.string.b_2_5_p_s;
	public static final int pT = com.velvolio.R.string.b_2_5_p_t;
	public static final int pU = com.velvolio.R.string.b_2_5_p_u;
	public static final int pz = com.velvolio.R.string.b_2_5_pz;
	public static final int qH = com.velvolio.R.string.b_2_5_q_h;
	public static final int qb = com.velvolio.R.string.b_2_5_qb;
	public static final int td = com.velvolio.R.string.b_2_5_td;
	public static final int vV = com.velvolio.R.string.b_2_5_v_v;
	public static final int vW = com.velvolio.R.string.b_2_5_v_w;
	public static final int Bj = com.velvolio.R.string.b_2_5_bj;
	public static final int Bk = com.velvolio.R.string.b_2_5_bk;
	public static final int HX = com.velvolio.R.string.b_2_5_h_x;
	public static final int rL = com.velvolio.R.string.b_2_5_r_l;
}
