// Part of the portal backend replacement (see PortalServer): the picture uploads the app posts as
// multipart forms (ImageUploadTask, RestClient's POST_UPLOAD) to commons/upload.action and
// commons/uploadPicXianXia.action. The form's text fields become the action's parameters, each file
// its Base64 under the field's name; the answer is the portal's reply, in plain JSON as those callers
// read it.
package stubserver.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FormUpload implements HttpHandler {
    /** The upload actions, served beside the portal's envelope handler. */
    static final String[] ACTIONS = {"commons/upload.action", "commons/uploadPicXianXia.action"};

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            String action = path.substring(path.indexOf("/znmh_FEP/") + "/znmh_FEP/".length());
            JSONObject params = fields(exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange.getRequestBody()));
            out = PortalServer.answer(action, new JSONObject(), params).toString().getBytes("UTF-8");
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The form's parts by name: text as it is, a file (a part with a filename) in Base64. */
    static JSONObject fields(String contentType, byte[] body) throws Exception {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            throw new IOException("not a multipart form");
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, "ISO-8859-1");
        JSONObject fields = new JSONObject();
        for (int at = text.indexOf(boundary); at >= 0;) {
            int next = text.indexOf("\r\n" + boundary, at + boundary.length());
            int head = text.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = text.substring(at, head);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] value = new byte[next - head - 4];
                System.arraycopy(body, head + 4, value, 0, value.length);
                fields.put(name, headers.contains("filename=\"") ? java.util.Base64.getEncoder().encodeToString(value)
                        : new String(value, "UTF-8"));
            }
            at = next + 2;
        }
        return fields;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
