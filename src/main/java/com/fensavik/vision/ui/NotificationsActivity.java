/*
 * Lists the alert items stored as a JSON array in shared preferences, sorted by
 * NotificationComparator, and then marks them all as read in storage. Each resume clears seenIds,
 * reloads, and registers a fresh preference listener on the alerts file, which onPause removes;
 * file changes while the screen is in front reach a callback holding this activity. Ids that were
 * unread at load time go into seenIds and are handed to the adapter as its lookup set. Reading the
 * items and writing the read flags each happen inside a block synchronized on the shared alerts
 * lock.
 */
package com.fensavik.vision.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fensavik.vision.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import unnamed.ActivityClickListener;
import unnamed.AlertLocationHelper;
import unnamed.BaseActivity;
import unnamed.ItemBinder;
import unnamed.ItemsChangedCallback;
import unnamed.ItemsPreferenceListener;
import unnamed.ListUtils;
import unnamed.MultiTypeAdapter;
import unnamed.NotificationComparator;
import unnamed.NotificationItem;

public final class NotificationsActivity extends BaseActivity {
    public static final TimeZone KOLKATA_ZONE;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public TextView clearAllButton;
    public MultiTypeAdapter adapter;
    /**
     * Ids found unread during this visit, in insertion order. Later reloads in the same visit only
     * add to it, so an item stays here after it has been marked read.
     */
    public final LinkedHashSet seenIds = new LinkedHashSet();
    public ItemsPreferenceListener prefsListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        View backBtn = findViewById(R.id.backButton);
        recyclerView = (RecyclerView) findViewById(R.id.notificationsRecyclerView);
        emptyText = (TextView) findViewById(R.id.emptyText);
        clearAllButton = (TextView) findViewById(R.id.clearAllButton);
        ((ImageButton) backBtn).setOnClickListener(new ActivityClickListener(this, 0));

        // The adapter starts empty; reloadNotifications fills its items and lookup set.
        adapter = new MultiTypeAdapter(new ItemBinder(3, this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        clearAllButton.setOnClickListener(new ActivityClickListener(this, 1));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cleared before loading, so only items unread at this visit are collected.
        seenIds.clear();
        reloadNotifications();

        // A listener left over is unregistered first, so at most one is registered at a time. The
        // field also keeps a strong reference, which the preferences object does not keep for its
        // listeners.
        if (prefsListener != null) {
            SharedPreferences prefs = getApplicationContext()
                    .getSharedPreferences("eagle_vision_alerts", 0);
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }

        // Registered only after the reload above has written its read flags.
        ItemsChangedCallback cb = new ItemsChangedCallback(this, 1);
        ItemsPreferenceListener newListener = new ItemsPreferenceListener(cb);

        SharedPreferences prefs2 = getApplicationContext()
                .getSharedPreferences("eagle_vision_alerts", 0);
        prefs2.registerOnSharedPreferenceChangeListener(newListener);
        prefsListener = newListener;
    }

    @Override
    public final void onPause() {
        if (prefsListener != null) {
            SharedPreferences prefs = getApplicationContext()
                    .getSharedPreferences("eagle_vision_alerts", 0);
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
        prefsListener = null;
        super.onPause();
    }

    /**
     * Works in two locked passes. The first takes a sorted snapshot for display. The second sets
     * read on every stored item, so the rows shown still carry their earlier read flags.
     */
    public final void reloadNotifications() {
        List result;
        synchronized (AlertLocationHelper.alertsLock) {
            SharedPreferences prefs = AlertLocationHelper.getAlertPreferences(this);
            JSONArray array = AlertLocationHelper.loadAlertItems(prefs);

            ArrayList tempList = new ArrayList();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (obj == null) continue;

                // The opt getters turn missing fields into empty strings, 0 or false, so
                // requireNonNull does not fail on absent keys.
                NotificationItem item = new NotificationItem(
                        Objects.requireNonNull(obj.optString("id")),
                        Objects.requireNonNull(obj.optString("title")),
                        Objects.requireNonNull(obj.optString("body")),
                        obj.optLong("receivedAt"),
                        Objects.requireNonNull(obj.optString("type")),
                        obj.optBoolean("read", false)
                );
                tempList.add(item);
            }
            final NotificationComparator cmp = new NotificationComparator(0);
            List items;
            // Zero or one item needs no sorting.
            if (tempList.size() <= 1) {
                items = ListUtils.toList(tempList);
            } else {
                // Sorting a copied array leaves tempList unchanged; Arrays.asList then gives a
                // fixed-size list backed by that array.
                Object[] sortArray = tempList.toArray(new Object[0]);
                sortArray.getClass();
                if (sortArray.length > 1) {
                    Arrays.sort(sortArray, cmp);
                }
                items = Arrays.asList(sortArray);
                items.getClass();
            }
            result = items;
        }
        List itemList = result;

        // Unread ids are collected here, before storage is updated below.
        ArrayList unread = new ArrayList();
        Iterator iter = itemList.iterator();
        while (iter.hasNext()) {
            Object x = iter.next();
            NotificationItem item2 = (NotificationItem) x;
            if (!item2.read) {
                unread.add(x);
            }
        }
        Iterator seenIter = unread.iterator();
        while (seenIter.hasNext()) {
            Object y = seenIter.next();
            String id = ((NotificationItem) y).id;
            seenIds.add(id);
        }
        MultiTypeAdapter adapterRef = adapter;
        if (adapterRef == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        List flatItems = itemList;
        LinkedHashSet flatSeen = seenIds;
        flatSeen.getClass();
        // The adapter's own list is refilled in place, followed by one full refresh.
        ArrayList adapterList = adapterRef.items;
        adapterList.clear();
        adapterList.addAll(flatItems);
        Set typeSet = ListUtils.toSet(flatSeen);
        adapterRef.lookup = typeSet;
        adapterRef.notifyDataSetChanged();
        TextView emptyView = emptyText;
        if (emptyView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("emptyText");
            throw null;
        }
        // An empty list shows the empty text and hides clear-all; otherwise the reverse.
        emptyView.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
        TextView clearBtn = clearAllButton;
        if (clearBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("clearAllButton");
            throw null;
        }
        clearBtn.setVisibility(itemList.isEmpty() ? View.GONE : View.VISIBLE);
        // Everything shown is now marked as read in storage.
        synchronized (AlertLocationHelper.alertsLock) {
            SharedPreferences prefs2 = AlertLocationHelper.getAlertPreferences(this);
            // The array is read again because the store may change between the two locked
            // sections; items added in that gap are marked read too.
            JSONArray items2 = AlertLocationHelper.loadAlertItems(prefs2);
            int size = items2.length();
            boolean changed = false;
            for (int i = 0; i < size; i++) {
                JSONObject obj2 = items2.optJSONObject(i);
                if (obj2 == null) continue;
                if (obj2.optBoolean("read", false)) continue;
                try {
                    obj2.put("read", true);
                } catch (JSONException e) {
                    throw sneakyThrow(e);
                }
                changed = true;
            }
            // Writes back only when at least one flag changed, so a visit with nothing unread
            // makes no write.
            if (changed) {
                prefs2.edit().putString("items", items2.toString()).apply();
            }
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // The zone is resolved once, when the class loads.
        TimeZone tz = TimeZone.getTimeZone("Asia/Kolkata");
        tz.getClass();
        KOLKATA_ZONE = tz;
    }
}
