/*
 * Checks that an element with an attribute keeps the attribute after the element is appended to a
 * document fragment. The fragment comes from a document parsed from staff.xml. One test attaches a
 * created Attr node and the other sets the attribute by name and value. Both tests read the
 * element back as the fragment's first child.
 */
package au.com.pridetra.diskDOM;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestDocumentFragment extends TestCase {

	/** Creates a new instance of TestDocumentFragment */
	public TestDocumentFragment(String s) {
		super(s);
	}
	
	public void testAddChildElementAndAttribute() throws Exception {
		boolean passed = false;
		
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/test/resources/staff.xml"));
		DocumentFragment docFrag = doc.createDocumentFragment();
		
		Element el = doc.createElement("element1");
		Attr attr = doc.createAttribute("attr1");
		// The attribute is attached with no value set; only the identity of the node is checked
		// later.
		el.setAttributeNode(attr);
		
		docFrag.appendChild(el);
		Node n = docFrag.getFirstChild();
		
		if(n.equals(el)){
			
		}
		// The node looked up through the fragment's child must equal the Attr object attached
		// above.
		if((((Element)n).getAttributeNode("attr1")).equals(attr)){
			passed = true;
		}
		
		assertTrue(passed);
	}
	
	public void testAddChildElementAndAttribute2() throws Exception {
		boolean passed = false;
		
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/test/resources/staff.xml"));
		DocumentFragment docFrag = doc.createDocumentFragment();
		
		Element el = doc.createElement("element1");
		el.setAttribute("attr1","attrvalue");
		
		docFrag.appendChild(el);
		Node n = docFrag.getFirstChild();
		
		if(n.equals(el)){
			
		}
		// getAttribute gives back the string stored through setAttribute on the element before it
		// was appended.
		if(((Element)n).getAttribute("attr1").equals("attrvalue")){
			
			passed = true;
		}
		
		assertTrue(passed);
	}
	
	/**
	 * main runs the class and not this method, so both test methods run either way.
	 */
	static Test suite(){
		TestSuite suite = new TestSuite();
		
		suite.addTest(new TestDocumentFragment("testAddChildElementAndAttribute"));
		suite.addTest(new TestDocumentFragment("testAddChildElementAndAttribute2"));
		
		return suite;
	}
	
	public static void main(String[] args){
		TestRunner.run(TestDocumentFragment.class);
	}
}
