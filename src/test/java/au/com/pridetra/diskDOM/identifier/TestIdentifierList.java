/*
 * Tests identifier lists kept in a store that sits on a simple file system over in-memory blocks.
 * Each test builds a store, fills one or more lists with IntIdentifier values, then checks sizes
 * and order after adds, removes, inserts and sets. The checkList and createList helpers are fixed
 * at five entries, so tests that use them work with exactly five values. The last test closes the
 * file system, reopens it on the same RAMBlockIO and rebuilds a list from its identifier, so it
 * relies on list contents being kept in that block storage.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.simpleFileSystem.DefaultSimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.RAMBlockIO;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class TestIdentifierList
  extends TestCase
{
  public TestIdentifierList( String testName )
  {
    super( testName );
  }
   
  /**
   * Returns true only when the list holds exactly five entries whose int values match the
   * arguments in order; any other size gives false without reading entries, and an entry that is
   * not an IntIdentifier makes the cast throw.
   */
  protected boolean checkList( IdentifierList list, int valueOne,
                               int valueTwo, int valueThree, int valueFour,
                               int valueFive )
    throws Exception
  {
    boolean result = false;
    
    if( list.size() == 5 )
    {
      IntIdentifier one   = (IntIdentifier)list.get( 0 );
      IntIdentifier two   = (IntIdentifier)list.get( 1 );
      IntIdentifier three = (IntIdentifier)list.get( 2 );
      IntIdentifier four  = (IntIdentifier)list.get( 3 );
      IntIdentifier five  = (IntIdentifier)list.get( 4 );
      
      if( (one.getValue() == valueOne) && (two.getValue() == valueTwo) && 
          (three.getValue() == valueThree) && (four.getValue() == valueFour) && 
          (five.getValue() == valueFive) )
      {
        result = true;
      }
    }
    
    return result;
  }
  
  /**
   * Appends the five values in argument order, so index 0 holds valueOne and index 4 holds
   * valueFive.
   */
  protected IdentifierList createList( IdentifierListStore store, 
                                                      int valueOne, 
                                                      int valueTwo,
                                                      int valueThree,
                                                      int valueFour,
                                                      int valueFive )
    throws Exception
  {
    IdentifierList list = store.createIdentifierList();
                  
    list.add( new IntIdentifier( valueOne ) );
    list.add( new IntIdentifier( valueTwo ) );
    list.add( new IntIdentifier( valueThree ) );
    list.add( new IntIdentifier( valueFour ) ); 
    list.add( new IntIdentifier( valueFive ) );
    
    return list;
  }
  
  /**
   * Each call makes a new RAMBlockIO, so stores from separate calls share no data.
   */
  protected IdentifierListStore createIdentifierListStore()
    throws Exception
  {
    RAMBlockIO blockIO = new RAMBlockIO(); 
    DefaultSimpleFileSystem fileSystem = new DefaultSimpleFileSystem( blockIO );
    
    return new SimpleFileSystemIntIdentifierListStore( fileSystem, null );
  }
  
  public void testOneSmallList()
    throws Exception
  {
    boolean result = false;
    IntIdentifier baseIdentifier = new IntIdentifier( 1 );
    IdentifierListStore store = createIdentifierListStore();
    IdentifierList list = createList( store, 1, 2, 3, 4, 5 );
    
    if( checkList( list, 1, 2, 3, 4, 5 ) )
    {
      // Moves the first entry: removing index 0 leaves 2,3,4,5, and inserting 1 at index 2 puts it
      // before 4, giving 2,3,1,4,5.
      Identifier id = list.get( 0 );
      list.remove( 0 );
      
      if( list.size() == 4 )
      {
        list.insert( 2, id );
        
        if( checkList( list, 2, 3, 1, 4, 5 ) )
          result = true;
      }
    }
        
    store.close();
    assertTrue( result );
  }
  
  public void testThreeSmallLists()
    throws Exception
  {
    boolean result = false;
    IntIdentifier baseIdentifier = new IntIdentifier( 1 );
    IdentifierListStore store = createIdentifierListStore();
    IdentifierList listOne = createList( store, 1, 2, 3, 4, 5 );
    // The three lists share one store and have overlapping values, so the check shows each list
    // keeps its own contents.
    IdentifierList listTwo = createList( store, 6, 7, 8, 9, 10 );
    IdentifierList listThree = createList( store, 9, 8, 7, 6, 5 );

    if( checkList( listOne, 1, 2, 3, 4, 5 ) && 
        checkList( listTwo, 6, 7, 8, 9, 10 ) &&
        checkList( listThree, 9, 8, 7, 6, 5 ) )
    {
      Identifier id = listOne.get( 0 );
      listOne.remove( 0 );
      
      if( listOne.size() == 4 )
      {
        // Only listOne is changed; the other two lists are not checked again after the move.
        listOne.insert( 2, id );
        
        if( checkList( listOne, 2, 3, 1, 4, 5 ) )
          result = true;
      }
    }
        
    store.close();
    assertTrue( result );
  }
  
  public void testOneBigList()
    throws Exception
  {
    boolean result = false;
    IdentifierListStore store = createIdentifierListStore();
    IdentifierList list = store.createIdentifierList();
                  
    // Values 0 to 9999 are added in order, so each index equals its value until something is
    // removed.
    for( int i = 0; i < 10000; i++ )
      list.add( new IntIdentifier( i ) );
    
    if( list.size() == 10000 )
    {
      result = true;
      
      for( int i = 0; i < 10000; i++ )
      {
        if( ((IntIdentifier)list.get( i )).getValue() != i )
        {
          // The loop does not stop at a mismatch, so every wrong index is printed.
          System.out.println( i );
          result = false;
        }
      }
      
      if( result )
      {
        // Removing index 500 shifts only the later entries, so value 123 stays at index 123.
        list.remove( 500 );
        result = false;
      
        if( list.size() == 9999 )
        {
          IntIdentifier id = new IntIdentifier( 123 );
          
          // id is a new object, so the test expects indexOf to find an entry whose value matches
          // it.
          if( list.indexOf( id ) == 123 )
          {
            // Removes by value this time; afterwards the size is 9998 and indexOf gives -1.
            list.remove( id );
            
            if( (list.size() == 9998) && (list.indexOf( id ) == -1) )
            {
              // Inserting at 123 puts the value back where it was, so indexOf returns 123 again.
              list.insert( 123, id );
              
              if( list.indexOf( id ) == 123 )
                result = true;
            }
          }
        }
      }
    }
    
    store.close();
    assertTrue( result );
  }
  
  public void testCreateTwoListButOnlyUseOne()
    throws Exception
  {
    boolean result = false;
    IdentifierListStore store = createIdentifierListStore();
    // Both lists are created before anything is added, and listTwo is filled first, so entries
    // added to one list must not show up in the other.
    IdentifierList listOne = store.createIdentifierList();
    IdentifierList listTwo = store.createIdentifierList();
                  
    listTwo.add( new IntIdentifier( 4 ) );  
    listTwo.add( new IntIdentifier( 5 ) );  
    listTwo.add( new IntIdentifier( 6 ) );  
    
    listOne.add( new IntIdentifier( 1 ) );  
    listOne.add( new IntIdentifier( 2 ) );  
    listOne.add( new IntIdentifier( 3 ) ); 
    
    if( (((IntIdentifier)listOne.get( 0 )).getValue() == 1) &&
        (((IntIdentifier)listOne.get( 1 )).getValue() == 2) &&
        (((IntIdentifier)listOne.get( 2 )).getValue() == 3) &&
        (((IntIdentifier)listTwo.get( 0 )).getValue() == 4) &&
        (((IntIdentifier)listTwo.get( 1 )).getValue() == 5) && 
        (((IntIdentifier)listTwo.get( 2 )).getValue() == 6) )
      result = true;
    
    store.close();
    assertTrue( result );
  }
  
  /**
   * The slow store sets the entry at an index, and its lists survive closing and reopening the
   * file system.
   */
  public void testSlowStoreSetAndReopen()
    throws Exception
  {
    RAMBlockIO blockIO = new RAMBlockIO();
    DefaultSimpleFileSystem fileSystem = new DefaultSimpleFileSystem( blockIO );
    // This store takes the file system as its second argument.
    IdentifierListStore store = new SlowIntIdentifierListStore( null, fileSystem );
    IdentifierList list = createList( store, 1, 2, 3, 4, 5 );
    // set replaces in place: 1,2,3,4,5 becomes 1,42,3,4,4 with the size unchanged.
    list.set( 1, new IntIdentifier( 42 ) );
    list.set( 4, new IntIdentifier( 4 ) );
    assertTrue( checkList( list, 1, 42, 3, 4, 4 ) );
    // After this removal the list holds 42,3,4,4, and that is what must come back after reopening.
    list.remove( 0 );
    store.close();
    fileSystem.close();

    // The file system is reopened on the same blockIO, so it sees only what was written before the
    // close.
    fileSystem = new DefaultSimpleFileSystem( blockIO );
    store = new SlowIntIdentifierListStore( null, fileSystem );
    // A new list is made in the reopened store before the old one is rebuilt, so its entries must
    // not overwrite the old list's storage.
    IdentifierList newList = createList( store, 6, 7, 8, 9, 10 );
    // Rebuilds the earlier list from its stored identifier; adding 5 then gives 42,3,4,4,5.
    list = new IntIdentifierList( store, null, list.getIdentifier() );
    list.add( new IntIdentifier( 5 ) );
    assertTrue( checkList( list, 42, 3, 4, 4, 5 ) );
    assertTrue( checkList( newList, 6, 7, 8, 9, 10 ) );
  }

  /**
   * Tests run through this suite only if they are added here by name.
   */
  public static Test suite()
  {
    TestSuite suite = new TestSuite();
 
    suite.addTest( new TestIdentifierList( "testOneSmallList" ) );
    suite.addTest( new TestIdentifierList( "testThreeSmallLists" ) );
    suite.addTest( new TestIdentifierList( "testOneBigList" ) );
    suite.addTest( new TestIdentifierList( "testCreateTwoListButOnlyUseOne" ) );
    suite.addTest( new TestIdentifierList( "testSlowStoreSetAndReopen" ) );
    
    return suite;
  }
 
  public static void main( String args[] )
  {
    TestRunner.run( TestIdentifierList.class );
  }
}
