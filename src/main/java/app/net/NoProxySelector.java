/*
 * Supplies one shared ProxySelector, held in instance, whose select answers each non-null URI with
 * the list ProxyListHelper.listOf builds from Proxy.NO_PROXY, so callers connect directly;
 * connection failures reported to it are ignored.
 */
package app.net;

import app.util.ProxyListHelper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * No-op ProxySelector that always returns {@link Proxy#NO_PROXY}.
 */
public final class NoProxySelector extends ProxySelector {

    public static final NoProxySelector instance = new NoProxySelector();

    private NoProxySelector() {}

    @Override
    public List<Proxy> select(URI uri) {
        // A null URI is rejected with IllegalArgumentException before any list is built.
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        return ProxyListHelper.listOf(Proxy.NO_PROXY);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        // no-op
    }
}
