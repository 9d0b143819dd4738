/*
 * Storage contract for DOM nodes: appendNode hands back an identifier for later loadNode and
 * deleteNode calls, updateNode rewrites a stored node, and close ends use.
 */
package au.com.pridetra.diskDOM.nodeStore;

import au.com.pridetra.diskDOM.MyNode;
import au.com.pridetra.diskDOM.identifier.Identifier;

public interface NodeStore {
	public Identifier appendNode(MyNode n) throws NodeStoreException;
	public MyNode loadNode(Identifier id) throws NodeStoreException;
	public void updateNode(MyNode n) throws NodeStoreException;
	public void deleteNode(Identifier id) throws NodeStoreException;
	public void close() throws NodeStoreException;
}
