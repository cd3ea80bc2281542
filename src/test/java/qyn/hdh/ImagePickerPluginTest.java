/*
 * Robolectric tests of imagePickerPlugin.getPictures, called through PageBridge. The plugin starts
 * ImagePickerActivity for a result. pick builds that activity, answers the request it makes to
 * Android's picker, and passes the picker's result back to bridge.activity. callback.results
 * records every PluginResult in the order sent: index 0 is the first answer the call gets, and the
 * list of chosen paths is checked at index 1.
 */
package qyn.hdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lwkandroid.imagepicker.ImagePickerActivity;
import com.ralvetro.hudong.PageBridge;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

/** getPictures as the page calls it, with Android's own picker answering with images the test makes. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerPluginTest {

    private final PageBridge bridge = new PageBridge();

    /**
     * The options object as the page sends it; leaving out "quality" makes the call fail (see the
     * last test).
     */
    private PageBridge.Callback getPictures(int count, String allowCrop) throws Exception {
        return bridge.exec("imagePickerPlugin", "getPictures", "[{\"maximumImagesCount\":" + count
                + ",\"needCamera\":\"false\",\"allowCrop\":\"" + allowCrop + "\",\"quality\":80}]");
    }

    private Uri image(String name, int width, int height) throws Exception {
        // A real PNG in the activity's files directory. Its file: URI can be opened through the
        // content resolver, as the picker does with what it is given.
        File file = new File(bridge.activity.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The picker screen opens, Android's picker answers it, and its answer goes back to the app. */
    private Intent pick(int resultCode, Intent chosen) {
        // Order matters because each getNextStartedActivityForResult takes one request off its
        // queue: first the plugin's request for the picker screen, then that screen's request to
        // Android.
        IntentForResult opened = shadowOf(bridge.activity).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, opened.intent).setup().get();
        IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(system.intent, resultCode, chosen);
        // The original intent lets the shadow match this result to the plugin's request.
        shadowOf(bridge.activity).receiveResult(opened.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return system.intent;
    }

    private static JSONArray paths(PageBridge.Callback callback) throws Exception {
        // Checks the OK status before parsing, so a failed call shows up as a status mismatch, not
        // a JSON error.
        PluginResult result = callback.results.get(1);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONArray(result.getMessage());
    }

    @Test
    public void threeChosenOfTwoAllowedGiveTwoFiles() throws Exception {
        // At most 2 images, no crop. Three are chosen, so only the first two come back as files.
        PageBridge.Callback callback = getPictures(2, "false");
        Intent chosen = new Intent();
        ClipData clip = ClipData.newRawUri("images", image("a.png", 40, 30));
        clip.addItem(new ClipData.Item(image("b.png", 40, 30)));
        clip.addItem(new ClipData.Item(image("c.png", 40, 30)));
        chosen.setClipData(clip);

        Intent asked = pick(Activity.RESULT_OK, chosen);

        // The picker screen asks Android for any image type, with multiple selection allowed.
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        assertTrue(asked.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        JSONArray paths = paths(callback);
        assertEquals(2, paths.length());
        assertTrue(new File(paths.getString(0)).isFile() && new File(paths.getString(1)).isFile());
    }

    @Test
    public void croppedImageIsSquare300() throws Exception {
        PageBridge.Callback callback = getPictures(1, "true");

        // A single 400×200 image is passed as data, not clip. A 1:1 crop takes the centred 200×200
        // part starting at x 100, which is then scaled to the 300×300 checked below.
        pick(Activity.RESULT_OK, new Intent().setData(image("wide.png", 400, 200)));

        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the size of the written file, without decoding its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths(callback).getString(0), size);
        assertEquals(300, size.outWidth);
        assertEquals(300, size.outHeight);
    }

    @Test
    public void missingQualityOpensNoPickerAndCancelEndsWithNoFiles() throws Exception {
        // With "quality" missing, the call answers ERROR and no picker is started.
        String missingQuality = "[{\"maximumImagesCount\":2,\"needCamera\":\"false\",\"allowCrop\":\"false\"}]";
        PageBridge.Callback callback = bridge.exec("imagePickerPlugin", "getPictures", missingQuality);
        assertNull(shadowOf(bridge.activity).getNextStartedActivityForResult());
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.results.get(1).getStatus());

        callback = getPictures(2, "false");
        // A cancel still answers OK with an empty array. The first result keeps the callback, so
        // that second answer can arrive.
        pick(Activity.RESULT_CANCELED, null);
        assertTrue(callback.results.get(0).getKeepCallback());
        assertEquals(0, paths(callback).length());

        // The cancel that Cordova sends for the failed call must not answer the next call.
        bridge.exec("imagePickerPlugin", "getPictures", missingQuality);
        callback = getPictures(1, "false");
        pick(Activity.RESULT_OK, new Intent().setData(image("one.png", 90, 60)));
        // Exactly two results: this call's NO_RESULT and its paths, with nothing left over from
        // the failed call before it.
        assertEquals(2, callback.results.size());
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), callback.results.get(0).getStatus());
        JSONArray chosen = paths(callback);
        assertTrue(chosen.length() == 1 && new File(chosen.getString(0)).isFile());
    }
}
