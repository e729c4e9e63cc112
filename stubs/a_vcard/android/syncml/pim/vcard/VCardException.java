/*
 * Stand-in for the vCard library the contacts backup calls (no registry serves it): a card that
 * cannot be read.
 */
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {
    private static final long serialVersionUID = 1L;

    public VCardException(String message) {
        super(message);
    }
}
