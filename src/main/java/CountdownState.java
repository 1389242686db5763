/**
 * A subclass of KeyHandler that adds no members of its own.
 */
public class CountdownState extends KeyHandler {
}
