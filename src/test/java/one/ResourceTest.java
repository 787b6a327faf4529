/*
 * Unit tests for the single-resource rules giveRulePP and releaseRulePP and for
 * Resource.removeYou, using hand-built processes with no container. Each rule is tested once where
 * it fires and once where it must leave the links unchanged.
 */
package one;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResourceTest {

	@Test
	public void giveRulePPHandsTheReleaseToTheNextProcessAsToken() {
		Process a = new Process(), b = new Process();
		a.setNext(b);
		b.setNext(a);
		Resource r = new Resource();
		r.setReleasedBy(a);
		// In a ring of two, a's release becomes a token of a's next, b.
		r.giveRulePP();
		assertNull(r.getReleasedBy());
		assertSame(b, r.getToken());
	}

	@Test
	public void giveRulePPDoesNotFireInARingOfOne() {
		Process a = new Process();
		// a is its own next; the checks show the rule leaves the release in place and sets no
		// token.
		a.setNext(a);
		Resource r = new Resource();
		r.setReleasedBy(a);
		r.giveRulePP();
		assertSame(a, r.getReleasedBy());
		assertNull(r.getToken());
	}

	@Test
	public void releaseRulePPReleasesFromAHolderRequestingNothingElse() {
		Process p = new Process();
		Resource r = new Resource();
		r.setHeldBy(p);
		// p requests only r itself, which does not stop the release.
		p.addToRequests(r);
		r.releaseRulePP();
		assertNull(r.getHeldBy());
		assertSame(p, r.getReleasedBy());
	}

	@Test
	public void releaseRulePPDoesNotFireWhileTheHolderRequestsAnother() {
		Process p = new Process();
		Resource r = new Resource();
		r.setHeldBy(p);
		// A request for another resource keeps r held.
		p.addToRequests(new Resource());
		r.releaseRulePP();
		assertSame(p, r.getHeldBy());
		assertNull(r.getReleasedBy());
	}

	@Test
	public void removeYouCutsEveryLink() {
		Container c = new Container();
		Process p = new Process(), q = new Process();
		Resource r = new Resource();
		c.addToResources(r);
		// Both processes request r and are blocked by it, and the single-valued ends point at p or
		// q, so removeYou must clear links to both processes.
		for (Process each : new Process[] { p, q }) {
			r.addToRequestedBy(each);
			r.addToBlocks(each);
		}
		r.setToken(p);
		r.setHeldBy(q);
		r.setReleasedBy(p);
		r.removeYou();
		assertEquals(0, c.sizeOfResources());
		assertNull(r.getContainer());
		assertEquals(0, r.sizeOfRequestedBy() + r.sizeOfBlocks());
		assertNull(r.getToken());
		assertNull(r.getHeldBy());
		assertNull(r.getReleasedBy());
		for (Process each : new Process[] { p, q }) {
			assertEquals(0, each.sizeOfRequests() + each.sizeOfBlockedBy() + each.sizeOfTokens() + each.sizeOfHolds() + each.sizeOfReleases());
		}
	}
}
