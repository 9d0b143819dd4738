/*
 * ArrayList-backed child list that also records the group's minimum and maximum counts, both 1
 * until set; elements are stored raw and cast back on read.
 */
package au.com.pridetra.diskDOM.dtdParser;

import java.io.Serializable;
import java.util.ArrayList;

public class DefaultChildDTDElementList
	extends ArrayList
	implements ChildDTDElementList, Serializable
{


	// Variables
	protected int min;
	/**
	 * The setters store any int without a check, so NO_MAXIMUM_CHILDREN can be stored as the
	 * maximum.
	 */
	protected int max;

	public DefaultChildDTDElementList()
	{
		super();
		this.min=1;
		this.max=1;
	}

	// Methods
	public ChildDTDElement getChildDTDElement(int index)
	{
		ChildDTDElement element=null;
		int size=super.size();
		// An index out of range, negative included, gives null rather than the
		// IndexOutOfBoundsException that get would throw.
		if(index>=0 && index<size)
		{
			element=(ChildDTDElement)super.get(index);
		}
		return element;
	}

	// Methods
	public void add(ChildDTDElement element)
	{
		super.add(element);
	}

	public int getMinimumCount()
	{
		return min;
	}

	public int getMaximumCount()
	{
		return max;
	}

	public void setMinimumCount(int min)
	{
		this.min=min;
	}

	public void setMaximumCount(int max)
	{
		this.max=max;
	}

}
