package unnamed;

/**
 * One chat bubble: avatar, text and side (0 = incoming on the left, 1 = sent on the right).
 */
public class ChatMessage {
    private int imageResId;
    private String content;
    private int type;

    public ChatMessage(int imageResId, String content, int type) {
        this.imageResId = imageResId;
        this.content = content;
        this.type = type;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }
}
