/*
 * Gson type token for the asset name to saved-millis timestamp map.
 */
package app.widget;

import java.util.HashMap;

public final class TimestampMapType extends com.google.gson.reflect.TypeToken<HashMap<String, Long>> {
}
