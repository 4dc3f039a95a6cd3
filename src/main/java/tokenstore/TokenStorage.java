package tokenstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the token in its own shared-preferences file; an empty store reads as type 0 with no value.
 */
public final class TokenStorage {

    private static final String FILE = "token_storage";
    private static final String KEY_VALUE = "value";
    private static final String KEY_TYPE = "type";

    private final SharedPreferences preferences;

    public TokenStorage(Context context) {
        this.preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public TokenInfo read() {
        return new TokenInfo(preferences.getString(KEY_VALUE, null), preferences.getInt(KEY_TYPE, 0));
    }

    public void write(TokenInfo tokenInfo) {
        preferences.edit().putString(KEY_VALUE, tokenInfo.value).putInt(KEY_TYPE, tokenInfo.type).commit();
    }
}
