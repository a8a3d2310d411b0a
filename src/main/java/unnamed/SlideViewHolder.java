/*
 * Holds one SlideLinearLayout reference through a getter and setter, with no other state.
 */
package unnamed;

import com.taldero.layout.SlideLinearLayout;

public class SlideViewHolder {
    private SlideLinearLayout slideView;

    public SlideLinearLayout getSlideView() {
        return slideView;
    }

    public void setSlideView(SlideLinearLayout slideView) {
        this.slideView = slideView;
    }
}
