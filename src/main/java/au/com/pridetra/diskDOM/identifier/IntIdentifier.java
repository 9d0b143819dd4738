package au.com.pridetra.diskDOM.identifier;

/**
 * An Identifier to be used to wrap an integer value for identification purposes.
 */
public class IntIdentifier implements Identifier {

    /**
     * The stores write this marker for a null identifier, so a stored -1 reads back as null.
     */
    public static final int INVALID_VALUE = -1;
	protected int value = INVALID_VALUE;

    public IntIdentifier(int value) {
    	this.value = value;
    }

	public int getValue() {
	    return value;
	}
    
    public boolean equals(Object o) {
    	boolean result = false;
    	if (o instanceof IntIdentifier) {
    		if (((IntIdentifier)o).getValue() == value) {
    			result = true;
    		}
    	}
    	return result;
    }
}
