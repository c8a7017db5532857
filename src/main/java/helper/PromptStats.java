package helper;

/**
 * Count behind MainActivity's overlay-permission prompt, which is due from a count of 7.
 */
public class PromptStats {
    private static int count = 0;

    public static boolean isEnabled() {
        return true;
    }

    public static int getCount() {
        return count;
    }
}
