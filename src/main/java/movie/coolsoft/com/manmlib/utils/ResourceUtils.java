/*
 * Finds a resource id by name and type in the running app's package, giving 0 when there is no
 * such resource.
 */
package movie.coolsoft.com.manmlib.utils;

import android.content.Context;

/**
 * Resources of the host app, looked up by name.
 */
public class ResourceUtils {

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
