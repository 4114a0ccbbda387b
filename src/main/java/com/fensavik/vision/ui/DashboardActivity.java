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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.firebase.messaging.FirebaseMessaging;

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
import unnamed.a41;
import unnamed.cm0;
import unnamed.d2;
import unnamed.h11;
import unnamed.i2;
import unnamed.l4;
import unnamed.lo0;
import unnamed.m40;
import unnamed.o00;
import unnamed.uy0;
import unnamed.yy0;
import unnamed.zj0;

public final class DashboardActivity extends l4 {
   public static final int $stable = 0;
   public MultiTypeAdapter adapter;
   public TextView statusBanner;
   public SwipeRefreshLayout swipeRefresh;
   public RecyclerView recyclerView;
   public TextView emptyMessage;
   public ProgressBar progressBar;
   public Button addVehicleButton;
   public zj0 refreshJob;
   public h11 appUpdateManager;
   public BackendRepository backendRepository;
   public TextView lastSyncText;
   public ItemsPreferenceListener alertsListener;
   public ImageButton settingsButton;
   public ImageButton notificationsButton;
   public TextView notificationsBadge;
   public final UpdateInstallListener installStateListener;
   public final i2 notificationPermissionLauncher;
   public final i2 secondaryLauncher;

   public DashboardActivity() {
      d2 permissionContract = new d2(2);
      this.notificationPermissionLauncher = this.j(new LauncherCallbacks(2), permissionContract);
      this.installStateListener = new UpdateInstallListener(this);
      d2 secondaryContract = new d2(4);
      this.secondaryLauncher = this.j(new LauncherCallbacks(3), secondaryContract);
   }

   // Returns true when the account may keep using the dashboard; otherwise leaves this screen.
   public static final boolean checkAccountStatus(DashboardActivity activity, UserProfile profile) {
      String status = profile.accessStatus;
      if (m40.b(status, "PENDING")) {
         activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("extra_wait_approval", true)
               .addFlags(268468224));
         activity.finish();
         return false;
      }

      if (!status.equals("EXPIRED") && !status.equals("SUSPENDED") && !status.equals("REJECTED")) {
         View banner = activity.statusBanner;
         if (banner == null) {
            m40.N("statusBanner");
            throw null;
         }

         banner.setVisibility(8);
         return true;
      }

      BackendRepository repository = activity.backendRepository;
      if (repository == null) {
         m40.N("backendRepository");
         throw null;
      }

