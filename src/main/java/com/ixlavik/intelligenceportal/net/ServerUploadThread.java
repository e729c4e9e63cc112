/*
 * Runs one network request on a background thread and reports the outcome to the caller's Handler
 * as a Message whose what code depends on the mode. Mode 10 posts an image file as a multipart
 * body to uploadUrl (what 1 on success, 2 on failure). Mode 11 posts a single form field of text
 * (3 or 4). Mode 12 posts an empty form to imageInfoUrl to fetch image information (5 or 6) and
 * also hands failures to GynjUtil.shareOnServer. The constructor fixes the mode and the target
 * URL, so start() is the only call needed afterwards, and every branch sends the shared Message
 * once with the response body as obj on success.
 */
package com.ixlavik.intelligenceportal.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.city.newgynj.GynjUtil;
import com.ixlavik.intelligenceportal.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 光影南京上传图片和分享信息的线程类
 */
public final class ServerUploadThread extends Thread {
    /**
     * Response body of the multipart upload, set only when the server answers 200, and also sent
     * as the message's obj.
     */
    Object result = null;

    private final Context context;
    private final Handler handler;
    /**
     * A single Message per thread; each run ends on exactly one send of it, whichever branch
     * finishes the work.
     */
    private final Message message = new Message();
    private String content;

    private String imageInfoUrl;

    /**
     * Used only in modes 10 and 11: filePath names the file to upload, fieldName is the form key
     * that carries content.
     */
    private String filePath, fieldName;

    /**
     * 上传url
     */
    private String uploadUrl;
    /**
     * 模式 10 图片 11 文字 12 图片信息
     */
    private final int mode;

    /**
     * @param context 上下文
     * @param handler 表示根据上传返回后过来的标示，采用Handler机制处理
     * @param content 表示上传的文本内容
     * @param filePath 表示上传的文件
     */
    public ServerUploadThread(Context context, Handler handler, int mode, String fieldName, String content, String filePath) {
        this.context = context;
        this.handler = handler;
        this.content = content;
        this.mode = mode;
        this.fieldName = fieldName;
        this.filePath = filePath;
        // A configured base URL takes precedence over the built-in one; in either case query
        // parameters are appended directly, so the base must end with '?' or '&' for the query to
        // be well formed.
        if (IpApplication.configMap.containsKey("csgynj_andnew_url")) {
            uploadUrl = IpApplication.configMap.get("csgynj_andnew_url").getValue();
        }
        else {
            uploadUrl = "http://upload.example:8081/12345/UploadServlet?";
        }
        // Only modes 10 and 11 add a ServerType parameter; any other mode leaves uploadUrl as the
        // bare base.
        switch (mode) {
            case 10:
                uploadUrl += "ServerType=Image&userId=" + IpApplication.getInstance().getUserId_2();
                break;
            case 11:
                uploadUrl += "ServerType=TextInfo";
                break;
            default:
                break;
        }

    }

    /**
     * Builds a mode-12 request: the query part of the given url is kept and, when the config key
     * exists, moved onto the configured address.
     */
    public ServerUploadThread(Context context, Handler handler, String url) {
        this.context = context;
        this.handler = handler;
        mode = 12;
        if (IpApplication.configMap.containsKey("gynj_imginfo_url")) { // the interface's address, up to its '?'
            url = IpApplication.configMap.get("gynj_imginfo_url").getValue() + url.substring(url.indexOf('?') + 1);
        }
        this.imageInfoUrl = url;
    }

