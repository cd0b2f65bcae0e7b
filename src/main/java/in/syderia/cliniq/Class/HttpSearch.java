package in.syderia.cliniq.Class;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GET client for the app's API: parameters are URL-encoded into the query string, and the status
 * and body of the answer are kept. The system property "cliniq.server" (for example
 * "http://127.0.0.1:8080") replaces the scheme and host of every URL; unset, URLs stay as written.
 */
public class HttpSearch {

    private final String url;
    private final StringBuilder query = new StringBuilder();
    private int responseCode;
    private String response;

    public HttpSearch(String url) {
        String server = System.getProperty("cliniq.server");
        this.url = server == null ? url : server + URI.create(url).getRawPath();
    }

    public void AddParam(String name, String value) throws Exception {
        query.append(query.length() == 0 ? "?" : "&")
                .append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value, "UTF-8"));
    }

    public void ExecuteGetRequest() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        try {
            responseCode = connection.getResponseCode();
            InputStream stream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (stream != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = stream.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
                stream.close();
                response = body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
