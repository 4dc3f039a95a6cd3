/*
 * Gson type token that appsFlyerTrackerEvent uses to parse JSON into a map.
 */
package app.bridge;

import java.util.HashMap;

public final class HashMapTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, Object>> {
}
