/**
 * A final subclass of CountdownState that adds no members of its own.
 */
public final class Dispatcher extends CountdownState {
}
