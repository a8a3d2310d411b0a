package unnamed;

import com.taldero.pojo.Style;

import java.util.Comparator;

/**
 * Orders the styles of the selected category first; the others keep their order (the sort is stable).
 */
public class CategoryComparator implements Comparator<Style> {
    private final int selectedCategoryId;

    public CategoryComparator(int selectedCategoryId) {
        this.selectedCategoryId = selectedCategoryId;
    }

    @Override
    public int compare(Style lhs, Style rhs) {
        boolean l = lhs.getCategoryId() == selectedCategoryId;
        boolean r = rhs.getCategoryId() == selectedCategoryId;
        return l == r ? 0 : (l ? -1 : 1);
    }
}
