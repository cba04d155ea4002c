/**
 * Keeps a start and a revealed count, and reset sets both to zero.
 */
public final class TextProgress {

    public int start, revealed;

    public final void reset() {
        start = 0;
        revealed = 0;
    }
}
