package com.zf3.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zf3.core.ServiceLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Streams a multipart/form-data body straight onto the connection. Use the constructor, then
 * fields and files, then finish() exactly once.
 */
public class MultipartUtility {
    private final String m_boundary;
    private HttpURLConnection m_connection;

    private OutputStream m_outputStream;
    private PrintWriter m_writer;
    private String m_charset;

    public MultipartUtility(String requestUrl, String charset)
            throws IOException {
        m_charset = charset;

        // creates a unique boundary based on time stamp
        m_boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestUrl);
        m_connection = (HttpURLConnection)url.openConnection();
        m_connection.setUseCaches(false);
        m_connection.setDoOutput(true);
        m_connection.setDoInput(true);
        m_connection.setRequestProperty("Content-Type",
                                      String.format("multipart/form-data; boundary=%s", m_boundary));
        m_connection.setRequestProperty("User-Agent", "ZF");

        // Obtaining the output stream starts the request, so every HTTP header must be set above
        // this line.
        m_outputStream = m_connection.getOutputStream();
        // Auto-flush is on, but the explicit flushes still matter before raw byte writes.
        m_writer = new PrintWriter(new OutputStreamWriter(m_outputStream, m_charset), true);
    }

    /**
     * Adds a form field to the request
     *
     * @param name field name
     * @param value field value
     */
    public void addFormField(String name, String value) {
        m_writer.append("--" + m_boundary).append("\r\n");
        m_writer.append(String.format("Content-Disposition: form-data; name=\"%s\"\r\n", name));
        m_writer.append(String.format("Content-Type: text/plain; charset=%s\r\n", m_charset));
        m_writer.append("\r\n");
        m_writer.append(value);
        m_writer.append("\r\n");
        m_writer.flush();
    }

    /**
     * Adds a upload file section to the request
     *
     * @param fieldName name attribute in <input type="file" name="..." />
     * @param uploadFile a File to be uploaded
     * @throws IOException
     */
    public void addFilePart(String fieldName, File uploadFile)
            throws IOException {
        String fileName = uploadFile.getName();
        m_writer.append("--" + m_boundary).append("\r\n");
        m_writer.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n", fieldName, fileName));
        m_writer.append(String.format("Content-Type: %s\r\n", URLConnection.guessContentTypeFromName(fileName)));
        m_writer.append("Content-Transfer-Encoding: binary\r\n");
        m_writer.append("\r\n");
        // The writer and the raw stream share m_outputStream. Flushing here puts the part headers
        // before the file bytes.
        m_writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                m_outputStream.write(buffer, 0, bytesRead);
            }
            m_outputStream.flush();
        }
        finally {
            inputStream.close();
        }

        m_writer.append("\r\n");
        m_writer.flush();
    }

    /**
     * Adds a header field to the request.
     *
     * @param name - name of the header field
     * @param value - value of the header field
     */
    public void addHeaderField(String name, String value) {
        // This writes a "name: value" line into the body stream, not an HTTP header, because the
        // headers were already fixed in the constructor.
        m_writer.append(String.format("%s: %s\r\n", name, value));
        m_writer.flush();
    }

    /**
     * Completes the request and receives response from the server.
     *
     * @return a list of Strings as response in case the server returned
     * status OK, otherwise an exception is thrown.
     * @throws IOException
     */
    public List<String> finish()
            throws IOException {
        List<String> response = new ArrayList<>();

        // The closing delimiter is the boundary with a trailing "--". It follows the last part's
        // own line break.
        m_writer.append("--" + m_boundary + "--\r\n");
        // Closing the writer also closes the output stream and ends the body. The response code is
        // read only after that.
        m_writer.close();

        // checks server's status code first
        int status = m_connection.getResponseCode();
        // Only 200 and 201 are accepted. Any other status throws with the code in the message.
        if (status == HttpURLConnection.HTTP_OK ||
            status == HttpURLConnection.HTTP_CREATED) {
            // Response lines are decoded with the platform default charset, not m_charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(m_connection.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
            }
            finally {
                reader.close();
                m_connection.disconnect();
            }
        } else {
            m_connection.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }

        return response;
    }

    /**
     * Determines Mobile network type.
     *
     * @return 2G, 3G, 4G, 5G, WI-FI or UNKNOW
     */
    public static String networkType(){
        Context context = ServiceLocator.instance().getGlobalContext();

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null){
            NetworkInfo.State wifiState = wifi.getState();
            if (wifiState != null) {
                if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                    return "WI-FI";
                }
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                // Raw value 19, which has no public name, is grouped with LTE.
                case 19:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "UNKNOW";
            }
    }
}
