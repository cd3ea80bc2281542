/*
 * Wraps one JSON object by reference, without reading its fields; callers read them from item.
 */
package movie.coolsoft.com.manmlib.models;

import org.json.JSONObject;

/**
 * One entry of the update list (API code 1), kept as the backend sent it.
 */
public class UpdateItem {

    public JSONObject item;

    public static UpdateItem parser(JSONObject json) {
        UpdateItem updateItem = new UpdateItem();
        updateItem.item = json;
        return updateItem;
    }
}
