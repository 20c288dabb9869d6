/*
 * Runs one HTTP exchange on a HttpURLConnection and streams the response back to native code.
 * performRequest must be called first: it configures the connection from an HttpRequest, writes
 * any body, and starts the response. responseCode, HeaderIterator and readBody then read from the
 * same m_connection, and readBody delivers the body in chunks to the native onChunk. cancel() sets
 * a flag that the chunk loop checks, and disconnect() releases the connection, after which the
 * readers return 0, false or no headers.
 */
package com.zf3.network;

import com.zf3.core.ZLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@SuppressWarnings("unused")
public class HttpWorker {
    private final static int BufferSize = 2048;

    private boolean m_cancel = false;
    private HttpURLConnection m_connection;

    public void cancel() { m_cancel = true; }
    public HttpURLConnection connection() { return m_connection; }

    /**
     * Every I/O failure, including a null URL, is caught and logged here, so the caller only
     * learns of it through responseCode or readBody.
     */
    public void performRequest(HttpRequest request) {
        try {
            if (request.url() == null) {
                throw new IOException("No valid URL to request.");
            }
            m_connection = (HttpURLConnection) request.url().openConnection();
            m_connection.setDoInput(true);

            m_connection.setConnectTimeout(request.timeout());
            m_connection.setReadTimeout(request.timeout());

            switch (request.method()){
                case GET:
                    m_connection.setRequestMethod("GET");
                    break;
                case POST:
                    m_connection.setRequestMethod("POST");
                    m_connection.setDoOutput(true);
                    break;
                default:
                    throw new IOException("Unsupported HTTP method.");
            }

            if (m_connection instanceof HttpsURLConnection && request.ignoreSslErrors()) {
                HttpsURLConnection sslConnection = (HttpsURLConnection) m_connection;
                disableSSLCertificateChecking(sslConnection);
            }

            m_connection.setInstanceFollowRedirects(request.followRedirects());

            HashMap<String, List<String>> headers = request.headers();
            if (headers != null) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    for (String headerValue : entry.getValue()){
                        m_connection.addRequestProperty(entry.getKey(), headerValue);
                    }
                }
            }

            boolean hasParameters = request.parameters() != null &&
                                    request.parameters().size() > 0;

            // Parameters take priority over raw data; if both are set, only the form-encoded
            // parameters are written.
            if (hasParameters || request.data() != null) {
                OutputStream outputStream = m_connection.getOutputStream();
                DataOutputStream stream = new DataOutputStream(outputStream);

                if (hasParameters) {
                    StringBuilder builder = new StringBuilder();
                    boolean firstIteration = true;
                    for (Map.Entry<String, List<String>> entry : request.parameters().entrySet()) {
                        for (String value : entry.getValue()){
                            if (firstIteration) {
                                firstIteration = false;
                            } else {
                                builder.append("&");
                            }

                            // Builds an application/x-www-form-urlencoded body: a=1 plus b=[x,y]
                            // becomes "a=1&b=x&b=y", with keys in HashMap order.
                            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                            builder.append("=");
                            builder.append(URLEncoder.encode(value, "UTF-8"));
                        }
                    }

                    // writeBytes keeps only the low byte of each char, which is lossless here
                    // because URLEncoder output is ASCII.
                    stream.writeBytes(builder.toString());
                } else if (request.data() != null) {
                    byte[] data = request.data();
                    stream.write(data);
                }

                stream.flush();
                stream.close();
            }

            m_connection.connect();

