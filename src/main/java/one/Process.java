/*
 * Keeps the process side of its links with Resource objects (blocked-by, holds, releases,
 * requests, tokens), its container and its next/previous neighbours, and every change also updates
 * the matching field on the other object so both ends agree. Each set of links is created on the
 * first add, so a null set counts as empty for size, lookup and iteration. A call back to the
 * other side happens only when a set really changed or a single value differs, which is what stops
 * the paired calls from recursing forever. removeYou drops every link through the same methods.
 */
package one;

import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FHashSet;

import java.util.Iterator;

public class Process {

	/**
	 * Null input returns false with no change. A duplicate add makes the set return false, so the
	 * call back to the resource is skipped; this is what ends the round trip when the resource's
	 * addToBlocks calls back here.
	 */
	public boolean addToBlockedBy(Resource resource) {
		boolean retval = false;
		if (resource != null) {
			if (blockedBy == null) {
				blockedBy = new FHashSet();
			}
			retval = blockedBy.add(resource);
			if (retval) {
				resource.addToBlocks(this);
			}
		}
		return retval;
	}
	public boolean hasInBlockedBy(Resource resource) {
		return blockedBy != null && resource != null && blockedBy.contains(resource);
	}
	/**
	 * A process that never had a link gets an empty iterator rather than null, so callers need no
	 * null check.
	 */
	public Iterator iteratorOfBlockedBy() {
		return blockedBy == null ? FEmptyIterator.get() : blockedBy.iterator();
	}
	/**
	 * Each removal also takes this process out of the resource's blocks set.
	 */
	public void removeAllFromBlockedBy() {
		Resource value;
		for (Iterator iter = iteratorOfBlockedBy(); iter.hasNext();) {
			value = (Resource) iter.next();
			removeFromBlockedBy(value);
		}
	}
	/**
	 * Only a removal that actually happened notifies the resource; its removeFromBlocks then calls
	 * back here, finds the resource already gone, gets false and stops.
	 */
	public boolean removeFromBlockedBy(Resource resource) {
		boolean retval = false;
		if (blockedBy != null && resource != null) {
			retval = blockedBy.remove(resource);
			if (retval) {
				resource.removeFromBlocks(this);
			}
		}
		return retval;
	}
	public int sizeOfBlockedBy() {
		return blockedBy == null ? 0 : blockedBy.size();
	}

	public Container getContainer() {
		return container;
	}

	/**
	 * Clearing the field before telling the old container means any call back into
	 * setContainer(null) sees no change and stops. Returns true whenever the value changed,
	 * including a change to null.
	 */
	public boolean setContainer(Container container) {
		boolean retval = false;
		if (this.container != container) {
			Container old = this.container;
			if (this.container != null) {
				this.container = null;
				old.removeFromProcesses(this);
			}
			this.container = container;
			if (container != null) {
				container.addToProcesses(this);
			}
			retval = true;
		}
		return retval;
	}
	/**
	 * Calling setHeldBy(this) moves the resource out of any other process's holds, so a resource
	 * sits in at most one holds set. Example: r held by p1, then p2.addToHolds(r) makes
	 * r.setHeldBy(p2), which calls p1.removeFromHolds(r), leaving r only in p2's set.
	 */
	public boolean addToHolds(Resource resource) {
		boolean retval = false;
		if (resource != null) {
			if (holds == null) {
				holds = new FHashSet();
			}
			retval = holds.add(resource);
			if (retval) {
				resource.setHeldBy(this);
			}
		}
		return retval;
	}
	public boolean hasInHolds(Resource resource) {
		return holds != null && resource != null && holds.contains(resource);
	}
	public Iterator iteratorOfHolds() {
		return holds == null ? FEmptyIterator.get() : holds.iterator();
	}
	public void removeAllFromHolds() {
		Resource value;
		for (Iterator iter = iteratorOfHolds(); iter.hasNext();) {
			value = (Resource) iter.next();
			removeFromHolds(value);
		}
	}
	/**
	 * The resource's setHeldBy(null) calls back into removeFromHolds, which now finds nothing to
	 * remove and returns false.
	 */
	public boolean removeFromHolds(Resource resource) {
		boolean retval = false;
		if (holds != null && resource != null) {
			retval = holds.remove(resource);
			if (retval) {
				resource.setHeldBy(null);
			}
		}
		return retval;
	}
	public int sizeOfHolds() {
		return holds == null ? 0 : holds.size();
	}

	public Process getNext() {
		return next;
	}

	/**
	 * Keeps the chain one-to-one. Example: a.setNext(c) while c's previous is b makes
	 * c.setPrevious(a), which calls b.setNext(null), so b loses c and c points back to a.
	 */
	public boolean setNext(Process next) {
		boolean retval = false;
		if (this.next != next) {
			Process old = this.next;
			if (this.next != null) {
				this.next = null;
				old.setPrevious(null);
			}
			this.next = next;
			if (next != null) {
				next.setPrevious(this);
			}
			retval = true;
		}
		return retval;
	}

