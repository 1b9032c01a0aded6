package com.velviria.motor.utils.uploadimage;

import com.velviria.motor.base.MyApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads the avatar file as a multipart form POST; call it off the main thread. The URL goes
 * through the same backend rewrite as every other request (MyApplication.rewrite).
 */
public class FileImageUpload {

    private static final int TIME_OUT = 10 * 1000;
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * Sends the file in the form field "file" with the token as "Authorization: Bearer <token>".
     * Returns 1 when the server answers HTTP 200 with a body whose "status" is 200, 0 otherwise;
     * network errors are thrown. The URL goes to the backend MyApplication.rewrite names.
     */
    public static int uploadFile(File file, String token, String url) throws Exception {
        // A fresh random boundary per request keeps it from turning up inside the file bytes. The
        // opening line and the closing line below must both use this same value.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(MyApplication.rewrite(url)).openConnection();
        try {
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Authorization", "Bearer " + token);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // There is one part, the form field "file". The empty line (two CRLF in a row) ends
            // the part headers, and the file bytes follow straight after it with nothing in
            // between.
            out.write((PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: image/jpeg" + LINE_END
                    + LINE_END).getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The CRLF before the closing "--boundary--" belongs to the delimiter, so the server
            // does not count it as part of the file.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Any status other than 200 gives 0 without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 0;
            }
            InputStream response = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while ((len = response.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            response.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // optInt yields 0 when "status" is missing, so a 200 reply without it counts as a
            // failure. A body that is not JSON throws instead.
            return json.optInt("status") == 200 ? 1 : 0;
        } finally {
            // This runs on every exit, both returns and thrown errors.
            conn.disconnect();
        }
    }
}
