/*
 * Stand-in for the vCard library the contacts backup calls under obfuscated names (no registry
 * serves it): one contact read from or written to a card. a = name, g = phones, h = contact
 * methods (kind 1 is e-mail), i = organisations, k = company, d = title.
 */
package a_vcard.android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import a_vcard.android.syncml.pim.d_2;

public class a_2 {

    /** A phone: a = kind (1 home, 2 mobile, 3 work, 4 work fax, 5 home fax, 6 pager, 7 other), b = number, c = label. */
    public static class c_2 {
        public int a;
        public String b;
        public String c;
        public boolean d;
    }

    /** A contact method: a = kind (1 e-mail), b = type (1 home, 2 work, 3 other, 4 mobile), c = data, d = label. */
    public static class a_3 {
        public int a;
        public int b;
        public String c;
        public String d;
        public boolean e;
    }

    /** An organisation: b = company, c = title. */
    public static class b_2 {
        public String b;
        public String c;
    }

    public String a;
    public String d;
    public String k;
    public List<c_2> g;
    public List<a_3> h;
    public List<b_2> i;

    /** Adds a phone. */
    public void a(int type, String number, String label, boolean primary) {
        if (g == null) {
            g = new ArrayList<c_2>();
        }
        c_2 p = new c_2();
        p.a = type;
        p.b = number;
        p.c = label;
        p.d = primary;
        g.add(p);
    }

    /** Adds a contact method. */
    public void a(int kind, int type, String data, String label, boolean primary) {
        if (h == null) {
            h = new ArrayList<a_3>();
        }
        a_3 m = new a_3();
        m.a = kind;
        m.b = type;
        m.c = data;
        m.d = label;
        m.e = primary;
        h.add(m);
    }

    /** The contact of a parsed card. */
    public static a_2 a(d_2 card) {
        a_2 c = new a_2();
        String n = null;
        for (d_2.Property p : card.a) {
            String value = unescape(p.value);
            if (p.name.equals("FN")) {
                c.a = value;
            } else if (p.name.equals("N")) {
                n = nameFromN(p.value);
            } else if (p.name.equals("TEL")) {
                c.a(phoneType(p.params), value, null, p.params.contains("PREF"));
            } else if (p.name.equals("EMAIL")) {
                c.a(1, emailType(p.params), value, null, p.params.contains("PREF"));
            } else if (p.name.equals("ORG")) {
                c.k = unescape(p.value.split(";")[0]);
                orgOf(c).b = c.k;
            } else if (p.name.equals("TITLE")) {
                c.d = value;
                orgOf(c).c = value;
            }
        }
        if (c.a == null) {
            c.a = n;
        }
        return c;
    }

    private static b_2 orgOf(a_2 c) {
        if (c.i == null) {
            c.i = new ArrayList<b_2>();
            c.i.add(new b_2());
        }
        return c.i.get(0);
    }

    private static String nameFromN(String value) {
        String[] parts = value.split(";", -1);
        String family = parts.length > 0 ? unescape(parts[0]) : "";
        String given = parts.length > 1 ? unescape(parts[1]) : "";
        String name = (given + " " + family).trim();
        return name.length() == 0 ? null : name;
    }

    static int phoneType(List<String> params) {
        boolean fax = params.contains("FAX");
        if (params.contains("CELL")) {
            return 2;
        } else if (params.contains("WORK")) {
            return fax ? 4 : 3;
        } else if (params.contains("HOME")) {
            return fax ? 5 : 1;
        } else if (params.contains("PAGER")) {
            return 6;
        }
        return 7;
    }

    static int emailType(List<String> params) {
        if (params.contains("HOME")) {
            return 1;
        } else if (params.contains("WORK")) {
            return 2;
        } else if (params.contains("CELL")) {
            return 4;
        }
        return 3;
    }

    static String unescape(String v) {
        return v == null ? null : v.replace("\\;", ";").replace("\\,", ",").replace("\\n", "\n")
                .replace("\\N", "\n").replace("\\\\", "\\");
    }

    static String escape(String v) {
        return v == null ? "" : v.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\n", "\\n");
    }

    static String upper(String s) {
        return s.toUpperCase(Locale.ROOT);
    }
}
