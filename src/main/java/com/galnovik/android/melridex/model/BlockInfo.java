package com.galnovik.android.melridex.model;

/**
 * One block of a file upload: where it starts and how many bytes it holds.
 */
public class BlockInfo {
    private Long offset = 0L;
    private Long count = 0L;

    public Long getOffset() {
        return offset;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }
}
