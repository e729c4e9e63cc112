/*
 * Serializable list entry that is either a header carrying a title string or a row wrapping a
 * value of type T.
 */
package com.garneren.lib.adapter.base.entity;

import java.io.Serializable;

public abstract class SectionMultiEntity<T> implements Serializable {
    public boolean isHeader   = false;
    public String  header     = null;
    public T       t;

    public SectionMultiEntity(T t) {
        this.t = t;
    }

    /**
     * A header built here keeps t null.
     */
    public SectionMultiEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }
}
