/*
 * Unit tests for the container's link methods and for each rewrite rule, run on small rings inside
 * one container. Each test builds processes with ring and resources with resource, then links them
 * by request, hold, token, release or block. It then calls one or a few rules and asserts which
 * links moved. Several tests check that a rule changes nothing when its pattern does not match, as
 * in a ring of one or an empty container.
 */
package one;

import static org.junit.Assert.*;

import org.junit.Test;

public class ContainerTest {

	/**
	 * JUnit creates a new test instance for each test method, so every test starts from an empty
	 * container.
	 */
	private final Container c = new Container();

	/** n processes in c, each the next of the one before, the last one's next the first. */
	private Process[] ring(int n) {
		Process[] ring = new Process[n];
		for (int i = 0; i < n; i++) {
			ring[i] = new Process();
			// Each process joins c here, so any rule run on c can match every process of the ring.
			c.addToProcesses(ring[i]);
		}
		for (int i = 0; i < n; i++) {
			// The modulo wraps the last index back to 0: for n = 3, ring[2]'s next is ring[0]. For
			// n = 1 the single process becomes its own next, which the ring-of-one tests rely on.
			ring[i].setNext(ring[(i + 1) % n]);
		}
		return ring;
	}

	/**
	 * The resource belongs to c but is linked to no process until the test links it.
	 */
	private Resource resource() {
		Resource r = new Resource();
		c.addToResources(r);
		return r;
	}

	// Links

	@Test
	public void processesLinkBothEnds() {
		Process p = new Process(), q = new Process();
		// Linking from either end sets both: the container's add sets the process's container, and
		// setContainer puts the process into the container's set.
		assertTrue(c.addToProcesses(p));
		assertSame(c, p.getContainer());
		assertTrue(q.setContainer(c));
		assertTrue(c.hasInProcesses(q));
		// A repeated add, a null add and a setContainer to the same container must each return
		// false; the || chain fails the test if any one returns true.
		assertFalse(c.addToProcesses(p) || c.addToProcesses(null) || q.setContainer(c));
		assertEquals(2, c.sizeOfProcesses());
		assertNotNull(c.iteratorOfProcesses().next());
		assertTrue(c.removeFromProcesses(p));
		assertNull(p.getContainer());
		// Setting the container to null takes the process out of the set from the process's end,
		// as removeFromProcesses does from the container's end.
		q.setContainer(null);
		assertFalse(c.hasInProcesses(q));
		assertFalse(c.iteratorOfProcesses().hasNext());
	}

	@Test
	public void resourcesLinkBothEnds() {
		Resource r = new Resource(), s = new Resource();
		assertTrue(c.addToResources(r));
		assertSame(c, r.getContainer());
		assertTrue(s.setContainer(c));
		assertTrue(c.hasInResources(s));
		// These are the same checks as for processes, here on the resources end.
		assertFalse(c.addToResources(r) || c.addToResources(null) || s.setContainer(c));
		assertEquals(2, c.sizeOfResources());
		assertNotNull(c.iteratorOfResources().next());
		assertTrue(c.removeFromResources(r));
		assertNull(r.getContainer());
		s.setContainer(null);
		assertFalse(c.hasInResources(s));
		assertFalse(c.iteratorOfResources().hasNext());
	}

	@Test
	public void removeYouEmptiesBothSets() {
		Process[] ring = ring(2);
		Resource r = resource(), s = resource();
		// removeYou is expected to empty both sets and to clear the container of each former
		// member, processes and resources alike.
		c.removeYou();
		assertEquals(0, c.sizeOfProcesses() + c.sizeOfResources());
		assertNull(ring[0].getContainer());
		assertNull(ring[1].getContainer());
		assertNull(r.getContainer());
		assertNull(s.getContainer());
	}

	// Rules

	@Test
	public void blockedRuleBlocksARequesterByAResourceAnotherHolds() {
		Process[] ring = ring(2);
		Resource r = resource();
		ring[0].addToRequests(r);
		r.setHeldBy(ring[1]);
		// ring[0] requests r while ring[1] holds it, so only the requester, not the holder,
		// becomes blocked by r.
		c.blockedRule();
		assertTrue(ring[0].hasInBlockedBy(r));
		assertFalse(ring[1].hasInBlockedBy(r));
	}

