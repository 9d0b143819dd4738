package au.com.pridetra.diskDOM.identifier;

import java.io.Serializable;

/**
 * Instances of this type represent identifiers for various entities in the DOM.
 */
public interface Identifier extends Serializable {
	
}
