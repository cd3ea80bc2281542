/*
 * Keeps a set of phone numbers for each integer type in one preferences file, under keys such as
 * "phones_3" for type 3. Each change reads a copy of the set, edits it and writes it back.
 */
package movie.coolsoft.com.manmlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import movie.coolsoft.com.manmlib.env.Env;

/**
 * The phones kept for each type, in SharedPreferences.
 */
public class TicketSharedUtils {

    private static final String PREFS = "ticket_shared";

    public static void savePhone(int type, String phone) {
        Set<String> phones = phones(type);
        // It is a set, so saving a number already there changes nothing, and the order is not
        // kept.
        phones.add(phone);
        prefs().edit().putStringSet(key(type), phones).apply();
    }

    public static void removePhone(int type, String phone) {
        Set<String> phones = phones(type);
        phones.remove(phone);
        prefs().edit().putStringSet(key(type), phones).apply();
    }

    private static Set<String> phones(int type) {
        // A copy is edited because the set that getStringSet returns must not be changed in place.
        return new HashSet<String>(prefs().getStringSet(key(type), new HashSet<String>()));
    }

    private static String key(int type) {
        return "phones_" + type;
    }

    private static SharedPreferences prefs() {
        return Env.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
