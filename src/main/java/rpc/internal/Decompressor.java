package rpc.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decompressor for one message encoding.
 */
public interface Decompressor {

    /**
     * Returns the name of the message encoding handled by this decompressor.
     */
    String getMessageEncoding();

    /**
     * Gets an {@code InputStream} that will decompress the {@code InputStream} given to it.
     */
    InputStream decompress(InputStream is) throws IOException;
}
