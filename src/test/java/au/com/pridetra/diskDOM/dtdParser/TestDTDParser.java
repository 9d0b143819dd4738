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
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Parses an internal DTD into a new document and checks what lands in its document type.
 */
public class TestDTDParser extends TestCase
{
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
		boolean pass=false;
		String dtdText="";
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
		// The cast only works if the configured JAXP factory yields MyDocument; any other
		// implementation throws ClassCastException here.
		MyDocument doc=(MyDocument)parser.newDocument();
		DOMImplementation domImp=parser.getDOMImplementation();

		// Results are read back from doc's doctype, so the parser must attach it there.
		DTDParser dtdParser=new DefaultDTDParser(doc,domImp);
		dtdParser.parse(new ByteArrayInputStream(dtdText.getBytes()));

		// Now examine it
		MyDocumentType dt=(MyDocumentType)doc.getDoctype();
		// First dtd element
		DTDElement element=dt.getDTDElement("Addressbook");
		// Every nested check must hold; any miss leaves pass false and fails the one assertion.
		if(element!=null)
		{
			ChildDTDElementList childList=element.getChildList();
			if(childList!=null && childList.size()==1)
			{
				ChildDTDElement child=childList.getChildDTDElement(0);
				// The + follows the group, so the child itself is still expected to occur exactly
				// once.
				if(child.getMinimumCount()==1 &&
					child.getMaximumCount()==1)
				{
					DTDAttributeList attList=
						element.getDTDAttributes();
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
											if(att.getDefaultValue().
												equals("Default attribute"))
											{
												// Now the Entities
												NamedNodeMap ents=
													dt.getEntities();
												// Expects entities in declaration order, with
												// TestEntity1 first.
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
		MyDocumentType stored=(MyDocumentType)domImp.getNodeStore().loadNode(((MyNode)doc.getDoctype()).getIdentifier());
		assertEquals("c",stored.getDTDElement("a").getDTDAttributes().getDTDAttribute(0).getDefaultValue());
	}

	public static Test Suite()
	{
		TestSuite suite=new TestSuite();
		suite.addTest(new TestDTDParser("testDTDDefaultDTDParser"));
		suite.addTest(new TestDTDParser("testAttributeListsAreStored"));
		return suite;
	}

	public static void main(String[] args)
	{
		// The class is looked up by name once and cached in testDTDParserClass.
		TestRunner.run((testDTDParserClass==null)
			?testDTDParserClass=loadClass("au.com.pridetra.diskDOM.dtdParser.TestDTDParser")
			:testDTDParserClass);
	}
	// Statics
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			// Rethrown as an Error so callers need not handle the checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
