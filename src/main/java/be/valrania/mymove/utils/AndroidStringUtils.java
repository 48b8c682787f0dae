package be.valrania.mymove.utils;

/**
 * A holder of static string helpers; the private constructor stops anyone from creating an
 * instance.
 */
public final class AndroidStringUtils {

    private AndroidStringUtils() {
    }

    /**
     * The number in decimal, left-padded with zeros to at least length digits: (5, 2) gives "05",
     * (12, 2) gives "12".
     */
    public static String getNumberWithZeros(int number, int length) {
        StringBuilder result = new StringBuilder(String.valueOf(number));
        // A number already at least length digits long is returned unchanged, and a length of zero
        // or less adds nothing.
        while (result.length() < length) {
            result.insert(0, '0');
        }
        return result.toString();
    }
}
