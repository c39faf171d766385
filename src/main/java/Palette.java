/**
 * Shared table of sixteen RGB colour ints for implementing classes.
 */
public abstract interface Palette {
    public static final int[] colors = {
    16777215, 16777215, 16777215, 16777215, 16777215, 0, 0, 16777215,
    16427033, 16777215, 16777215, 16777215, 0, 16427033, 1114, 16777215};
}
