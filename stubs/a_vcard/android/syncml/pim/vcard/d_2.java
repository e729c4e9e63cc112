/*
 * Stand-in for the vCard library the contacts backup calls under obfuscated names (no registry
 * serves it): the parser. It reads vCard 2.1/3.0 text (folded lines joined, quoted-printable
 * values decoded) into the builder's cards.
 */
package a_vcard.android.syncml.pim.vcard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import a_vcard.android.syncml.pim.c_2;

public class d_2 {

    public static d_2 a() {
        return new d_2();
    }

    /** Parses the text into the builder; false when it holds no card. */
    public boolean a(String text, String charset, c_2 builder) throws VCardException, IOException {
        if (text == null) {
            throw new VCardException("no vCard text");
        }
        List<String> lines = unfold(text);
        a_vcard.android.syncml.pim.d_2 card = null;
        boolean found = false;
        for (String line : lines) {
            if (line.trim().length() == 0) {
                continue;
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                throw new VCardException("bad line: " + line);
            }
            String head = line.substring(0, colon);
            String value = line.substring(colon + 1);
            String[] parts = head.split(";");
            String name = parts[0].toUpperCase(Locale.ROOT);
            int dot = name.indexOf('.');
            if (dot >= 0) {
                name = name.substring(dot + 1);
            }
            List<String> params = new ArrayList<String>();
            boolean qp = false;
            for (int i = 1; i < parts.length; i++) {
                String p = parts[i].toUpperCase(Locale.ROOT);
                if (p.startsWith("TYPE=")) {
                    for (String t : p.substring(5).split(",")) {
                        params.add(t);
                    }
                } else if (p.equals("ENCODING=QUOTED-PRINTABLE") || p.equals("QUOTED-PRINTABLE")) {
                    qp = true;
                } else if (!p.startsWith("CHARSET=") && !p.startsWith("ENCODING=")) {
                    params.add(p);
                }
            }
            if (qp) {
                value = decodeQuotedPrintable(value, charset);
            }
            if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
                card = new a_vcard.android.syncml.pim.d_2();
            } else if (name.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
                if (card == null) {
                    throw new VCardException("END without BEGIN");
                }
                builder.b.add(card);
                card = null;
                found = true;
            } else if (card != null) {
                card.a.add(new a_vcard.android.syncml.pim.d_2.Property(name, params, value));
            }
        }
        if (card != null) {
            throw new VCardException("card without END");
        }
        return found;
    }

    private static List<String> unfold(String text) {
        List<String> lines = new ArrayList<String>();
        for (String raw : text.split("\r\n|\n|\r")) {
            if ((raw.startsWith(" ") || raw.startsWith("\t")) && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + raw.substring(1));
            } else if (!lines.isEmpty() && lines.get(lines.size() - 1).endsWith("=")
                    && lines.get(lines.size() - 1).toUpperCase(Locale.ROOT).contains("QUOTED-PRINTABLE")) {
                String last = lines.get(lines.size() - 1);
                lines.set(lines.size() - 1, last.substring(0, last.length() - 1) + raw);
            } else {
                lines.add(raw);
            }
        }
        return lines;
    }

    private static String decodeQuotedPrintable(String value, String charset) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=' && i + 2 < value.length()) {
                out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write((byte) c);
            }
        }
        return out.toString(charset == null ? "UTF-8" : charset);
    }
}
