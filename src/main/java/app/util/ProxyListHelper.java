package app.util;

import java.net.Proxy;
import java.util.Collections;
import java.util.List;

/**
 * Proxy lists for ProxySelector implementations.
 */
public final class ProxyListHelper {

    private ProxyListHelper() {}

    /**
     * A list that holds only the given proxy.
     */
    public static List<Proxy> listOf(Proxy proxy) {
        return Collections.singletonList(proxy);
    }
}
