package unnamed;

/**
 * Format checks for what users type in. Several names serve the same rule.
 */
public class InputValidator {

    /** Mobile number: 11 digits starting with 1. */
    public static boolean isValidMobile(String text) {
        return text != null && text.matches("1\\d{10}");
    }

    public static boolean isValidPhone(String text) {
        return isValidMobile(text);
    }

    public static boolean isValidMobilePhone(String text) {
        return isValidMobile(text);
    }

    public static boolean isMobileNumber(String text) {
        return isValidMobile(text);
    }

    /** Password: letters or digits only. */
    public static boolean isValidPassword(String text) {
        return text != null && text.matches("[0-9A-Za-z]+");
    }

    public static boolean isAlphanumeric(String text) {
        return isValidPassword(text);
    }

    /** Whole number of digits. */
    public static boolean isNumber(String text) {
        return text != null && text.matches("\\d+");
    }

    public static boolean isNumeric(String text) {
        return isNumber(text);
    }

    public static boolean isInteger(String text) {
        return isNumber(text);
    }

    /** Number with a decimal part, such as 12.5. */
    public static boolean isDecimal(String text) {
        return text != null && text.matches("\\d+\\.\\d+");
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    /** Landline number: optional 3-4 digit area code with a dash, then 7-8 digits. */
    public static boolean isTelephone(String text) {
        return text != null && text.matches("(0\\d{2,3}-?)?\\d{7,8}");
    }

    public static boolean isPhoneNumber(String text) {
        return isTelephone(text);
    }
}
