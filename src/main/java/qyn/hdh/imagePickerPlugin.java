package qyn.hdh;

import android.app.Activity;
import android.content.Intent;

import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class imagePickerPlugin extends CordovaPlugin {	
	private final int REQUEST_CODE = 111;

	private CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		boolean ret = true;

		if (action.equals("getPictures")) {
			// Sends an empty result with keep-callback set so the JS callback stays open until
			// onActivityResult sends the chosen paths.
			PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
			result.setKeepCallback(true);        
			callbackContext.sendPluginResult(result);
			getPictures(args, callbackContext);
		} else {
			ret = false;
		}

		return ret;
	}

	private void getPictures(JSONArray args, CallbackContext callbackContext) {
		// Without this the picker's result goes to another plugin instead of onActivityResult
		// below. Called before the new callback is kept, so the cancel that Cordova sends for
		// an earlier call still waiting on it ends that earlier call.
		cordova.setActivityResultCallback(this);
		this.callbackContext = callbackContext;

		try {
			int maximumImagesCount;
			String needCamera, allowCrop;
			JSONObject o = args.getJSONObject(0);
			
			maximumImagesCount = o.getInt("maximumImagesCount");
			needCamera = o.getString("needCamera");
			allowCrop = o.getString("allowCrop");
			// read but not used; still fails when the option is missing
			o.getInt("quality");
			
			ImagePicker ip = new ImagePicker()
				.pickType(maximumImagesCount == 1 ? ImagePickType.SINGLE : ImagePickType.MULTI)	
				.maxNum(maximumImagesCount)
				.needCamera(needCamera.equals("true"))
			 	.displayer(new GlideImagePickerDisplayer());
			// Only the exact string "true" turns cropping on.
			if (allowCrop.equals("true"))
				ip.doCrop(1, 1, 300, 300);
			ip.start(cordova.getActivity(), REQUEST_CODE);

		} catch (JSONException e) {
			// A missing or mistyped option opens no picker and ends the JS call with the error.
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel or null data ends the kept callback with an empty list.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			List<ImageBean> resultList = data.getParcelableArrayListExtra("ImageBeans");
			JSONArray a = new JSONArray();
			for (ImageBean b : resultList)
				a.put(b.getImagePath());


			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, a));
		} else if (requestCode == REQUEST_CODE) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, new JSONArray()));
		}
	}

}
