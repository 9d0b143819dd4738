/*
 * Times how long an identifier list store takes to create lists and fill them with integer
 * identifiers. The timing runs for 1000 lists and then for 10000 lists on the same store, so the
 * second run starts with the first run's lists already present. It then prints both times and a
 * scaling ratio.
 */
package au.com.pridetra.diskDOM.highLevelTests;

import au.com.pridetra.diskDOM.MyDOMImplementation;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.identifier.IdentifierListStore;
import au.com.pridetra.diskDOM.identifier.IntIdentifier;

import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

public class TimeIdentifierListStore
{
  public static int createIdentifierLists( IdentifierListStore listStore, int noLists )
    throws Exception
  {
    Calendar startTimeCal = Calendar.getInstance();
    long startTime = startTimeCal.getTimeInMillis();
    IdentifierList totalList = listStore.createIdentifierList();
    for ( int i=0; i<noLists; i++ )
    {
      IdentifierList list = listStore.createIdentifierList();
      // List i gets i%10 entries, so list sizes cycle through 0 to 9 and 1000 lists add 4500
      // identifiers in all.
      int listSize = i%10;
      for ( int j=0; j<listSize; j++)
      {
        IntIdentifier id = new IntIdentifier(i);
        list.add(id);
        // Every identifier also goes into one shared total list, which is read at position j after
        // each add.
        totalList.add(id);
        totalList.get(j);
      }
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
      myDocBuilder.newDocument();
      MyDOMImplementation impl = (MyDOMImplementation)myDocBuilder.getDOMImplementation();
      IdentifierListStore listStore = impl.getIdentifierListStore();

      int time1 = createIdentifierLists(listStore, 1000);

      System.out.println( "Time1 = " + time1 );

      int time2 = createIdentifierLists(listStore, 10000);

      System.out.println( "Time2 = " + time2 );

      // Time2 is divided by 10 as an int before the float division, so time2 = 95 and time1 = 8
      // give 9 / 8 = 1.125; a value near 1 means ten times the lists took about ten times as long.
      float slowDown = (float)(time2 / 10) / time1;

      System.out.println( "Slowdown = " + slowDown );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }
}
