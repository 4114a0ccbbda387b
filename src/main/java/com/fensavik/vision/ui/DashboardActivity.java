/*
 * Runs the main dashboard screen. onCreate binds the layout views and attaches the list adapter
 * and click and refresh listeners. On API 33 and above it asks for notification permission, then
 * requests a Firebase messaging token and Play app-update info. onResume and onPause form a pair:
 * resume re-registers the alerts preference listener, updates the unread badge, reloads the list
 * and restarts the refresh coroutine, and pause cancels and unregisters both. alertsListener and
 * refreshJob carry that state between the two calls, so at most one of each is active.
 */
package com.fensavik.vision.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.messaging.FirebaseMessaging;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.AppUpdateStandIn;
import unnamed.ActionClickListener;
import unnamed.ActivityResultHandler;
import unnamed.AlertLocationHelper;
import unnamed.AlertsChangeCallback;
import unnamed.AnimationListenerBase;
import unnamed.BackendRepository;
import unnamed.ClickAction;
import unnamed.DashboardListener;
import unnamed.DashboardRefreshCoroutine;
import unnamed.ItemsPreferenceListener;
import unnamed.LauncherCallbacks;
import unnamed.MultiModeCallback;
import unnamed.MultiTypeAdapter;
import unnamed.UpdateInstallListener;
import unnamed.UserProfile;

public final class DashboardActivity extends AppCompatActivity {
   public MultiTypeAdapter adapter;
   public TextView statusBanner;
   public SwipeRefreshLayout swipeRefresh;
   public RecyclerView recyclerView;
   public TextView emptyMessage;
   public ProgressBar progressBar;
   public Button addVehicleButton;
   public Job refreshJob;
   public AppUpdateManager appUpdateManager;
   public BackendRepository backendRepository;
   public TextView lastSyncText;
   public ItemsPreferenceListener alertsListener;
   public ImageButton settingsButton;
   public ImageButton notificationsButton;
   public TextView notificationsBadge;
   public final UpdateInstallListener installStateListener;
   /**
    * Launchers are registered in the constructor because registerForActivityResult must run before
    * the activity reaches STARTED.
    */
   public final ActivityResultLauncher<String> notificationPermissionLauncher;
   public final ActivityResultLauncher<IntentSenderRequest> updateFlowLauncher;