      repository.openLoginForBlockedAccount(status);
      activity.finish();
      return false;
   }

   public final void updateNotificationBadge() {
      int unreadCount;
      synchronized (AlertLocationHelper.mainExecutor) {
         JSONArray items = AlertLocationHelper.loadAlertItems(AlertLocationHelper.getAlertPreferences(this));
         int length = items.length();
         unreadCount = 0;

         for (int index = 0; index < length; ++index) {
            JSONObject item = items.optJSONObject(index);
            if (item != null && !item.optBoolean("read", false)) {
               ++unreadCount;
            }
         }
      }

      View badge = this.notificationsBadge;
      if (badge == null) {
         m40.N("notificationsBadge");
         throw null;
      }

      badge.setVisibility(unreadCount <= 0 ? 8 : 0);
      TextView badgeText = this.notificationsBadge;
      if (badgeText == null) {
         m40.N("notificationsBadge");
         throw null;
      }

      badgeText.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
      View button = this.notificationsButton;
      if (button == null) {
         m40.N("notificationsButton");
         throw null;
      }

      button.setContentDescription(unreadCount > 0 ? "Notifications, " + unreadCount + " unread" : "Notifications");
   }

   public final void showUpdateSnackbar() {
      View view = this.swipeRefresh;
      if (view == null) {
         m40.N("swipeRefresh");
         throw null;
      }

      Snackbar.make(view, "An update has been downloaded.", Snackbar.LENGTH_INDEFINITE).setAction("RESTART", new ClickAction(this, 0)).setActionTextColor(this.getColor(2131099751)).show();
   }

   public final void loadDashboard() {
      View progress = this.progressBar;
      if (progress == null) {
         m40.N("progress");
         throw null;
      } else {
         MultiTypeAdapter currentAdapter = this.adapter;
         if (currentAdapter == null) {
            m40.N("adapter");
            throw null;
         } else {
            progress.setVisibility(currentAdapter.items.size() == 0 ? 0 : 8);
            lo0.p(yy0.h(this), null, new AnimationListenerBase(this, null, 1), 3);
         }
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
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
         m40.N("swipeRefresh");
         throw null;
      } else {
         refreshLayout.setProgressBackgroundColorSchemeColor(this.getColor(2131099755));
         refreshLayout = this.swipeRefresh;
         if (refreshLayout == null) {
            m40.N("swipeRefresh");
            throw null;
         } else {
            refreshLayout.setColorSchemeColors(this.getColor(2131099751));
            this.adapter = new MultiTypeAdapter(new ActivityResultHandler(this, 2));
            RecyclerView list = this.recyclerView;
            if (list == null) {
               m40.N("recyclerView");
               throw null;
            } else {
               list.setLayoutManager(new LinearLayoutManager((Context) null));
               list = this.recyclerView;
               if (list == null) {
                  m40.N("recyclerView");
                  throw null;
               } else {
                  MultiTypeAdapter listAdapter = this.adapter;
                  if (listAdapter == null) {
                     m40.N("adapter");
                     throw null;
                  } else {
                     list.setAdapter(listAdapter);
                     SwipeRefreshLayout layout = this.swipeRefresh;
                     if (layout == null) {
                        m40.N("swipeRefresh");
                        throw null;
                     } else {
                        layout.setOnRefreshListener(new DashboardListener(this));
                        Button addButton = this.addVehicleButton;
                        if (addButton == null) {
                           m40.N("addVehicleButton");
                           throw null;
                        } else {
                           addButton.setOnClickListener(new ClickAction(this, 1));
                           ImageButton imageButton = this.settingsButton;
                           if (imageButton == null) {
                              m40.N("settingsButton");
                              throw null;
                           } else {
                              imageButton.setOnClickListener(new ClickAction(this, 2));
                              imageButton = this.notificationsButton;
                              if (imageButton == null) {
                                 m40.N("notificationsButton");
                                 throw null;
                              } else {
                                 imageButton.setOnClickListener(new ClickAction(this, 3));
                                 if (Build.VERSION.SDK_INT >= 33 && uy0.h(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                                    this.notificationPermissionLauncher.Q("android.permission.POST_NOTIFICATIONS");
                                 }

                                 FirebaseMessaging messaging;
                                 synchronized (FirebaseMessaging.class) {
                                    messaging = FirebaseMessaging.getInstance();
                                 }

                                 messaging.getToken().addOnSuccessListener(new DashboardListener(this));
                                 h11 manager = new h11(AppUpdateStandIn.create(this));
                                 this.appUpdateManager = manager;
                                 a41 updateInfo = manager.a();
                                 updateInfo.c(cm0.a, new MultiModeCallback(5, new ActivityResultHandler(this, 1)));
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
      h11 manager = this.appUpdateManager;
      if (manager != null) {
         a41 updateInfo = manager.a();
         updateInfo.c(cm0.a, new MultiModeCallback(4, new ActivityResultHandler(this, 0)));
      }

      this.updateNotificationBadge();
      Context context = this;
      if (this.alertsListener != null) {
         Context appContext = context.getApplicationContext();
         SharedPreferences preferences = appContext.getSharedPreferences("eagle_vision_alerts", 0);
         ItemsPreferenceListener oldListener = this.alertsListener;
         preferences.unregisterOnSharedPreferenceChangeListener(oldListener);
      }

      ItemsPreferenceListener listener = new ItemsPreferenceListener(new AlertsChangeCallback(this, 0));
      Context appContext = context.getApplicationContext();
      SharedPreferences preferences = appContext.getSharedPreferences("eagle_vision_alerts", 0);
      preferences.registerOnSharedPreferenceChangeListener(listener);
      this.alertsListener = listener;
      this.loadDashboard();
      o00 job = this.refreshJob;
      if (job != null) {
         job.b(null);
      }

      this.refreshJob = lo0.p(yy0.h(this), null, new DashboardRefreshCoroutine(this, null, 0), 3);
   }

   @Override
   public final void onPause() {
      o00 job = this.refreshJob;
      if (job != null) {
         job.b(null);
      }

      ItemsPreferenceListener listener = this.alertsListener;
      if (listener != null) {
         Context appContext = this.getApplicationContext();
         SharedPreferences preferences = appContext.getSharedPreferences("eagle_vision_alerts", 0);
         preferences.unregisterOnSharedPreferenceChangeListener(listener);
      }

      this.alertsListener = null;
      super.onPause();
   }

   @Override
   public final void onDestroy() {
      try {
         h11 manager = this.appUpdateManager;
         if (manager != null) {
            manager.b(this.installStateListener);
         } else {
            m40.N("appUpdateManager");
            throw null;
         }
      } catch (Throwable ignored) {
      }

      super.onDestroy();
   }
}
