/*
 * Stand-in for the vCard library the contacts backup calls under obfuscated names (no registry
 * serves it): the composer that writes a contact as vCard 2.1 text.
 */
package a_vcard.android.syncml.pim.vcard;

public class c_2 {

    private static final String[] PHONE_TYPES = {"VOICE", "HOME", "CELL", "WORK", "WORK;FAX", "HOME;FAX",
            "PAGER", "VOICE"};
    private static final String[] EMAIL_TYPES = {"INTERNET", "HOME", "WORK", "INTERNET", "CELL"};

    public String a(a_2 contact) throws VCardException {
        if (contact == null) {
            throw new VCardException("no contact");
        }
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        String name = contact.a == null ? "" : contact.a;
        sb.append("N:").append(a_2.escape(name)).append(";;;;\r\n");
        sb.append("FN:").append(a_2.escape(name)).append("\r\n");
        if (contact.g != null) {
            for (a_2.c_2 p : contact.g) {
                String type = p.a >= 0 && p.a < PHONE_TYPES.length ? PHONE_TYPES[p.a] : "VOICE";
                sb.append("TEL;").append(type).append(':').append(p.b == null ? "" : p.b).append("\r\n");
            }
        }
        if (contact.h != null) {
            for (a_2.a_3 m : contact.h) {
                if (m.a != 1) {
                    continue;
                }
                String type = m.b >= 0 && m.b < EMAIL_TYPES.length ? EMAIL_TYPES[m.b] : "INTERNET";
                sb.append("EMAIL;").append(type).append(':').append(m.c == null ? "" : m.c).append("\r\n");
            }
        }
        if (contact.k != null) {
            sb.append("ORG:").append(a_2.escape(contact.k)).append("\r\n");
        }
        if (contact.d != null) {
            sb.append("TITLE:").append(a_2.escape(contact.d)).append("\r\n");
        }
        sb.append("END:VCARD\r\n");
        return sb.toString();
    }
}
