/*
 * One child entry in a content model: its name and its minimum and maximum occurrence counts.
 */
package au.com.pridetra.diskDOM.dtdParser;

public interface ChildDTDElement
{
	/**
	 * Maximum count meaning no upper limit, as a child written with '*' reports.
	 */
	public static final int NO_MAXIMUM_CHILDREN=-1;

	public String getName();
	public int getMinimumCount();
	public int getMaximumCount();
}
