package com.fensavik.vision;

import android.content.Context;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Host setting for the Google sign-in stand-in (stubs/android/standin/GoogleSignInStandIn.java). Under Robolectric,
 * SDK 35 answers getSystemService("credential") with an inert binder that never calls back, and androidx Credential
 * Manager takes that platform service before any manifest-registered provider, so sign-in and sign-out would never
 * finish. Marked unavailable, the library uses the manifest provider: the stand-in. Robolectric loads this plugin for
 * every test and the start command (META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin).
 */
public final class NoPlatformCredentialService implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
    }
}
