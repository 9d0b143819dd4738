/*
 * Times building a tree of elements under a new root element in a document. The timing runs with
 * 10000 child chains and then with 100000 in the same document. It then prints both times and a
 * scaling ratio.
 */
package au.com.pridetra.diskDOM.highLevelTests;

import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;

import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TimeNodeStore
{
  public static int createNodes( Document document, int noNodes )
    throws Exception
  {
    Calendar startTimeCal = Calendar.getInstance();
    long startTime = startTimeCal.getTimeInMillis();
    Element topEl = document.createElement("RootElement");
    // The root is attached before the children are built, so each finished chain joins a tree
    // already in the document.
    document.appendChild(topEl);
    for ( int i=0; i<noNodes; i++ )
    {
      Element node = document.createElement("abc");
      // Each child of the root carries a chain of i%10 nested elements, each appended under the
      // previous one, so node 23 gets a chain three deep.
      int noElements = i%10;
      Element tmpEl = node;
      for ( int j=0; j<noElements; j++)
      {
        Element newElement = document.createElement("defgh");
        tmpEl.appendChild(newElement);
        tmpEl = newElement;
        // The attribute goes on nested elements 0, 3 and 6 of each chain.
        if ( j%3 == 0 )
        {
          tmpEl.setAttribute("qwe","rty");
        }
      }
      // The chain is built detached and is attached to the root only once it is complete.
      topEl.appendChild(node);
    }

    Calendar endTimeCal = Calendar.getInstance();
    long endTime = endTimeCal.getTimeInMillis();
    int timeTaken = (int)(endTime - startTime);
    return timeTaken;
  }


  public static void main( String args[] )
  {
    try
    {
      MyDocumentBuilder myDocBuilder = (MyDocumentBuilder)DocumentBuilderFactory.newInstance().newDocumentBuilder();
      Document document = myDocBuilder.newDocument();

      int time1 = createNodes(document, 10000);

      System.out.println( "Time1 = " + time1 );

      int time2 = createNodes(document, 100000);

      System.out.println( "Time2 = " + time2 );

      // Time2 is cut to an int tenth first, so time2 = 95 and time1 = 8 print 1.125.
      float slowDown = (float)(time2 / 10) / time1;

      System.out.println( "Slowdown = " + slowDown );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }
}
