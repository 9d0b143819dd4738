package au.com.pridetra.diskDOM.helpers;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An object to represent an empty NodeList.
 */
public class EmptyNodeList implements NodeList
{
  /**
   * Constructor.
   */
  public EmptyNodeList()
  {
  }

  /**
   * Returns the item requested. Will always be <CODE>null</CODE> for an empty NodeList.
   */
  public Node item(int index)
  {
    // Any index, including negative or out-of-range ones, yields null because this list never
    // holds a node.
    return null;
  }

  /**
   * Returns the length of the NodeList. Will always be zero.
   */
  public int getLength()
  {
    return 0;
  }
}
