package gdiff;

import java.io.IOException;

/**
 * A patch that is not in the expected format.
 */
public class PatchFormatException extends IOException {

    public PatchFormatException(String message) {
        super(message);
    }
}
