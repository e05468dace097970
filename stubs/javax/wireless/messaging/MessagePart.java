// Stand-in for the Wireless Messaging API (JSR 205), which no registry serves: the members this project calls.
package javax.wireless.messaging;

public class MessagePart {
    private final byte[] content;
    private final String mimeType;
    private final String contentId;

    /** Keeps a copy of length bytes of contents from offset; location and encoding are not used here. */
    public MessagePart(byte[] contents, int offset, int length, String mimeType, String contentId,
            String contentLocation, String encoding) {
        content = new byte[length];
        System.arraycopy(contents, offset, content, 0, length);
        this.mimeType = mimeType;
        this.contentId = contentId;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }
}