	@Test
	public void blockedRuleAndUnlockRuleLeaveAHolderItsOwnUnblockedResource() {
		Process p = ring(1)[0];
		Resource r = resource();
		p.addToHolds(r);
		p.addToRequests(r);
		// p both holds and requests r; after both rules r blocks nobody and p still holds it.
		c.blockedRule();
		c.unlockRule();
		assertSame(p, r.getHeldBy());
		assertEquals(0, r.sizeOfBlocks());
	}

	@Test
	public void giveRuleGivesOneReleaseToTheNextAsToken() {
		Process[] ring = ring(2);
		Resource r = resource(), s = resource();
		r.setReleasedBy(ring[0]);
		s.setReleasedBy(ring[0]);
		// One call moves exactly one of the two releases. Which of r and s moves is not fixed, so
		// the test reads the moved one from ring[1]'s tokens.
		c.giveRule();
		assertEquals(1, ring[0].sizeOfReleases());
		assertEquals(1, ring[1].sizeOfTokens());
		Resource given = (Resource) ring[1].iteratorOfTokens().next();
		assertNull(given.getReleasedBy());
	}

	@Test
	public void giveRuleParGivesEveryRelease() {
		Process[] ring = ring(2);
		Resource r = resource(), s = resource();
		r.setReleasedBy(ring[0]);
		s.setReleasedBy(ring[0]);
		// The Par form applies the rule to every match, so both releases become tokens of ring[1].
		c.giveRulePar();
		assertEquals(0, ring[0].sizeOfReleases());
		assertSame(ring[1], r.getToken());
		assertSame(ring[1], s.getToken());
	}

	@Test
	public void ringOfOneStopsGiveNewAndPassRules() {
		Process p = ring(1)[0];
		Resource r = resource(), s = resource();
		r.setReleasedBy(p);
		s.setToken(p);
		// In a ring of one, p is its own next; the checks show these four rules leave the release,
		// the token and the process count unchanged.
		c.giveRule();
		c.giveRulePar();
		c.newRule();
		c.passRule();
		assertSame(p, r.getReleasedBy());
		assertNull(r.getToken());
		assertEquals(1, c.sizeOfProcesses());
		assertSame(p, s.getToken());
	}

	@Test
	public void ignoreRuleUnblocksAProcessThatHoldsNothing() {
		Process p = ring(1)[0];
		Resource r = resource();
		p.addToBlockedBy(r);
		// p is blocked by r and holds nothing, so ignoreRule removes the block.
		c.ignoreRule();
		assertFalse(r.hasInBlocks(p));
	}

	@Test
	public void ignoreRuleKeepsTheBlockOfAHolder() {
		Process p = ring(1)[0];
		Resource r = resource();
		p.addToBlockedBy(r);
		// Holding any resource, here an unnamed second one, is enough to keep the block.
		p.addToHolds(resource());
		c.ignoreRule();
		assertTrue(r.hasInBlocks(p));
	}

	@Test
	public void killRuleRemovesANextAndClosesTheRing() {
		Process[] ring = ring(3);
		// From three processes one kill leaves two. The removed process has both neighbour links
		// cleared, and each survivor's next's next is itself, so the two left form a closed ring.
		c.killRule();
		assertEquals(2, c.sizeOfProcesses());
		for (Process p : ring) {
			if (p.getContainer() == null) {
				assertNull(p.getNext());
				assertNull(p.getPrevious());
			} else {
				assertSame(p, p.getNext().getNext());
				assertSame(c, p.getNext().getContainer());
			}
		}
	}

	@Test
	public void killRuleDoesNotFireOnTwoProcesses() {
		Process[] ring = ring(2);
		// With only two processes killRule does not fire, and both next links stay as ring built
		// them.
		c.killRule();
		assertEquals(2, c.sizeOfProcesses());
		assertSame(ring[1], ring[0].getNext());
		assertSame(ring[0], ring[1].getNext());
	}

	@Test
	public void mountRuleGivesANewResourceAsTokenToAProcess() {
		ring(2);
		// The returned array isn't needed: mountRule is expected to create one resource in c and
		// make some process of c its token owner.
		c.mountRule();
		assertEquals(1, c.sizeOfResources());
		Resource r = (Resource) c.iteratorOfResources().next();
		assertNotNull(r.getToken());
		assertSame(c, r.getToken().getContainer());
	}

	@Test
	public void mountRuleAndTakeRulePPDoNothingInAnEmptyContainer() {
		// With no processes mountRule creates nothing, and takeRulePP returns null when it finds
		// no match.
		c.mountRule();
		assertNull(c.takeRulePP());
		assertEquals(0, c.sizeOfResources());
	}