            // Forces the response to be fetched now; an error status makes this throw, which is
            // logged, but m_connection stays set so readBody can still fall back to the error
            // stream.
            m_connection.getInputStream();
        }
        catch (IOException e) {
            ZLog.taggedError("Network", String.format("HTTP request to %s failed: ",
                                                      request.url()), e);
        }
    }

    /**
     * Returns true only if the normal body was read; on failure the error body, if any, is still
     * streamed to native code, but the result is false.
     */
    public boolean readBody(long cppInstance) {
        boolean succeeded;
        if (m_connection == null) {
            return false;
        }

        try {
            InputStream inputStream = m_connection.getInputStream();
            readFromStream(inputStream, cppInstance);
            succeeded = true;
        } catch (IOException e) {
            ZLog.taggedError("Network", "Read of input stream has failed.", e);
            try {
                InputStream errorStream = m_connection.getErrorStream();
                if (errorStream != null) {
                    readFromStream(errorStream, cppInstance);
                }
            } catch (IOException e1) {
                ZLog.taggedError("Network", "Read of error stream has failed.", e1);
            } catch (IllegalStateException e1) {
                ZLog.taggedError("Network", "Read of error stream has failed.", e1);
            }
            succeeded = false;
        }

        return succeeded;
    }

    public void disconnect() {
        if (m_connection != null){
            m_connection.disconnect();
        }

        m_connection = null;
    }

    /**
     * The same 2048-byte buffer is reused on each pass, so the native side must consume the first
     * numRead bytes before returning. The cancel flag is checked both before and after each read,
     * so a chunk that arrives after cancel() is not delivered.
     */
    private void readFromStream(InputStream stream, long cppInstance) throws IOException {
        byte[] buffer = new byte[BufferSize];

        while (!m_cancel) {
            int numRead = stream.read(buffer);
            if (numRead == -1){
                break;
            }

            if (!m_cancel) {
                onChunk(cppInstance, buffer, numRead);
            }
        }

        stream.close();
    }

    /**
     * Returns 0 both when there is no connection and when reading the status fails, so 0 is never
     * a real HTTP code.
     */
    public int responseCode(){
        if (m_connection == null) {
            return 0;
        }
        try {
            return m_connection.getResponseCode();
        } catch (IOException e) {
            ZLog.taggedError("Network", "Read of HTTP response code has failed.", e);
            return 0;
        }
    }

    private native static void onChunk(long cppInstance, byte[] data, int numRead);

    /**
     * Installs a TLS socket factory built from the platform's default trust managers (a null
     * KeyStore selects the system store) and the default hostname verifier; setup errors are
     * logged and leave the connection unchanged.
     */
    private static void disableSSLCertificateChecking(HttpsURLConnection sslConnection) {
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            sslConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        }
        catch (NoSuchAlgorithmException e) {
            ZLog.taggedError("Network", "HttpsURLConnection: ", e);
        } catch (KeyManagementException e) {
            ZLog.taggedError("Network", "HttpsURLConnection: ", e);
        } catch (KeyStoreException e) {
            ZLog.taggedError("Network", "HttpsURLConnection: ", e);
        }
    }

    /**
     * A non-static inner class that reads the enclosing worker's m_connection on the first next()
     * call, so it must be created after performRequest. key() and value() are valid only after
     * next() has returned true.
     */
    public class HeaderIterator {
        private Iterator<Map.Entry<String, List<String>>> m_keyIterator;
        private Iterator<String> m_valueIterator;

        // Current key.
        private Map.Entry<String, List<String>> m_currentKey;

        // Current value of current key.
        private String m_currentValue;

        public boolean next() {
            // Initialize if required.
            if (m_keyIterator == null) {
                Map<String, List<String>> headers =
                        m_connection == null ? null : m_connection.getHeaderFields();
                if (headers == null) {
                    return false;
                }

                m_keyIterator = headers.entrySet().iterator();
            }

            // If there are more values in this object.
            if (m_valueIterator != null && m_valueIterator.hasNext()) {
                m_currentValue = m_valueIterator.next();
                return true;
            }

            // If there are more keys in the map.
            if (m_keyIterator.hasNext()){
                m_currentKey = m_keyIterator.next();
                m_valueIterator = m_currentKey.getValue().iterator();
                // A header whose value list is empty still takes one step, with value() returning
                // null.
                m_currentValue = m_valueIterator.hasNext() ? m_valueIterator.next() : null;
                return true;
            }

            // Nothing left.
            return false;
        }

        public String key() {
            return m_currentKey.getKey();
        }

        public String value() {
            return m_currentValue;
        }
    }
}
