/*
 * JUnit 3 tests of processing instruction nodes read from src/test/resources/staff.xml, resolved
 * relative to the working directory. One test expects a processing instruction inside an entity
 * reference to refuse changes. The other reads the target of the processing instruction that opens
 * the document. Both depend on where those nodes sit in the file.
 */
package au.com.pridetra.diskDOM;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.InputSource;

/**
 * This is a JUnit test suite used to test the ProcessingInstruction class
 */

public class TestProcessingInstruction extends TestCase {
    /**
     * The name passed to TestCase selects which test method this instance runs.
     */
    public TestProcessingInstruction(String pTestName) {
        super(pTestName);
    }

    /**
     * Expects the third gender element's first child to hold a processing instruction as its last
     * child. setData must raise NO_MODIFICATION_ALLOWED_ERR. No exception, or any other code,
     * leaves lOK false and fails the test.
     */
    public void testSetDataNoModificationAllowedErr() throws Exception {
        boolean               lOK = false;
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder        lDocumentBuilder        = lDocumentBuilderFactory.newDocumentBuilder();

        FileInputStream                      lTestInputStream = null;

        lTestInputStream = new FileInputStream("src/test/resources/staff.xml");
        Document lMyDocument = lDocumentBuilder.parse(new InputSource(lTestInputStream) );
        lTestInputStream.close();

        // Get the gender element
        NodeList lMyNodeList = lMyDocument.getElementsByTagName("gender");
        Node lElement = lMyNodeList.item(2);
        // Find the processing instruction
        Node lNode = lElement.getFirstChild();
        DefaultMyNode.printNode(0, lNode, true);
        // If the last child is not a processing instruction, the cast throws ClassCastException,
        // which reports the test as an error rather than as a failure.
        ProcessingInstruction lProcessingInstruction = (ProcessingInstruction) lNode.getLastChild();
        try {
            lProcessingInstruction.setData("abc");
        } catch (DOMException de) {
            if (de.code == DOMException.NO_MODIFICATION_ALLOWED_ERR) lOK = true;
        }
        assertTrue(lOK);
    }

    /**
     * The document's first child must be a processing instruction whose target is "TEST-STYLE". A
     * different target leaves lOK false.
     */
    public void testProcessingInstructionGetTarget() throws Exception {
        boolean               lOK = false;
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder        lDocumentBuilder        = lDocumentBuilderFactory.newDocumentBuilder();

        FileInputStream                      lTestInputStream = null;

        lTestInputStream = new FileInputStream("src/test/resources/staff.xml");
        Document lMyDocument = lDocumentBuilder.parse(new InputSource(lTestInputStream) );
        lTestInputStream.close();

        // Get ProcessingInstruction
        NodeList lChildren = lMyDocument.getChildNodes();
        ProcessingInstruction lInstruction =
            (ProcessingInstruction) lChildren.item(0);
        // Check Processing Instruction's target.
        if (lInstruction.getTarget().equals("TEST-STYLE")) lOK = true;
        assertTrue(lOK);
    }

    /**
     * Runs every test method of the class. The class is loaded once and cached in testClass.
     */
    public static void main(String[] args) {
        TestRunner.run(testClass == null ? (testClass = loadClass("au.com.pridetra.diskDOM.TestProcessingInstruction")) : testClass);
    }

    /*
     * Class variable 
     */
    static Class testClass; 

    /*
     * Maps a class name to a class
     */
    static Class loadClass(java.lang.String className) {
        // A missing class is turned into NoClassDefFoundError, an unchecked error, so main needs
        // no throws clause.
        try {
            return Class.forName(className);
        } catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
