/*
 * Serves the HTTP subscription API by taking the text after the API path prefix as a command and
 * dispatching to add, verify, get or delete handlers. Each handler reads request parameters, calls
 * the plugin looked up once in init, and answers with a small XML result document, or with a
 * redirect on verify. Subscribing takes two calls: add stores an unverified request with a
 * redirect path, and verify later consumes its code and redirects there.
 */
package org.jivesoftware.plugins.instantFeeds;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.util.ParamUtils;
import org.xmpp.packet.JID;

public class InstantFeedsSubscriptionsHTTPServlet extends HttpServlet {

    private InstantFeedsPlugin plugin;

    public void init() throws ServletException {
        // The plugin is resolved by its registered name once and shared by every request this
        // servlet handles.
        plugin = (InstantFeedsPlugin) XMPPServer.getInstance().getPluginManager().getPlugin("instantfeeds");
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET and POST reach the same dispatch, so each command works with either verb.
        doPost(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Removing the prefix leaves the command, e.g. ".../subscriptions/add" gives "add"; any
        // other value, "update" included, gets no response body.
        String method = request.getRequestURI().replaceAll("/plugins/instantfeeds/api/http/subscriptions/", "");
        if ("add".equalsIgnoreCase(method)) {
            addSubscription(request, response);
        } else if ("verify".equalsIgnoreCase(method)) {
            verifySubscription(request, response);
        } else if ("get".equalsIgnoreCase(method)) {
            getSubscriptions(request, response);
        } else if ("update".equalsIgnoreCase(method)) {
            // Updates are not handled
        } else if ("delete".equalsIgnoreCase(method)) {
            deleteSubscription(request, response);
        }
    }

    private void addSubscription(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Get parameters
        String url = ParamUtils.getParameter(request, "url", true);
        String username = ParamUtils.getParameter(request, "username", true);
        String servicename = ParamUtils.getParameter(request, "servicename", true);
        String redirect = ParamUtils.getParameter(request, "redirect", true);
        ParamUtils.getParameter(request, "password", true);

        // Validate parameters
        String jid = null;
        List<String> errors = new ArrayList<String>();
        if (url == null || url.length() == 0) {
            errors.add("error.url.invalid");
        }
        if (username == null || username.length() == 0) {
            errors.add("error.username.invalid");
        }
        // A service name is needed only when the username is not already a full address containing
        // "@".
        if (username != null && username.indexOf("@") == -1 && (servicename == null || servicename.length() == 0)) {
            errors.add("error.servicename.invalid");
        }
        if (redirect == null || redirect.length() == 0) {
            errors.add("error.redirect.invalid");
        }

        // Generate JID
        if (username != null && username.indexOf("@") > -1) {
            jid = username;
        } else if (username != null) {
            jid = username + "@" + servicename + "." + XMPPServer.getInstance().getServerInfo().getName();
        } else {
            errors.add("error.username.invalid");
        }

        // Test JID is good
        if (jid != null) {
            try {
                // Building a JID throws IllegalArgumentException on malformed input, so the object
                // serves only as a validity check and is discarded.
                new JID(jid);
            } catch (IllegalArgumentException e) {
                errors.add("error.jid.invalid");
            }
        }

        if (errors.size() == 0) {
            // Subscribe user to feed
            plugin.addFeed(new FeedSubscriptionRequest(jid, url, redirect));
            writeSuccess(request, response);
        } else {
            writeErrors(request, response, errors);
        }
    }

    private void verifySubscription(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Get parameters
        FeedSubscriptionRequest req = null;
        String code = ParamUtils.getParameter(request, "v", true);
        if (code != null) {
            // A null result means the code matched no pending request and leads to the error
            // branch.
            req = plugin.verifyRequest(code);
        }

        if (req != null) {
            // Redirect if a url to redirect to was found, and only to a path on this site
            if (req.getConfirmationURL() != null && req.getConfirmationURL().matches("/(?![/\\\\]).*")) {
                response.sendRedirect(req.getConfirmationURL());
            } else {
                writeSuccess(request, response);
            }            
        } else {
            List<String> errors = new ArrayList<String>();
            errors.add("error.verificationcode.invalid");
            writeErrors(request, response, errors);
        }
    }

    private void getSubscriptions(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String jid = getJid(request);
        if (jid == null) {
            writeErrors(request, response, Collections.singletonList("error.username.invalid"));
            return;
        }
        response.setContentType("text/xml");
        Writer writer = response.getWriter();
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result code=\"done\">");
        for (String url : plugin.getFeeds(jid)) {
            // The ampersand is replaced first so the entities added by the later replacements are
            // not escaped again; quotes are escaped because the URL sits in a double-quoted
            // attribute.
            writer.write("<subscription url=\"" + url.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"/>");
        }
        writer.write("</result>");
        writer.close();
    }

    private void deleteSubscription(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String url = ParamUtils.getParameter(request, "url", false);
        String jid = getJid(request);
        if (url != null && jid != null) {
            plugin.deleteFeed(jid, url);
            writeSuccess(request, response);
        } else {
            // When both parameters are missing only the URL error is reported.
            writeErrors(request, response, Collections.singletonList(url == null ? "error.url.invalid" : "error.username.invalid"));
        }
    }

    /**
     * Builds the JID the same way addSubscription does: a username containing "@" (or null) is
     * returned unchanged, otherwise service name and server name are appended, with no JID
     * validation here.
     */
    private String getJid(HttpServletRequest request) {
        String username = ParamUtils.getParameter(request, "username", false);
        if (username == null || username.indexOf("@") > -1) {
            return username;
        }
        return username + "@" + ParamUtils.getParameter(request, "servicename", true) + "."
                + XMPPServer.getInstance().getServerInfo().getName();
    }

    /**
     * Both writers close the response writer, so each handler must write exactly one result and
     * nothing after it.
     */
    private void writeSuccess(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/xml");
        Writer writer = response.getWriter();
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.write("<result code=\"done\"/>");

        writer.close();
    }

    private void writeErrors(HttpServletRequest request, HttpServletResponse response, List<String> errors) throws IOException {
        response.setContentType("text/xml");
        Writer writer = response.getWriter();
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.write("<result code=\"failure\">");
        for (String error : errors) {
            // Error codes are written without escaping; they are the fixed keys chosen by the
            // handlers in this class.
            writer.write("<error code=\"" + error + "\" />");
        }
        writer.write("</result>");

        writer.close();
    }
}
