/*
 * Times appending strings to the implementation's string store. The timing appends 10000 strings
 * and then 100000 into the same store. It then prints both times and a scaling ratio.
 */
package au.com.pridetra.diskDOM.highLevelTests;

import au.com.pridetra.diskDOM.MyDOMImplementation;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;
import au.com.pridetra.diskDOM.stringStore.StringStore;

import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

public class TimeStringStore
{
  public static int appendStrings( StringStore stringStore, int noStrings )
    throws Exception
  {
    Calendar startTimeCal = Calendar.getInstance();
    long startTime = startTimeCal.getTimeInMillis();
    for ( int i=0; i<noStrings; i++ )
    {
      String str = "";
      // The length depends on noStrings, not i, so every string in a run is the same: 10000%64
      // gives 16 characters, and 100000%64 gives 32.
      int strSize = noStrings%64;
      for ( int j=0; j<strSize; j++)
      {

        // Characters count upward from 'A', so a 16-character string runs from 'A' to 'P'.
        str += (char)(j+65);
      }

      stringStore.appendString(str);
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
      StringStore stringStore = impl.getStringStore();

      int time1 = appendStrings(stringStore, 10000);

      System.out.println( "Time1 = " + time1 );

      int time2 = appendStrings(stringStore, 100000);

      System.out.println( "Time2 = " + time2 );

      // With time2 = 95 and time1 = 8, the int division gives 9 and the printed ratio is 1.125.
      float slowDown = (float)(time2 / 10) / time1;

      System.out.println( "Slowdown = " + slowDown );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
  }
}
