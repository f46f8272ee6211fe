/*
 * An IconSource with one static ConcurrentHashMap shared by every instance.
 */
package ui.icons;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Resource cache. */
public class ResourceCache implements IconSource {
    private static final Map CACHE = new ConcurrentHashMap();
}
