package au.com.pridetra.diskDOM;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TestDOM2Methods extends TestCase {

	/** Creates a new instance of TestDOM2Methods */
	public TestDOM2Methods(String s) {
		super(s);
	}
	
	/**
	 * TestRunner collects every public test method by reflection.
	 */
	public static void main(String[] args){
		TestRunner.run(TestDOM2Methods.class);
	}
	
}