	@Test
	public void newRuleInsertsAProcessIntoTheRing() {
		Process[] ring = ring(2);
		c.newRule();
		assertEquals(3, c.sizeOfProcesses());
		// Three steps along next from ring[0] lead back to ring[0], and at each step previous
		// points back. The new process therefore sits inside the ring with both links kept
		// consistent.
		Process p = ring[0];
		for (int i = 0; i < 3; i++) {
			assertSame(p, p.getNext().getPrevious());
			assertSame(c, p.getContainer());
			p = p.getNext();
		}
		assertSame(ring[0], p);
	}

	@Test
	public void passRulePassesATokenItsProcessDoesNotRequest() {
		Process[] ring = ring(2);
		Resource r = resource();
		r.setToken(ring[0]);
		// ring[0] owns r's token without requesting r, so passRule moves the token on to ring[0]'s
		// next.
		c.passRule();
		assertSame(ring[1], r.getToken());
		assertEquals(0, ring[0].sizeOfTokens());
	}

	@Test
	public void passRuleKeepsARequestedToken() {
		Process[] ring = ring(2);
		Resource r = resource();
		r.setToken(ring[0]);
		ring[0].addToRequests(r);
		// Once the owner requests r, passRule leaves the token with it.
		c.passRule();
		assertSame(ring[0], r.getToken());
	}

	@Test
	public void releaseRuleReleasesOneHeldResource() {
		Process p = ring(1)[0];
		Resource r = resource(), s = resource();
		p.addToHolds(r);
		p.addToHolds(s);
		// One call releases one resource: of the two held, one moves to releases and loses its
		// holder, and one stays held.
		c.releaseRule();
		assertEquals(1, p.sizeOfHolds());
		Resource released = (Resource) p.iteratorOfReleases().next();
		assertNull(released.getHeldBy());
		assertEquals(1, p.sizeOfReleases());
	}

	@Test
	public void releaseRuleDoesNotFireWhileTheHolderRequests() {
		Process p = ring(1)[0];
		Resource r = resource();
		p.addToHolds(r);
		// A request for another resource keeps p from releasing, under both the single and the Par
		// form.
		p.addToRequests(resource());
		c.releaseRule();
		c.releaseRulePar();
		assertSame(p, r.getHeldBy());
		assertNull(r.getReleasedBy());
	}

	@Test
	public void releaseRuleParReleasesEveryHeldResource() {
		Process p = ring(1)[0];
		Resource r = resource(), s = resource();
		p.addToHolds(r);
		p.addToHolds(s);
		// The Par form releases every held resource and records p as releaser of each.
		c.releaseRulePar();
		assertEquals(0, p.sizeOfHolds());
		assertSame(p, r.getReleasedBy());
		assertSame(p, s.getReleasedBy());
	}

	@Test
	public void releaseStarRuleReleasesARequestedResourceFromAHolderOfTwo() {
		Process[] ring = ring(2);
		Resource r = resource(), s = resource();
		ring[1].addToHolds(r);
		ring[1].addToHolds(s);
		ring[0].addToRequests(r);
		// ring[1] holds r and s while ring[0] requests r, so releaseStarRule releases the
		// requested r and leaves s held.
		c.releaseStarRule();
		assertNull(r.getHeldBy());
		assertSame(ring[1], r.getReleasedBy());
		assertSame(ring[1], s.getHeldBy());
	}

	@Test
	public void requestRuleMakesAProcessWithoutRequestsRequest() {
		Process p = ring(1)[0];
		Resource r = resource();
		// With one process and one resource, the only possible match makes p request r.
		c.requestRule();
		assertTrue(r.hasInRequestedBy(p));
	}

	@Test
	public void requestRuleSkipsAProcessThatRequestsAnother() {
		Process p = ring(1)[0];
		Resource r = resource(), s = resource();
		// p already requests s, so requestRule skips p and r stays unrequested.
		p.addToRequests(s);
		p.addToHolds(s);
		c.requestRule();
		assertFalse(p.hasInRequests(r));
	}

	@Test
	public void requestSimpleRuleRequestsOneOwnToken() {
		Process p = ring(1)[0];
		resource().setToken(p);
		resource().setToken(p);
		// Two tokens and one call give exactly one request, and the requested resource is one of
		// p's tokens.
		c.requestSimpleRule();
		assertEquals(1, p.sizeOfRequests());
		assertTrue(p.hasInTokens((Resource) p.iteratorOfRequests().next()));
	}

