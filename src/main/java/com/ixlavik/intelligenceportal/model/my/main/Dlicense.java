package com.ixlavik.intelligenceportal.model.my.main;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class Dlicense implements Serializable {

    private String integration;
    private String integrationWords;

    public String getIntegration() {
        return integration;
    }

    public String getIntegrationWords() {
        return integrationWords;
    }
}
