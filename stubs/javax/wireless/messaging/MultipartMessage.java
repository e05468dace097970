// Stand-in for the Wireless Messaging API (JSR 205), which no registry serves: the members this project calls.
package javax.wireless.messaging;

public interface MultipartMessage extends Message {
    void addMessagePart(MessagePart part);

    MessagePart[] getMessageParts();

    String getSubject();

    void setSubject(String subject);
}
