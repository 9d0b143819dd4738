package au.com.pridetra.diskDOM.identifier;

import java.util.EventListener;

/**
 * Interface to be implemented by classes that need to be notified of changes in an IdentifierList.
 */
public interface IdentifierListChangedListener extends EventListener {
	/**
	 * source is whatever raised the change; its type is left open as Object.
	 */
	public void identifierListChanged(Object source);
}
