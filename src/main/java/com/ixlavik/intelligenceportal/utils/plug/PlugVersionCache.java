/*
 * Holds one shared, mutable map from string keys to PlugVersion entries, which PluginManager2
 * reads when deciding whether to install, update or launch a plugin.
 */
package com.ixlavik.intelligenceportal.utils.plug;

import com.ixlavik.intelligenceportal.model.city.plug.PlugVersion;

import java.util.HashMap;
import java.util.Map;

public final class PlugVersionCache {
    public static Map<String, PlugVersion> plugVersions = new HashMap<String, PlugVersion>();
}
