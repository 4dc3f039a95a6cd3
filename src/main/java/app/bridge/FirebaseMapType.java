package app.bridge;

import java.util.HashMap;

/**
 * Same type as HashMapTypeToken; its b field is used as the analytics parse type.
 */
public final class FirebaseMapType extends l7.a_2<HashMap<String, Object>> {
}
