package au.com.pridetra.diskDOM;

import org.w3c.dom.Element;

/**
 * An element in the DOM
 * 
 */
public interface MyElement extends MyNode, Element {

	/**
	 * Add default attributes to this node, in accordance with the specification
	 */
	public void createDefaultAttributes();
}