	public Process getPrevious() {
		return previous;
	}

	/**
	 * Mirror of setNext; each side clears its own field before calling the other, so the paired
	 * calls end once both fields match.
	 */
	public boolean setPrevious(Process previous) {
		boolean retval = false;
		if (this.previous != previous) {
			Process old = this.previous;
			if (this.previous != null) {
				this.previous = null;
				old.setNext(null);
			}
			this.previous = previous;
			if (previous != null) {
				previous.setNext(this);
			}
			retval = true;
		}
		return retval;
	}
	/**
	 * A resource has a single releasedBy, so adding it here also removes it from the releases of
	 * any other process.
	 */
	public boolean addToReleases(Resource resource) {
		boolean retval = false;
		if (resource != null) {
			if (releases == null) {
				releases = new FHashSet();
			}
			retval = releases.add(resource);
			if (retval) {
				resource.setReleasedBy(this);
			}
		}
		return retval;
	}
	public boolean hasInReleases(Resource resource) {
		return releases != null && resource != null && releases.contains(resource);
	}
	public Iterator iteratorOfReleases() {
		return releases == null ? FEmptyIterator.get() : releases.iterator();
	}
	public void removeAllFromReleases() {
		Resource value;
		for (Iterator iter = iteratorOfReleases(); iter.hasNext();) {
			value = (Resource) iter.next();
			removeFromReleases(value);
		}
	}
	public boolean removeFromReleases(Resource resource) {
		boolean retval = false;
		if (releases != null && resource != null) {
			retval = releases.remove(resource);
			if (retval) {
				resource.setReleasedBy(null);
			}
		}
		return retval;
	}
	public int sizeOfReleases() {
		return releases == null ? 0 : releases.size();
	}
	/**
	 * Many-to-many link: the resource's requestedBy set holds the other end, and only a new entry
	 * triggers the call back.
	 */
	public boolean addToRequests(Resource resource) {
		boolean retval = false;
		if (resource != null) {
			if (requests == null) {
				requests = new FHashSet();
			}
			retval = requests.add(resource);
			if (retval) {
				resource.addToRequestedBy(this);
			}
		}
		return retval;
	}
	public boolean hasInRequests(Resource resource) {
		return requests != null && resource != null && requests.contains(resource);
	}
	public Iterator iteratorOfRequests() {
		return requests == null ? FEmptyIterator.get() : requests.iterator();
	}
	public void removeAllFromRequests() {
		Resource value;
		for (Iterator iter = iteratorOfRequests(); iter.hasNext();) {
			value = (Resource) iter.next();
			removeFromRequests(value);
		}
	}
	public boolean removeFromRequests(Resource resource) {
		boolean retval = false;
		if (requests != null && resource != null) {
			retval = requests.remove(resource);
			if (retval) {
				resource.removeFromRequestedBy(this);
			}
		}
		return retval;
	}
	public int sizeOfRequests() {
		return requests == null ? 0 : requests.size();
	}
	/**
	 * A resource has one token process, so adding it here takes it out of the previous holder's
	 * tokens.
	 */
	public boolean addToTokens(Resource resource) {
		boolean retval = false;
		if (resource != null) {
			if (tokens == null) {
				tokens = new FHashSet();
			}
			retval = tokens.add(resource);
			if (retval) {
				resource.setToken(this);
			}
		}
		return retval;
	}
	public boolean hasInTokens(Resource resource) {
		return tokens != null && resource != null && tokens.contains(resource);
	}
	public Iterator iteratorOfTokens() {
		return tokens == null ? FEmptyIterator.get() : tokens.iterator();
	}
	public void removeAllFromTokens() {
		Resource value;
		for (Iterator iter = iteratorOfTokens(); iter.hasNext();) {
			value = (Resource) iter.next();
			removeFromTokens(value);
		}
	}
	public boolean removeFromTokens(Resource resource) {
		boolean retval = false;
		if (tokens != null && resource != null) {
			retval = tokens.remove(resource);
			if (retval) {
				resource.setToken(null);
			}
		}
		return retval;
	}
	public int sizeOfTokens() {
		return tokens == null ? 0 : tokens.size();
	}
	/**
	 * Every step runs through the normal mutators, so neighbours, container and each resource also
	 * forget this process; afterwards all sizes are zero and the single links are null.
	 */
	public void removeYou() {
		if (getNext() != null) {
			setNext(null);
		}
		if (getPrevious() != null) {
			setPrevious(null);
		}
		if (getContainer() != null) {
			setContainer(null);
		}
		removeAllFromRequests();
		removeAllFromTokens();
		removeAllFromHolds();
		removeAllFromReleases();
		removeAllFromBlockedBy();
	}

	/**
	 * Each set stays null until its first add.
	 */
	private FHashSet blockedBy;
	private Container container;
	private FHashSet holds;
	private Process next;
	private Process previous;
	private FHashSet releases;
	private FHashSet requests;

	private FHashSet tokens;
}
