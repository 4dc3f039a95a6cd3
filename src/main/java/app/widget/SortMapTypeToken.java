/*
 * Captures the generic type HashMap<String, Integer> so Gson can deserialize the widget sort-type
 * map.
 */
package app.widget;

import java.util.HashMap;

import com.google.gson.reflect.TypeToken;

public final class SortMapTypeToken extends TypeToken<HashMap<String, Integer>> {

    public SortMapTypeToken() {
        super();
    }
}
