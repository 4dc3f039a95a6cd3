package tokenstore;

/**
 * A stored token: its value and its type (1 and 2 are tokens still to be converted, 3 a converted
 * one; any other type is kept as it is).
 */
public final class TokenInfo {

    public final String value;
    public final int type;

    public TokenInfo(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /** Copies a token, changes what is set, and builds a new one. */
    public static final class Builder {
        public String value;
        private int type;

        public Builder(TokenInfo from) {
            this.value = from.value;
            this.type = from.type;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public TokenInfo build() {
            return new TokenInfo(value, type);
        }
    }
}
