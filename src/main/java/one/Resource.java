/*
 * Holds the resource side of the Process links, using the same lazily created sets and guarded
 * setters so both ends stay consistent, and adds two rules. releaseRulePP moves a held resource
 * into its holder's releases when that holder requests no other resource. giveRulePP then clears
 * releasedBy and hands the token to the releaser's next process. Both rules check their
 * preconditions through JavaSDM.ensure and leave everything unchanged when a check fails.
 */
package one;

import de.upb.tools.fca.FEmptyIterator;
import de.upb.tools.fca.FHashSet;
import de.upb.tools.sdm.JavaSDM;
import de.upb.tools.sdm.JavaSDMException;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class Resource {

	/**
	 * Many-to-many with Process.blockedBy; a duplicate add returns false and skips the call back,
	 * which ends the round trip.
	 */
	public boolean addToBlocks(Process process) {
		boolean retval = false;
		if (process != null) {
			if (blocks == null) {
				blocks = new FHashSet();
			}
			retval = blocks.add(process);
			if (retval) {
				process.addToBlockedBy(this);
			}
		}
		return retval;
	}
	public boolean hasInBlocks(Process process) {
		return blocks != null && process != null && blocks.contains(process);
	}
	public Iterator iteratorOfBlocks() {
		return blocks == null ? FEmptyIterator.get() : blocks.iterator();
	}
	public void removeAllFromBlocks() {
		Process value;
		for (Iterator iter = iteratorOfBlocks(); iter.hasNext();) {
			value = (Process) iter.next();
			removeFromBlocks(value);
		}
	}
	public boolean removeFromBlocks(Process process) {
		boolean retval = false;
		if (blocks != null && process != null) {
			retval = blocks.remove(process);
			if (retval) {
				process.removeFromBlockedBy(this);
			}
		}
		return retval;
	}
	public int sizeOfBlocks() {
		return blocks == null ? 0 : blocks.size();
	}

	public Container getContainer() {
		return container;
	}

	/**
	 * Clearing the field before telling the old container means a call back into
	 * setContainer(null) finds no change and stops.
	 */
	public boolean setContainer(Container container) {
		boolean retval = false;
		if (this.container != container) {
			Container old = this.container;
			if (this.container != null) {
				this.container = null;
				old.removeFromResources(this);
			}
			this.container = container;
			if (container != null) {
				container.addToResources(this);
			}
			retval = true;
		}
		return retval;
	}

	public Process getHeldBy() {
		return heldBy;
	}

	/**
	 * Single-valued side of Process.holds: the old holder loses this resource before the new one
	 * gains it.
	 */
	public boolean setHeldBy(Process heldBy) {
		boolean retval = false;
		if (this.heldBy != heldBy) {
			Process old = this.heldBy;
			if (this.heldBy != null) {
				this.heldBy = null;
				old.removeFromHolds(this);
			}
			this.heldBy = heldBy;
			if (heldBy != null) {
				heldBy.addToHolds(this);
			}
			retval = true;
		}
		return retval;
	}

	public Process getReleasedBy() {
		return releasedBy;
	}

	public boolean setReleasedBy(Process releasedBy) {
		boolean retval = false;
		if (this.releasedBy != releasedBy) {
			Process old = this.releasedBy;
			if (this.releasedBy != null) {
				this.releasedBy = null;
				old.removeFromReleases(this);
			}
			this.releasedBy = releasedBy;
			if (releasedBy != null) {
				releasedBy.addToReleases(this);
			}
			retval = true;
		}
		return retval;
	}
	public boolean addToRequestedBy(Process process) {
		boolean retval = false;
		if (process != null) {
			if (requestedBy == null) {
				requestedBy = new FHashSet();
			}
			retval = requestedBy.add(process);
			if (retval) {
				process.addToRequests(this);
			}
		}
		return retval;
	}
	public boolean hasInRequestedBy(Process process) {
		return requestedBy != null && process != null && requestedBy.contains(process);
	}
	public Iterator iteratorOfRequestedBy() {
		return requestedBy == null ? FEmptyIterator.get() : requestedBy.iterator();
	}
	public void removeAllFromRequestedBy() {
		Process value;
		for (Iterator iter = iteratorOfRequestedBy(); iter.hasNext();) {
			value = (Process) iter.next();
			removeFromRequestedBy(value);
		}
	}
	public boolean removeFromRequestedBy(Process process) {
		boolean retval = false;
		if (requestedBy != null && process != null) {
			retval = requestedBy.remove(process);
			if (retval) {
				process.removeFromRequests(this);
			}
		}
		return retval;
	}
	public int sizeOfRequestedBy() {
		return requestedBy == null ? 0 : requestedBy.size();
	}

	public Process getToken() {
		return token;
	}

	/**
	 * Only one process holds the token; the old one is cleared before the new process adds this
	 * resource to its tokens.
	 */
	public boolean setToken(Process token) {
		boolean retval = false;
		if (this.token != token) {
			Process old = this.token;
			if (this.token != null) {
				this.token = null;
				old.removeFromTokens(this);
			}
			this.token = token;
			if (token != null) {
				token.addToTokens(this);
			}
			retval = true;
		}
		return retval;
	}
	/**
	 * Example: released by p1 with p1.getNext() equal to p2, the resource leaves p1's releases and
	 * joins p2's tokens, and any earlier token holder loses it. The equals check rejects a process
	 * that is its own next.
	 */
	public void giveRulePP() {
		try {
			Process releaser;
			Process next;
			releaser = getReleasedBy();
			// A failed ensure jumps to the empty catch below, so the rule is skipped with nothing
			// changed.
			JavaSDM.ensure(releaser != null);
					next = releaser.getNext();
					JavaSDM.ensure(next != null);
					JavaSDM.ensure(!releaser.equals(next));
					if (logger.isDebugEnabled()) {
						logger.debug("giveRulePP: pm: " + (System.nanoTime()));
					}
					setReleasedBy(null);
					setToken(next);
		} catch (JavaSDMException _ourSDMException) {
		}
	}
	public void releaseRulePP() {
		try {
			Process holder;
			holder = getHeldBy();
			JavaSDM.ensure(holder != null);
					boolean otherRequestFound;
					{
						otherRequestFound = false;
						Iterator iter = holder.iteratorOfRequests();
						// Looks for any request of the holder other than this resource; an entry
						// equal to this makes ensure fail in the inner catch, which moves on to
						// the next entry. Example: requests {this} leaves the flag false; {this,
						// r2} sets it true.
						while(!otherRequestFound && iter.hasNext()) {
							try {
								final Resource request = (Resource) iter.next();
								JavaSDM.ensure(!equals(request));
								otherRequestFound = true;
							} catch (JavaSDMException _ourSDMException) {
							}
						}
					}
					// Stops the rule when the holder still waits on another resource.
					JavaSDM.ensure(!otherRequestFound);
					otherRequestFound = false;

					if (logger.isDebugEnabled()) {
						logger.debug("releaseRulePP: pm: " + (System.nanoTime()));
					}
					// Clearing heldBy removes the resource from the holder's holds, and
					// setReleasedBy adds it to the same process's releases.
					setHeldBy(null);
					setReleasedBy(holder);
		} catch (JavaSDMException _ourSDMException) {
		}
	}
	/**
	 * Each step runs through the normal mutators, so container and every process also drop this
	 * resource.
	 */
	public void removeYou() {
		if (getContainer() != null) {
			setContainer(null);
		}
		removeAllFromRequestedBy();
		if (getToken() != null) {
			setToken(null);
		}
		if (getHeldBy() != null) {
			setHeldBy(null);
		}
		if (getReleasedBy() != null) {
			setReleasedBy(null);
		}
		removeAllFromBlocks();
	}

	/**
	 * Used only at debug level to log a nanosecond timestamp when a rule fires.
	 */
	private static Logger logger = Logger.getLogger(Resource.class);
	private FHashSet blocks;
	private Container container;
	private Process heldBy;
	private Process releasedBy;
	private FHashSet requestedBy;
	private Process token;
}
