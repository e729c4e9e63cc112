package com.galnovik.android.melridex.Contact2;

/**
 * A node of {@link ContactsHashList}: a contact's text, the non-negative hash that picks its
 * bucket and decides duplicates, and the next node of the bucket.
 */
public class NodeElement {
    public int value;
    public String str;
    public NodeElement nextNode;

    public NodeElement() {
    }

    public NodeElement(String str) {
        this.str = str;
        this.value = str == null ? 0 : str.hashCode() & 0x7fffffff;
    }
}
