/*
 * Replacement of the RabbitMQ broker that the cashier (LzCashActivity) and the wallet pay code
 * (QrCodeFragment) listen on: a small AMQP 0-9-1 server on 127.0.0.1 with what amqp-client's
 * connect (PLAIN login), channel open/close, queue.declare, queue.delete, basic.consume,
 * basic.cancel and basic.publish to the default exchange use. Queues live in memory; a message
 * published to a queue (by a client, or by a server replacement through publish) goes to the
 * queue's consumer, or waits for one.
 */
package stubserver.wallet;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MqBroker implements Closeable {

    private final ServerSocket server;
    private final String username;
    private final String password;
    private final Map<String, Queue> queues = new ConcurrentHashMap<>();
    private static MqBroker running;

    static final class Queue {
        final Deque<byte[]> pending = new ArrayDeque<>();
        Conn conn;
        int channel;
        String consumerTag;
    }

    /**
     * Starts the broker once per process on the app's settings (lz_mq_port, the account
     * lz_mq_username/lz_mq_password); later calls return the running one.
     */
    public static synchronized MqBroker start(android.content.Context app) throws Exception {
        if (running == null) {
            running = FormServer.bound(() -> new MqBroker(app.getResources().getInteger(com.daldetro.lzpaysdk.R.integer.lz_mq_port),
                    app.getString(com.daldetro.lzpaysdk.R.string.lz_mq_username), app.getString(com.daldetro.lzpaysdk.R.string.lz_mq_password)));
        }
        return running;
    }

    /** Stops the running broker; its queues go with it. */
    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private MqBroker(int port, String username, String password) throws IOException {
        this.username = username;
        this.password = password;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(new Conn(socket), "mq-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "mq-broker");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Publishes to the queue of that name through the default exchange; dropped if there is no such queue. */
    public void publish(String queueName, String message) {
        Queue queue = queues.get(queueName);
        if (queue == null) {
            return;
        }
        synchronized (queue) {
            queue.pending.add(message.getBytes(StandardCharsets.UTF_8));
            deliver(queueName, queue);
        }
    }

    public boolean hasConsumer(String queueName) {
        Queue queue = queues.get(queueName);
        return queue != null && queue.consumerTag != null;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void deliver(String queueName, Queue queue) {
        while (queue.consumerTag != null && !queue.pending.isEmpty()) {
            byte[] body = queue.pending.poll();
            try {
                queue.conn.sendDelivery(queue.channel, queue.consumerTag, queueName, body);
            } catch (IOException e) {
                queue.consumerTag = null;
            }
        }
    }

    private final class Conn implements Runnable {
        final Socket socket;
        DataInputStream in;
        DataOutputStream out;
        long deliveryTag;

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                byte[] header = new byte[8];
                in.readFully(header);
                if (header[0] != 'A' || header[1] != 'M' || header[2] != 'Q' || header[3] != 'P') {
                    return;
                }
                // Connection.Start: version 0-9, no server properties, PLAIN login
                sendMethod(0, 10, 10, new Args().octet(0).octet(9).emptyTable().longStr("PLAIN").longStr("en_US"));
                Reader startOk = readMethod();
                startOk.skipTable();
                startOk.shortStr();
                String[] login = startOk.longStr().split("\u0000", -1);
                if (login.length != 3 || !username.equals(login[1]) || !password.equals(login[2])) {
                    sendMethod(0, 10, 50, new Args().shortInt(403).shortStr("ACCESS_REFUSED").shortInt(0).shortInt(0));
                    return;
                }
                sendMethod(0, 10, 30, new Args().shortInt(0).longInt(131072).shortInt(0)); // Tune
                while (true) {
                    Frame frame = readFrame();
                    if (frame.type != 1) {
                        continue; // heartbeats; content only follows a publish, read there
                    }
                    if (!handle(frame.channel, new Reader(frame.payload))) {
                        return;
                    }
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                dropConsumers(-1);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        /** One method frame; false once the connection is closed. */
        private boolean handle(int channel, Reader r) throws IOException {
            int classId = r.shortInt();
            int methodId = r.shortInt();
            switch (classId * 1000 + methodId) {
                case 10031: // Connection.TuneOk
                    return true;
                case 10040: // Connection.Open
                    sendMethod(0, 10, 41, new Args().shortStr(""));
                    return true;
                case 10050: // Connection.Close
                    sendMethod(0, 10, 51, new Args());
                    return false;
                case 20010: // Channel.Open
                    sendMethod(channel, 20, 11, new Args().longStr(""));
                    return true;
                case 20040: // Channel.Close
                    dropConsumers(channel);
                    sendMethod(channel, 20, 41, new Args());
                    return true;
                case 50010: { // Queue.Declare
                    r.shortInt();
                    String name = r.shortStr();
                    int bits = r.octet();
                    if (name.isEmpty()) {
                        name = "amq.gen-" + Long.toHexString(System.nanoTime());
                    }
                    Queue queue = queues.computeIfAbsent(name, n -> new Queue());
                    if ((bits & 16) == 0) {
                        sendMethod(channel, 50, 11, new Args().shortStr(name).longInt(queue.pending.size())
                                .longInt(queue.consumerTag == null ? 0 : 1));
                    }
                    return true;
                }
                case 50040: { // Queue.Delete
                    r.shortInt();
                    String name = r.shortStr();
                    int bits = r.octet();
                    Queue queue = queues.remove(name);
                    if ((bits & 4) == 0) {
                        sendMethod(channel, 50, 41, new Args().longInt(queue == null ? 0 : queue.pending.size()));
                    }
                    return true;
                }
                case 60010: // Basic.Qos
                    sendMethod(channel, 60, 11, new Args());
                    return true;
                case 60020: { // Basic.Consume
                    r.shortInt();
                    String name = r.shortStr();
                    String tag = r.shortStr();
                    int bits = r.octet();
                    if (tag.isEmpty()) {
                        tag = "amq.ctag-" + Long.toHexString(System.nanoTime());
                    }
                    Queue queue = queues.get(name);
                    if (queue == null) {
                        sendMethod(channel, 20, 40, new Args().shortInt(404).shortStr("NOT_FOUND - no queue '" + name + "'")
                                .shortInt(60).shortInt(20));
                        return true;
                    }
                    if ((bits & 8) == 0) {
                        sendMethod(channel, 60, 21, new Args().shortStr(tag));
                    }
                    synchronized (queue) {
                        queue.conn = this;
                        queue.channel = channel;
                        queue.consumerTag = tag;
                        deliver(name, queue);
                    }
                    return true;
                }
                case 60030: { // Basic.Cancel
                    String tag = r.shortStr();
                    int bits = r.octet();
                    for (Queue queue : queues.values()) {
                        if (queue.conn == this && tag.equals(queue.consumerTag)) {
                            queue.consumerTag = null;
                        }
                    }
                    if ((bits & 1) == 0) {
                        sendMethod(channel, 60, 31, new Args().shortStr(tag));
                    }
                    return true;
                }
                case 60040: { // Basic.Publish, then a content header and body frames
                    r.shortInt();
                    String exchange = r.shortStr();
                    String routingKey = r.shortStr();
                    Reader contentHeader = new Reader(readFrame().payload);
                    contentHeader.shortInt();
                    contentHeader.shortInt();
                    long size = contentHeader.longLong();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    while (body.size() < size) {
                        body.write(readFrame().payload);
                    }
                    if (exchange.isEmpty()) {
                        publish(routingKey, new String(body.toByteArray(), StandardCharsets.UTF_8));
                    }
                    return true;
                }
                default:
                    return true;
            }
        }

        private void dropConsumers(int channel) {
            for (Queue queue : queues.values()) {
                if (queue.conn == this && (channel < 0 || queue.channel == channel)) {
                    queue.consumerTag = null;
                }
            }
        }

        void sendDelivery(int channel, String consumerTag, String queueName, byte[] body) throws IOException {
            synchronized (this) {
                sendMethod(channel, 60, 60, new Args().shortStr(consumerTag).longLong(++deliveryTag).octet(0)
                        .shortStr("").shortStr(queueName));
                sendFrame(2, channel, new Args().shortInt(60).shortInt(0).longLong(body.length).shortInt(0).bytes());
                sendFrame(3, channel, body);
            }
        }

        private Reader readMethod() throws IOException {
            Reader r = new Reader(readFrame().payload);
            r.shortInt();
            r.shortInt();
            return r;
        }

        private Frame readFrame() throws IOException {
            Frame frame = new Frame();
            frame.type = in.readUnsignedByte();
            frame.channel = in.readUnsignedShort();
            frame.payload = new byte[in.readInt()];
            in.readFully(frame.payload);
            if (in.readUnsignedByte() != 0xCE) {
                throw new IOException("bad frame end");
            }
            return frame;
        }

        private void sendMethod(int channel, int classId, int methodId, Args args) throws IOException {
            byte[] a = args.bytes();
            sendFrame(1, channel, ByteBuffer.allocate(4 + a.length).putShort((short) classId)
                    .putShort((short) methodId).put(a).array());
        }

        private synchronized void sendFrame(int type, int channel, byte[] payload) throws IOException {
            out.writeByte(type);
            out.writeShort(channel);
            out.writeInt(payload.length);
            out.write(payload);
            out.writeByte(0xCE);
            out.flush();
        }
    }

    static final class Frame {
        int type;
        int channel;
        byte[] payload;
    }

    /** Writes AMQP method arguments. */
    static final class Args {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(buf);

        Args octet(int v) throws IOException {
            out.writeByte(v);
            return this;
        }

        Args shortInt(int v) throws IOException {
            out.writeShort(v);
            return this;
        }

        Args longInt(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        Args longLong(long v) throws IOException {
            out.writeLong(v);
            return this;
        }

        Args shortStr(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.writeByte(b.length);
            out.write(b);
            return this;
        }

        Args longStr(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
            return this;
        }

        Args emptyTable() throws IOException {
            out.writeInt(0);
            return this;
        }

        byte[] bytes() {
            return buf.toByteArray();
        }
    }

    /** Reads AMQP method arguments. */
    static final class Reader {
        private final ByteBuffer b;

        Reader(byte[] payload) {
            b = ByteBuffer.wrap(payload);
        }

        int octet() {
            return b.get() & 0xFF;
        }

        int shortInt() {
            return b.getShort() & 0xFFFF;
        }

        long longLong() {
            return b.getLong();
        }

        String shortStr() {
            byte[] s = new byte[octet()];
            b.get(s);
            return new String(s, StandardCharsets.UTF_8);
        }

        String longStr() {
            byte[] s = new byte[b.getInt()];
            b.get(s);
            return new String(s, StandardCharsets.UTF_8);
        }

        void skipTable() {
            int length = b.getInt();
            b.position(b.position() + length);
        }
    }
}
