// Stand-in for the licence library's product record, which no registry serves: a product with the
// licence entries the store granted for it (the stand-in store grants none).
package purchase;

import java.util.Collections;
import java.util.Map;

public class ProductInfo {
    private final Map<String, String> entries;

    public ProductInfo(Map<String, String> entries) {
        this.entries = entries == null ? Collections.<String, String>emptyMap() : entries;
    }

    /** The entry of that name, or null when the product holds none. */
    public String findEntry(String name) {
        return entries.get(name);
    }
}
