package org.jivesoftware.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the host's request parameter helper.
 */
public class ParamUtils {

    public static String getParameter(HttpServletRequest request, String name, boolean emptyStringsOK) {
        String value = request.getParameter(name);
        return emptyStringsOK || !"".equals(value) ? value : null;
    }
}
