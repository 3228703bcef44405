/*
 * The charset every token, request body and reply is encoded in.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class TextEncoding {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
}
