package rpc.internal;

import java.io.IOException;
import java.io.OutputStream;

/** Writer of message bodies. */
public interface MessageWriter {

    /**
     *  Writes the message to the given stream.
     */
    int writeTo(OutputStream os) throws IOException;
}
