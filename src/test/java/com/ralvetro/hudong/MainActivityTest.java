package com.ralvetro.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Starts the app as a launcher would; prints what it loaded and which features it registered. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The activity's Cordova web view, which CordovaActivity keeps in a protected field. */
    static CordovaWebView appView(CordovaActivity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    @Test
    public void startsOnIndexPageWithEveryConfiguredFeature() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = appView(activity);

        String loaded = shadowOf((WebView) appView.getView()).getLastLoadedUrl();
        System.out.println("Loaded URL: " + loaded);
        assertEquals("file:///android_asset/www/index.html", loaded);

        PluginManager plugins = appView.getPluginManager();
        for (PluginEntry entry : plugins.getPluginEntries()) {
            System.out.println("Feature: " + entry.service + " -> " + entry.pluginClass);
        }
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(activity);
        for (PluginEntry entry : config.getPluginEntries()) {
            assertNotNull(entry.service, plugins.getPlugin(entry.service));
            assertEquals(entry.pluginClass, plugins.getPlugin(entry.service).getClass().getName());
        }
    }
}
