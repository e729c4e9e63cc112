/*
 * Stand-in for the vCard library the contacts backup calls under obfuscated names (no registry
 * serves it): one parsed card, its properties in order.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class d_2 {

    /** A property line: name, its type parameters (upper case) and value. */
    public static class Property {
        public final String name;
        public final List<String> params;
        public final String value;

        public Property(String name, List<String> params, String value) {
            this.name = name;
            this.params = params;
            this.value = value;
        }
    }

    public List<Property> a = new ArrayList<Property>();
}
