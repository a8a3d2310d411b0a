/*
 * Mutable label paired with a selected flag that starts false.
 */
package unnamed;

public class OptionItem {
    public String label;
    public boolean selected = false;
}
