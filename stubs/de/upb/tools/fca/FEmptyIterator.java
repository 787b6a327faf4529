// Stand-in for the runtime's empty iterator, written for this project: only the member the library calls.
package de.upb.tools.fca;

import java.util.Collections;
import java.util.Iterator;

public class FEmptyIterator {
	/** An iterator with no elements. */
	public static Iterator get() {
		return Collections.emptyIterator();
	}
}
