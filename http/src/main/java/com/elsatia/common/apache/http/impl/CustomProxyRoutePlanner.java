package com.elsatia.common.apache.http.impl;

import com.elsatia.connector.api.AtomProxyConfig;
import com.elsatia.util.Args;
import com.elsatia.util.StringUtil;

import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.impl.conn.DefaultRoutePlanner;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.protocol.HttpContext;

/**
 * A proxy route planner that makes a non-proxy decision based on non-proxy-host values from Atom cloud config.
 *
 */
public class CustomProxyRoutePlanner extends DefaultRoutePlanner {
    private final HttpHost _proxy;
    private final AtomProxyConfig _proxyConfig;
    private static final String DEFAULT_NONPROXYHOST_VAL = "|localhost|127.*|[::1]|0.0.0.0|[::0]";

    /**
     * Creates a CustomProxyRoutePlanner and initializes the values based on Atom cloud config.
     *
     * @param proxyConfig which contain the proxy host, port and non-proxy-host values from Atom cloud configuration.
     */
    public CustomProxyRoutePlanner(AtomProxyConfig proxyConfig) {
        super(DefaultSchemePortResolver.INSTANCE);
        _proxyConfig = Args.notNull(proxyConfig, "proxy config can't be null.");
        // The configured port must parse as an int, or construction fails with
        // NumberFormatException.
        _proxy = new HttpHost(_proxyConfig.getProxyHost(), Integer.parseInt(_proxyConfig.getProxyPort()));
    }

    @Override
    protected HttpHost determineProxy(HttpHost target, HttpRequest request,
                                      HttpContext context) {
        // Returning null sends the request directly, without the proxy.
        if (doesTargetMatchNonProxyHost(target, _proxyConfig.getNonProxyHostsString())) {
            return null;
        }

        return _proxy;
    }

    private static boolean doesTargetMatchNonProxyHost(HttpHost target, String nonProxyHostsString) {
        // With no non-proxy hosts configured, every target goes through the proxy, loopback
        // included, because the defaults are only appended inside isPatternMatch.
        if (StringUtil.isBlank(nonProxyHostsString)) {
            return false;
        }

        return isPatternMatch(nonProxyHostsString, target.getHostName().toLowerCase());
    }

    /**
     * Match a proxy pattern for a particular target host.
     *
     * @param mask
     *        pattern that may contain {@code *} wild card chars. Multiple
     *        disjuncts are usually delimited by {@code |}.
     *
     * @param targetHostName
     *         host name to test for a proxy mask match.
     *
     * @return true if there is a mask match, otherwise false.
     */
    private static boolean isPatternMatch(String mask, String targetHostName) {
        final String delimiter = "|";
        final StringBuilder builder = new StringBuilder();

        // Loopback and any-address hosts are added to every configured list. The leading | keeps
        // them apart from the last configured entry.
        mask += DEFAULT_NONPROXYHOST_VAL;
        // disjunct is delimited by |
        for (String disjunct : StringUtil.fastSplit(delimiter, mask)) {
            if (StringUtil.isBlank(disjunct)) {
                continue;
            }

            final String regex = disjunctToRegex(disjunct);
            builder.append(regex).append("|");
        }

        // One alternative must match the whole host name. For example, "*.example.com" becomes
        // .*\Q.example.com\E, which matches "api.example.com" but not "example.com".
        return Pattern.compile(builder.toString()).matcher(targetHostName.toLowerCase()).matches();
    }

    /**
     * Translate a disjunct into a regular expression.
     *
     * @param disjunct
     *         contains text and possibly matching characters to convert into a regex.
     *
     * @return generated regex for the disjunct.
     */
    private static String disjunctToRegex(String disjunct) {
        String regex;
        // Only a leading or trailing * acts as a wildcard, and a * in the middle is matched
        // literally. For example, "127.*" becomes \Q127.\E.*
        if (disjunct.equals("*")) {
            regex = ".*";
        } else if (disjunct.startsWith("*") && disjunct.endsWith("*")) {
            // chop off *s
            regex = ".*" + Pattern.quote(disjunct.substring(1, disjunct.length() - 1)) + ".*";
        } else if (disjunct.startsWith("*")) {
            // chop off *
            regex = ".*" + Pattern.quote(disjunct.substring(1));
        } else if (disjunct.endsWith("*")) {
            // chop off *
            regex = Pattern.quote(disjunct.substring(0, disjunct.length() - 1)) + ".*";
        } else {
            regex = Pattern.quote(disjunct);
        }

        return regex;
    }
}
