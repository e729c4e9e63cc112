// Stand-in for the ZBar Android binding's decoded symbol (see ImageScanner), with ZBar's symbology
// numbers.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;

public class Symbol {

    public static final int NONE = 0;
    public static final int EAN8 = 8;
    public static final int UPCE = 9;
    public static final int UPCA = 12;
    public static final int EAN13 = 13;
    public static final int I25 = 25;
    public static final int DATABAR = 34;
    public static final int DATABAR_EXP = 35;
    public static final int CODABAR = 38;
    public static final int CODE39 = 39;
    public static final int PDF417 = 57;
    public static final int QRCODE = 64;
    public static final int CODE93 = 93;
    public static final int CODE128 = 128;

    public int type;
    public final long peer;
    private final int symbolType;
    private final String data;

    Symbol(int type, String data) {
        this.peer = type;
        this.symbolType = type;
        this.data = data;
    }

    public int getType(long peer) {
        return symbolType;
    }

    public int getType() {
        return symbolType;
    }

    public String getData() {
        return data;
    }

    static int typeOf(BarcodeFormat f) {
        switch (f) {
            case EAN_8: return EAN8;
            case UPC_E: return UPCE;
            case UPC_A: return UPCA;
            case EAN_13: return EAN13;
            case ITF: return I25;
            case RSS_14: return DATABAR;
            case RSS_EXPANDED: return DATABAR_EXP;
            case CODABAR: return CODABAR;
            case CODE_39: return CODE39;
            case PDF_417: return PDF417;
            case QR_CODE: return QRCODE;
            case CODE_93: return CODE93;
            case CODE_128: return CODE128;
            default: return NONE;
        }
    }
}
