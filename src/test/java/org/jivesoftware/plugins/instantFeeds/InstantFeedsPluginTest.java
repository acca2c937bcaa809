/*
 * Starts the example host once on a free port, writes an RSS file to a temporary folder, then
 * drives the HTTP subscription API and the XML-RPC ping endpoint, checking the messages that the
 * stub router captures. The plugin and the message list are shared by every test, so each test
 * uses its own username and counts only messages sent to that address. last() reads the newest
 * message, so each check of it must follow the call that produced it with no other message in
 * between.
 */
package org.jivesoftware.plugins.instantFeeds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jivesoftware.openfire.XMPPServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xmpp.packet.Message;

/**
 * Drives the plugin's jobs over HTTP through the example host, reading the messages that it sends.
 */
class InstantFeedsPluginTest {

    @TempDir
    static Path dir;

    static String api;

    static String feed;

    /**
     * The router's live list, so it also holds messages routed after this line.
     */
    static List<Message> messages = XMPPServer.getInstance().getMessageRouter().getRoutedMessages();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server choose a port, which is then read back from its URI.
        api = "http://localhost:" + ExampleHost.start(0).getURI().getPort() + "/plugins/instantfeeds/api/";
        // The feed URL is a file: URL, which the plugin reads like any other URL.
        feed = Files.writeString(dir.resolve("feed.xml"), "<rss><channel><title>Blog</title><item><title>Post</title>"
                + "<link>http://x.org/post</link></item></channel></rss>").toUri().toURL().toString();
    }

    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> get(String method) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(api + "http/subscriptions/" + method)));
    }

    static String add(String username) throws Exception {
        return get("add?url=" + feed + "&username=" + username + "&servicename=im&redirect=/x").body();
    }

    /**
     * The first argument names the method after "weblogUpdates."; each later one becomes a param,
     * so ping("ping", "Blog", feed) sends weblogUpdates.ping with two params.
     */
    static String ping(String... params) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(api + "xmlrpc")).POST(HttpRequest.BodyPublishers.ofString(
                "<methodCall><methodName>weblogUpdates." + params[0] + "</methodName><params><param><value>"
                + String.join("</value></param><param><value>", List.of(params).subList(1, params.length))
                + "</value></param></params></methodCall>"))).body();
    }

    static long count(String jid) {
        return messages.stream().filter(m -> m.getTo().equals(jid)).count();
    }

    static String last() {
        return messages.get(messages.size() - 1).getBody();
    }

    /**
     * Takes the code after "v=" in the confirmation, which must be the newest message.
     */
    static String verify(String jid) throws Exception {
        add(jid);
        return "verify?v=" + last().split("v=")[1];
    }

    @Test
    void addSendsConfirmationLink() throws Exception {
        assertTrue(add("al").endsWith("<result code=\"done\"/>"));
        assertEquals(1, count("al@im.localhost"));
        assertTrue(last().contains(feed) && last().contains("http://localhost:9090/plugins/instantfeeds/api/http/subscriptions/verify?v="));
    }

    @Test
    void verifyRedirectsOnceAndOnlyWithinTheSite() throws Exception {
        String verify = verify("carol@x");
        assertTrue(get(verify).headers().firstValue("Location").get().matches("http://localhost:\\d+/x"));
        // The code was consumed by the first verify, so reusing it reports an invalid code.
        assertTrue(get(verify).body().contains("error.verificationcode.invalid"));
        get("add?url=" + feed + "&username=carol@x&redirect=http://x.org/");
        // With an off-site redirect the verify is still expected to succeed, but with a done
        // result in the body.
        assertTrue(get("verify?v=" + last().split("v=")[1]).body().endsWith("<result code=\"done\"/>"));
    }

    @Test
    void pingOfFeedOrOfPageLinkingItMessagesSubscribers() throws Exception {
        get(verify("dave@x"));
        assertTrue(ping("ping", "Blog", feed).contains("<value>Thanks for the ping.</value>"));
        assertEquals("Blog: Post http://x.org/post", last());
        Path page = Files.writeString(dir.resolve("page.html"), "<link rel=alternate type=application/rss+xml href=feed.xml>");
        ping("ping", "Blog", page.toUri().toURL().toString());
        // One confirmation, one message for the feed ping and one for the page ping, whose
        // relative link resolves to the feed beside it.
        assertEquals(3, count("dave@x"));
    }

    @Test
    void extendedPingLoadsFeedArgument() throws Exception {
        get(verify("erin@x"));
        ping("extendedPing", "Blog", "http://x.org/", feed);
        ping("extendedPing", "Blog", "http://x.org/", "changes", feed, "category");
        // One confirmation plus one message for each extendedPing, in both the four- and
        // six-argument forms.
        assertEquals(3, count("erin@x"));
    }

    @Test
    void addRejectsMissingFieldsAndMalformedJid() throws Exception {
        // All three missing fields are expected to be reported together, in this order.
        assertTrue(get("add").body().matches(".*error.url.invalid.*error.username.invalid.*error.redirect.invalid.*"));
        // The decoded username "a b" holds whitespace, which the JID check rejects.
        assertTrue(add("a%20b").contains("error.jid.invalid"));
    }

    @Test
    void getListsOnceAndDeleteEndsSubscription() throws Exception {
        get(verify("gina@x"));
        get(verify("gina@x"));
        // Verifying twice subscribes once, since subscribe skips a JID already in the list.
        assertTrue(get("get?username=gina@x").body().endsWith("<result code=\"done\"><subscription url=\"" + feed + "\"/></result>"));
        assertTrue(get("delete?url=" + feed + "&username=gina@x").body().endsWith("<result code=\"done\"/>"));
        assertTrue(get("get?username=gina@x").body().endsWith("<result code=\"done\"></result>"));
        ping("ping", "Blog", feed);
        // Only the two confirmations arrive; the ping after delete reaches nobody.
        assertEquals(2, count("gina@x"));
        assertTrue(get("get").body().contains("error.username.invalid"));
    }
}
