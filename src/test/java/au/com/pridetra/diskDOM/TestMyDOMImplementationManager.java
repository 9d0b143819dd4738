package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

/**
 * Tests that each registered implementation is found by its own identifier, also after another
 * one has been closed and removed, and that close() closes and removes them all.
 */
public class TestMyDOMImplementationManager extends TestCase {

	public TestMyDOMImplementationManager(String s) {
		super(s);
	}

	protected MyDOMImplementation newImplementation() throws Exception {
		return (MyDOMImplementation)DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
	}

	public void testFindAndCloseInstances() throws Exception {
		MyDocumentBuilder closed = (MyDocumentBuilder)DocumentBuilderFactory.newInstance().newDocumentBuilder();
		MyDOMImplementation first = newImplementation();
		closed.close();
		MyDOMImplementation second = newImplementation();
		assertSame(first, MyDOMImplementationManager.getInstance(first.getIdentifier()));
		assertSame(second, MyDOMImplementationManager.getInstance(second.getIdentifier()));
		// A node finds its stores through the identifier of its implementation.
		MyDocument document = (MyDocument)second.createDocument(null, "Second", null);
		assertSame(second, document.createElement("a").getOwnerDocument().getImplementation());

		MyDOMImplementationManager.close();
		assertNull(MyDOMImplementationManager.getInstance(first.getIdentifier()));
		assertNull(MyDOMImplementationManager.getInstance(second.getIdentifier()));
	}
}
