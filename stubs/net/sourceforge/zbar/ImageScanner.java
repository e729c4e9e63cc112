// Stand-in for the ZBar Android binding's scanner (see Image). The decoding is handed to ZXing
// (com.google.zxing:core): scanImage reads the frame's luminance plane and keeps the symbols found,
// which getResults(peer) hands out as a SymbolSet handle.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ImageScanner {

    private static final AtomicLong NEXT = new AtomicLong(1);

    public final long peer = NEXT.getAndIncrement();
    private final MultiFormatReader reader = new MultiFormatReader();
    private List<Symbol> results = new ArrayList<Symbol>();

    /** symbology/config/value as in ZBar; the densities only tune ZBar's own scan and are kept as given. */
    public int setConfig(int symbology, int config, int value) {
        return 0;
    }

    public int scanImage(Image image) {
        results = new ArrayList<Symbol>();
        if (image.data == null) {
            return 0;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
                    image.height, 0, 0, image.width, image.height, false);
            Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            results.add(new Symbol(Symbol.typeOf(r.getBarcodeFormat()), r.getText()));
        } catch (NotFoundException e) {
            return 0;
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public long getResults(long peer) {
        return SymbolSet.register(results);
    }

    public void destroy() {
        results = new ArrayList<Symbol>();
    }
}
