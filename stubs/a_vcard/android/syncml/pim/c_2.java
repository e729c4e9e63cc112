/*
 * Stand-in for the vCard library the contacts backup calls under obfuscated names (no registry
 * serves it): the builder that collects the cards a parse finds.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** The cards parsed, in order. */
    public List<d_2> b = new ArrayList<d_2>();
}
