/*
 * Opens the exchange for a request and then hands the request on down the chain. It reads the
 * request, the allocator and the three timeouts from the chain. It obtains a value through
 * allocator.e(...).i(...) and stores it in allocator.n under the allocator.d lock. It then calls
 * realChain.b with them. The ping interval passed is always 0, and the retry flag comes from the
 * client's x field.
 */
package s2;

import java.io.IOException;

import okhttp3.internal.connection.RouteException;

import p2.a0_2;
import p2.d0_2;
import p2.u_2;
import p2.x_2;

import t2.c_2;
import t2.f_2;

public final class a_2 implements u_2 {
  public final x_2 a;

  public a_2(x_2 client) {
    a = client;
  }

  @Override public d0_2 intercept(u_2.a_2 chain) throws IOException {
    f_2 realChain = (f_2) chain;
    a0_2 request = realChain.f;
    e_2 allocator = realChain.b;
    // Only non-GET requests get the extensive health checks
    boolean doExtensiveHealthChecks = !request.b.equals("GET");
    x_2 client = this.a;
    int connectTimeout = realChain.i;
    int readTimeout = realChain.j;
    int writeTimeout = realChain.k;
    int pingIntervalMillis = 0;
    boolean connectionRetryEnabled = client.x;
    c_2 codec;
    try {
      codec = allocator.e(connectTimeout, readTimeout, writeTimeout, pingIntervalMillis, connectionRetryEnabled, doExtensiveHealthChecks).i(client, chain, allocator);
      // Writing n inside synchronized on allocator.d makes the value visible to other threads that
      // lock the same object.
      synchronized (allocator.d) {
        allocator.n = codec;
      }
    } catch (IOException e) {
      // Only IOExceptions from opening and storing are wrapped as RouteException; failures inside
      // realChain.b propagate unchanged.
      throw new RouteException(e);
    }
    return realChain.b(request, allocator, codec, allocator.b());
  }
}
