package com.ixlavik.intelligenceportal.utils;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Queue of the image executor: the picture asked for last is loaded first (a list scrolled past
 * leaves older requests behind), within the given capacity.
 */
public class ImageBlockingQueue<E> extends LinkedBlockingDeque<E> {

    public ImageBlockingQueue(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(E e) {
        return offerFirst(e);
    }

    /** A queued image load, named by the key of what it loads for. */
    public static abstract class KeyedItem implements Runnable {
        public String key;
    }
}
