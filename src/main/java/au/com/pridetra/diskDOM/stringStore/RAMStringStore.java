package au.com.pridetra.diskDOM.stringStore;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IntIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A very simple RAM based string store.  The strings are stored in a
 * list with an associated list of ints as identifiers.
 */
public class RAMStringStore implements StringStore
{
	/**
	 * List of identifier instances in the store.
	 */
	protected List identifiers = new ArrayList();

	/**
	 * List of strings in the store.
	 */
	protected List strings = new ArrayList();

	/**
	 * Represents the latest identifier allocated.
	 */
	int count = 0;

	/**
	 * Returns the index of the given identifier instance in the identifiers
	 * list.  
	 * @param identifier The identifier to find the index of.
	 * @return The index of the identifier or -1 if not found.
	 */
	protected int indexOf (Identifier identifier)
	{
		int result = -1;
		for (int loop = 0, size = identifiers.size(); loop < size; loop++) {
			if (identifiers.get(loop).equals(identifier)) {
				result = loop;
				// Setting the counter to the size ends the loop at the first match.
				loop = size;
			}
		}

		return result;
	}
	
	public Identifier appendString(String string)
		throws StringStoreException
	{
		// The counter is incremented first, so the first identifier is 1. Identifiers keep rising
		// and are never handed out twice.
		count++;
		IntIdentifier result = new IntIdentifier(count);
		identifiers.add(result);
		strings.add(string);

		return result;
	}

	public void setString(Identifier identifier, String string)
		throws StringStoreException
	{
		int index = indexOf(identifier);

		// An unknown identifier is ignored here. getString returns null for it.
		if (index > -1) 
		{
			strings.set(index, string);
		}
	}

	public String getString(Identifier identifier)
		throws StringStoreException
	{
		String result = null;
		int index = indexOf(identifier);

		if (index > -1) 
		{
			result = (String)strings.get(index);
		}

		return result;
	}

	public void close()
		throws StringStoreException
	{
	}

}
