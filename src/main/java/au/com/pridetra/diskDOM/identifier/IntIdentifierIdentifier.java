package au.com.pridetra.diskDOM.identifier;

/**
 * Identifer for an IntIdentifier to be used to wrap an integer value for identification purposes of one IntIdentifier
 * from another.
 */
public class IntIdentifierIdentifier implements IdentifierIdentifier {

    public static final int INVALID_VALUE = -1;
	/**
	 * Defaults to 0, not INVALID_VALUE. The value is a byte offset or a slot index, depending on
	 * which store issued it.
	 */
	protected int value = 0;

    public IntIdentifierIdentifier(int value) {
    	this.value = value;
    }

	public int getValue() {
	    return value;
	}
    
    public boolean equals(Object o) {
    	boolean result = false;
    	if (o instanceof IntIdentifierIdentifier) {
    		if (((IntIdentifierIdentifier)o).getValue() == value) {
    			result = true;
    		}
    	}
    	return result;
    }
}
