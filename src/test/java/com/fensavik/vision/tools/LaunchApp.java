package com.fensavik.vision.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavik.vision.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import standin.BackendStandIn;

/**
 * The start: runs the app under Robolectric (the host's part only) against the server stand-in, which it
 * starts on the port of the app's base-URL setting (R.string.eagletrace_backend_base_url) with the data
 * file -Dlaunch.data. It starts the launcher activity, or with -Dlaunch.screen=ClassName (extras from
 * -Dlaunch.extras=key=value,...) that screen for the account -Dlaunch.account=EMAIL, whose earlier sign-in
 * (or sign-up, the first time) it replays as the app's own would (POST mobile/auth/google with the sign-in
 * stand-in's token form, the token stored where the app keeps it). Prints the visible texts in order and
 * writes a PNG to -Dlaunch.png. Not a test: its name keeps it out of `mvn test`; run it with ./run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        com.fensavik.vision.AppTestBase.startFirebase(ctx);
        String base = ctx.getString(R.string.eagletrace_backend_base_url);
        Path data = Paths.get(System.getProperty("launch.data", "target/standin-data.json")).toAbsolutePath();
        BackendStandIn server = BackendStandIn.start(Uri.parse(base).getPort(), data);
        try {
            String account = System.getProperty("launch.account", "");
            if (!account.isEmpty()) signIn(ctx, base, account);
            Intent intent;
            String screen = System.getProperty("launch.screen", "");
            if (screen.isEmpty()) {
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
                List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
                if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
                screen = found.get(0).activityInfo.name;
                intent = main.setClassName(ctx, screen);
            } else {
                if (!screen.contains(".")) screen = "com.fensavik.vision.ui." + screen;
                intent = new Intent().setClassName(ctx, screen);
                for (String kv : System.getProperty("launch.extras", "").split(",")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(screen);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            StringBuilder out = new StringBuilder("=== " + screen + "\n");
            texts(root, out);
            System.out.println(out);
            String png = System.getProperty("launch.png", "");
            if (!png.isEmpty()) {
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bmp));
                try (FileOutputStream f = new FileOutputStream(png)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
                }
                System.out.println("=== screenshot: " + png);
            }
        } finally {
            server.stop();
        }
    }

    /** The sign-in the user made earlier, replayed over HTTP; the app keeps the token in its session prefs. */
    private static void signIn(Context ctx, String base, String email) throws Exception {
        String payload = "{\"iss\":\"standin\",\"sub\":\"" + email + "\",\"email\":\"" + email + "\",\"name\":\"" + email + "\"}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/mobile/auth/google").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("{\"idToken\":\"" + idToken + "\",\"app\":\"VISION\",\"signup\":{\"role\":\"PRIVATE_OWNER\",\"fullName\":\""
                    + email + "\",\"mobile\":\"\"}}").getBytes(StandardCharsets.UTF_8));
        }
        String body = new String((c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
        String token = new org.json.JSONObject(body).optString("token", "");
        if (token.isEmpty()) throw new AssertionError("sign-in for " + email + " failed: " + body);
        ctx.getSharedPreferences("eagle_vision_backend_session", Context.MODE_PRIVATE).edit().putString("api_token", token).commit();
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }
}