    @Override
    public final void run() {
        // Thread.run on a thread created without a Runnable does nothing, so the work is only what
        // follows.
        super.run();
        // Any mode other than 10, 11 or 12 ends the thread without sending a message.
        if (mode == 10) {
            // 开始图片上传操作
            uploadFile(new File(filePath));
        }
        else if (mode == 11) {
            // 调用HttpPost方法上传文本数据
            try {
                HttpPost httprequest = new HttpPost(uploadUrl);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(fieldName, content));
                // 此处对中文进行utf-8编码
                httprequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpClient httpclient = new DefaultHttpClient();
                // 超时设置
                httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                HttpResponse httpResponse = httpclient.execute(httprequest);
                // Only status 200 counts as success; any other code, including other 2xx codes, is
                // reported as what 4 with no obj.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    Object weatherValue = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    LogUtil.info("gynj_upload_info", "HttpPost方式请求成功，返回数据如下：" + weatherValue);
                    message.what = 3;
                    message.obj = weatherValue;
                    handler.sendMessage(message);
                } else {
                    message.what = 4;
                    handler.sendMessage(message);
                    // Toast must run on the handler's looper thread, so it is posted rather than
                    // shown from this background thread.
                    handler.post(() -> Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show());
                    LogUtil.info("gynj_upload_info", "光影南京上传信息失败");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                message.what = 4;
                handler.sendMessage(message);
                LogUtil.info("gynj_upload_info", "光影南京上传信息失败");
                handler.post(() -> Toast.makeText(context, "服务器异常", Toast.LENGTH_LONG).show());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                message.what = 4;
                handler.sendMessage(message);
                handler.post(() -> Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show());
                LogUtil.info("gynj_upload_info", "光影南京上传信息失败");
            } catch (IOException e) {
                e.printStackTrace();
                message.what = 4;
                handler.sendMessage(message);
                LogUtil.info("gynj_upload_info", "光影南京上传信息失败");
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 4;
                handler.sendMessage(message);
                LogUtil.info("gynj_upload_info", "光影南京上传信息失败");
            }

        }
        else if (mode == 12) {
            // 调用HttpPost方法获取图片信息
            String sharePartUrl = imageInfoUrl;
            try {
                // The form is empty, so all parameters travel in the URL query kept by the mode-12
                // constructor.
                HttpPost httprequest = new HttpPost(sharePartUrl);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // 此处对中文进行utf-8编码
                httprequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpClient httpclient = new DefaultHttpClient();
                // Unlike mode 11, no timeouts are set here, so the client's defaults apply.
                HttpResponse httpResponse = httpclient.execute(httprequest);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    Object weatherValue = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    LogUtil.info("gynj_img_info", "HttpPost方式请求成功，返回数据如下：" + weatherValue);
                    message.what = 5;
                    message.obj = weatherValue;

                    handler.sendMessage(message);
                } else {
                    message.what = 6;
                    handler.sendMessage(message);
                    // 错误上传方法
                    GynjUtil.shareOnServer(sharePartUrl, "", 0, "", 1,
                            "分享失败，statuscode:" + httpResponse.getStatusLine().getStatusCode());
                    handler.post(() -> Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show());
                    LogUtil.info("gynj_img_info", "光影南京获取图片信息失败");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                message.what = 6;
                handler.sendMessage(message);
                // 错误上传方法
                GynjUtil.shareOnServer(sharePartUrl, "", 0, "", 1, GynjUtil.getExceptionString(e));
                LogUtil.info("gynj_img_info", "光影南京获取图片信息失败");
                handler.post(() -> Toast.makeText(context, "服务器异常", Toast.LENGTH_LONG).show());
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                message.what = 6;
                handler.sendMessage(message);
                // 错误上传方法
                GynjUtil.shareOnServer(sharePartUrl, "", 0, "", 1, GynjUtil.getExceptionString(e));
                handler.post(() -> Toast.makeText(context, "请求失败", Toast.LENGTH_LONG).show());
                LogUtil.info("gynj_img_info", "光影南京获取图片信息失败");
            } catch (IOException e) {
                e.printStackTrace();
                message.what = 6;
                handler.sendMessage(message);
                // 错误上传方法
                GynjUtil.shareOnServer(sharePartUrl, "", 0, "", 1, GynjUtil.getExceptionString(e));
                LogUtil.info("gynj_img_info", "光影南京获取图片信息失败");
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 6;
                handler.sendMessage(message);
                // 错误上传方法
                GynjUtil.shareOnServer(sharePartUrl, "", 0, "", 1, GynjUtil.getExceptionString(e));
                LogUtil.info("gynj_img_info", "光影南京获取图片信息失败");
            }

        }
    }

    /**
     * 执行单个图片上传的方法
     * 
     * @param file 图片文件
     */
    private void uploadFile(File file) {
        // A random UUID serves as the multipart boundary, making it unlikely to occur inside the
        // file bytes.
        final String BOUNDARY = UUID.randomUUID().toString(); // 分割线
        final String PREFIX = "--", LINE_END = "\r\n";
        final String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        final String CHARSET = "utf-8"; // 设置字符集
        String fileName = file.getName();
        String RequestURL = uploadUrl;

        /**
         * 1.开启链接的connection 对象 2.为链接设置参数 3.拿到链接的输出流和输入流，并进行读写 4.对返回信息进行处理
         */
        try {
            HttpURLConnection conn = null;
            URL url = new URL(RequestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(100 * 1000); // 读取超时为100秒
            conn.setConnectTimeout(100 * 1000); // 超时为100秒
            conn.setDoInput(true); // 允许输入
            conn.setDoOutput(true); // 允许输出
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET);// 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            // The boundary declared here must match the delimiter lines written into the body
            // below, or the server cannot split the parts.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

            StringBuilder sb = new StringBuilder();
            // The body holds one part: "--boundary" line, two header lines, an empty line, then
            // the raw file bytes.
            sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
            /**
             * 这里重点注意： name里面的值为接收端 决定是否使用 filename里面的为服务端拿到的文件名，例如test.jpg
             */
            sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + fileName + "\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
            sb.append(LINE_END);
            // getBytes() uses the platform's default charset, so a non-ASCII file name is encoded
            // that way in the header.
            outputStream.write(sb.toString().getBytes());

            InputStream is = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            is.close();
            // The file bytes are followed by CRLF and then "--boundary--", which closes the
            // multipart body.
            outputStream.write(LINE_END.getBytes());
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            outputStream.write(end_data);
            outputStream.flush();

            // Asking for the response code completes the request, so all body bytes must be
            // written and flushed before this call.
            int responseCode = conn.getResponseCode();

            // For error status codes getInputStream throws IOException, so such responses end in
            // the IOException branch and are sent as what 2.
            InputStream in = conn.getInputStream();

            if (responseCode == 200) {
                String name = "";
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = br.readLine();
                // Lines are joined without separators, so a multi-line response loses its line
                // breaks in result.
                while (line != null) {
                    name = name + line;
                    line = br.readLine();
                }

                LogUtil.info("gynj_upload_file", name);
                // The joined body is both stored in the field and sent to the handler as obj with
                // what 1.
                result = name.toString();
                message.what = 1;
                message.obj = result;
                handler.sendMessage(message);
            } else {
                LogUtil.info("gynj_upload_file", "上传图片失败");
                message.what = 2;
                handler.sendMessage(message);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogUtil.info("gynj_upload_file", "请求失败");
            message.what = 2;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.info("gynj_upload_file", "请求失败");
            message.what = 2;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.info("gynj_upload_file", "请求失败");
            message.what = 2;
            handler.sendMessage(message);
        }

    }

}
