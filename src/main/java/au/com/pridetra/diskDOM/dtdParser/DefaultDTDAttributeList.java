/*
 * ArrayList of attribute declarations tagged with the name of the element that owns them; the
 * lookup by name walks the list through the lookup by index, so both see insertion order.
 */
package au.com.pridetra.diskDOM.dtdParser;

import java.io.Serializable;
import java.util.ArrayList;

public class DefaultDTDAttributeList extends ArrayList
	implements DTDAttributeList, Serializable
{
	// Variables
	protected String elementName=null;

	public DefaultDTDAttributeList(String n)
	{
		super();
		elementName=n;
	}

	public DTDAttribute getDTDAttribute(int i)
	{
		DTDAttribute attribute=null;
		int max=super.size();
		// A position out of range, negative included, gives null instead of an exception.
		if(i>=0 && i<max)
		{
			attribute=(DTDAttribute)super.get(i);
		}
		return attribute;
	}

	/**
	 * Linear scan returning the first exact, case-sensitive name match; null when nothing matches
	 * or name is null.
	 */
	public DTDAttribute getDTDAttribute(String name)
	{
		DTDAttribute attribute=null;
		int max=super.size();
		for(int i=0;i<max;i++)
		{
			DTDAttribute candidate=getDTDAttribute(i);
			if(candidate.getName().equals(name))
			{
				attribute=candidate;
				// Stopping at the first hit means a later attribute with the same name is never
				// returned by this lookup.
				break;
			}
		}
		return attribute;
	}

	public void add(DTDAttribute attribute)
	{
		super.add(attribute);
	}

	public String getElementName()
	{
		return elementName;
	}

}
