package au.com.pridetra.diskDOM;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * This is a JUnit test suite used to test the DefaultMyElement class
 */

public class TestMyElement extends TestCase {
    public TestMyElement(String pTestName) {
        // JUnit 3 uses the name to select which test method this instance runs.
        super(pTestName);
    }

    public static void main(String[] args) {
        // The Class object is looked up on first use and cached in the static field.
        TestRunner.run(class$au$com$pridetra$diskDOM$TestMyElement == null ? (class$au$com$pridetra$diskDOM$TestMyElement = class$("au.com.pridetra.diskDOM.TestMyElement")) : class$au$com$pridetra$diskDOM$TestMyElement);
    }

    /*
     * Class variable 
     */
    static Class class$au$com$pridetra$diskDOM$TestMyElement; 

    /*
     * Synthetic method to map a class name to a class
     */
    static Class class$(java.lang.String x0) {
        try {
            // A ClassNotFoundException becomes NoClassDefFoundError, so main declares no checked
            // exception.
            return Class.forName(x0);
        } catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
