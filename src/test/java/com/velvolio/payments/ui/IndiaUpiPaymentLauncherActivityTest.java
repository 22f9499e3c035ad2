package com.velvolio.payments.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.b_2$9;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IndiaUpiPaymentLauncherActivityTest {

	/**
	 * A payload in the same tag-length-value form as UpiUriTest, ending in "6304" with the CRC
	 * left for each test to append: "085F" is expected to pass and "0000" to be refused.
	 */
	private static final String QR = "00020101021226410015net.example.upi01180099@s.example.net5204541153033565406120.00"
			+ "5802IN5909Tea Stall6009Bengaluru62230107TEA-0010208/receipt6304";

	@Before
	public void setUp() throws Exception {
		// A fresh temp file per test, one "vpa|name" line each with an optional third column; gone
		// is marked inactive.
		File dir = File.createTempFile("vpa", ".txt");
		Files.writeString(dir.toPath(), "shop@s.example.net|Corner Shop\nasha@s.example.net|Asha|lite\n"
				+ "gone@s.example.net|Gone|inactive\n0099@s.example.net|Tea Stall\n");
		System.setProperty("vpa.directory", dir.getPath());
		settings(true, true, "me@s.example.net");
	}

	@After
	public void tearDown() {
		System.clearProperty("vpa.directory");
	}

	/**
	 * Set.of throws IllegalArgumentException on duplicates, so `known` must hold distinct entries.
	 */
	private static void settings(boolean enabled, boolean setUp, String selfVpa, String... known) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("payments_enabled", enabled).putBoolean("payments_account_set_up", setUp)
				.putString("payments_self_vpa", selfVpa).putStringSet("payments_known_vpas", Set.of(known)).commit();
	}

	/** Android resolves the link to the activity through the manifest's intent filter. */
	private static IndiaUpiPaymentLauncherActivity open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		// If no manifest filter accepts the browsable view intent, resolveActivity returns null
		// and the next line throws NullPointerException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return Robolectric.buildActivity(IndiaUpiPaymentLauncherActivity.class, intent).setup().get();
	}

	/** The app's QR scanner hands a scanned payload on. */
	private static IndiaUpiPaymentLauncherActivity scan(String payload) {
		// Targets the activity class directly and marks the intent with intent_source; the scan
		// test shows this leaves return-after-pay false.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndiaUpiPaymentLauncherActivity.class)
				.setAction(Intent.ACTION_VIEW).setData(Uri.parse(payload)).putExtra("intent_source", true);
		return Robolectric.buildActivity(IndiaUpiPaymentLauncherActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Fails unless the latest dialog is still showing, then reads its message.
	 */
	private static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Clicks the view with id ak and returns the intent that started, or null if none did.
	 */
	private static Intent click(Activity activity) {
		activity.findViewById(b_2$9.ak).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void linkWithAmountPaysAndHandsTheResultBack() {
		// The upper-case address is shown lower-cased, and 1250.5 is displayed as ₹1,250.50 but
		// passed on unformatted; tr becomes the note and mam the minimum amount.
		IndiaUpiPaymentLauncherActivity activity = open("upi://pay?pa=SHOP@s.example.net&pn=Corner%20Shop&am=1250.5"
				+ "&tr=ref-7&mc=5411&tid=t1&url=https://s.example.net/o&mam=100");
		assertEquals("Corner Shop", text(activity, b_2$9.bF));
		assertEquals("shop@s.example.net", text(activity, b_2$9.bJ));
		assertEquals("₹1,250.50", text(activity, b_2$9.I));
		assertEquals("O", text(activity, b_2$9.ak));
		Intent pay = click(activity);
		assertEquals(IndiaUpiPaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("1250.5", pay.getStringExtra("extra_amount"));
		assertEquals("ref-7", pay.getStringExtra("extra_note"));
		assertEquals("100", pay.getStringExtra("extra_min_amount"));
		assertTrue(pay.getBooleanExtra("extra_is_pay_money_only", false));
		assertTrue(pay.getBooleanExtra("return-after-pay", false));
		Intent paid = new Intent().putExtra("done", 1);
		// An OK result from the payment screen is passed back unchanged and the launcher finishes.
		shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, paid);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(paid, shadowOf(activity).getResultIntent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linkWithoutAmountAsksForIt() {
		// An amount of 0.00 counts as none: the button text differs, and the payment screen is not
		// limited to paying.
		IndiaUpiPaymentLauncherActivity activity = open("upi://pay?pa=shop@s.example.net&pn=Corner%20Shop&am=0.00");
		assertEquals("S", text(activity, b_2$9.ak));
		Intent pay = click(activity);
		assertEquals(IndiaUpiPaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertFalse(pay.getBooleanExtra("extra_is_pay_money_only", true));
	}

	@Test
	public void scannedPayloadTakesTheSameFlowAndAMalformedOneIsRefused() {
		// The scanned merchant address, merchant code 5411 and URL "/receipt" reach the payment
		// extras as a link's fields would; a wrong CRC gives the invalid QR message.
		IndiaUpiPaymentLauncherActivity activity = scan(QR + "085F");
		assertEquals("Tea Stall", text(activity, b_2$9.bF));
		assertEquals("₹120.00", text(activity, b_2$9.I));
		Intent pay = click(activity);
		assertEquals("0099@s.example.net", pay.getStringExtra("extra_receiver_vpa"));
		assertEquals("5411", pay.getStringExtra("extra_merchant_code"));
		assertEquals("/receipt", pay.getStringExtra("extra_url"));
		assertFalse(pay.getBooleanExtra("return-after-pay", true));

		scan(QR + "0000");
		assertEquals("aQ", dialogMessage());
	}

	@Test
	public void invalidArgumentsShowTheInvalidQrDialogWhoseButtonCloses() {
		// Refused in turn: an address of just x, the own VPA in other case, a link without a payee
		// name, and a minimum of 10.01 above an amount of 10.
		for (String query : new String[]{"pa=x&pn=Shop", "pa=ME@s.example.net&pn=Me", "pa=shop@s.example.net",
				"pa=shop@s.example.net&pn=Shop&am=10&mam=10.01"}) {
			IndiaUpiPaymentLauncherActivity activity = open("upi://pay?" + query);
			assertEquals(query, "aQ", dialogMessage());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(query, activity.isFinishing());
		}
	}

	@Test
	public void accountNotSetUpOpensTheSetup() {
		// Without a set-up account the setup screen opens in mode 1 with the payee, and the
		// launcher finishes.
		settings(true, false, null);
		IndiaUpiPaymentLauncherActivity activity = open("upi://pay?pa=shop@s.example.net&pn=Shop&am=5");
		Intent setup = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaymentsAccountSetupActivity.class.getName(), setup.getComponent().getClassName());
		assertEquals(1, setup.getIntExtra("extra_setup_mode", 0));
		assertEquals("shop@s.example.net", setup.getStringExtra("extra_receiver_vpa"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void knownVpaIsVerifiedFirst() {
		// Known VPAs are verified first: shop is shown, while gone, marked inactive in the
		// directory, gets an error message.
		settings(true, true, null, "shop@s.example.net", "gone@s.example.net");
		assertEquals("shop@s.example.net", text(open("upi://pay?pa=shop@s.example.net&pn=Shop"), b_2$9.bJ));
		open("upi://pay?pa=gone@s.example.net&pn=Gone");
		assertEquals("cm L", dialogMessage());
	}

	@Test
	public void unknownVpaIsLookedUp() {
		IndiaUpiPaymentLauncherActivity activity = open("upi://pay?pa=asha@s.example.net&pn=A.%20R.");
		assertEquals("asha@s.example.net", text(activity, b_2$9.bJ));
		// The label shows the name the service gave, not the link's.
		assertEquals("Asha", text(activity, b_2$9.bF));
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		// An address missing from the directory and a directory file that does not exist both give
		// the lookup error message; tearDown clears the property.
		open("upi://pay?pa=nobody@s.example.net&pn=Nobody");
		assertEquals("aq L", dialogMessage());
		System.setProperty("vpa.directory", "/nonexistent/vpa.txt");
		open("upi://pay?pa=shop@s.example.net&pn=Shop");
		assertEquals("aq L", dialogMessage());
	}

	@Test
	public void paymentsDisabledCloses() {
		settings(false, true, null);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay?pa=shop@s.example.net&pn=Shop&am=5"));
		// Only create() runs, so the finish must come from onCreate itself.
		IndiaUpiPaymentLauncherActivity activity = Robolectric.buildActivity(IndiaUpiPaymentLauncherActivity.class, intent).create().get();
		assertTrue(activity.isFinishing());
		// Android refuses an activity whose onCreate skips the framework's.
		assertTrue(ReflectionHelpers.getField(activity, "mCalled"));
	}
}
