/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.core.objects;

/**
 * An object class of a definition.
 */
public interface ObjectClassIF {
}
