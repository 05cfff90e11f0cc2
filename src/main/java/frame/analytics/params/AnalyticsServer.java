/*
 * resolve reads the property on every call, so changing it at run time takes effect for the next
 * URL that is resolved.
 */
package frame.analytics.params;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The setting for where analytics go: the system property {@value #PROPERTY} (a base URL such as
 * http://127.0.0.1:8080/). When it is set, it takes the place of the scheme, host and port of every analytics
 * URL; the path and query stay. Runs and tests point it at this machine.
 */
public class AnalyticsServer {

    public static final String PROPERTY = "analytics.server";

    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        String rest = "";
        try {
            // A URL that fails to parse contributes no path or query, so the result is the server
            // value alone.
            URI uri = new URI(url);
            if (uri.getRawPath() != null) {
                rest = uri.getRawPath();
            }
            if (uri.getRawQuery() != null) {
                rest += "?" + uri.getRawQuery();
            }
        } catch (URISyntaxException e) {
            rest = "";
        }
        if (server.endsWith("/") && rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        return server + rest;
    }
}
