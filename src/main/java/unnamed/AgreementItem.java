package unnamed;

/**
 * One paragraph of the user agreement: its type code, text and text size.
 */
public class AgreementItem {

    private String type;
    private String text;
    private float textSize;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
