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
		DTDAttribute cde=null;
		int max=super.size();
		if(i>=0 && i<max)
		{
			cde=(DTDAttribute)super.get(i);
		}
		return cde;
	}

	/**
	 * Linear scan returning the first exact, case-sensitive name match; null when nothing matches
	 * or s is null.
	 */
	public DTDAttribute getDTDAttribute(String s)
	{
		DTDAttribute cde=null;
		int max=super.size();
		for(int i=0;i<max;i++)
		{
			DTDAttribute nxtCde=getDTDAttribute(i);
			if(nxtCde.getName().equals(s))
			{
				cde=nxtCde;
				break;
			}
		}
		return cde;
	}

	public void add(DTDAttribute cde)
	{
		super.add(cde);
	}

	public String getElementName()
	{
		return elementName;
	}

}
