// Stand-in for the Juhe SDK's Parameters: the request parameters, kept as an encoded query string.
package com.thinkland.sdk.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Parameters {
    final StringBuilder mQuery = new StringBuilder();

    public void add(String key, String value) {
        try {
            mQuery.append(mQuery.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
