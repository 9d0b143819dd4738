package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IntIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages singleton instances of type MyDOMImplementation
 * 
 */
public class MyDOMImplementationManager
{
	/**
	 * Position in this list at registration time decides the IntIdentifier that addInstance hands
	 * out.
	 */
	protected static List instances = new ArrayList();
	
	/**
	 * Adds the given instance of MyDOMImplementation and returns it's new identifier
	 * in the list of instances.
	 * 
	 * @param instance An instance of MyDOMImplementation
	 * @return The Identifier of the instance
	 */
	public static Identifier addInstance(MyDOMImplementation instance)
	{
		// A new instance gets the lowest number that no registered instance holds, so the first
		// gets 0 and the second gets 1, and a number freed by removeInstance is used again. An
		// instance already present returns its own getIdentifier() instead.
		Identifier identifier = null;
		if(instances.contains(instance) == false) //if the instance is not already in the list
		{
			int freeNumber = 0;
			while(getInstance(new IntIdentifier(freeNumber)) != null)
			{
				freeNumber++;
			}
			instances.add(instance);
			identifier = new IntIdentifier(freeNumber);
		}
		else
		{
			identifier = instance.getIdentifier();
		}
		return identifier;
	}
	
	/**
	 * Searches through the instances that have been added and 
	 * returns the instance with the given identifier. Null is 
	 * returned if the identifier does not match an existing
	 * instance.
	 * 
	 * @param identifier The Identifier of the desired instance
	 * @return An instance of MyDOMImplementation with the given Identifier
	 */
	public static MyDOMImplementation getInstance(Identifier identifier)
	{
		// Compares each instance's getIdentifier() rather than list positions. Returns null when
		// nothing matches.
		MyDOMImplementation instance = null;
		int index = 0;
		int size = instances.size();
		while(index < size)
		{
			MyDOMImplementation testInstance = (MyDOMImplementation)instances.get(index);
			Identifier testIdentifier = testInstance.getIdentifier();
			if(testIdentifier.equals(identifier))
			{
				instance = testInstance;
				index = size;
			}
			else
			{
				index++;
			}
		}
		return instance;
	}
	
	/**
	 * Removes the given instance if it exists
	 * 
	 * @param instance Instance of MyDOMImplementation to remove
	 */
	public static void removeInstance(MyDOMImplementation instance)
	{
		instances.remove(instance);
	}
	
	public static void close() throws MyDOMImplementationException
	{
		// The size is read once. Each pass closes and removes the head. If a close throws, the
		// loop stops and that instance stays registered.
		int size = instances.size();
		for(int i = 0; i < size; i++)
		{
			//each closed instance is removed, so the next one is always first
			MyDOMImplementation myDOMImpl = (MyDOMImplementation)instances.get(0);
			myDOMImpl.close();
			removeInstance(myDOMImpl);
		}
	}
}
