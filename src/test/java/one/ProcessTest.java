/*
 * Unit tests for the two-ended links between processes and resources, and for the next/previous
 * link between processes. Each test sets a link from one end, reads it from the other, and checks
 * that a single-valued end moves when relinked. The last test checks that removeYou cuts every
 * kind of link at once, including container membership and both ring neighbours.
 */
package one;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProcessTest {

	@Test
	public void nextAndPreviousMirrorAndRelinkingClearsTheOldNeighbour() {
		Process a = new Process(), b = new Process(), c = new Process();
		assertTrue(a.setNext(b));
		assertSame(a, b.getPrevious());
		// Setting the same next again returns false.
		assertFalse(a.setNext(b));
		// Setting a as c's previous gives a the next c, and b loses its previous, since a has only
		// one next.
		c.setPrevious(a);
		assertSame(c, a.getNext());
		assertNull(b.getPrevious());
		// b.setPrevious(c) sets c's next to b, mirroring from the other end.
		b.setPrevious(c);
		assertSame(b, c.getNext());
	}

	@Test
	public void requestsAreManyToMany() {
		Process p = new Process(), q = new Process();
		Resource r = new Resource(), s = new Resource();
		assertTrue(p.addToRequests(r));
		p.addToRequests(s);
		// A resource can have several requesters and a process several requests; removing from
		// either end clears both ends.
		assertTrue(r.addToRequestedBy(q));
		assertTrue(r.hasInRequestedBy(p) && s.hasInRequestedBy(p) && q.hasInRequests(r));
		assertEquals(2, r.sizeOfRequestedBy());
		assertTrue(r.removeFromRequestedBy(p));
		assertFalse(p.hasInRequests(r));
		assertTrue(p.removeFromRequests(s));
		assertEquals(0, s.sizeOfRequestedBy());
	}

	@Test
	public void holdsHaveOneHolder() {
		Process p = new Process(), q = new Process();
		Resource r = new Resource();
		assertTrue(p.addToHolds(r));
		assertSame(p, r.getHeldBy());
		// Adding r to q's holds takes it out of p's, since a resource has one holder.
		q.addToHolds(r);
		assertSame(q, r.getHeldBy());
		assertFalse(p.hasInHolds(r));
		assertTrue(q.removeFromHolds(r));
		assertNull(r.getHeldBy());
	}

	@Test
	public void tokensHaveOneOwner() {
		Process p = new Process(), q = new Process();
		Resource r = new Resource();
		assertTrue(p.addToTokens(r));
		assertSame(p, r.getToken());
		// Setting the token from the resource end moves r out of p's tokens.
		r.setToken(q);
		assertTrue(q.hasInTokens(r));
		assertEquals(0, p.sizeOfTokens());
		assertTrue(q.removeFromTokens(r));
		assertNull(r.getToken());
	}

	@Test
	public void releasesHaveOneReleaser() {
		Process p = new Process(), q = new Process();
		Resource r = new Resource();
		assertTrue(p.addToReleases(r));
		assertSame(p, r.getReleasedBy());
		// Releases behave like tokens: setting a new releaser moves r out of p's releases.
		r.setReleasedBy(q);
		assertTrue(q.hasInReleases(r));
		assertEquals(0, p.sizeOfReleases());
		assertTrue(q.removeFromReleases(r));
		assertNull(r.getReleasedBy());
	}

	@Test
	public void blockedByIsManyToMany() {
		Process p = new Process(), q = new Process();
		Resource r = new Resource();
		assertTrue(p.addToBlockedBy(r));
		assertTrue(r.addToBlocks(q));
		assertTrue(r.hasInBlocks(p) && q.hasInBlockedBy(r));
		assertTrue(p.removeFromBlockedBy(r));
		assertFalse(r.hasInBlocks(p));
		assertTrue(r.removeFromBlocks(q));
		assertEquals(0, q.sizeOfBlockedBy());
	}

	@Test
	public void nullOrRepeatedAddReturnsFalse() {
		Process p = new Process();
		Resource r = new Resource();
		p.addToRequests(r);
		p.addToHolds(r);
		p.addToTokens(r);
		p.addToReleases(r);
		p.addToBlockedBy(r);
		// Each of the five link kinds is added once and then repeated. Repeats and null adds
		// return false, so the total stays at one per kind, five in all.
		assertFalse(p.addToRequests(r) || p.addToHolds(r) || p.addToTokens(r) || p.addToReleases(r) || p.addToBlockedBy(r));
		assertFalse(p.addToRequests(null) || p.addToHolds(null) || p.addToTokens(null) || p.addToReleases(null) || p.addToBlockedBy(null));
		assertEquals(5, p.sizeOfRequests() + p.sizeOfHolds() + p.sizeOfTokens() + p.sizeOfReleases() + p.sizeOfBlockedBy());
		// The many-to-many kinds count p once on r's side as well.
		assertEquals(1, r.sizeOfRequestedBy());
		assertEquals(1, r.sizeOfBlocks());
	}

	@Test
	public void removeYouCutsEveryLink() {
		Container c = new Container();
		Process p = new Process(), before = new Process(), after = new Process();
		Resource r = new Resource(), s = new Resource();
		before.setNext(p);
		p.setNext(after);
		// p sits between before and after in the ring and belongs to c, so removeYou has neighbour
		// and container links to cut.
		c.addToProcesses(p);
		for (Resource each : new Resource[] { r, s }) {
			p.addToRequests(each);
			p.addToTokens(each);
			p.addToHolds(each);
			p.addToReleases(each);
			p.addToBlockedBy(each);
		}
		p.removeYou();
		assertNull(before.getNext());
		assertNull(after.getPrevious());
		assertEquals(0, c.sizeOfProcesses());
		assertNull(p.getContainer());
		for (Resource each : new Resource[] { r, s }) {
			assertEquals(0, each.sizeOfRequestedBy() + each.sizeOfBlocks());
			assertNull(each.getToken());
			assertNull(each.getHeldBy());
			assertNull(each.getReleasedBy());
		}
		assertEquals(0, p.sizeOfRequests() + p.sizeOfTokens() + p.sizeOfHolds() + p.sizeOfReleases() + p.sizeOfBlockedBy());
	}
}
