package unnamed;

/**
 * Format checks for what users type in.
 */
public class InputValidator {

    /** Mobile number: 11 digits starting with 1. */
    public static boolean isValidMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    /** Password: letters or digits only. */
    public static boolean isValidPassword(String text) {
        return text != null && text.matches("[0-9A-Za-z]+");
    }

    /** Whole number of digits. */
    public static boolean isNumber(String text) {
        return text != null && text.matches("\\d+");
    }

    /** Number with a decimal part, such as 12.5. */
    public static boolean isDecimal(String text) {
        return text != null && text.matches("\\d+\\.\\d+");
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** Landline number: optional 3-4 digit area code with a dash, then 7-8 digits. */
    public static boolean isTelephone(String text) {
        return text != null && text.matches("(0\\d{2,3}-?)?\\d{7,8}");
    }
}
