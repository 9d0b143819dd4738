/*
 * JUnit tests of attribute values and the specified flag on documents parsed from
 * src/test/resources/staff.xml through the default DocumentBuilderFactory. Each test parses its
 * own copy of the file, so an edit in one test never reaches another. Each test then reads or
 * changes one attribute of an address or gender element. A finally block casts the document's
 * implementation to MyDOMImplementation and closes it before the assertion, so the close runs even
 * when a DOM call throws. The pass flag starts false and is set only when the expected value or
 * exception is seen.
 */
package au.com.pridetra.diskDOM;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class TestAttr extends TestCase {

	/** Creates a new instance of TestAttr */
	public TestAttr(String s) {
		super(s);
	}
	
	public void testAttrCreateTextNode() throws Exception {
		boolean passed = false;
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		
		dbf = DocumentBuilderFactory.newInstance();
		db = dbf.newDocumentBuilder();
		FileInputStream f = new FileInputStream("src/test/resources/staff.xml");
		doc = db.parse(new InputSource(f));
		
		try {
			// The fourth address element must carry a street attribute; if getNamedItem finds none
			// it returns null and the cast chain fails with a NullPointerException.
			Attr a = (Attr)doc.getElementsByTagName("address").item(3).getAttributes().getNamedItem("street");
			// The new value looks like a parameter-entity reference, but setValue takes it as
			// literal text, so getValue must give back exactly the same characters with nothing
			// expanded.
			a.setValue("Y%ent1;");
			if(a.getValue().equals("Y%ent1;")){
				passed = true;
			}
		}finally{
			((MyDOMImplementation)doc.getImplementation()).close();
		}
		assertTrue(passed);
	}
	
	public void testAttrDefaultValue() throws Exception {
		boolean passed = false;
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		
		dbf = DocumentBuilderFactory.newInstance();
		db = dbf.newDocumentBuilder();
		FileInputStream f = new FileInputStream("src/test/resources/staff.xml");
		doc = db.parse(new InputSource(f));
		
		try {
			// The first address element's street attribute must read "Yes" when taken through the
			// attribute map rather than through Element.getAttribute.
			if(((Attr)doc.getElementsByTagName("address").item(0).getAttributes().getNamedItem("street")).getValue().equals("Yes")){
				passed = true;
			}
		}finally{
			((MyDOMImplementation)doc.getImplementation()).close();
		}
		assertTrue(passed);
	}
	
	public void testAttrSpecifiedValue() throws Exception {
		boolean passed = false;
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		
		dbf = DocumentBuilderFactory.newInstance();
		db = dbf.newDocumentBuilder();
		FileInputStream f = new FileInputStream("src/test/resources/staff.xml");
		doc = db.parse(new InputSource(f));
		
		try {
			Attr a = (Attr)doc.getElementsByTagName("address").item(0).getAttributes().getNamedItem("domestic");
			// getSpecified is true only when the attribute's value was given in the document
			// instead of coming from a default.
			passed = a.getSpecified();
		}finally{
			((MyDOMImplementation)doc.getImplementation()).close();
		}
		assertTrue(passed);
	}
	
	public void testAttrSpecifiedValueChanged() throws Exception {
		boolean passed = false;
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		
		dbf = DocumentBuilderFactory.newInstance();
		db = dbf.newDocumentBuilder();
		FileInputStream f = new FileInputStream("src/test/resources/staff.xml");
		doc = db.parse(f);
		
		try {
			Element e = (Element)doc.getElementsByTagName("address").item(2);
			// Setting the value explicitly on the third address element must leave the attribute
			// node marked as specified.
			e.setAttribute("street", "Yes");
			passed = e.getAttributeNode("street").getSpecified();
		}finally{
			((MyDOMImplementation)doc.getImplementation()).close();
		}
		assertTrue(passed);
	}
	
	public void testAttrEntityReplacement() throws Exception {
		boolean passed = false;
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		
		dbf = DocumentBuilderFactory.newInstance();
		db = dbf.newDocumentBuilder();
		FileInputStream f = new FileInputStream("src/test/resources/staff.xml");
		doc = db.parse(new InputSource(f));
		
		try {
			// getValue returns the attribute text after any references in it are replaced, so the
			// comparison is against the resolved text "Yes".
			if(((Element)doc.getElementsByTagName("address").item(3)).getAttributeNode("street").getValue().equals("Yes")){
				passed = true;
			};
		}finally{
			((MyDOMImplementation)doc.getImplementation()).close();
		}
		assertTrue(passed);
	}
	
	public void testAttrSpecifiedValueRemove() throws Exception {
		boolean passed = false;
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		
		dbf = DocumentBuilderFactory.newInstance();
		db = dbf.newDocumentBuilder();
		FileInputStream f = new FileInputStream("src/test/resources/staff.xml");
		doc = db.parse(new InputSource(f));
		
		try {
			Element e = (Element)doc.getElementsByTagName("address").item(3);
			e.removeAttribute("street");
			Attr a = e.getAttributeNode("street");
			if(a.getValue().equals("Yes")){
				passed = !a.getSpecified();
			}
		}finally{
			((MyDOMImplementation)doc.getImplementation()).close();
		}
		assertTrue(passed);
	}
	
	public void testAttrSetValueNoModificationAllowedErr() throws Exception {
		boolean passed = false;
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document doc;
		
		dbf = DocumentBuilderFactory.newInstance();
		db = dbf.newDocumentBuilder();
		FileInputStream f = new FileInputStream("src/test/resources/staff.xml");
		doc = db.parse(new InputSource(f));
		
		try {
			// The third gender element's first child must be an entity reference whose first child
			// is an element; DOM nodes under an entity reference are read-only.
			Node n = ((EntityReference)((Element)doc.getElementsByTagName("gender").item(2)).getFirstChild()).getFirstChild();
			try {
				Element e = (Element)n;
				e.setAttribute("domestic", "abc");
			}catch(DOMException de){
				// If setAttribute throws nothing, passed stays false and the test fails; a
				// DOMException with any other code also fails it.
				passed = de.code==DOMException.NO_MODIFICATION_ALLOWED_ERR;
			}
		}finally{
			((MyDOMImplementation)doc.getImplementation()).close();
		}
		assertTrue(passed);
	}

	/**
	 * Only four of the seven tests are listed, with the read-only case first; main runs the class
	 * instead, which picks up every test method.
	 */
	public static Test suite(){
		TestSuite suite= new TestSuite();
		
		suite.addTest(new TestAttr("testAttrSetValueNoModificationAllowedErr"));
		suite.addTest(new TestAttr("testAttrCreateTextNode"));
		suite.addTest(new TestAttr("testAttrDefaultValue"));
		suite.addTest(new TestAttr("testAttrSpecifiedValue"));
		return suite;
	}
	
	public static void main(String[] args){
		TestRunner.run(TestAttr.class);
	}
}
