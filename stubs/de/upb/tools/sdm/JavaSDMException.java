// Stand-in for the runtime's exception, written for this project: a failed JavaSDM.ensure throws it.
package de.upb.tools.sdm;

/** Unchecked, since the rule methods catch it around blocks that never call ensure. */
public class JavaSDMException extends RuntimeException {
}
