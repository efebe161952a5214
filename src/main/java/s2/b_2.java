/*
 * Chooses, for a TLS attempt, the next spec in an ordered list whose a(sslSocket) accepts the
 * socket, then configures the socket from it. The cursor b persists between calls, so repeated
 * calls on one instance move forward and never revisit an earlier spec. After each call, c tells
 * whether a later spec could still be tried. The caller sets d, and it decides whether the
 * fallback cipher suite is appended.
 */
package s2;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.SSLSocket;

import p2.h_2;
import p2.k_2;

public final class b_2 {
  /** Whether another compatible spec is left after the selected one. */
  public boolean c;

  /** Whether this is a fallback attempt. */
  public boolean d;

  /** The index of the next spec to try. */
  public int b = 0;

  /** The specs to try, in order. */
  public final List<k_2> a;

  public b_2(List<k_2> connectionSpecs) {
    this.a = connectionSpecs;
  }

  /**
   * Scanning starts at b, not 0. Example: with three specs and b = 0, if spec 0 rejects the socket
   * and spec 1 accepts it, spec 1 is chosen and b becomes 2.
   */
  public k_2 a(SSLSocket sslSocket) throws UnknownServiceException {
    k_2 tlsConfiguration = null;
    for (int i = b, size = a.size(); i < size; i++) {
      k_2 connectionSpec = a.get(i);
      if (connectionSpec.a(sslSocket)) {
        tlsConfiguration = connectionSpec;
        b = i + 1;
        break;
      }
    }

    // Nothing from b onward accepted the socket; this covers an empty list or b already past the
    // end. The message lists the specs and the socket's enabled protocols.
    if (tlsConfiguration == null) {
      throw new UnknownServiceException(
              "Unable to find acceptable protocols. isFallback=" + d
                      + ", modes=" + a
                      + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
    }

    // Only the specs after the chosen one are checked. In the example above, spec 2 alone decides
    // c.
    boolean hasMore = false;
    for (int i = b; i < a.size(); i++) {
      if (a.get(i).a(sslSocket)) {
        hasMore = true;
        break;
      }
    }
    c = hasMore;

    boolean isFallback = d;
    // When the chosen spec's c or d is null, the socket's own enabled list is kept. Otherwise the
    // result of q2.b_2.s over the socket's and the spec's lists is used.
    String[] cipherSuitesIntersection = tlsConfiguration.c != null
            ? q2.b_2.s(h_2.b, sslSocket.getEnabledCipherSuites(), tlsConfiguration.c)
            : sslSocket.getEnabledCipherSuites();
    String[] tlsVersionsIntersection = tlsConfiguration.d != null
            ? q2.b_2.s(q2.b_2.p, sslSocket.getEnabledProtocols(), tlsConfiguration.d)
            : sslSocket.getEnabledProtocols();

    String[] supportedCipherSuites = sslSocket.getSupportedCipherSuites();
    Comparator<String> comparator = h_2.b;
    int indexOfFallbackScsv = -1;
    // The fallback suite is searched among supported suites, not enabled ones, using the
    // comparator h_2.b. An index of -1 means it is absent, and nothing is appended.
    for (int i = 0; i < supportedCipherSuites.length; i++) {
      if (comparator.compare(supportedCipherSuites[i], "TLS_FALLBACK_SCSV") == 0) {
        indexOfFallbackScsv = i;
        break;
      }
    }
    // On a fallback attempt the fallback signalling suite is appended
    if (isFallback && indexOfFallbackScsv != -1) {
      String fallbackScsv = supportedCipherSuites[indexOfFallbackScsv];
      // Copying before appending keeps the existing order. Example: five suites give a six-element
      // array with the fallback suite at index 5.
      String[] extended = new String[cipherSuitesIntersection.length + 1];
      System.arraycopy(cipherSuitesIntersection, 0, extended, 0, cipherSuitesIntersection.length);
      extended[extended.length - 1] = fallbackScsv;
      cipherSuitesIntersection = extended;
    }

    // The socket is set from a new spec built on the chosen one, and each setter runs only when
    // that list is non-null. The chosen spec itself is returned.
    k_2.a_2 builder = new k_2.a_2(tlsConfiguration);
    builder.a(cipherSuitesIntersection);
    builder.d(tlsVersionsIntersection);
    k_2 specToApply = new k_2(builder);
    if (specToApply.d != null) {
      sslSocket.setEnabledProtocols(specToApply.d);
    }
    if (specToApply.c != null) {
      sslSocket.setEnabledCipherSuites(specToApply.c);
    }

    return tlsConfiguration;
  }
}
