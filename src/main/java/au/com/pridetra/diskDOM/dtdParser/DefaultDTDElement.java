/*
 * Stores one element declaration whose shape depends on the constructor used: a name with a child
 * list, a name with a data type, or all three; the attribute list is attached afterwards through
 * setAttributes.
 */
package au.com.pridetra.diskDOM.dtdParser;

import java.io.Serializable;

public class DefaultDTDElement
	implements DTDElement, Serializable
{
	// Variables
	protected String name			=null;
	protected ChildDTDElementList childList	=null;
	protected int dataType			=DTDDataTypes.NO_DATA_TYPE;
	protected DTDAttributeList attributes	=null;

	public DefaultDTDElement(String n, ChildDTDElementList list)
	{
		this.name=n;
		childList=list;
	}

	public DefaultDTDElement(String n, int d)
	{
		this.name=n;
		dataType=d;
	}

	public DefaultDTDElement(
		String n,
		int d,
		ChildDTDElementList list)
	{
		this.name=n;
		dataType=d;
		childList=list;
	}

	public void setAttributes(DTDAttributeList list)
	{
		attributes=list;
	}

	// Methods
	public String getName()
	{
		return name;
	}

	public boolean hasChildren()
	{
		// True whenever a list object was passed in, even an empty one; the constructor that takes
		// only a data type leaves it null, so this gives false.
		return (childList!=null);
	}

	public int getDataType()
	{
		return dataType;
	}

	public ChildDTDElementList getChildList()
	{
		return childList;
	}

	/**
	 * Stays null until setAttributes is called.
	 */
	public DTDAttributeList getDTDAttributes()
	{
		return attributes;
	}

}
