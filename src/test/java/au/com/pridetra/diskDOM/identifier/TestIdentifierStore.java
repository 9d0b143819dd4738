/*
 * Tests an identifier store and an int identifier generator, both working on a simple file system
 * over RAMBlockIO. The testIdentifierStore helper appends two identifiers, reads the first one
 * back, overwrites the second and reads it again, then returns a boolean that a test method
 * asserts. The generator test checks that generators on one shared file system do not hand out the
 * same identifier.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.simpleFileSystem.DefaultSimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.RAMBlockIO;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

public class TestIdentifierStore
  extends TestCase
{
  public TestIdentifierStore( String testName )
  {
    super( testName );
  }
   
  /**
   * Returns false if either read-back does not match. Because it takes a parameter, JUnit 3 does
   * not run it as a test by itself.
   */
  public boolean testIdentifierStore( IdentifierStore store )
    throws Exception
  {
    // put the first identifier in the store and retrieve it
    boolean result = false;
    IntIdentifier id1 = new IntIdentifier( 1 );
    IntIdentifier id2 = new IntIdentifier( 2 );
    IntIdentifier id3 = new IntIdentifier( 3 );
    // Each append returns an IdentifierIdentifier handle, which later get and set calls use to
    // find that entry.
    IdentifierIdentifier identifierIdentifier1 = store.appendIdentifier( id1 );
    IdentifierIdentifier identifierIdentifier2 = store.appendIdentifier( id2 );
    
    if( id1.equals( store.getIdentifier( identifierIdentifier1 ) ) )
    {
      // replace identifier 2 with identifier 3
      store.setIdentifier( identifierIdentifier2, id3 );
      
      if( store.getIdentifier( identifierIdentifier2 ).equals( id3 ) )
        result = true;
    }
    
    return result;
  }
  
  public void testFileIdentifierStore()
    throws Exception
  {
    RAMBlockIO blockIO = new RAMBlockIO(); 
    DefaultSimpleFileSystem fileSystem = new DefaultSimpleFileSystem( blockIO );
    
    assertTrue( testIdentifierStore( 
                  new SimpleFileSystemIdentifierStore( fileSystem ) ) );
  }
  
  /**
   * A generator constructed while another is in use goes on after the identifiers already issued,
   * not from the value saved at an earlier close.
   */
  public void testGeneratorDoesNotRepeatIdentifiers()
    throws Exception
  {
    DefaultSimpleFileSystem fileSystem = new DefaultSimpleFileSystem( new RAMBlockIO() );
    // The first generator issues one identifier and is closed, so the file system holds the state
    // it saved.
    IdentifierGenerator first = new SimpleFileSystemIntIdentifierGenerator( fileSystem );
    first.createIdentifier();
    first.close();
    IdentifierGenerator second = new SimpleFileSystemIntIdentifierGenerator( fileSystem );
    Identifier issued = second.createIdentifier();
    // third is built while second is still open, so it must go on past the identifier second
    // issued and not start again from the state saved when first closed.
    IdentifierGenerator third = new SimpleFileSystemIntIdentifierGenerator( fileSystem );
    assertFalse( issued.equals( third.createIdentifier() ) );
  }

  public static Test suite()
  {
    TestSuite suite = new TestSuite();
 
    suite.addTest( new TestIdentifierStore( "testFileIdentifierStore" ) );
    suite.addTest( new TestIdentifierStore( "testGeneratorDoesNotRepeatIdentifiers" ) );
    
    return suite;
  }
 
  public static void main( String args[] )
  {
    // Runs the suite in JUnit's Swing runner.
    TestRunner.run( TestIdentifierStore.class );
  }
}
