/*
 * Forwards three JavaScript actions to the shared Config instance of an external library.
 * initialize must run first: it sets Config up with the application context and reads the
 * partnerid preference once. execute routes each action name to a handler, which reads positional
 * string arguments and hands them to Config.
 */
package qyn.hdh.piaofer;

import android.content.Context;

import movie.coolsoft.com.manmlib.Config;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class PFOpenApiPlugin extends CordovaPlugin {

	private Context context;
	private String partnerId;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		context = cordova.getActivity().getApplicationContext();
		// A missing preference leaves an empty string, which is passed on unchanged.
		partnerId = preferences.getString("partnerid", "");
		Config.getInstance().init(context);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean ret = true;
		
		if (action.equals("showPiaoFerPage")) {
			showPiaoFerPage(args, callbackContext);
		}
		else if (action.equals("checkPiaoFerOrderList")) {
			checkPiaoFerOrderList(args, callbackContext);
		}
		else if (action.equals("setLongtitudeAndLatitude")) {
			setLongtitudeAndLatitude(args, callbackContext);
		}
		else {
			// Returning false makes Cordova report the call to JS as an invalid action.
			ret = false;
		}

		return ret;
	}

	private void showPiaoFerPage(JSONArray args, CallbackContext callbackContext) {
		try {
			// getString throws when the index is absent, so ["u1"] fails at index 1 before
			// anything reaches Config.
			String userID = args.getString(0);
            String userPhone = args.getString(1);

			// The partner id is reapplied before every page open.
			Config.getInstance().setPartnerId(partnerId);
	        Config.getInstance().setUserInfo(userID, userPhone);
	        Config.getInstance().openPiaoFerActivity();
		} catch (JSONException e) {
			System.err.println("Exception: " + e.getMessage());
			// A parse error is reported back to JS; on success no result is ever sent.
			callbackContext.error(e.getMessage());
		}
	}

	private void checkPiaoFerOrderList(JSONArray args, CallbackContext callbackContext) {
		try {
			String userID = args.getString(0);
			
			// Here the partner id goes straight to the call instead of through setPartnerId.
			Config.getInstance().openOrderList(userID, partnerId);
		} catch (JSONException e) {
			System.err.println("Exception: " + e.getMessage());
			callbackContext.error(e.getMessage());
		}
	}

	private void setLongtitudeAndLatitude(JSONArray args, CallbackContext callbackContext) {
		try {
			String longti = args.getString(0);
			String lati = args.getString(1);
			// Both values stay strings and are never checked as numbers.
			Config.getInstance().setLongtitudeAndLatitude(longti, lati);
		} catch (JSONException e) {
			System.err.println("Exception: " + e.getMessage());
			callbackContext.error(e.getMessage());
		}
	}

	
}
