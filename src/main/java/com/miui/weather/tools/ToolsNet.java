package com.miui.weather.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import com.weather.Whole.tools.MD5;

/**
 * ToolsNet  网络工具类
 */
public class ToolsNet {

    /*
     * Low level function for downloading XML from a url
     */
    private static String downloadXml(Context context, String url, boolean needEncrypt)
            throws IOException {
        // Both arguments are checked before any network work, so a null fails at once with
        // IllegalArgumentException instead of an IOException from inside the connection.
        if (context == null) {
            throw new IllegalArgumentException("context");
        }

        if (url == null) {
            throw new IllegalArgumentException("url");
        }

        final String urlToConnect;
        if (needEncrypt) {
            // The signed form appends "&key=...", so a url sent with needEncrypt true should already
            // carry a query string.
            urlToConnect = encryptURL(url); // 对URL进行签名加密
        } else {
            urlToConnect = url;
        }

        URL encryptedUrl = new URL(urlToConnect);
        HttpURLConnection conn = null;
        InputStream inStream = null;
        final int TIMEOUT_CONNECTION = 15000; // ms
        final int TIMEOUT_SOCKET = 20000; // ms

        try {
            // This setting is static and applies to every HttpURLConnection in the process, not
            // just this one.
            HttpURLConnection.setFollowRedirects(true);
            conn = getHttpUrlConnection(context, encryptedUrl);
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setReadTimeout(TIMEOUT_SOCKET);
            // HTTP error statuses come back from here as an IOException, so they reach the
            // caller's retry loop the same way network failures do.
            inStream = conn.getInputStream();
            // 缓冲区初始容量为1024个字符
            final int KB = 1024;
            StringBuilder sbReponse = new StringBuilder(KB);
            BufferedReader in = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
            String line = null;
            // readLine drops line terminators and each line gets "\r\n" re-added, so "a\nb" comes
            // back as "a\r\nb\r\n".
            while ((line = in.readLine()) != null) {
                sbReponse.append(line);
                sbReponse.append("\r\n");
            }
            String responseXml = sbReponse.toString();
            // An empty body is returned rather than thrown; getText treats it as a failed attempt
            // and tries again.
            if (responseXml.length() == 0) {
                Log.e("ToolsNet", "downloadXml(): return empty result");
            }
            return responseXml;
        } finally {
            // A failed close is ignored so it cannot replace the returned result or the original
            // exception.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (conn != null) {
                conn.disconnect(); // 断开连接
            }
        }
    }

    /**
     * A null or empty url returns null rather than a signed string.
     */
    private static String encryptURL(String strUrl) {
        if (TextUtils.isEmpty(strUrl)) {
            return null;
        }
        // 用于数据的加密
        String strTemp = String.format("%sYOUR_URL_SIGNING_SALT", strUrl);
        // The digest covers the unsigned url followed by the fixed suffix; the suffix itself is
        // never sent.
        return String.format("%s&key=%s", strUrl, MD5.MD5_32(strTemp)); // <url>&key=<md5value>
    }

    // Return HttpURLConnection within a valid networking context
    private static HttpURLConnection getHttpUrlConnection(Context context, URL url)
            throws IOException {
        HttpURLConnection conn;
        if (!isCmwap(context)) {// 判断网络类型
            conn = (HttpURLConnection) url.openConnection();
        } else {
            /* 中国移动cmwap与wap网络不同,需要特殊处理一下 */
            String connHost = url.getHost();// 从url中获取主机域名信息
            // 从URL中获取协议与路径,返回结果的格式类似为: <protocol>://10.0.0.172<path>
            String connUrl = getCMWapUrl(url);
            // The rebuilt URL keeps only protocol, path and query, so any explicit port or
            // fragment of the original is lost.
            URL newUrl = new URL(connUrl);// 根据URL构造一个新的URL
            // 打开新的URL
            conn = (HttpURLConnection) newUrl.openConnection();
            // 通过 header 把原来的域名传进去,表明我们要访问的是这个域名下的某个文件.
            conn.addRequestProperty("X-Online-Host", connHost);
        }
        return conn;
    }
    
    /*
     *Returns host replacement URL for cmwap network
     */
    private static String getCMWapUrl(URL oriUrl) {
        // network host need to be replaced with 10.0.0.172, for WAP network
        final String REPLACE_HOST = "10.0.0.172";
        StringBuilder gatewayBuilder = new StringBuilder();
        gatewayBuilder.append(oriUrl.getProtocol()).append("://").append(REPLACE_HOST).append(
                oriUrl.getPath());// 从URL中获取协议与路径
        if (!TextUtils.isEmpty(oriUrl.getQuery())) {// 从URL中返回getQuery
            gatewayBuilder.append("?").append(oriUrl.getQuery());
        }
        return gatewayBuilder.toString();
    }
    
    // Returns true if current access point is CMWAP(China Mobile Wap)
    private static boolean isCmwap(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);// 返回系统网络连接管理类
        if (connMgr == null) {
            return false;
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();// 获取网络管理类的网络信息
        if (info == null) {
            return false;
        }

        String extraInfo = info.getExtraInfo();// 获取网络信息类型
        // 中国移动wap网络为:cmwap,联通为uniwap,电信为ctwap;

        return !TextUtils.isEmpty(extraInfo) && extraInfo.length() >= 3
                && extraInfo.regionMatches(true, extraInfo.length() - 3, "wap", 0, 3);
    }

    // A generic downloadXml function wrapper with retry feature
    public static final String getText(Context context, String url, int tryNum ,boolean needEncrypt) {
        String text = null;

        if (url == null) {
            return text;
        }

        // There is no delay between attempts. A tryNum of 0 or less makes no attempt and
        // returns null.
        for (int attempt = 0; attempt < tryNum; attempt++) {
            if (attempt > 0) {
                Log.d("ToolsNet", "getText() retries for " + attempt + " time(s)");
            }

            try {
                text = downloadXml(context, url, needEncrypt);
                if (TextUtils.isEmpty(text)) {
                    // retry next attempt
                    continue;
                }
                return text;
            } catch (Exception e) {
                // Every exception is caught, including the IllegalArgumentException for a null
                // context, so each attempt only logs it.
                Log.e("ToolsNet", "getText() catches exception: " + e.toString());
            }
        }
        // Null if the last attempt threw, or an empty string if it returned an empty body.
        return text;
    }
}
