/*
 * Settings mapped by Gson: the field names are the JSON keys, and the initializers supply the
 * defaults for a missing file or an omitted key.
 */
package net.belvilio.unbounditems.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UnboundItemsConfig {

    public String preset = "quadruple";
    public int equipment_multiplier = 1;
    public Map<String, Integer> item_overrides = new LinkedHashMap<>();
    public Map<String, Integer> tag_overrides = new LinkedHashMap<>();
}
