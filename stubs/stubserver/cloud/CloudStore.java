/*
 * Replacement of the cloud drive server (stubserver.cloud): what the server keeps. Accounts and
 * their devices, access tokens, each account's tree of folders and files (contents kept on disk
 * by content hash), shares, links, SMS backups, contacts revisions and feedback.
 */
package stubserver.cloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

final class CloudStore {

    /** A folder or file of an account. */
    static final class Node {
        String path;
        boolean dir;
        String hash;
        long bytes;
        long rev = 1;
        long modified = System.currentTimeMillis();
        String remark = "";
        byte[] thumbnail;
    }

    /** A share: the owner's folder and the users it is shared with. */
    static final class Share {
        String owner;
        String path;
        long time = System.currentTimeMillis();
        final Set<String> members = new LinkedHashSet<String>();
    }

    static final class SmsBackup {
        String signature;
        String device;
        long time = System.currentTimeMillis();
        long count;
        byte[] xml;
    }

    /** One upload of the contacts: the revision, its cards and when and from where. */
    static final class ContactsRevision {
        int rev;
        long time = System.currentTimeMillis();
        String device;
        int added;
        Map<Integer, String> cards;
    }

    static final class Account {
        String name;
        String password;
        String uid;
        long space = 10L * 1024 * 1024 * 1024;
        final List<String> devices = new ArrayList<String>();
        final Map<String, Node> files = new TreeMap<String, Node>(String.CASE_INSENSITIVE_ORDER);
        final List<SmsBackup> sms = new ArrayList<SmsBackup>();
        final List<ContactsRevision> contacts = new ArrayList<ContactsRevision>();
        final List<String> feedback = new ArrayList<String>();
        final List<String[]> outbox = new ArrayList<String[]>();

        Account() {
            Node root = new Node();
            root.path = "/";
            root.dir = true;
            files.put("/", root);
        }

        long used() {
            long total = 0;
            for (Node n : files.values()) {
                total += n.dir ? 0 : n.bytes;
            }
            return total;
        }
    }

    /** An access token: whose, its secret and the device it was given to. */
    static final class Token {
        String key;
        String secret;
        Account account;
        String device;
    }

    final File blobs;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Token> tokens = new LinkedHashMap<String, Token>();
    final List<Share> shares = new ArrayList<Share>();
    final Map<String, String[]> links = new LinkedHashMap<String, String[]>();
    final Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();

    CloudStore(File dir) {
        this.blobs = new File(dir, "blobs");
        blobs.mkdirs();
    }

    synchronized Account account(String name, boolean create) {
        Account a = accounts.get(name.toLowerCase(Locale.ROOT));
        if (a == null && create) {
            a = new Account();
            a.name = name;
            a.uid = String.valueOf(1000 + accounts.size());
            accounts.put(name.toLowerCase(Locale.ROOT), a);
        }
        return a;
    }

    /** Gives a device of an account a token; a new device joins the account's devices. */
    synchronized Token issue(Account a, String device) {
        String d = device == null || device.isEmpty() ? "unknown" : device;
        if (!a.devices.contains(d)) {
            a.devices.add(d);
        }
        Token t = new Token();
        t.key = UUID.randomUUID().toString().replace("-", "");
        t.secret = UUID.randomUUID().toString().replace("-", "");
        t.account = a;
        t.device = d;
        tokens.put(t.key, t);
        return t;
    }

    static String normalize(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        String p = path.replaceAll("/+", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    static String parent(String path) {
        int at = path.lastIndexOf('/');
        return at <= 0 ? "/" : path.substring(0, at);
    }

    static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The folders and files right inside a folder. */
    static List<Node> children(Account a, String folder) {
        List<Node> list = new ArrayList<Node>();
        for (Node n : a.files.values()) {
            if (!n.path.equals("/") && parent(n.path).equalsIgnoreCase(folder)) {
                list.add(n);
            }
        }
        return list;
    }

    /** Makes a folder and the folders above it. */
    static Node mkdirs(Account a, String path) {
        Node n = a.files.get(path);
        if (n != null) {
            return n;
        }
        if (!path.equals("/")) {
            mkdirs(a, parent(path));
        }
        n = new Node();
        n.path = path;
        n.dir = true;
        a.files.put(path, n);
        return n;
    }

    /** Keeps content under its hash; returns the hash. */
    String putBlob(byte[] data) throws IOException {
        String hash = sha1(data);
        File f = new File(blobs, hash);
        if (!f.exists()) {
            Files.write(f.toPath(), data);
        }
        return hash;
    }

    byte[] blob(String hash) throws IOException {
        File f = new File(blobs, hash);
        return f.exists() ? Files.readAllBytes(f.toPath()) : null;
    }

    boolean hasBlob(String hash) {
        return hash != null && new File(blobs, hash).exists();
    }

    /** Puts a file at a path; an existing file becomes its next revision. */
    static Node putFile(Account a, String path, String hash, long bytes) {
        mkdirs(a, parent(path));
        Node n = a.files.get(path);
        if (n == null) {
            n = new Node();
            n.path = path;
            a.files.put(path, n);
        } else {
            n.rev++;
        }
        n.dir = false;
        n.hash = hash;
        n.bytes = bytes;
        n.modified = System.currentTimeMillis();
        return n;
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
