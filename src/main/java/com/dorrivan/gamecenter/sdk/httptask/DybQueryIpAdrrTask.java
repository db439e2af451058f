/*
 * Fetches one URL on a newly started thread and pulls an IP string out of the reply text,
 * reporting it through DybQueryIpAdrrListener. Both success and failed run on that worker thread,
 * not the caller's, so listeners that touch Android views must post back to the main thread.
 * Context and url are fixed at construction, and each queryIpAdrr call starts its own thread.
 */
package com.dorrivan.gamecenter.sdk.httptask;

import android.content.Context;

import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DybQueryIpAdrrTask {
    private Context mContext;
    private String mUrl;

    public DybQueryIpAdrrTask(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public interface DybQueryIpAdrrListener {
        void success(String ip);

        void failed();
    }


    /**
     * 获取IP地址
     * @param queryIpAdrrListener
     */
    public void queryIpAdrr(final DybQueryIpAdrrTask.DybQueryIpAdrrListener queryIpAdrrListener) {

        // With no listener the method returns at once and starts no thread.
        if (queryIpAdrrListener == null) {
            SdkUtil.log("DybQueryIpAdrrTask", "DybQueryIpAdrrListener is null");
            return;
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    URL infoUrl = new URL(mUrl);
                    URLConnection connection = infoUrl.openConnection();
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    int responseCode = httpConnection.getResponseCode();
                    // Any status other than 200 ends in failed. So does any exception from
                    // opening, reading or parsing, through the catch below.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inStream = httpConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                        StringBuilder strber = new StringBuilder();
                        String line;
                        // Lines are joined with "\n" appended after each, including the last.
                        while ((line = reader.readLine()) != null)
                            strber.append(line + "\n");
                        inStream.close();
                        String ip = strber.toString();
                        SdkUtil.log("DybAdHttpUtils", "ip=" + ip);
                        //服务器返回  {"ip": "203.0.113.18", "country": "中国", "area": "华南" }, 这里解析出来。
                        int strat = ip.indexOf(":");
                        int end = ip.indexOf(",");
                        ip = ip.substring(strat + 1, end).trim().replace("\"", "");
                        queryIpAdrrListener.success(ip);
                    } else {
                        queryIpAdrrListener.failed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    queryIpAdrrListener.failed();
                }
            }
        }.start();

    }

}
