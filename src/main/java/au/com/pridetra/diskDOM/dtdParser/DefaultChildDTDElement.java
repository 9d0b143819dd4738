package au.com.pridetra.diskDOM.dtdParser;

import java.io.Serializable;

/**
 * One entry of a child element list, such as b in "(a, b?)": its name and how often it may occur.
 * Serializable, since the document type is stored whole with its DTD elements.
 */
public class DefaultChildDTDElement
	implements ChildDTDElement, Serializable
{

	protected String name		=null;
	protected int minimumCount	=1;
	protected int maximumCount	=1;

	public DefaultChildDTDElement(
		String n,
		int min,
		int max)
	{
		this.name=n;
		this.minimumCount=min;
		this.maximumCount=max;
	}

	public String getName()
	{
		return name;
	}

	public int getMinimumCount()
	{
		return minimumCount;
	}

	public int getMaximumCount()
	{
		return maximumCount;
	}

}
