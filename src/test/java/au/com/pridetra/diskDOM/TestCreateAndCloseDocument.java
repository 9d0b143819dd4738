/*
 * Checks that documents written through a builder persist in its storage file and can be read back
 * by name through a new builder from the same factory. Each test deletes its file first, writes
 * through one builder, and calls close. It then opens a fresh builder on the same file and reads
 * the content back through getDocument and getDocumentNames.
 */
package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilderFactory;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;

public class TestCreateAndCloseDocument extends TestCase {

	/** Creates a new instance of TestCreateAndCloseDocument */
	public TestCreateAndCloseDocument(String s) {
		super(s);
	}
	
	public void testCreateCloseAndReOpenDocument() throws Exception {
		boolean passed = false;
		
		//start from an empty storage file
		(new File("/tmp/MyDOM/testCreateCloseAndReOpenDocument.pdom")).delete();
		
		
		// The cast requires the default factory to be MyDocumentBuilderFactory, and the storage
		// file must be set on it before newDocumentBuilder is called.
		MyDocumentBuilderFactory dbf = (MyDocumentBuilderFactory)DocumentBuilderFactory.newInstance();
		dbf.setStorageFileName("/tmp/MyDOM/testCreateCloseAndReOpenDocument.pdom");
		MyDocumentBuilder db = (MyDocumentBuilder)dbf.newDocumentBuilder();
		
		MyDocument doc = (MyDocument)db.newDocument();
		// The name given here is the key that getDocument looks up after the reopen.
		doc.setDocumentName("Doc1");
		
		Element e = doc.createElement("a");
		doc.appendChild(e);
		e.setAttribute("a1","def");
		
		Element e2 = doc.createElement("b");
		e.appendChild(e2);

		Comment c = doc.createComment("asdfgh");
		e2.appendChild(c);
		
		//perform close...
		db.close();
		
		// A builder is created afresh after close, so the tree can only come back from the storage
		// file.
		db = (MyDocumentBuilder)dbf.newDocumentBuilder();
		
		org.w3c.dom.Document reopened = db.getDocument("Doc1");
		
		e = (Element)reopened.getFirstChild();
		if(e.getNodeName().equals("a") && e.getAttribute("a1").equals("def")){
			e2 = (Element)e.getFirstChild();
			if(e2.getNodeName().equals("b")){
				// The value is never used, but the cast throws a ClassCastException when the
				// stored child of b is not a comment.
				c = (Comment)e2.getFirstChild();
				passed = true;
			}
		}
		
		assertTrue(passed);
	}
	
	/**
	 * A new builder on the same storage file lists the names of the documents stored in it and
	 * reads them, with their document type, though it has another implementation identifier than
	 * the builder that wrote them.
	 */
	public void testDocumentNamesAfterReopen() throws Exception {
		(new File("/tmp/MyDOM/testDocumentNamesAfterReopen.pdom")).delete();
		MyDocumentBuilder other = (MyDocumentBuilder)DocumentBuilderFactory.newInstance().newDocumentBuilder();
		MyDocumentBuilderFactory dbf = (MyDocumentBuilderFactory)DocumentBuilderFactory.newInstance();
		dbf.setStorageFileName("/tmp/MyDOM/testDocumentNamesAfterReopen.pdom");
		MyDocumentBuilder db = (MyDocumentBuilder)dbf.newDocumentBuilder();
		((MyDocument)db.newDocument()).setDocumentName("First");
		((MyDocument)db.parse(new File("src/test/resources/staff.xml"))).setDocumentName("Second");
		db.close();
		// The second builder comes from a factory with no storage file set, and it is closed only
		// after db is closed.
		other.close();
		db = (MyDocumentBuilder)dbf.newDocumentBuilder();
		try {
			// The names must come back in the order the documents were created: "First" and then
			// the parsed "Second".
			assertEquals(java.util.Arrays.asList("First", "Second"), java.util.Arrays.asList(db.getDocumentNames()));
			// A name that was never stored yields null rather than an exception.
			assertNull(db.getDocument("Third"));
			org.w3c.dom.Document second = db.getDocument("Second");
			assertEquals("staff", second.getDocumentElement().getNodeName());
			// The document type read from staff.xml must still hold its entity ent4 after it is
			// stored and read back.
			assertNotNull(second.getDoctype().getEntities().getNamedItem("ent4"));
		} finally {
			db.close();
		}
	}

	public static void main(String[] args){
		TestRunner.run(TestCreateAndCloseDocument.class);
	}
	
}
