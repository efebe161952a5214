package rpc.internal;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Immutable mapping from message encoding names to decompressors.
 */
public final class DecompressorRegistry {
    public static final Joiner ACCEPT_ENCODING_JOINER = Joiner.on(',');

    /**
     * Built in layers on an empty registry: the identity codec is added first and advertised, then
     * CodecHolder.codec is added on top, registered for decoding but left out of the advertised
     * bytes.
     */
    public static final DecompressorRegistry DEFAULT_INSTANCE =
            new DecompressorRegistry(
                    Compression.CodecHolder.codec,
                    false /* advertised */,
                    new DecompressorRegistry(
                            new Compression.IdentityCodec(), true /* advertised */, new DecompressorRegistry()));

    public final Map<String, DecompressorInfo> decompressors;
    public final byte[] advertisedDecompressors;

    public static final class DecompressorInfo {
        public final Decompressor decompressor;
        public final boolean advertised;

        public DecompressorInfo(Decompressor d, boolean a) {
            this.decompressor = Preconditions.checkNotNull(d, "decompressor");
            this.advertised = a;
        }
    }

    /**
     * Empty registry with no decompressors and a zero-length advertised array; it is the root that
     * every layered registry starts from.
     */
    public DecompressorRegistry() {
        decompressors = new LinkedHashMap<String, DecompressorInfo>(0);
        advertisedDecompressors = new byte[0];
    }

    /**
     * Registers a decompressor on top of the parent's decompressors. If an encoding with the same name
     * already exists it will be replaced.
     *
     * @param d the decompressor to register
     * @param advertised if true the message encoding is included in the advertised encodings
     */
    public DecompressorRegistry(Decompressor d, boolean advertised, DecompressorRegistry parent) {
        String messageEncoding = d.getMessageEncoding();
        // Advertised names are joined with ',', so a comma inside a name would read back as two
        // separate encodings.
        Preconditions.checkArgument(!messageEncoding.contains(","),
                "Comma is currently not allowed in message encoding");

        // Remove the overridden decompressor from the decompressors list while putting the new
        // decompressor in.
        int newSize = parent.decompressors.size();
        // The map grows by one only when the encoding is new; a replacement keeps the parent's
        // size.
        if (!parent.decompressors.containsKey(d.getMessageEncoding())) {
            newSize++;
        }
        Map<String, DecompressorInfo> newDecompressors = new LinkedHashMap<String, DecompressorInfo>(newSize);
        // Parent entries are copied in parent order, skipping the one being replaced, so a
        // replaced encoding moves to the end of the map.
        for (DecompressorInfo di : parent.decompressors.values()) {
            String curEncoding = di.decompressor.getMessageEncoding();
            if (!curEncoding.equals(messageEncoding)) {
                newDecompressors.put(curEncoding,
                        new DecompressorInfo(di.decompressor, di.advertised));
            }
        }
        newDecompressors.put(messageEncoding,
                new DecompressorInfo(d, advertised));
        decompressors = Collections.unmodifiableMap(newDecompressors);
        // A HashSet drops the map order, so two advertised names "a" and "b" may join as "a,b" or
        // as "b,a".
        Set<String> advertisedEncodings = new HashSet<String>(decompressors.size());
        for (Map.Entry<String, DecompressorInfo> entry : decompressors.entrySet()) {
            if (entry.getValue().advertised) {
                advertisedEncodings.add(entry.getKey());
            }
        }
        // US_ASCII turns any non-ASCII character in a name into '?'.
        advertisedDecompressors = ACCEPT_ENCODING_JOINER.join(Collections.unmodifiableSet(advertisedEncodings))
                .getBytes(StandardCharsets.US_ASCII);
    }
}