	@Test
	public void requestSimpleRuleParRequestsEveryOwnToken() {
		Process p = ring(1)[0];
		Resource r = resource(), s = resource();
		r.setToken(p);
		s.setToken(p);
		c.requestSimpleRulePar();
		assertTrue(p.hasInRequests(r) && p.hasInRequests(s));
	}

	@Test
	public void requestStarRuleRequestsWhatThePreviousHolds() {
		Process[] ring = ring(2);
		Resource r = resource(), s = resource();
		ring[1].addToHolds(r);
		ring[0].addToHolds(s);
		// In a ring of two each process is the other's previous. The xor and the total of one show
		// the rule made exactly one of the two possible requests.
		c.requestStarRule();
		assertTrue(ring[1].hasInRequests(s) ^ ring[0].hasInRequests(r));
		assertEquals(1, r.sizeOfRequestedBy() + s.sizeOfRequestedBy());
	}

	@Test
	public void takeRuleTakesOneRequestedResourceWhoseTokenItHas() {
		Process p = ring(1)[0];
		for (int i = 0; i < 2; i++) {
			Resource r = resource();
			r.setToken(p);
			p.addToRequests(r);
		}
		// p owns both tokens and requests both resources. One call makes p hold one, clears that
		// token and drops that request, leaving one request.
		c.takeRule();
		assertEquals(1, p.sizeOfHolds());
		Resource taken = (Resource) p.iteratorOfHolds().next();
		assertNull(taken.getToken());
		assertFalse(p.hasInRequests(taken));
		assertEquals(1, p.sizeOfRequests());
	}

	@Test
	public void takeRuleLeavesAnotherProcessesToken() {
		Process[] ring = ring(2);
		Resource r = resource();
		// The token belongs to ring[1], not to the requester, so no take form moves r.
		r.setToken(ring[1]);
		ring[0].addToRequests(r);
		c.takeRule();
		c.takeRulePar();
		assertNull(c.takeRulePP());
		assertNull(r.getHeldBy());
		assertSame(ring[1], r.getToken());
		assertTrue(ring[0].hasInRequests(r));
	}

	@Test
	public void takeRulePPTakesAndReturnsTheResource() {
		Process p = ring(1)[0];
		Resource r = resource();
		r.setToken(p);
		p.addToRequests(r);
		// takeRulePP returns the resource it took, besides linking it as held.
		assertSame(r, c.takeRulePP());
		assertSame(p, r.getHeldBy());
		assertNull(r.getToken());
		assertFalse(p.hasInRequests(r));
	}

	@Test
	public void takeRuleParTakesEveryRequestedResourceWhoseTokenItHas() {
		Process p = ring(1)[0];
		Resource r = resource(), s = resource();
		for (Resource each : new Resource[] { r, s }) {
			each.setToken(p);
			p.addToRequests(each);
		}
		// The Par form takes every match, emptying both p's requests and its tokens.
		c.takeRulePar();
		assertEquals(0, p.sizeOfRequests() + p.sizeOfTokens());
		assertSame(p, r.getHeldBy());
		assertSame(p, s.getHeldBy());
	}

	@Test
	public void unlockRuleReleasesAHeldResourceThatBlocksItsHolder() {
		Process p = ring(1)[0];
		Resource r = resource();
		p.addToHolds(r);
		p.addToBlockedBy(r);
		// p holds r and is blocked by r. unlockRule frees r, removes the block and records p as
		// releaser.
		c.unlockRule();
		assertNull(r.getHeldBy());
		assertFalse(r.hasInBlocks(p));
		assertSame(p, r.getReleasedBy());
	}

	@Test
	public void unmountRuleRemovesATokenResource() {
		Process p = ring(1)[0];
		Resource r = resource();
		r.setToken(p);
		// Removing the token resource from c also drops it from p's tokens.
		c.unmountRule();
		assertEquals(0, c.sizeOfResources());
		assertEquals(0, p.sizeOfTokens());
	}

	@Test
	public void waitingRuleMovesABlockFromTheHolderToARequester() {
		Process[] ring = ring(2);
		Resource r = resource(), b = resource();
		ring[0].addToHolds(r);
		ring[0].addToBlockedBy(b);
		ring[1].addToRequests(r);
		// ring[0] holds r and is blocked by b while ring[1] requests r, so the block by b moves
		// from the holder to the requester.
		c.waitingRule();
		assertTrue(b.hasInBlocks(ring[1]));
		assertFalse(b.hasInBlocks(ring[0]));
	}
}
