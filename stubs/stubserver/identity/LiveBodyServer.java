package stubserver.identity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Replacement of the outside face-liveness service (LiveBodyV2) that
 * com.dormenix.livebodylibrary.c.LiveBodyClient posts camera frames to. Listens on 127.0.0.1.
 * It checks the account, the service name and the JPEG it is sent; a frame passes when it shows
 * detail (luminance spread above a threshold), a flat frame fails. Each order gets an ORDERID,
 * which the client sends back as orderID on its next frame, and a guid. The program's start calls
 * {@link #start()}, which listens on 127.0.0.1:PORT and sets the setting LiveBodyClient.serviceUrl to it.
 */
public final class LiveBodyServer {
    public static final String PATH = "/CreditFunc/v2.1/LiveBodyV2";
    /** Minimum standard deviation of the frame's luminance (0-255) for a pass. */
    public static final double MIN_SPREAD = 12.0;
    public static final int PORT = 18313;
    private static LiveBodyServer running;

    private final HttpServer server;
    private final String loginName;
    private final String pwd;
    private final Map<String, String> guidByOrder = new HashMap<>();
    public volatile int frames;

    private LiveBodyServer(String loginName, String pwd) throws IOException {
        this.loginName = loginName;
        this.pwd = pwd;
        server = bind(PORT);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * Starts the service once per process for the account the app's liveness screen is given
     * (DormenixInterface) and points LiveBodyClient.serviceUrl at it; later calls return the running one.
     */
    public static synchronized LiveBodyServer start() throws IOException {
        if (running == null) {
            running = new LiveBodyServer("YOUR_DORMENIX_USERNAME", "YOUR_DORMENIX_PASSWORD");
        }
        com.dormenix.livebodylibrary.c.LiveBodyClient.serviceUrl = running.url();
        return running;
    }

    /** Stops the running service. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** An HTTP server on 127.0.0.1:port, waited for (up to two minutes) while another run holds the port. */
    static HttpServer bind(int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    /** The URL to set as LiveBodyClient.serviceUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "");
                return;
            }
            JSONObject body = new JSONObject(read(ex.getRequestBody()));
            if (!"LiveBodyV2".equals(body.optString("serviceName"))) {
                reply(ex, 400, "");
                return;
            }
            JSONObject param = body.optJSONObject("param");
            String orderId = param == null ? "" : param.optString("orderID");
            synchronized (this) {
                if (orderId.isEmpty() || !guidByOrder.containsKey(orderId)) {
                    orderId = UUID.randomUUID().toString().replace("-", "");
                    guidByOrder.put(orderId, UUID.randomUUID().toString());
                }
                frames++;
            }
            JSONObject out = new JSONObject();
            out.put("ORDERID", orderId);
            out.put("guid", guidByOrder.get(orderId));
            out.put("PRICEID", "LiveBodyV2");
            if (!loginName.equals(body.optString("loginName")) || !pwd.equals(body.optString("pwd"))) {
                out.put("RESULT", "-1");
                out.put("MESSAGE", "账号或密码错误");
            } else {
                BufferedImage image = decode(param == null ? "" : param.optString("image"));
                if (image == null) {
                    out.put("RESULT", "-1");
                    out.put("MESSAGE", "图片无法解析");
                } else if (spread(image) < MIN_SPREAD) {
                    out.put("RESULT", "0");
                    out.put("MESSAGE", "未检测到活体");
                } else {
                    out.put("RESULT", "1");
                    out.put("MESSAGE", "检测通过");
                }
            }
            reply(ex, 200, out.toString());
        } catch (Exception e) {
            reply(ex, 500, "");
        }
    }

    private static BufferedImage decode(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Standard deviation of the luminance over all pixels. */
    public static double spread(BufferedImage image) {
        double sum = 0, sq = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                double l = 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
                sum += l;
                sq += l * l;
            }
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0, sq / n - mean * mean));
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int r;
        while ((r = in.read(buf)) > 0) bos.write(buf, 0, r);
        return bos.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
        ex.close();
    }
}
