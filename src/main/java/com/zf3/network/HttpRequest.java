/*
 * Holds the settings for one HTTP call, which HttpWorker.performRequest reads through the getters.
 * Native callers build it with the int-method constructor and then set headers, form parameters, a
 * raw body, timeout, redirect and SSL flags. Headers and parameters are multimaps that are created
 * on first add, so their getters return null until then.
 */
package com.zf3.network;

import com.zf3.core.ZLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpRequest {

    enum Method {
        GET,
        POST,
    }

    private Method m_method;
    private URL m_url;
    private HashMap<String, List<String>> m_headers;
    private HashMap<String, List<String>> m_parameters;
    private byte[] m_data;
    private boolean m_followRedirects;
    private boolean m_ignoreSslErrors;
    /**
     * Defaults to 0, which HttpURLConnection treats as no connect or read timeout.
     */
    private int m_timeout;

    @SuppressWarnings("unused")
    public HttpRequest(Method method, String url){
        m_method = method;

        try {
            m_url = new URL(url);
        } catch (MalformedURLException e) {
            ZLog.taggedError("Network", String.format("Malformed URL: %s", url), e);
        }
    }

    @SuppressWarnings("unused")
    public HttpRequest(int method, String url){
        // Only 0 selects GET; any other value, such as 1 or -5, selects POST.
        this(method == 0 ? Method.GET : Method.POST, url);
    }

    public URL url(){
        return m_url;
    }

    public Method method(){
        return m_method;
    }

    @SuppressWarnings("unused")
    public void addHeader(String key, String value) {
        if (m_headers == null) {
            m_headers = new HashMap<>();
        }

        addToMultimap(m_headers, key, value);
    }

    public HashMap<String, List<String>> headers() {
        return m_headers;
    }

    @SuppressWarnings("unused")
    public void addParameter(String key, String value) {
        if (m_parameters == null) {
            m_parameters = new HashMap<>();
        }

        addToMultimap(m_parameters, key, value);
    }

    public HashMap<String, List<String>> parameters() { return m_parameters; }

    @SuppressWarnings("unused")
    public void setFollowRedirects(boolean followRedirects){
        m_followRedirects = followRedirects;
    }

    public boolean followRedirects(){
        return m_followRedirects;
    }

    @SuppressWarnings("unused")
    public void setIgnoreSslErrors(boolean ignoreSslErrors){
        m_ignoreSslErrors = ignoreSslErrors;
    }

    public boolean ignoreSslErrors(){
        return m_ignoreSslErrors;
    }

    @SuppressWarnings("unused")
    public void setTimeout(int timeout){
        m_timeout = timeout;
    }

    public int timeout(){
        return m_timeout;
    }

    @SuppressWarnings("unused")
    public void setData(byte[] data){
        // Sent as the body only when no parameters were added; HttpWorker gives parameters
        // priority.
        m_data = data;
    }

    public byte[] data(){
        return m_data;
    }

    /**
     * Values for a repeated key are kept in insertion order, so adding "b"="x" and then "b"="y"
     * yields b -> [x, y]; the order of keys follows the HashMap and is unspecified.
     */
    private static <T> void addToMultimap(HashMap<T, List<T>> map, T key, T value){
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }

        list.add(value);
    }
}
