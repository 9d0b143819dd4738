/*
 * Tests of building and changing DOM trees in memory: elements, attributes, child order, parent
 * links, tag-name search, cloning and CharacterData edits. All tests share a static builder that
 * testCreateDocumentBuilder assigns. suite() lists that test first, and main runs suite(). A test
 * started on its own without the builder would meet a null db and throw a NullPointerException.
 */
package au.com.pridetra.diskDOM;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TestDocument extends TestCase {
	
	protected static int instanceID = 0;
	/**
	 * Static so that the builder made by the first test is still there for the later test
	 * instances that the suite creates.
	 */
	protected static DocumentBuilder db = null;
	
	/** Creates a new instance of TestDocument */
	public TestDocument(String s) {
		super(s);
	}
	
	public void testCreateDocumentBuilder() throws Exception {
		db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		
		assertTrue(true);
	}
	
	public void testCreateElementAndAttributes() throws Exception {
		boolean passed = false;
		
		Document doc = db.newDocument();
		Element el = doc.createElement("TestElement");
		
		Text t = doc.createTextNode("asdfgh");
		if(t.getNodeValue().equals("asdfgh")){
			
			Attr a = doc.createAttribute("TestAttribute");

			// A newly created attribute must report specified false before any value is set, and
			// it must become specified once setValue is called.
			if((!a.getSpecified()) && (a.getNodeType()==Node.ATTRIBUTE_NODE)){
				
				a.setValue("def");

				if ((a.getValue().equals("def")) && (a.getSpecified())){
					
					el.setAttribute("ghi", "jkl");
					
					// The element had no attributes before, so exactly one is expected after
					// setAttribute.
					if(el.getAttributes().getLength()==1){
						Attr a2 = el.getAttributeNode("ghi");

						if(a2 != null) {
							String s = a2.getNodeValue();
							if(s != null && (s.equals("jkl"))){
								a = doc.createAttribute("NewAttr");
								// A new attribute's node value must be the empty string; a null
								// here would throw a NullPointerException instead of failing the
								// check.
								if(a.getNodeValue().equals("")){
									passed = true;
								}
							}
						}
					}
				}
			}
		}
		assertTrue(passed);
	}
	
	public void testCreateElementAndChildNodes() throws Exception{
		boolean passed = false;
		
		Document doc = db.newDocument();
		Element el = doc.createElement("TestElement2");

		Element subEl = doc.createElement("ChildElement1");
		Element subEl2 = doc.createElement("ChildElement2");
		Element subEl3 = doc.createElement("ChildElement3");
		
		el.appendChild(subEl2);
		el.insertBefore(subEl,subEl2);
		el.appendChild(subEl3);

		// The list is read again after each change without calling getChildNodes again, so it must
		// stay live: its size goes 3, then 2, then 3.
		NodeList nl = el.getChildNodes();
		if(nl.getLength()==3){
			
			el.removeChild(subEl2);
			if(nl.getLength() == 2) {
				// Putting ChildElement2 back before ChildElement3 restores the order 1, 2, 3 that
				// the insertBefore calls above had built.
				el.insertBefore(subEl2,subEl3);

				if((nl.getLength() == 3) && (nl.item(0).getNodeName().equals("ChildElement1")) &&
				   (nl.item(1).getNodeName().equals("ChildElement2")) && (nl.item(2).getNodeName().equals("ChildElement3"))){
					
					passed = true;
					
				}
			}
		}
		assertTrue(passed);
	}
	
	public void testTraversingTree() throws Exception {
		boolean passed = false;
		
		Document doc = db.newDocument();
		Element el = doc.createElement("TestElement3");

		Element el2 = doc.createElement("Child");
		Element el3 = doc.createElement("GrandChild");

		el.appendChild(el2);
		el2.appendChild(el3);
		doc.appendChild(el);

		//check parent links
		if(el3.getParentNode().equals(el2) && el2.getParentNode().equals(el) && el.getParentNode().equals(doc)){
			passed = true;
		}
		
		assertTrue(passed);
	}
	
	public void testGetElementsByTagName() throws Exception {
		boolean passed = false;
		
		Document doc = db.newDocument();
		Element el1 = doc.createElement("Root");

		doc.appendChild(el1);
		
		Element el = null;
		Element el2 = null;
		Element el3 = null;
		
		// Each pass adds a Child1 to Root, holding a Child2 that holds a Child3, so ten passes
		// leave ten of each name.
		for(int i=0;i<10;i++){
			el = doc.createElement("Child1");

			el2 = doc.createElement("Child2");

			el3 = doc.createElement("Child3");

			el.appendChild(el2);
			el2.appendChild(el3);
			el1.appendChild(el);
		}
		
		el1 = (Element)doc.getFirstChild();
		// Every Child2 is a grandchild of Root, so the count of 10 holds only if the search covers
		// all descendants and not just direct children.
		NodeList nl = el1.getElementsByTagName("Child2");
		if(nl != null && nl.getLength()==10){
			nl = doc.getElementsByTagName("Child3");
			if(nl != null && nl.getLength()==10){
				passed = true;
			}
		}
		
		assertTrue(passed);
	}
	
	public void testRemovingAndAddingChildren() throws Exception {
		boolean passed = false;
		
		Document doc = db.newDocument();
		
		Element el1 = doc.createElement("Root");

		doc.appendChild(el1);
		
		Element el2 = doc.createElement("Child1");

		Element el3 = doc.createElement("Child2");

		Element el4 = doc.createElement("Child3");

		el1.appendChild(el2);
		el1.appendChild(el3);
		el1.appendChild(el4);
		
		// Appending a node that is already a child moves it to the end: Child1, Child2, Child3
		// becomes Child2, Child3, Child1, so el3 is first and el2 is last.
		el1.appendChild(el2);
		
		if(el1.getFirstChild().equals(el3) && el1.getLastChild().equals(el2)){
			passed = true;
		}
		
		assertTrue(passed);
		
	}
	
	public void testShallowCloneElement() throws Exception{
		boolean passed = false;
		
		Document doc = db.newDocument();
		Element el = doc.createElement("Element1");

		// An element's node value stays null whatever is set, so the clone must also report null.
		el.setNodeValue("abc");
		Element el2 = doc.createElement("Element2");

		el.appendChild(el2);

		// A shallow clone copies the name but no children, so the clone must have zero children
		// even though el holds el2.
		Element el3 = (Element)el.cloneNode(false);

		if(el3.getNodeName().equals("Element1") && el3.getNodeValue()==null
		   && el3.getChildNodes().getLength()==0 && el3.getNodeValue()==null){
			passed = true;
		}
		
		assertTrue(passed);
		
	}
	
	/**
	 * The CharacterData edits change the stored data, and offsets outside it are refused.
	 */
	public void testCharacterDataEdits() throws Exception {
		Document doc = db.newDocument();
		Text t = doc.createTextNode("hello");
		// Trace: "hello" becomes "hello world", then ">hello world"; replacing 5 characters at 1
		// gives ">HELLO world", and deleting index 6 drops the space.
		t.appendData(" world");
		t.insertData(0, ">");
		t.replaceData(1, 5, "HELLO");
		t.deleteData(6, 1);
		assertEquals(">HELLOworld", t.getData());
		assertEquals(11, t.getLength());
		// A count reaching past the end is cut at the end, so 100 characters from offset 6 give
		// just "world".
		assertEquals("world", t.substringData(6, 100));
		try {
			// The length is 11, so offset 12 lies beyond the end and must raise INDEX_SIZE_ERR.
			t.substringData(12, 1);
			fail("An offset past the end must be refused.");
		} catch (DOMException e) {
			assertEquals(DOMException.INDEX_SIZE_ERR, e.code);
		}
		Comment c = doc.createComment("abc");
		c.setData("xyz");
		assertEquals("xyz", c.getNodeValue());
	}

	public static Test suite(){
		TestSuite suite = new TestSuite();
		
		suite.addTest(new TestDocument("testCreateDocumentBuilder"));
		suite.addTest(new TestDocument("testCreateElementAndAttributes"));
		suite.addTest(new TestDocument("testCreateElementAndChildNodes"));
		suite.addTest(new TestDocument("testTraversingTree"));
		suite.addTest(new TestDocument("testGetElementsByTagName"));
		suite.addTest(new TestDocument("testRemovingAndAddingChildren"));
		suite.addTest(new TestDocument("testShallowCloneElement"));
		suite.addTest(new TestDocument("testCharacterDataEdits"));
		
		return suite;
	}
	
	public static void main(String[] args){
		
		TestRunner.run(suite());
		
	}
	
}
