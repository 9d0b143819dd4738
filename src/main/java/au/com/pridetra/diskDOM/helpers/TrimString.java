/*
 * Strips characters at or below a space from both ends of a string in two passes, leading then
 * trailing; null and empty input come back unchanged.
 */
package au.com.pridetra.diskDOM.helpers;

/**
 * Removes leading and trailing characters that are at or below a space.
 */
public class TrimString
{
  public static String trimString( String string )
  {
    if ( string != null )
    {
      int len = string.length();

      if (len > 0)
      {
        int st = 0;
        int leading = 0;

        while (st < len)
        {
          if (string.charAt(st) <= ' ')
          {
            st++;
            leading++;
          }
          else
          {
            st = len;
          }
        }

        // When every character is blank, leading equals len and the result is empty; for "  ab "
        // leading is 2, leaving "ab ".
        if (leading < len)
        {
          string = string.substring(leading);
        }
        else
        {
          string = "";
        }

        len = string.length();
        int index = len-1;

        // The trailing pass shrinks len from the end, so "ab " stops at len 2 and gives "ab".
        while (index >= 0)
        {
          if (string.charAt(index) <= ' ')
          {
            index--;
            len--;
          }
          else
          {
            index = -1;
          }
        }

        if (len > 0)
        {
          string = string.substring(0, len);
        }
      }
    }

    return string;
  }
}
