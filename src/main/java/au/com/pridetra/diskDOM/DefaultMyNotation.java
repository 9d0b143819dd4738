/*
 * Represents a notation node, which is built read-only with no child list and carries a name,
 * prefix, namespace, and the public and system identifiers it is given.
 */
package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.helpers.EmptyNodeList;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultMyNotation extends DefaultMyNode implements MyNotation {

    protected String publicID = null;
    protected String systemID = null;

    public DefaultMyNotation(Identifier domImplementationIdentifier,
                             Identifier identifier,
                             IdentifierIdentifier parent,
                             String prefix,
                             String namespace,
                             String name,
                             String publicID,
                             String systemID,
                             Identifier documentIdentifier) {

        // Passes a null child list and read-only true, so the inherited child edits are refused by
        // confirmWriteAccess.
        super (domImplementationIdentifier,
               identifier,
               parent,
               null,
               prefix,
               namespace,
               name,
               Node.NOTATION_NODE,
               documentIdentifier,
               true); // true = readonly

        this.publicID = publicID;
        this.systemID = systemID;
    }

    /**
     * Returns null whatever the parent slot holds, instead of the inherited owner-document
     * fallback.
     */
    public Node getParentNode() {
        return null;
    }

    /**
     * Returns an empty list, since the child list is null.
     */
    public NodeList getChildNodes() {
        return new EmptyNodeList();
    }

    public String getPublicId() {
        return publicID;
    }

    public String getSystemId() {
        return systemID;
    }
}
