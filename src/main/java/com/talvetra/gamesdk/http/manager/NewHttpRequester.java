/*
 * Sends blocking HTTP requests through HttpURLConnection, applying a shared timeout and the
 * caller's headers. post uses a URL-encoded body when there are no files and a multipart body
 * otherwise; the whole body is built in memory, written, and then the reply is read. get appends
 * the parameters to the URL instead. Both post and get end in readBody, which returns error bodies
 * as well as normal ones and always disconnects.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.exception.SDKException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * 服务器请求：表单POST（带文件时为 multipart）和GET，返回响应内容。
 * 服务器的错误响应也带JSON内容，原样返回，由 BaseAPI.parseError 解析。
 */
class NewHttpRequester {

    /**
     * Milliseconds, applied separately to connecting and to each read, so a slow response can take
     * longer than this in total.
     */
    private static final int TIMEOUT = 15000;

    static byte[] post(String url, Map<String, String> params, FormFile[] files, Map<String, String> header)
            throws Exception {
        HttpURLConnection connection = open(url, header);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        byte[] body;
        // A null or empty files array means a plain form post.
        if (files == null || files.length == 0) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body = encodeParams(params).getBytes("UTF-8");
        } else {
            // A random UUID as the boundary makes it very unlikely to occur inside a value or
            // inside a file's bytes.
            String boundary = UUID.randomUUID().toString();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = multipart(params, files, boundary);
        }
        // The body is written in one go and the stream closed before the response code is read.
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            IOUtils.closeQuietly(out);
        }
        return readBody(connection);
    }

    static byte[] get(String url, Map<String, String> params, Map<String, String> header) throws Exception {
        return readBody(requestGet(url, params, header));
    }

    /**
     * Each parameter is added to the URL through URLProcessUtil.appendParameter; a null map leaves
     * the URL unchanged. The connection is connected but not read, so reading and disconnecting
     * are left to the caller of requestGet.
     */
    static HttpURLConnection requestGet(String url, Map<String, String> params, Map<String, String> header)
            throws Exception {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url = URLProcessUtil.appendParameter(url, entry.getKey(), entry.getValue());
            }
        }
        HttpURLConnection connection = open(url, header);
        connection.setRequestMethod("GET");
        connection.connect();
        return connection;
    }

    private static HttpURLConnection open(String url, Map<String, String> header) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return connection;
    }

    private static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are skipped, so that key is not sent at all, while an empty value is
                // sent as key=. Example: {a: "x y", b: null} becomes a=x+y.
                if (entry.getValue() == null) {
                    continue;
                }
                // The ampersand is added before every pair except the first one written; checking
                // the builder length keeps skipped nulls from leaving a stray separator.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private static byte[] multipart(Map<String, String> params, FormFile[] files, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Each non-null parameter becomes its own part: a boundary line,
                    // Content-Disposition with the name, a blank line, then the value in UTF-8 and
                    // CRLF, with no escaping.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
        }
        for (FormFile file : files) {
            // File parts also carry filename and Content-Type headers, followed by the raw bytes
            // and a CRLF.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.formName
                    + "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: " + file.contentType
                    + "\r\n\r\n").getBytes("UTF-8"));
            out.write(file.data);
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The boundary followed by a double dash closes the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    /**
     * 读取响应内容；HTTP错误码且没有内容时抛出 40107
     */
    private static byte[] readBody(HttpURLConnection connection) throws IOException, SDKException {
        try {
            int status = connection.getResponseCode();
            // For status 400 and above, HttpURLConnection serves the body through getErrorStream,
            // which may be null; getInputStream would throw instead.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = new byte[0];
            if (in != null) {
                try {
                    body = IOUtils.toByteArray(in);
                } finally {
                    IOUtils.closeQuietly(in);
                }
            }
            // An error status that has content is returned like a success; only an empty error
            // reply becomes an SDKException here.
            if (status >= 400 && body.length == 0) {
                throw new SDKException(MDKError.CLIENT_HTTP_STATUSERROR, MDKError.EMSG_HTTP_STATUSERROR);
            }
            return body;
        } finally {
            // Disconnect runs on every outcome, including the thrown SDKException.
            connection.disconnect();
        }
    }
}
