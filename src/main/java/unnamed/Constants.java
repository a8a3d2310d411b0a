package unnamed;

/**
 * App-wide constants.
 */
public class Constants {
    /** Id of the next private-message notification; counted up after each one. */
    public static int MSGID = 1;
}
