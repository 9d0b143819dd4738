/*
 * Ordered children of one content-model group, read by index and added in order, plus the group's
 * own minimum and maximum counts, which can be set.
 */
package au.com.pridetra.diskDOM.dtdParser;

public interface ChildDTDElementList
{

	public int size();

	public ChildDTDElement getChildDTDElement(int index);
	public void add(ChildDTDElement element);
	public int getMinimumCount();
	public int getMaximumCount();
	public void setMinimumCount(int min);
	public void setMaximumCount(int max);

}
