/*
 * Helpers over the fixed array 1 to 9: toIndex maps a digit to its zero-based position, and
 * copyPrefix copies the first entries.
 */
package vast;

public final class IntArrays
{
    public static final int[] DIGITS = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    public static int toIndex(int digit)
    {
        // Zero throws NullPointerException, because throwing null does; 4 gives 3.
        if (digit == 0) {
            throw null;
        }
        return digit - 1;
    }

    public static int[] copyPrefix(int length)
    {
        int[] copy = new int[length];
        // copyPrefix(3) yields {1, 2, 3}, and a length above 9 throws from arraycopy.
        System.arraycopy(DIGITS, 0, copy, 0, length);
        return copy;
    }
}
