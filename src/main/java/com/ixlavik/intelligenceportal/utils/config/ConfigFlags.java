/*
 * Holds a static instance slot and a single boolean enabled flag.
 */
package com.ixlavik.intelligenceportal.utils.config;

public final class ConfigFlags {
    public static ConfigFlags instance;
    public boolean enabled;
}
