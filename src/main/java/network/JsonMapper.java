/*
 * Converts JSON text to and from objects of one class through a single Gson instance created with
 * the mapper.
 */
package network;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.logging.Logger2;

public class JsonMapper<T> {
    public Class<T> type;
    public Gson gson;

    public JsonMapper(Class<T> type) {
        this.type = type;
        gson = new Gson();
    }

    public T fromJson(String json) {
        return gson.fromJson(json, type);
    }

    /**
     * Each array element is re-serialized to a string and parsed by Gson on its own. If the text
     * is not a JSON array, the JSONException is printed and the list built so far, empty in that
     * case, is returned instead of throwing.
     */
    public List<T> fromJsonList(String json) {
        List<T> list = new ArrayList<>();
        JSONArray array = null;
        try {
            array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(gson.fromJson(array.get(i).toString(), type));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Logging is skipped when logger2 is null; the serialized JSON is returned either way.
     */
    public String toJson(T t, @Nullable Logger2 logger2) {
        String json = gson.toJson(t);
        if (logger2 != null) {
            logger2.logDebug("DataNetMapper", getClass().getSimpleName() + " " + json);
        }
        return json;
    }
}
