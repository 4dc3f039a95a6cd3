package r5;

import java.io.IOException;

/**
 * A patch that is not in the expected format.
 */
public class q_2 extends IOException {

    public q_2(String message) {
        super(message);
    }
}
