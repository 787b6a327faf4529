// Stand-in for the runtime's pattern-matching helper, written for this project: only the member the library calls.
package de.upb.tools.sdm;

public class JavaSDM {
	/** Returns when the condition holds; otherwise throws, which ends the current match attempt. */
	public static void ensure(boolean condition) {
		if (!condition) {
			throw new JavaSDMException();
		}
	}
}
