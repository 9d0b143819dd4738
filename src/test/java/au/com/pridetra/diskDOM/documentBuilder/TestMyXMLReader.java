/*
 * Parses XML from strings, from a DTD file it writes itself and from a resource file, then checks
 * the built DOM. Most tests render a subtree with tree, which gives the node name, ":" and the
 * value when there is one, then the children in brackets. Expected strings such as
 * "a(#text:ab,x(#text:y))" therefore pin down how text is split around references, comments and
 * instructions, and where each node sits. The text helper joins the data of Text children for
 * tests that care about content, not splitting. The suite lists every test by name, and main runs
 * the class with the text runner.
 */
package au.com.pridetra.diskDOM.documentBuilder;

import au.com.pridetra.diskDOM.MyNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TestMyXMLReader extends TestCase {
	
	/*
	============================================
	constructors
	============================================
	*/

	public TestMyXMLReader(String name) {
		super(name);
	}
	
	/*
	============================================
	public methods
	============================================
	*/
	
	public void testParsingSimpleXMLFile() throws Exception {
		// Becomes true only when a, b and the attribute value all match; the text "ghi" is not
		// checked here.
		boolean passed = false;
		ByteArrayInputStream in = new ByteArrayInputStream("<a><b c=\"def\">ghi</b></a>".getBytes());
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document doc = builder.parse(in);
		Node n1 = doc.getFirstChild();
		if (n1.getNodeName().equals("a")) {
			Node n2 = n1.getFirstChild();
			if (n2.getNodeName().equals("b")) {
				Element e1 = (Element)n2;
				if (e1.getAttributeNode("c").getNodeValue().equals("def")) {
					passed = true;
				}
			}
		}
		assertTrue(passed);
	}

	public void testParsingComplexXMLFile() throws Exception {
		boolean passed = false;
		// Writes the DTD to a fixed path, which the DOCTYPE below names as its SYSTEM id; the
		// directory must be writable.
		OutputStream out = new FileOutputStream("/tmp/test.dtd");
		try {
			out.write("<!ELEMENT Addressbook (AddressElement)+>\n".getBytes());
			out.write("<!ELEMENT AddressElement ( FirstName, LastName, Email, Address?, City?,Zip?, Tel?, Fax? )>\n".getBytes());
			out.write("<!ELEMENT Firstname (#PCDATA)>\n".getBytes());
			out.write("<!ELEMENT Lastname (#PCDATA)>\n".getBytes());
			out.write("<!ELEMENT Email (#PCDATA)>\n".getBytes());
			out.write("<!ELEMENT Address (#PCDATA)>\n".getBytes());
			out.write("<!ELEMENT City (#PCDATA)>\n".getBytes());
			out.write("<!ELEMENT Zip (#PCDATA)>\n".getBytes());
			out.write("<!ELEMENT Tel (#PCDATA)>\n".getBytes());
			out.write("<!ELEMENT Fax (#PCDATA)>\n".getBytes());
			out.write("<!ATTLIST Addressbook Name  CDATA  #REQUIRED  LastUpdate  CDATA  #IMPLIED>\n".getBytes());
			out.write("<!ATTLIST AddressElement  AddressID  CDATA  #REQUIRED>\n".getBytes());
			out.write("<!ENTITY TestEntity1 \"def\">\n".getBytes());
			// This entity's replacement text is markup, which the test later expects to be
			// expanded into element nodes.
			out.write("<!ENTITY TestEntity2 \"<d><e>fgh</e></d>\">\n".getBytes());
		} finally {
			out.close();
		}
		// The root is reached through getDocumentElement, so whatever node the DOCTYPE and the
		// following space become does not affect the checks.
		ByteArrayInputStream in = new ByteArrayInputStream("<!DOCTYPE test SYSTEM \"/tmp/test.dtd\"> <test><b c=\"def\">&TestEntity2;</b></test>".getBytes());
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = builderFactory.newDocumentBuilder();
		Document doc = builder.parse(in);
		Element n1 = doc.getDocumentElement();
		if (n1.getNodeName().equals("test")) {
			Node n2 = n1.getFirstChild();
			if (n2.getNodeName().equals("b")) {
				Element e1 = (Element)n2;
				if (e1.getAttributeNode("c").getNodeValue().equals("def")) {
					// n3 is the node for &TestEntity2;, and its children come from the entity's
					// markup; the casts to MyNode give access to isReadOnly, which must be true
					// for d and e.
					MyNode n3 = (MyNode)n2.getFirstChild();
					MyNode n4 = (MyNode)n3.getFirstChild();
					if (n4.getNodeName().equals("d") && n4.isReadOnly()) {
						MyNode n5 = (MyNode)n4.getFirstChild();
						if (n5.getNodeName().equals("e") && n5.isReadOnly()) {
							Text n6 = (Text)n5.getFirstChild();
							if (n6.getNodeValue().equals("fgh")) {
								passed = true;
							}
						}
					}
				}
			}
		}
		assertTrue(passed);
	}
	
	public void testXMLDeclarationIsNotText() throws Exception {
		// "#document(a)" means the xml declaration adds no child; createProcessingInstruction does
		// not report the target "xml".
		assertEquals("#document(a)", tree(parse("<?xml version=\"1.0\"?><a/>")));
	}

	public void testTextIsFlushedBeforeEntityCommentAndInstruction() throws Exception {
		// "ab" must be flushed as its own text node before the reference x, and "cd" and "e"
		// likewise before the comment and the instruction p with data q.
		Document doc = parse("<!DOCTYPE a SYSTEM [<!ENTITY x \"y\">]><a>ab&x;cd<!--c-->e<?p q?></a>");
		assertEquals("a(#text:ab,x(#text:y),#text:cd,#comment:c,#text:e,p:q)", tree(doc.getDocumentElement()));
	}

	public void testCDATAEndingInBracketIsClosed() throws Exception {
		// In "x]]]>", the third ']' breaks the match after "]]", so one ']' goes to output and
		// "]]" is read again before '>' ends the section, leaving "x]".
		assertEquals("a(#cdata-section:x],#text:y)", tree(parse("<a><![CDATA[x]]]>y</a>").getDocumentElement()));
	}

	/**
	 * staff.xml has an XML declaration, a processing instruction, a DOCTYPE naming staff.dtd with
	 * an internal subset, a comment, an entity reference and a CDATA section.
	 */
	public void testParsingStaffFile() throws Exception {
		// The path is relative, so the test must run with the project root as the working
		// directory.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/test/resources/staff.xml"));
		// The instruction TEST-STYLE with data PIDATA must be the document's first child.
		assertEquals("TEST-STYLE:PIDATA", tree(doc.getFirstChild()));
		assertEquals("staff", doc.getDoctype().getName());
		Element staff = doc.getDocumentElement();
		// The comment must sit right before the root element, with its surrounding spaces kept in
		// its value.
		assertEquals("#comment: staff list ", tree(staff.getPreviousSibling()));
		// White-space text between employees is kept as nodes, "Bob " and the CDATA "Lee" stay
		// separate, and ent4 holds an element and an instruction from its expansion.
		assertEquals("staff(#text:\n"
			+ ",employee(name(#text:Ann),gender(#text:Female),address(#text:1 North Ave)),#text:\n"
			+ ",employee(name(#text:Bob ,#cdata-section:Lee),gender(#text:Male),address(#text:2 South Rd)),#text:\n"
			+ ",employee(name(#text:Cy),gender(ent4(entElement(#text:Element data),PItarget:PIdata)),address(#text:3 East St)),#text:\n"
			+ ",employee(name(#text:Di),gender(#text:Female),address(#text:4 West St)),#text:\n)", tree(staff));
		Element address = (Element)doc.getElementsByTagName("address").item(0);
		// domestic is written in the file, so it is specified; street is absent there, so "Yes"
		// must come from a DTD default and report getSpecified false.
		assertTrue(address.getAttributeNode("domestic").getSpecified());
		assertEquals("Yes", address.getAttribute("street"));
		assertFalse(address.getAttributeNode("street").getSpecified());
	}

	public void testWhiteSpaceSeparatesAttributes() throws Exception {
		// createElement turns the newline into a space, giving " x=\"1\"  y=\"2\"/", and skips the
		// extra space, so y is read; c as a sibling shows a was closed.
		Element r = parse("<r><a x=\"1\"\n y=\"2\"/><c/></r>").getDocumentElement();
		assertEquals("r(a,c)", tree(r));
		assertEquals("2", ((Element)r.getFirstChild()).getAttribute("y"));
	}

	public void testSpaceBeforeEmptyElementEnd() throws Exception {
		// In "br /", the name stops at the space, the attribute loop meets '/', and the final
		// check marks the element empty, so br has no children.
		assertEquals("r(br)", tree(parse("<r><br /></r>").getDocumentElement()));
	}

	public void testAttributeValueEndsAtItsOwnQuote() throws Exception {
		// The value ends at the quote that opened it, so an apostrophe inside double quotes stays
		// part of "it's".
		assertEquals("it's", parse("<r t=\"it's\"/>").getDocumentElement().getAttribute("t"));
	}

	public void testProcessingInstructionWithNoData() throws Exception {
		// "page-break" has no space, so split gives one part and data ""; tree prints
		// "page-break:" since the value is empty, not null.
		assertEquals("r(page-break:,x)", tree(parse("<r><?page-break?><x/></r>").getDocumentElement()));
	}

	public void testPredefinedEntitiesAndCharacterReferencesAreText() throws Exception {
		// "&#65;" parses as decimal 65 and "&#x42;" as hex 0x42 = 66, giving "A" and "B"; text
		// joins however many Text nodes the references produce.
		assertEquals("a & b < c AB", text(parse("<r>a &amp; b &lt; c &#65;&#x42;</r>").getDocumentElement()));
		assertEquals(">\"'", text(parse("<r>&gt;&quot;&apos;</r>").getDocumentElement()));
	}

	/**
	 * With white space trimmed, the text around a reference is one run, trimmed only at its ends.
	 */
	public void testTrimmedTextAroundReferenceKeepsItsSpaces() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringElementContentWhitespace(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream("<r> a &amp; b <s/></r>".getBytes()));
		// " a & b " must come out as one node "a & b": inner spaces kept, only the outer ones
		// gone.
		assertEquals("r(#text:a & b,s)", tree(doc.getDocumentElement()));
	}

	static Document parse(String xml) throws Exception {
		// getBytes uses the platform charset, which gives the same bytes here because every test
		// string is ASCII.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
	}

	/**
	 * The node name, ":" and the value if there is one, then the children in brackets.
	 */
	static String tree(Node n) {
		// Elements and the document have a null value and show only their name; an empty value
		// still adds ":".
		String s = n.getNodeName() + (n.getNodeValue() == null ? "" : ":" + n.getNodeValue());
		if (n.hasChildNodes()) {
			NodeList children = n.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				// The first child opens "(" and the rest add ","; there are no spaces, so expected
				// strings must match exactly.
				s += (i == 0 ? "(" : ",") + tree(children.item(i));
			}
			s += ")";
		}
		return s;
	}

	/**
	 * The data of the children, which must all be Text, joined.
	 */
	static String text(Node n) {
		String s = "";
		for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
			// A non-Text child throws ClassCastException here and the calling test errors.
			s += ((Text)child).getData();
		}
		return s;
	}

	/*
	============================================
	main test methods
	============================================
	*/
	
	public static Test suite() {
		// Each name must match a public no-argument test method; a misspelt name gives a test that
		// fails when it runs.
		TestSuite suite = new TestSuite();
		suite.addTest(new TestMyXMLReader("testParsingSimpleXMLFile"));
		suite.addTest(new TestMyXMLReader("testParsingComplexXMLFile"));
		suite.addTest(new TestMyXMLReader("testXMLDeclarationIsNotText"));
		suite.addTest(new TestMyXMLReader("testTextIsFlushedBeforeEntityCommentAndInstruction"));
		suite.addTest(new TestMyXMLReader("testCDATAEndingInBracketIsClosed"));
		suite.addTest(new TestMyXMLReader("testParsingStaffFile"));
		suite.addTest(new TestMyXMLReader("testWhiteSpaceSeparatesAttributes"));
		suite.addTest(new TestMyXMLReader("testSpaceBeforeEmptyElementEnd"));
		suite.addTest(new TestMyXMLReader("testAttributeValueEndsAtItsOwnQuote"));
		suite.addTest(new TestMyXMLReader("testProcessingInstructionWithNoData"));
		suite.addTest(new TestMyXMLReader("testPredefinedEntitiesAndCharacterReferencesAreText"));
		suite.addTest(new TestMyXMLReader("testTrimmedTextAroundReferenceKeepsItsSpaces"));
		return suite;
    }

	/*
	============================================
	stand alone testing methods
	============================================
	*/
	
	static Class testClass;

	public static void main(String[] args){
		// The class is looked up once and kept in testClass.
		TestRunner.run( testClass == null
			? (testClass = loadClass("au.com.pridetra.diskDOM.documentBuilder.TestMyXMLReader"))
			: testClass);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error so main need not declare the checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
