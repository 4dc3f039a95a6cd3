package app.bridge;

import java.util.HashMap;

/**
 * Same type as HashMapTypeToken; its type is used as the analytics parse type.
 */
public final class FirebaseMapType extends com.google.gson.reflect.TypeToken<HashMap<String, Object>> {
}
