/*
 * Flattens a list of headers into alternating name and value byte arrays. It base64-decodes the
 * value of every pair whose name FetchContactsRunnable.endsWith reports as ending in binarySuffix.
 * Single values are decoded in place during the scan. The first binary value that contains a comma
 * switches to building a new list, where each comma-separated piece becomes its own pair under the
 * same name, and that list is returned at once. Invalid base64 makes Guava's decoder throw
 * IllegalArgumentException.
 */
package codec;

import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;

import app.headers.Header;
import app.transport.FetchContactsRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Turns header pairs into raw key/value byte arrays, base64-decoding the values of binary keys.
 */
public class PairDecoder {
    static final Logger logger = Logger.getLogger(PairDecoder.class.getName());

    public static byte[][] decodeFieldPairs(List<Header> fields) {
        // Each header takes two slots, so three headers give six: names at even indexes, values at
        // odd ones.
        byte[][] zutFieldPairs = new byte[fields.size() * 2][];
        int q = 0;
        for (Header field : fields) {
            zutFieldPairs[q++] = field.name.toByteArray();
            zutFieldPairs[q++] = field.value.toByteArray();
        }

        Logger core = FetchContactsRunnable.logger;
        for (int j = 0; j < zutFieldPairs.length; j += 2) {
            byte[] key = zutFieldPairs[j];
            byte[] value = zutFieldPairs[j + 1];
            if (!FetchContactsRunnable.endsWith(key, FetchContactsRunnable.binarySuffix)) {
                continue;
            }

            boolean isArray = false;
            for (int i = 0; i < value.length; i++) {
                if (value[i] == ',') {
                    isArray = true;
                    break;
                }
            }
            if (isArray) {
                // a comma-separated value becomes one pair per decoded value
                final List<byte[]> arrayField = new ArrayList<byte[]>(zutFieldPairs.length + 10);
                // Pairs before j were already handled by the scan, with binary ones decoded in
                // place, so they are copied unchanged.
                for (int i = 0; i < j; i++) {
                    arrayField.add(zutFieldPairs[i]);
                }
                for (int k = j; k < zutFieldPairs.length; k += 2) {
                    final byte[] k1 = zutFieldPairs[k];
                    final byte[] k2 = zutFieldPairs[k + 1];
                    if (!FetchContactsRunnable.endsWith(k1, FetchContactsRunnable.binarySuffix)) {
                        arrayField.add(k1);
                        arrayField.add(k2);
                        continue;
                    }
                    int z = 0;
                    // w runs up to k2.length inclusive so that the piece after the last comma is
                    // flushed. For "QQ==,Qg==" the pieces are indexes 0-3 and 5-8, decoding to the
                    // single bytes 0x41 and 0x42. A trailing comma yields an empty piece, which
                    // decodes to an empty array.
                    for (int w = 0; w <= k2.length; w++) {
                        if (w == k2.length || k2[w] == ',') {
                            int y = w - z;
                            byte[] buffer = new byte[y];

                            for (int x = 0; x < y; x++) {
                                buffer[x] = k2[z + x];
                            }
                            byte[] decoded = BaseEncoding.base64()
                                    .decode(new String(buffer, Charsets.US_ASCII));
                            arrayField.add(k1);
                            arrayField.add(decoded);
                            z = w + 1;
                        }
                    }
                }
                // The method returns here because the loop starting at j has already processed
                // every remaining pair.
                return arrayField.toArray(new byte[0][]);
            } else {
                zutFieldPairs[j + 1] = BaseEncoding.base64().decode(new String(value, Charsets.US_ASCII));
            }

        }
        return zutFieldPairs;
    }

}
