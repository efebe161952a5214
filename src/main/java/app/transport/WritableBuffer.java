package app.transport;

/**
 * A buffer that bytes can be written into.
 */
public interface WritableBuffer {
    /**
     * Both counts are int byte counts, so a single buffer reports at most Integer.MAX_VALUE.
     */
    int writableBytes();

    int readableBytes();

    /** Writes one byte. */
    void writeByte(byte b);

    /**
     * Writes {@code length} bytes from {@code src} to the buffer.
     *
     * @param src the source array to copy from.
     * @param srcIndex the start offset in the source array.
     * @param length the number of bytes to copy.
     */
    void write(byte[] src, int srcIndex, int length);

    /** Releases this buffer. */
    void release();
}
