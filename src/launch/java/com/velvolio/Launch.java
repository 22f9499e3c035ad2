package com.velvolio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvolio.data.ContactStore;
import com.velvolio.location.LiveLocationManager;
import com.velvolio.protocol.UserLocation;
import com.velvolio.server.LiveLocationServer;
import com.velvolio.server.MessagingServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

/**
 * The start: builds the activity of -Dscreen=NAME with the intent Android would send it, lets it
 * run, prints what it shows and writes target/screen-NAME.png. Run with
 * mvn -q test -Dtest=Launch -Dscreen=NAME.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** Each screen by name, with the intent that starts it. */
    static final Map<String, Supplier<Intent>> SCREENS = new TreeMap<>();

    // upi: a payment link (-Duri=upi://pay?...), as a browser or another app sends it, or a
    // scanned payment QR payload, as the app's own scanner hands it on. -Dpayments, -Dsetup,
    // -Dself and -Dknown set the app's payment settings first (README).
    static {
        SCREENS.put("upi", () -> {
            Uri uri = Uri.parse(System.getProperty("uri", "upi://pay?pa=shop@okbank&pn=Corner%20Shop&am=125.50"));
            App.getSettings().edit()
                    .putBoolean("payments_enabled", Boolean.parseBoolean(System.getProperty("payments", "true")))
                    .putBoolean("payments_account_set_up", Boolean.parseBoolean(System.getProperty("setup", "true")))
                    .putString("payments_self_vpa", System.getProperty("self"))
                    .putStringSet("payments_known_vpas", new HashSet<>(Arrays.asList(System.getProperty("known", "").toLowerCase().split(","))))
                    .commit();
            return new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
                    .setClassName("com.velvolio", "com.velvolio.payments.ui.IndiaUpiPaymentLauncherActivity")
                    .putExtra("intent_source", !"upi".equalsIgnoreCase(uri.getScheme()));
        });
    }

    // livelocation: the live location screen of a chat (-Djid=). -Dlocations=FILE first hands the
    // live location server stand-in users' locations in that chat, one JSON object a line;
    // -Dme=NUMBER registers the user and -Dsharing=MINUTES has them share there (README).
    static {
        SCREENS.put("livelocation", () -> {
            String jid = System.getProperty("jid", "team@g.example.net");
            try {
                for (String line : System.getProperty("locations") == null ? List.<String>of() : Files.readAllLines(Paths.get(System.getProperty("locations")))) {
                    if (line.isBlank()) {
                        continue;
                    }
                    JSONObject entry = new JSONObject(line);
                    UserLocation location = new UserLocation(entry.getString("jid"));
                    location.latitude = entry.getDouble("lat");
                    location.longitude = entry.getDouble("lng");
                    location.timestamp = System.currentTimeMillis() - entry.optLong("ago", 0) * 1000L;
                    location.accuracy = entry.optInt("accuracy", 10);
                    ContactStore.getInstance().getContact(location.jid).contactInfo = entry.optString("name", null);
                    LiveLocationServer.getInstance().give(entry.optString("chat", jid), location, entry.optBoolean("joined"));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
            if (System.getProperty("sharing") != null && !LiveLocationManager.getInstance().isSharing(jid)) {
                LiveLocationManager.getInstance().startSharing(jid, Long.parseLong(System.getProperty("sharing")) * 60000L);
            }
            return new Intent().setClassName("com.velvolio", "com.velvolio.location.LiveLocationActivity").putExtra("jid", jid);
        });
    }

    // conversation: the chat screen of -Djid=, showing the chat's payment messages (deliver them
    // with -Dinbox=FILE; -Dme=NUMBER registers the user first; -Dpayments, -Dsetup as for upi).
    static {
        SCREENS.put("conversation", () -> {
            App.getSettings().edit().putBoolean("payments_enabled", !"false".equals(System.getProperty("payments")))
                    .putBoolean("payments_account_set_up", !"false".equals(System.getProperty("setup"))).commit();
            return new Intent().setClassName("com.velvolio", "com.velvolio.Conversation").putExtra("jid", System.getProperty("jid", "ann@s.example.net"));
        });
    }

    // status: the statuses of a contact (-Djid=), or the user's own (-Djid= empty; -Dme=NUMBER
    // registers the user, default 15550000). -Dinbox=FILE first delivers the statuses (README).
    static {
        SCREENS.put("status", () -> {
            App.getSettings().edit().putString("me_user", System.getProperty("me", "15550000")).commit();
            return new Intent().setClassName("com.velvolio", "com.velvolio.statusplayback.StatusPlaybackActivity")
                    .putExtra("jid", System.getProperty("jid", ""));
        });
    }

    @Test
    public void launch() throws IOException {
        if (System.getProperty("me") != null) {
            App.getSettings().edit().putString("me_user", System.getProperty("me")).commit();
        }
        // -Dinbox=FILE: the messaging server stand-in first delivers the file's entries to the app.
        if (System.getProperty("inbox") != null) {
            MessagingServer.getInstance().deliverInbox(new File(System.getProperty("inbox")));
            ShadowLooper.idleMainLooper();
        }
        String screen = System.getProperty("screen", "");
        Supplier<Intent> intentSupplier = SCREENS.get(screen);
        if (intentSupplier == null) {
            System.out.println("Launch: unknown screen '" + screen + "'. Screens: " + SCREENS.keySet());
            return;
        }
        Intent start = intentSupplier.get();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityOf(start), start);
        Activity activity = controller.setup().get();
        // What the screen loads on background threads gets a moment to come back.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(20_000_000L);
        }
        System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        write(root, new File("target/screen-" + screen + ".png"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            System.out.println(indent + (id == null ? view.getClass().getSimpleName() : id) + (text == null ? "" : ": " + text));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void write(View root, File file) throws IOException {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
