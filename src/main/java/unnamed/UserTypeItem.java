package unnamed;

/**
 * A user type in the filter list: shown name and its code (Y/S/M).
 */
public class UserTypeItem {
    private String name;
    private String code;

    public UserTypeItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
