/*
 * Checks that NoProxySelector.instance answers a URI with a one-element list holding
 * Proxy.NO_PROXY, and rejects a null URI with IllegalArgumentException.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import java.net.Proxy;
import java.net.URI;
import java.util.Collections;

import org.junit.Test;

public class NoProxySelectorTest {

    @Test
    public void selectGivesNoProxyAndRejectsANullUri() {
        assertEquals(Collections.singletonList(Proxy.NO_PROXY), NoProxySelector.instance.select(URI.create("https://example.com/")));
        try {
            NoProxySelector.instance.select(null);
            // Reached only if select returned for null.
            throw new AssertionError("a null uri was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
