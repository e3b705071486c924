package com.bririnex.shurpg;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 工具类
 */

public class HttpUtil {

    /** The pay server's address as the gift-pack screen (calnoro01) names it in its requests. */
    public static final String PAY_SERVER = "http://shop.example/ss05/";

    /**
     * Where requests to PAY_SERVER go: the settings' address (GameBinder.payServer), which
     * calnoro01 sets when it opens.
     */
    public static volatile String payServer = PAY_SERVER;

    /**
     * 将输入流转成字节数组
     * @param inStream 输入流
     * @return 字节数组
     * @throws IOException 异常
     */
    private static byte[] readAll(InputStream inStream) throws IOException {
        // Reads in 1 KB chunks until end of stream.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int count;
        while((count = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, count);
        }

        byte[] data = outStream.toByteArray();
        // Closes both streams; the caller's input stream cannot be reused afterwards.
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * Http GET 请求
     * @param urlPath url
     * @return 请求结果
     * @throws IOException 异常
     */
    public static byte[] httpGet(String urlPath) throws IOException {

        HttpURLConnection connection = null;

        if (urlPath.startsWith(PAY_SERVER)) {
            urlPath = payServer + urlPath.substring(PAY_SERVER.length());
        }
        URL url = new URL(urlPath);
        connection = (HttpURLConnection) url.openConnection();
        if (connection == null) {
            Log.i("SDK_Sample.Util","open connection failed.");
        }
        // getResponseCode sends the request, so the connection is opened here.
        if (connection.getResponseCode() >= 300) {
            connection.disconnect();
            Log.w("SDK_Sample.Util","dz[httpURLConnectionGet 300]");
            return null;
        }

        byte[] data;
        // The connection is closed after the body is read, or when reading it fails.
        try {
            data = readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        return data;
    }
}