   public DashboardActivity() {
      this.notificationPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new LauncherCallbacks(2));
      this.installStateListener = new UpdateInstallListener(this);
      this.updateFlowLauncher = this.registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new LauncherCallbacks(3));
   }

   // Returns true when the account may keep using the dashboard; otherwise leaves this screen.
   public static final boolean checkAccountStatus(DashboardActivity activity, UserProfile profile) {
      String status = profile.accessStatus;
      if (Intrinsics.areEqual(status, "PENDING")) {
         activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("extra_wait_approval", true)
               .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
         activity.finish();
         return false;
      }

      if (!status.equals("EXPIRED") && !status.equals("SUSPENDED") && !status.equals("REJECTED")) {
         View banner = activity.statusBanner;
         if (banner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("statusBanner");
            throw null;
         }

         banner.setVisibility(8);
         return true;
      }

      BackendRepository repository = activity.backendRepository;
      if (repository == null) {
         Intrinsics.throwUninitializedPropertyAccessException("backendRepository");
         throw null;
      }

      repository.openLoginForBlockedAccount(status);
      activity.finish();
      return false;
   }

   public final void updateNotificationBadge() {
      int unreadCount;
      // The alert list is read under the shared alerts lock so a concurrent writer cannot change
      // it mid-count.
      synchronized (AlertLocationHelper.alertsLock) {
         JSONArray items = AlertLocationHelper.loadAlertItems(AlertLocationHelper.getAlertPreferences(this));
         int length = items.length();
         unreadCount = 0;

         for (int index = 0; index < length; ++index) {
            JSONObject item = items.optJSONObject(index);
            // A missing "read" flag counts as unread; non-object entries are skipped.
            if (item != null && !item.optBoolean("read", false)) {
               ++unreadCount;
            }
         }
      }

      View badge = this.notificationsBadge;
      if (badge == null) {
         Intrinsics.throwUninitializedPropertyAccessException("notificationsBadge");
         throw null;
      }

      // 0 is View.VISIBLE and 8 is View.GONE, so the badge shows only when there is at least one
      // unread item.
      badge.setVisibility(unreadCount <= 0 ? 8 : 0);
      TextView badgeText = this.notificationsBadge;
      if (badgeText == null) {
         Intrinsics.throwUninitializedPropertyAccessException("notificationsBadge");
         throw null;
      }

      // Counts above 99 are capped in the label. For example, 120 unread shows "99+", while the
      // content description below still says 120.
      badgeText.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
      View button = this.notificationsButton;
      if (button == null) {
         Intrinsics.throwUninitializedPropertyAccessException("notificationsButton");
         throw null;
      }

      button.setContentDescription(unreadCount > 0 ? "Notifications, " + unreadCount + " unread" : "Notifications");
   }

   public final void showUpdateSnackbar() {
      View view = this.swipeRefresh;
      if (view == null) {
         Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
         throw null;
      }

      // LENGTH_INDEFINITE keeps the message on screen until the action is tapped or it is
      // dismissed.
      Snackbar.make(view, "An update has been downloaded.", Snackbar.LENGTH_INDEFINITE).setAction("RESTART", new ClickAction(this, 0)).setActionTextColor(this.getColor(2131099751)).show();
   }

   public final void loadDashboard() {
      View progress = this.progressBar;
      if (progress == null) {
         Intrinsics.throwUninitializedPropertyAccessException("progress");
         throw null;
      } else {
         MultiTypeAdapter currentAdapter = this.adapter;
         if (currentAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
         } else {
            // The spinner shows only when the adapter holds no items, so existing rows stay
            // visible without a spinner during a reload.
            progress.setVisibility(currentAdapter.items.size() == 0 ? 0 : 8);
            // Launched in the lifecycle scope, so the load is cancelled when the activity is
            // destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AnimationListenerBase(this, null, 1));
         }
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Every findViewById below assumes this layout contains the view with that id; a missing id
      // leaves the field null and fails at the following checks.
      this.setContentView(2131558429);
      this.backendRepository = new BackendRepository(this);
      View view = this.findViewById(2131362364);
      this.statusBanner = (TextView) view;
      view = this.findViewById(2131362371);
      this.swipeRefresh = (SwipeRefreshLayout) view;
      view = this.findViewById(2131362449);
      this.recyclerView = (RecyclerView) view;
      view = this.findViewById(2131361968);
      this.emptyMessage = (TextView) view;
      view = this.findViewById(2131362255);
      this.progressBar = (ProgressBar) view;
      view = this.findViewById(2131361861);
      this.addVehicleButton = (Button) view;
      view = this.findViewById(2131362323);
      this.settingsButton = (ImageButton) view;
      view = this.findViewById(2131362193);
      this.notificationsButton = (ImageButton) view;
      view = this.findViewById(2131362192);
      this.notificationsBadge = (TextView) view;
      view = this.findViewById(2131362443);
      this.lastSyncText = (TextView) view;
      SwipeRefreshLayout refreshLayout = this.swipeRefresh;
      if (refreshLayout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
         throw null;
      } else {
         refreshLayout.setProgressBackgroundColorSchemeColor(this.getColor(2131099755));
         refreshLayout = this.swipeRefresh;
         if (refreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
            throw null;
         } else {
            refreshLayout.setColorSchemeColors(this.getColor(2131099751));
            // The adapter is created before the RecyclerView is configured, because setAdapter
            // reads this field.
            this.adapter = new MultiTypeAdapter(new ActivityResultHandler(this, 2));
            RecyclerView list = this.recyclerView;
            if (list == null) {
               Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
               throw null;
            } else {
               list.setLayoutManager(new LinearLayoutManager((Context) null));
               list = this.recyclerView;
               if (list == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
                  throw null;
               } else {
                  MultiTypeAdapter listAdapter = this.adapter;
                  if (listAdapter == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("adapter");
                     throw null;
                  } else {
                     list.setAdapter(listAdapter);
                     SwipeRefreshLayout layout = this.swipeRefresh;
                     if (layout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("swipeRefresh");
                        throw null;
                     } else {
                        layout.setOnRefreshListener(new DashboardListener(this));
                        Button addButton = this.addVehicleButton;
                        if (addButton == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("addVehicleButton");
                           throw null;
                        } else {
                           addButton.setOnClickListener(new ClickAction(this, 1));
                           ImageButton imageButton = this.settingsButton;
                           if (imageButton == null) {
                              Intrinsics.throwUninitializedPropertyAccessException("settingsButton");
                              throw null;
                           } else {
                              imageButton.setOnClickListener(new ClickAction(this, 2));
                              imageButton = this.notificationsButton;
                              if (imageButton == null) {
                                 Intrinsics.throwUninitializedPropertyAccessException("notificationsButton");
                                 throw null;
                              } else {
                                 imageButton.setOnClickListener(new ClickAction(this, 3));
                                 // The runtime notification permission exists only from API 33. A
                                 // result of 0 is PERMISSION_GRANTED, so the request runs only
                                 // when it is not yet granted.
                                 if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                                    this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                                 }

                                 FirebaseMessaging messaging;
                                 // Locking on the FirebaseMessaging class serialises access to the
                                 // singleton.
                                 synchronized (FirebaseMessaging.class) {
                                    messaging = FirebaseMessaging.getInstance();
                                 }

                                 messaging.getToken().addOnSuccessListener(new DashboardListener(this));
                                 // Stored before onResume runs, which queries it again on every
                                 // resume; onResume and onDestroy both depend on this field.
                                 AppUpdateManager manager = AppUpdateStandIn.create(this);
                                 this.appUpdateManager = manager;
                                 Task<AppUpdateInfo> updateInfo = manager.getAppUpdateInfo();
                                 // The update check's result is delivered on the main thread, so
                                 // its handler may touch views.
                                 updateInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new MultiModeCallback(5, new ActivityResultHandler(this, 1)));
                                 return;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public final void onResume() {
      super.onResume();
      AppUpdateManager manager = this.appUpdateManager;
      // The null check covers an onResume where onCreate did not get as far as creating the
      // manager.
      if (manager != null) {
         Task<AppUpdateInfo> updateInfo = manager.getAppUpdateInfo();
         updateInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new MultiModeCallback(4, new ActivityResultHandler(this, 0)));
      }

      // The badge is refreshed on each resume because alerts may have changed while the screen was
      // hidden.
      this.updateNotificationBadge();
      Context context = this;
      // Any earlier listener is removed first so that repeated resumes never register two
      // listeners.
      if (this.alertsListener != null) {
         Context appContext = context.getApplicationContext();
         SharedPreferences preferences = appContext.getSharedPreferences("eagle_vision_alerts", 0);
         ItemsPreferenceListener oldListener = this.alertsListener;
         preferences.unregisterOnSharedPreferenceChangeListener(oldListener);
      }

      ItemsPreferenceListener listener = new ItemsPreferenceListener(new AlertsChangeCallback(this, 0));
      Context appContext = context.getApplicationContext();
      SharedPreferences preferences = appContext.getSharedPreferences("eagle_vision_alerts", 0);
      // The application context's preferences are used for both registering and unregistering so
      // that both act on the same file. SharedPreferences keeps listeners only weakly, which is
      // why the field holds the strong reference.
      preferences.registerOnSharedPreferenceChangeListener(listener);
      this.alertsListener = listener;
      this.loadDashboard();
      Job job = this.refreshJob;
      // Cancelling before relaunching means only one refresh coroutine runs at a time.
      if (job != null) {
         job.cancel(null);
      }

      this.refreshJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DashboardRefreshCoroutine(this, null, 0));
   }

   @Override
   public final void onPause() {
      // Stops the periodic refresh while the screen is not in the foreground.
      Job job = this.refreshJob;
      if (job != null) {
         job.cancel(null);
      }

      ItemsPreferenceListener listener = this.alertsListener;
      if (listener != null) {
         Context appContext = this.getApplicationContext();
         SharedPreferences preferences = appContext.getSharedPreferences("eagle_vision_alerts", 0);
         preferences.unregisterOnSharedPreferenceChangeListener(listener);
      }

      // Cleared so the next onResume does not try to unregister a listener that is already
      // removed.
      this.alertsListener = null;
      super.onPause();
   }

   @Override
   public final void onDestroy() {
      // Any failure here is swallowed, including an unset manager, so super.onDestroy always runs.
      try {
         AppUpdateManager manager = this.appUpdateManager;
         if (manager != null) {
            manager.unregisterListener(this.installStateListener);
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("appUpdateManager");
            throw null;
         }
      } catch (Throwable ignored) {
      }

      super.onDestroy();
   }
}
