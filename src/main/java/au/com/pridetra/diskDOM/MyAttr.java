package au.com.pridetra.diskDOM;

import org.w3c.dom.Attr;

/**
 * Attr node
 * 
 */
public interface MyAttr extends MyNode, Attr {
	
	/**
	 * Sets the default value of this attribute.
	 */
	public void setDefaultValue(String defaultValue);

	/**
	 * Sets the initial value of this attribute.
	 */
	public void setInitialValue(String initialValue);
}
