/*
 * Runnable that closes its stream with true and a value built from the builder's text as it stands
 * at run time.
 */
package app.transport;

public class PendingWriteTask implements Runnable {
    public final StringBuilder s;
    public final TransportStream stream;

    public PendingWriteTask(TransportStream stream, StringBuilder s) {
        this.stream = stream;
        this.s = s;
    }

    @Override
    public void run() {
        stream.close(io.grpc.c0_2.h.h(s.toString()), true);
    }
}
