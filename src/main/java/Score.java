/**
 * Declares no members, so instances carry no state of their own.
 */
public final class Score {
}
