/*
 * Creates a document type through a new document's DOMImplementation and writes it with Java
 * object serialization. The test passes when writeObject throws nothing, such as a
 * NotSerializableException. The cast requires the default factory's implementation to return a
 * MyDocumentType.
 */
package au.com.pridetra.diskDOM;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TestDefaultMyDocumentType extends TestCase {

	/** Creates a new instance of TestDefaultMyDocumentType */
	public TestDefaultMyDocumentType(String s) {
		super(s);
	}
	
	public void testSerializeMyDocumentType() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		org.w3c.dom.Document domDoc = db.newDocument();
		// The public and system identifiers are both null, so only the name "test" is set.
		MyDocumentType dt = (MyDocumentType)domDoc.getImplementation().createDocumentType("test",null,null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		
		oos.writeObject(dt);
		assertTrue(true);
	}
	
	public static void main(String[] args){
		TestRunner.run(TestDefaultMyDocumentType.class);
	}
	
}
