package au.com.pridetra.diskDOM;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Derives from {@link java.util.ArrayList} and implements NodeList. Makes it
 * easier to implement these methods. This list does NOT get modified
 * after it is initially created. 
 * 
 * Provides the implementation of most of the Node List
 * functionality and only adds the the following methods specific to NodeList :-
 *<p>
 * <li>{@link #item(int) item} method - Returns the node from the specified 
 *                                      index in the list
 * <li>{@link #getLength() getlength} method - Returns the number of items in the 
 *                                      list.
 */
public class UnChangingNodeList extends ArrayList implements NodeList {
    /**
     * Constructor.
     */
    public UnChangingNodeList() {
    }

    /** 
     * Returns index item from the list
     * 
     * @param pIndex The index of the Node to retrieve from the list.
     * @return The Node at the specified index in the list, or null if the 
     *         index is past the end of the list.
     */
    public Node item(int pIndex) {
        // The list is a raw ArrayList, so the cast throws ClassCastException if a non-Node was
        // added.
        Node lNode = null;

        // Only an index at or past the end gives null. A negative index reaches get and throws
        // IndexOutOfBoundsException.
        if (pIndex < super.size()) {
            lNode = (Node) super.get(pIndex);
        }

        return lNode;
    }

    /**
     * Returns the size of the list. Added for "like" behavior with
     * the W3C NodeLists. All of the methods, with the exception of 
     * this one, are native to Java classes. 
     * 
     * @return the size of the list
     */
    public int getLength() {
        // Same value as size(), for the NodeList interface.
        return super.size();
    }

}
