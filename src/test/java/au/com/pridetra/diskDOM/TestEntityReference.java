package au.com.pridetra.diskDOM;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This is a JUnit test suite used to test the EntityReference class
 */

public class TestEntityReference extends TestCase {
    /**
     * Constructor
     */
    public TestEntityReference(String pTestName) {
        // JUnit 3 uses this name to pick the test method that runTest calls by reflection.
        super(pTestName);
    }

    /**
     * Deep-clones an employee element and closes the DOM implementation afterwards.
     */
    public void testNodeCloneNodeTrue() throws Exception {
        // Create the document builder factory
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

        // Create the document builder.
        DocumentBuilder lDocumentBuilder = lDocumentBuilderFactory.newDocumentBuilder();

        // Read XML document into DOM tree.
        FileInputStream                      lTestInputStream = null;

        // The fixture path is relative to the project, where the tests run.
        lTestInputStream = new FileInputStream("src/test/resources/staff.xml");
        Document lMyDocument = lDocumentBuilder.parse(new InputSource(lTestInputStream) );
        lTestInputStream.close();

        boolean lOK = false;
        try {
            // Get the element
            NodeList lMyNodeList = lMyDocument.getElementsByTagName("employee");
            // Index 1 is the second employee element in document order.
            Element lMyNode = (Element) lMyNodeList.item(1);
            // Deep clone. The test passes if this returns without throwing; the copy is not
            // checked.
            lMyNode.cloneNode(true);
            // Set only after cloneNode returns, so the assertion cannot pass on an exception path.
            lOK = true;
        } finally {
            ((MyDOMImplementation) lMyDocument.getImplementation()).close();
        }
        assertTrue(lOK);
    }

    /**
     * Returns the test suite for this class.
     */
    public static Test Suite() {
        // Each test is added by method name, and only the listed names run through this suite.
        TestSuite s = new TestSuite();
        s.addTest(new TestEntityReference("testNodeCloneNodeTrue"));
        return s;
    }

    public static void main(String[] args) {
        // The Class object is looked up once and cached in the static field, then handed to
        // TestRunner, which builds a suite from its test methods.
        TestRunner.run(testClass == null ? (testClass = loadClass("au.com.pridetra.diskDOM.TestEntityReference")) : testClass);
    }

    /*
     * Class variable 
     */
    static Class testClass; 

    /*
     * Maps a class name to a class
     */
    static Class loadClass(java.lang.String className) {
        try {
            // A ClassNotFoundException is rethrown as NoClassDefFoundError, so callers need not
            // declare a checked exception.
            return Class.forName(className);
        } catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
