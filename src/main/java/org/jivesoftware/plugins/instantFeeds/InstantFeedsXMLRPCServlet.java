package org.jivesoftware.plugins.instantFeeds;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.XmlRpcServlet;

/**
 * <p>A very simple servlet that serves XML-RPC requests by using Apache XML-RPC's
 * XmlRpcServlet with a custom handler mapping.</p>
 */
public class InstantFeedsXMLRPCServlet extends XmlRpcServlet {

    /**
     * Public methods of InstantFeedsXMLRPC are exposed as weblogUpdates.ping and
     * weblogUpdates.extendedPing, so renaming them changes the remote method names.
     */
    protected XmlRpcHandlerMapping newXmlRpcHandlerMapping() throws XmlRpcException {
        PropertyHandlerMapping phm = new PropertyHandlerMapping();

        // Register our interface under the weblogUpdates name
        phm.addHandler("weblogUpdates", InstantFeedsXMLRPC.class);

        return phm;
    }
}
