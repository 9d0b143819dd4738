package au.com.pridetra.diskDOM;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class will provide the implementation of most of the Named NodeMap
 * functionality and only adds the the following methods specific to NamedNodeMap :-
 *<p>
 * <li>{@link #item(int) item} method - Returns the node from the specified 
 *                                      index in the list
 * <li>{@link #getLength() getlength} method - Returns the number of items in the 
 *                                      list.
 * <li>{@link #getNamedItem(String) getnameditem} method - Returns Node from list of specified name
 * <li>{@link #getNamedItemNS(String, String) getnameditemnms} method - Returns Node from list
 *                              with specified nametypes of specified name and namespace
 * <li>{@link #removeNamedItem(String) removenameditem} method - removes node from list of specified 
 *                              name.
 * <li>{@link #removeNamedItemNS(String, String) removenameditemns} method - removes node from list 
 *                              with specified name and namespace
 * <li>{@link #setNamedItemNS(Node) setnameditemns} method - not implemented, returns null
 */
public class UnchangingNamedNodeMap implements NamedNodeMap {
    protected List nodes = null;

    /**
     * Constructor
     */
    public UnchangingNamedNodeMap() {
        super();
        // Set once here, so nodes is never null for methods called after construction.
        nodes = new ArrayList();
    }

    /**
     * Adds the specified Node to the NodeMap.
     *
     * @param pNode The node to be inserted into the map.
     */
    public void add(Node pNode) {
        nodes.add(pNode);
    }

    /**
     * Gets the index of the item with the specified namespace and local name.
     * @param pNamespaceURI namespace, compared with the node namespace URI; null matches any
     * @param pLocalName name, compared with the local name, or with the node name when
     *                   pNamespaceURI is null
     * @return the index of the first matching node, or -1 if none matches
     */
    public int getNamedItemIndex(String pNamespaceURI, String pLocalName) {
        // Linear scan. The first match wins, so when two nodes share a name, the one added earlier
        // hides the later one. An empty map returns -1.
        boolean lNamespaceMatched;
        boolean lLocalNameMatched;
        boolean lContinue = true;
        int     lIndex    = 0;
        int     lListSize = this.getLength();
        int     lActualIndex = -1;

        while (lContinue == true && lIndex < lListSize) {
            Node lNode = (Node) this.nodes.get(lIndex);
            lLocalNameMatched = false;
            lNamespaceMatched = false;

            // The namespace argument is compared with the node's namespace URI. A null argument
            // matches any node.
            if (pNamespaceURI != null) {
                if (pNamespaceURI.equals(lNode.getNamespaceURI())) lNamespaceMatched = true;
            } else lNamespaceMatched = true;

            // With a namespace the local name is matched, else the node name. For example, with
            // nodes added as "a", "b", "a", looking up (null, "a") gives 0.
            String lName = (pNamespaceURI != null) ? lNode.getLocalName() : lNode.getNodeName();
            if (lName != null && lName.equals(pLocalName))
                lLocalNameMatched = true;

            if (lNamespaceMatched == true && lLocalNameMatched == true) {
                lActualIndex = lIndex;
                lContinue    = false;
            } else {
                lIndex++;

                if (lIndex >= lListSize) lContinue = false;
            }
        }

        return lActualIndex;
    }

    /**
     * Returns the length of the list.
     */
    public int getLength() {
        return this.nodes.size();
    }

    /**
     * Retrieves a node specified by name.
     * @param pName The nodeName of a node to retrieve.
     */
    public Node getNamedItem(String pName) {
        Node  lNode  = null;
        int   lIndex = this.getNamedItemIndex(null, pName);
        // Only a non-negative index means a match. -1 means no node has that name.
        if (lIndex >= 0) lNode = (Node)this.nodes.get(lIndex);
        return lNode;
    }

    /**
     * Retrieves a node specified by namespace.
     * @param pNamespaceURI Used to retrieved a node.
     * @param pLocalName Used in conjunction with namespace to retrieve node
     */
    public Node getNamedItemNS(String pNamespaceURI, String pLocalName) {
        Node  lNode  = null;
        int   lIndex = this.getNamedItemIndex(pNamespaceURI, pLocalName);
        if (lIndex >= 0) lNode = (Node)this.nodes.get(lIndex);
        return lNode;
    }

    /**
     * Implements Item method of Named Node Map class.
     * 
     * @param pIndex The index of the Node to retrieve from the list.
     * @return The Node at the specified index in the list.
     */
    public Node item(int pIndex) {
        // Unlike UnChangingNodeList.item, an index outside 0..length-1 throws
        // IndexOutOfBoundsException instead of returning null.
        return (Node)nodes.get(pIndex);
    }

    /**
     * Removes an attribute specified by name.
     * @param pName The nodeName of the element to remove.
     */
    public Node removeNamedItem(String pName) {
        Node  lNode  = null;
        int   lIndex = this.getNamedItemIndex(null, pName);
        if (lIndex >= 0) {
            lNode = (Node)nodes.get(lIndex);
            // The int argument picks List.remove(int), which removes by position. Later nodes
            // shift down by one.
            nodes.remove(lIndex);
        }
        return lNode;
    }

    /**
     * Removes an attribute specified by namespace and local name.
     * @param pNamespaceURI Used to retrieve node to be removed
     * @param pLocalName Used in conjunction with namespace to remove element
     */
    public Node removeNamedItemNS(String pNamespaceURI, String pLocalName) {
        Node  lNode  = null;
        int   lIndex = this.getNamedItemIndex(pNamespaceURI, pLocalName);
        if (lIndex >= 0) {
            lNode = (Node)nodes.get(lIndex);
            // Removes by position. Later indexes shift down by one.
            nodes.remove(lIndex);
        }
        return lNode;
    }


    /**
     * Not implemented as list is considered to be unchanging. No action is performed, and null is returned.
     * Some other DOM implementations consider this to be read/write.
     *
     * @param pNode The node to be inserted into the map.
     * @return null
     */
    public Node setNamedItem(Node pNode) {
        // The map is never changed here. A null return cannot be told apart from "nothing
        // replaced".
        return null;
    }

    /**
     * Not implemented as list is considered to be unchanging.
     * Some other DOM implementations consider this to be read/write.
     * @param pNode The node to be inserted into the map.
     * @return null
     */
    public Node setNamedItemNS(Node pNode) {
        return null;
    }

}
