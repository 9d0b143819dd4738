package au.com.pridetra.diskDOM.helpers;

import org.w3c.dom.DOMException;

/**
 * A class for encapsulating error handling. It throws a DOMException and prints a stack trace.
 */
public class ErrorHandler
{
  /**
   * Every DOMException thrown from here carries this same code, so callers can tell errors apart
   * only by message.
   */
  protected static final short DOM_EXCEPTION_NUM = 0;

  /**
   * Prints stack trace and throws DOMException using the specified Exception message.
   */
  public static void throwException(Exception e)
  {
    // The trace is printed first because the DOMException built below keeps only the message, not
    // the original exception.
    e.printStackTrace();
    throw new org.w3c.dom.DOMException(DOM_EXCEPTION_NUM,e.getMessage());
  }

  /**
   * Throws DOMException using the specified message.
   */
  public static void throwException(String message)
  {
      throw new org.w3c.dom.DOMException(DOM_EXCEPTION_NUM,message);
  }
}
