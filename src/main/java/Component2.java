/**
 * Abstract type with no members.
 */
public abstract class Component2 {
}
