/*
 * Starts MainActivity under Robolectric through PageBridge and checks that the web view last
 * loaded the bundled index page. It also checks that every plugin listed in the app's config.xml
 * is registered in the PluginManager, with the class the config names. The registered plugins are
 * printed, so a failing run shows what was there.
 */
package com.ralvetro.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as a launcher would; prints what it loaded and which features it registered. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnIndexPageWithEveryConfiguredFeature() throws Exception {
        PageBridge bridge = new PageBridge();
        CordovaWebView appView = bridge.appView();

        String loaded = shadowOf((WebView) appView.getView()).getLastLoadedUrl();
        System.out.println("Loaded URL: " + loaded);
        assertEquals("file:///android_asset/www/index.html", loaded);

        PluginManager plugins = appView.getPluginManager();
        for (PluginEntry entry : plugins.getPluginEntries()) {
            System.out.println("Feature: " + entry.service + " -> " + entry.pluginClass);
        }
        ConfigXmlParser config = new ConfigXmlParser();
        // The config is parsed here on its own, so the expected list does not come from the
        // PluginManager being checked.
        config.parse(bridge.activity);
        for (PluginEntry entry : config.getPluginEntries()) {
            assertNotNull(entry.service, plugins.getPlugin(entry.service));
            assertEquals(entry.pluginClass, plugins.getPlugin(entry.service).getClass().getName());
        }
    }
}
