package au.com.pridetra.diskDOM.identifier;

import java.io.Serializable;

/**
 * Instances of this type are used to differentiate one Identifier from another.
 */
public interface IdentifierIdentifier extends Serializable {
	
}
