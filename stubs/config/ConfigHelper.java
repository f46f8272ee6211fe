// Stands in for the maker's remote configuration client (config.ConfigHelper), which NetUtils asks
// for the rates host on pads ("calculator_key"). The maker's config centre can't be reached here, so
// no value is ever fetched and every lookup gives the caller's default.
package config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigHelper {
    private static volatile ConfigHelper instance;
    /** Values fetched from the config centre; none here. */
    private final Map<String, String> values = new ConcurrentHashMap<>();

    private ConfigHelper() {
    }

    public static ConfigHelper getInstance() {
        if (instance == null) {
            synchronized (ConfigHelper.class) {
                if (instance == null) {
                    instance = new ConfigHelper();
                }
            }
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        String value = values.get(key);
        return value == null ? defValue : value;
    }
}
