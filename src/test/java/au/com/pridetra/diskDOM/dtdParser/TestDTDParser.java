/*
 * JUnit tests for DTD parsing, run both through DefaultDTDParser on a new document and through a
 * JAXP DocumentBuilder that parses whole XML text with an internal subset. Each test builds the
 * markup as a string and parses it. It then reads the result back through MyDocumentType's element
 * and attribute declarations and the DOM entity map. The casts to MyDocument, MyDocumentType and
 * MyDOMImplementation rely on the default DocumentBuilderFactory returning this package's DOM
 * classes. Suite lists the tests by name, and main runs the class through the text runner.
 */
package au.com.pridetra.diskDOM.dtdParser;

import au.com.pridetra.diskDOM.MyDOMImplementation;
import au.com.pridetra.diskDOM.MyDocument;
import au.com.pridetra.diskDOM.MyDocumentType;
import au.com.pridetra.diskDOM.MyNode;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class TestDTDParser extends TestCase
{
	/**
	 * Caches the loaded test class; main fills it on its first call.
	 */
	static Class testDTDParserClass;
	// Constructors

	/**
	 * Constructor for TestDTDParser
	 * @param name
	 */
	public TestDTDParser(String name)
	{
		super(name);
	}

	public void testDTDDefaultDTDParser()
		throws Exception
	{
		// Set only by the innermost branch, so a failed check at any depth leaves it false, and
		// the final assertTrue then fails without naming which check it was.
		boolean pass=false;
		String dtdText="";
		// The subset declares two entities, ten elements and two attribute lists; the checks below
		// read only Addressbook, AddressElement and TestEntity1.
		dtdText+="<!DOCTYPE testdtd SYSTEM [";
		dtdText+="<!ENTITY TestEntity1 \"abcde\">";
		dtdText+="<!ENTITY TestEntity2 \"<abc d='efg'>ghi</abc>\">";
		dtdText+="<!ELEMENT Addressbook (AddressElement)+>";
		dtdText+="<!ELEMENT AddressElement ( FirstName, LastName, Email, Address?, City?,Zip?, Tel?, Fax? )>";
		dtdText+="<!ELEMENT Firstname (#PCDATA)>";
		dtdText+="<!ELEMENT Lastname (#PCDATA)>";
		dtdText+="<!ELEMENT Email (#PCDATA)>";
		dtdText+="<!ELEMENT Address (#PCDATA)>";
		dtdText+="<!ELEMENT City (#PCDATA)>";
		dtdText+="<!ELEMENT Zip (#PCDATA)>";
		dtdText+="<!ELEMENT Tel (#PCDATA | City)>";
		dtdText+="<!ELEMENT Fax (#PCDATA | Zip)*>";
		dtdText+="<!ATTLIST Addressbook Name  CDATA  #REQUIRED  LastUpdate  CDATA  #IMPLIED>";
		dtdText+="<!ATTLIST AddressElement  AddressID  CDATA  \"Default attribute\">";
		dtdText+="]>";

		DocumentBuilderFactory docFactory=
			DocumentBuilderFactory.newInstance();
		DocumentBuilder parser=docFactory.newDocumentBuilder();
		MyDocument doc=(MyDocument)parser.newDocument();
		DOMImplementation domImp=parser.getDOMImplementation();

		DTDParser dtdParser=new DefaultDTDParser(doc,domImp);
		// The checks below expect parsing to attach the document type to doc; the boolean result
		// is not checked.
		dtdParser.parse(new ByteArrayInputStream(dtdText.getBytes()));

		// Now examine it
		MyDocumentType dt=(MyDocumentType)doc.getDoctype();
		// First dtd element
		DTDElement element=dt.getDTDElement("Addressbook");
		if(element!=null)
		{
			ChildDTDElementList childList=element.getChildList();
			// The '+' follows the parenthesised group, so the single child AddressElement is
			// expected to keep the counts 1 and 1.
			if(childList!=null && childList.size()==1)
			{
				ChildDTDElement child=childList.getChildDTDElement(0);
				if(child.getMinimumCount()==1 &&
					child.getMaximumCount()==1)
				{
					DTDAttributeList attList=
						element.getDTDAttributes();
					// Addressbook declares Name as #REQUIRED and LastUpdate as #IMPLIED, so two
					// attributes are expected, and the first, Name, must be required and not
					// implied.
					if(attList!=null && attList.size()==2)
					{
						DTDAttribute att=
							attList.getDTDAttribute(0);
						if(att!=null)
						{
							if(!att.isImplied() &&
								att.isRequired())
							{

								// Next element
								element=dt.getDTDElement("AddressElement");
								if(element!=null)
								{
									attList=
										element.getDTDAttributes();
									if(attList!=null && attList.size()==1)
									{
										att=attList.getDTDAttribute(0);
										if(att!=null)
										{
											// AddressElement's only attribute has a quoted default
											// and no keyword, so its default value is the literal
											// text.
											if(att.getDefaultValue().
												equals("Default attribute"))
											{
												// Now the Entities
												NamedNodeMap ents=
													dt.getEntities();
												// item(0) expects the entity map to keep declaration
												// order, with TestEntity1 first and its replacement
												// text as one Text child.
												Entity ent1=
													(Entity)ents.item(0);
												if(ent1.getNodeName().equals("TestEntity1"))
												{
													Node node=ent1.getFirstChild();
													if(((Text)node).getNodeValue().equals("abcde"))
													{
														
														pass=true;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		assertTrue(pass);
	}

	/**
	 * The stored document type, as getDoctype loads it again, keeps the attribute lists.
	 */
	public void testAttributeListsAreStored()
		throws Exception
	{
		DocumentBuilder parser=DocumentBuilderFactory.newInstance().newDocumentBuilder();
		MyDocument doc=(MyDocument)parser.newDocument();
		MyDOMImplementation domImp=(MyDOMImplementation)parser.getDOMImplementation();
		new DefaultDTDParser(doc,domImp).parse(new ByteArrayInputStream(
			"<!DOCTYPE a SYSTEM [<!ELEMENT a (#PCDATA)><!ATTLIST a b CDATA \"c\">]>".getBytes()));
		// Fetches the doctype again from the node store by its identifier, so the check covers the
		// stored attribute list and not only the object the parser built.
		MyDocumentType stored=(MyDocumentType)domImp.getNodeStore().loadNode(((MyNode)doc.getDoctype()).getIdentifier());
		assertEquals("c",stored.getDTDElement("a").getDTDAttributes().getDTDAttribute(0).getDefaultValue());
	}

	/**
	 * The internal subset may follow the name directly, without SYSTEM and its literal.
	 */
	public void testInternalSubsetWithoutSystem()
		throws Exception
	{
		Document doc=parse("<!DOCTYPE r [<!ELEMENT r (#PCDATA)>]><r>x</r>");
		assertEquals("r",doc.getDoctype().getName());
		// 2 is DTDDataTypes.PCDATA, which follows from the (#PCDATA) content.
		assertEquals(2,((MyDocumentType)doc.getDoctype()).getDTDElement("r").getDataType());
		assertEquals("x",doc.getDocumentElement().getFirstChild().getNodeValue());
	}

	/**
	 * A '*' after a child name, joined or apart, makes it occur zero or more times.
	 */
	public void testZeroOrMoreChild()
		throws Exception
	{
		MyDocumentType dt=(MyDocumentType)parse(
			"<!DOCTYPE r [<!ELEMENT r (a, b*)><!ELEMENT s (a, b *)>]><r/>").getDoctype();
		// r writes b* joined and s writes b * with a space; both must give b at index 1 with
		// minimum 0 and no maximum.
		String[] names={"r","s"};
		for(int i=0;i<names.length;i++)
		{
			ChildDTDElement child=dt.getDTDElement(names[i]).getChildList().getChildDTDElement(1);
			assertEquals("b",child.getName());
			assertEquals(0,child.getMinimumCount());
			assertEquals(ChildDTDElement.NO_MAXIMUM_CHILDREN,child.getMaximumCount());
		}
	}

	/**
	 * The internal subset ends at its ']', so a body beyond the builder's 32000-byte mark parses.
	 */
	public void testLargeBodyAfterInternalSubset()
		throws Exception
	{
		StringBuffer xml=new StringBuffer("<!DOCTYPE r [<!ELEMENT r (x*)>]><r>");
		// 5000 copies of the 8-byte <x>y</x> make 40000 bytes of body, past the 32000-byte mark.
		for(int i=0;i<5000;i++)
		{
			xml.append("<x>y</x>");
		}
		Document doc=parse(xml.append("</r>").toString());
		assertEquals(5000,doc.getDocumentElement().getChildNodes().getLength());
	}

	/**
	 * A literal ends at the quote that opened it; the other quote inside it is a plain character.
	 */
	public void testQuoteInsideLiteral()
		throws Exception
	{
		NamedNodeMap ents=parse("<!DOCTYPE r [<!ENTITY who \"O'Brien\">"
			+"<!ENTITY e \"<e a='x'>y</e>\">]><r/>").getDoctype().getEntities();
		assertEquals("O'Brien",ents.getNamedItem("who").getFirstChild().getNodeValue());
		// The markup value of e is parsed into an Element, so the single-quoted attribute inside
		// the double-quoted literal can be read as a.
		assertEquals("x",((Element)ents.getNamedItem("e").getFirstChild()).getAttribute("a"));
	}

	/**
	 * A bar separates the names of a choice, as it does after #PCDATA in mixed content.
	 */
	public void testChoiceAndMixedContent()
		throws Exception
	{
		MyDocumentType dt=(MyDocumentType)parse(
			"<!DOCTYPE r [<!ELEMENT r (a? | b | c)><!ELEMENT m (#PCDATA | a | b)*>]><r/>").getDoctype();
		ChildDTDElementList choice=dt.getDTDElement("r").getChildList();
		// All three names of the choice land in one list, and the '?' on a gives minimum 0 at
		// index 0.
		assertEquals(3,choice.size());
		assertEquals(0,choice.getChildDTDElement(0).getMinimumCount());
		assertEquals("c",choice.getChildDTDElement(2).getName());
		// Index 1 being b expects #PCDATA to take no slot in m's child list, which leaves a at
		// index 0.
		assertEquals("b",dt.getDTDElement("m").getChildList().getChildDTDElement(1).getName());
	}

	/**
	 * SYSTEM is followed by the system id alone, PUBLIC by both ids, and NDATA may be left out.
	 */
	public void testExternalEntities()
		throws Exception
	{
		NamedNodeMap ents=parse("<!DOCTYPE r [<!ENTITY s SYSTEM \"s.xml\"><!ENTITY p PUBLIC \"-//P\" \"p.xml\">"
			+"<!ENTITY g SYSTEM \"g.gif\" NDATA gif>]><r/>").getDoctype().getEntities();
		Entity s=(Entity)ents.getNamedItem("s");
		// SYSTEM gives only a system id, so the public id is null.
		assertNull(s.getPublicId());
		assertEquals("s.xml",s.getSystemId());
		Entity p=(Entity)ents.getNamedItem("p");
		assertEquals("-//P",p.getPublicId());
		assertEquals("p.xml",p.getSystemId());
		// Without NDATA, p has no notation name.
		assertNull(p.getNotationName());
		assertEquals("gif",((Entity)ents.getNamedItem("g")).getNotationName());
	}

	/**
	 * A markup entity value that does not end with '>' is reported as a parse error.
	 */
	public void testMarkupEntityValueWithoutClosingTag()
		throws Exception
	{
		try
		{
			// The value starts with a tag but ends with " y", so the builder is expected to throw
			// SAXException; reaching the empty catch is the passing path.
			parse("<!DOCTYPE r [<!ENTITY e \"<b>x</b> y\">]><r/>");
			fail();
		}
		catch(SAXException e)
		{
		}
	}

	private static Document parse(String xml)
		throws Exception
	{
		// Each call builds a new factory and builder, and getBytes encodes the string with the
		// platform default charset.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
			new ByteArrayInputStream(xml.getBytes()));
	}

	public static Test Suite()
	{
		// Lists every test by name; a test method not added here is left out of this suite.
		TestSuite suite=new TestSuite();
		suite.addTest(new TestDTDParser("testDTDDefaultDTDParser"));
		suite.addTest(new TestDTDParser("testAttributeListsAreStored"));
		suite.addTest(new TestDTDParser("testInternalSubsetWithoutSystem"));
		suite.addTest(new TestDTDParser("testZeroOrMoreChild"));
		suite.addTest(new TestDTDParser("testLargeBodyAfterInternalSubset"));
		suite.addTest(new TestDTDParser("testQuoteInsideLiteral"));
		suite.addTest(new TestDTDParser("testChoiceAndMixedContent"));
		suite.addTest(new TestDTDParser("testExternalEntities"));
		suite.addTest(new TestDTDParser("testMarkupEntityValueWithoutClosingTag"));
		return suite;
	}

	public static void main(String[] args)
	{
		// TestRunner.run with a Class builds its suite by reflection from the test methods, not
		// from Suite; the class is loaded once and then cached.
		TestRunner.run((testDTDParserClass==null)
			?testDTDParserClass=loadClass("au.com.pridetra.diskDOM.dtdParser.TestDTDParser")
			:testDTDParserClass);
	}
	// Statics
	static Class loadClass(String className)
	{
		try
		{
			// A missing class is rethrown as NoClassDefFoundError with the same message.
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
