// Stand-in for the runtime's hash set, written for this project: only the members the library calls.
package de.upb.tools.fca;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A hash set whose iterator walks a copy of the elements, so callers may add or remove elements,
 * the current one included, while they iterate.
 */
public class FHashSet {
	private final HashSet elements = new HashSet();

	public boolean add(Object element) {
		return elements.add(element);
	}

	public boolean remove(Object element) {
		return elements.remove(element);
	}

	public boolean contains(Object element) {
		return elements.contains(element);
	}

	public int size() {
		return elements.size();
	}

	public Iterator iterator() {
		return new ArrayList(elements).iterator();
	}
}
