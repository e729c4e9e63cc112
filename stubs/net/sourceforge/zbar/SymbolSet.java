// Stand-in for the ZBar Android binding's result set (see ImageScanner): a handle to the symbols of
// one scan.
package net.sourceforge.zbar;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SymbolSet implements Iterable<Symbol> {

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, List<Symbol>> SETS = new ConcurrentHashMap<Long, List<Symbol>>();

    private final List<Symbol> symbols;

    static long register(List<Symbol> symbols) {
        long peer = NEXT.getAndIncrement();
        SETS.put(peer, symbols);
        return peer;
    }

    public SymbolSet(long peer) {
        List<Symbol> s = SETS.remove(peer);
        symbols = s == null ? Collections.<Symbol>emptyList() : s;
    }

    public int size() {
        return symbols.size();
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
