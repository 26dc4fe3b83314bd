package com.torbevo.blbs;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's side of the device: Robolectric gives the app no native library folder, which
 * Fresco's SoLoader reads at start. The app loads no native library (its images go through
 * Glide), so SoLoader is put in its own test mode before the application is created.
 */
public class NoNativeLibraries implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
