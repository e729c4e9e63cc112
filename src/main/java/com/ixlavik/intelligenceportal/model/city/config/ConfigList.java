package com.ixlavik.intelligenceportal.model.city.config;

import java.io.Serializable;
import java.util.List;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class ConfigList implements Serializable {

    private List<Config> allConfig;

    public List<Config> getAllConfig() {
        return allConfig;
    }
}
