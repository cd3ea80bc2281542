/*
 * Lets tests call the app's Cordova plugins directly. It starts MainActivity under Robolectric,
 * reaches its web view by reflection and runs a plugin's execute with a recording callback. exec
 * returns that callback, so a test reads both execute's boolean and any results sent.
 */
package com.ralvetro.hudong;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the app's plugins as the page's cordova.exec does: MainActivity started under
 * Robolectric, the plugin taken from its web view's PluginManager, execute with a callback that
 * records what is sent back.
 */
public class PageBridge {

    /**
     * setup takes the activity through create, start and resume, so the web view and its plugins
     * exist before any call.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** The activity's Cordova web view, which CordovaActivity keeps in a protected field. */
    public CordovaWebView appView() throws Exception {
        // Reflection is needed because the field is protected in a class of another package.
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    public CordovaPlugin plugin(String feature) throws Exception {
        return appView().getPluginManager().getPlugin(feature);
    }

    /** Runs the action with the arguments given as JSON text; the callback records the answers. */
    public Callback exec(String feature, String action, String args) throws Exception {
        Callback callback = new Callback(appView());
        // new JSONArray throws on text that is not JSON, and anything execute throws reaches the
        // test unchanged.
        callback.returned = plugin(feature).execute(action, new JSONArray(args), callback);
        return callback;
    }

    public static class Callback extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();
        public boolean returned;

        Callback(CordovaWebView webView) {
            // The nanoTime suffix gives each callback its own id.
            super("Plugin" + System.nanoTime(), webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            // Results are kept here instead of going to the web view; an answer sent later from
            // another thread lands here when it is sent.
            results.add(result);
        }
    }
}
