package helper;

/**
 * How many times ReviewPrompt has shown the rate prompt. MainActivity's overlay-permission
 * prompt is due from a count of 7.
 */
public class PromptStats {
    private static int count = 0;

    public static boolean isEnabled() {
        return true;
    }

    public static int getCount() {
        return count;
    }

    static void addCount() {
        count++;
    }
}
