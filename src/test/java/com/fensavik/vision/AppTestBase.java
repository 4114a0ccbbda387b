package com.fensavik.vision;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

/**
 * Shared set-up for the app's tests: the server stand-in on the port of the app's base-URL setting, with a
 * fresh data file per test, and the Google account the sign-in stand-in hands out.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static final String EMAIL = "driver@example.com";
    protected static final String NAME = "Dee Driver";

    protected Context context;
    protected BackendStandIn server;
    protected String baseUrl;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startFirebase(context);
        baseUrl = context.getString(R.string.eagletrace_backend_base_url);
        Path data = Files.createTempFile("standin", ".json");
        Files.delete(data);
        server = BackendStandIn.start(Uri.parse(baseUrl).getPort(), data);
        System.setProperty("standin.google.email", EMAIL);
        System.setProperty("standin.google.name", NAME);
        // Process-wide state outlives a test in this JVM, while each test restarts the clock.
        unnamed.VehicleAlertManager.lastLoginRedirectAt = 0L;
        unnamed.VehicleAlertManagerKt.setLoggedOut(false);
    }

    @After
    public void stopServer() {
        System.clearProperty("standin.google.email");
        System.clearProperty("standin.google.name");
        server.stop();
    }

    /**
     * The host's part of app start: a device creates the manifest's FirebaseInitProvider before the app runs;
     * Robolectric creates providers only when asked, so it is created here (the previous test's FirebaseApp
     * belongs to the previous Application).
     */
    public static void startFirebase(Context context) throws Exception {
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        // firebase-messaging keeps its token store for the whole JVM: each test's phone reads its own afresh.
        java.lang.reflect.Method freshStore = com.google.firebase.messaging.FirebaseMessaging.class.getDeclaredMethod("clearStoreForTest");
        freshStore.setAccessible(true);
        freshStore.invoke(null);
        org.robolectric.Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class,
                context.getPackageName() + ".firebaseinitprovider");
    }

    /** Runs the main looper (and gives background I/O time) until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets posted work and short delays run: the main looper's clock moves on by the given time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The visible texts of an activity's window, in order. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    protected static boolean shows(Activity activity, String text) {
        for (String t : texts(activity)) if (t.contains(text)) return true;
        return false;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The sign-in stand-in's token form (see stubs/server/standin/BackendStandIn.java). */
    protected static String idToken(String email, String name) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String payload = new JSONObject(java.util.Map.of("iss", "standin", "sub", email, "email", email, "name", name)).toString();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /**
     * An account that signed up and was approved with an active subscription, signed in on this phone: the
     * session token is where the app keeps it. Returns the token.
     */
    protected String signedInActiveAccount() throws Exception {
        JSONObject signup = new JSONObject().put("idToken", idToken(EMAIL, NAME)).put("app", "VISION")
                .put("signup", new JSONObject().put("role", "PRIVATE_OWNER").put("fullName", NAME).put("mobile", "5550100"));
        String token = call("POST", "mobile/auth/google", null, signup).getString("token");
        server.approveAccount(EMAIL);
        server.setSubscription(EMAIL, "ACTIVE", null);
        context.getSharedPreferences("eagle_vision_backend_session", Context.MODE_PRIVATE).edit()
                .putString("api_token", token).commit();
        return token;
    }

    /** Adds a vehicle over the server's API (as another phone of the same account would); returns its id. */
    protected String addVehicle(String token, String nickname, String imei) throws Exception {
        String id = call("POST", "private/vehicles", token,
                new JSONObject().put("vehicleType", "CAR").put("nickname", nickname).put("registrationNumber", "KA01" + nickname.length())).getString("id");
        if (imei != null) {
            call("POST", "private/vehicles/" + id + "/pair-device", token,
                    new JSONObject().put("deviceProtocol", "GT06").put("deviceImei", imei));
        }
        return id;
    }

    /** One call of the server's HTTP API. */
    protected JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean ok = c.getResponseCode() < 300;
        String text = new String((ok ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
        if (!ok) throw new IllegalStateException(c.getResponseCode() + " " + text);
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }
}
