/*
 * Checks that Env.copyDataFiles puts the adblock.dat and abc.dat assets into the app's files
 * directory, and that a later call leaves a file that already exists untouched.
 */
package movie.coolsoft.com.manmlib.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvTest {

    @Test
    public void copyDataFilesCopiesBothAssetsAndKeepsAnExistingFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        Env.copyDataFiles(context);

        assertTrue(context.getFileStreamPath("adblock.dat").exists());
        File abc = context.getFileStreamPath("abc.dat");
        assertTrue(abc.exists());
        // Overwrites the copy with known content, so that any second copy would show.
        try (FileOutputStream out = new FileOutputStream(abc)) {
            out.write("kept".getBytes("UTF-8"));
        }
        Env.copyDataFiles(context);
        assertEquals("kept", new String(Files.readAllBytes(abc.toPath()), "UTF-8"));
    }
}
