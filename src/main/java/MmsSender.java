/*
 * Sends the parts gathered in an MmsComposer as one multipart message on its own thread, then
 * reports the outcome through the composer's flags. Parts must be added before the thread starts,
 * because run reads the list at send time.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

final class MmsSender extends Thread {

    private final String phoneNumber;
    private final String subject;
    private final MmsComposer composer;

    MmsSender(MmsComposer composer, String phoneNumber, String subject) {
        this.composer = composer;
        this.phoneNumber = phoneNumber;
        this.subject = subject;
    }

    /**
     * 发送彩信
     */
    public final void run() {
        try {
            String address = "mms://" + phoneNumber;
            MessageConnection messageConnection = (MessageConnection) Connector.open(address);
            MultipartMessage multipartMessage = (MultipartMessage) messageConnection.newMessage("multipart");

            multipartMessage.setAddress(address);
            // Parts are attached in the order they were added.
            for (int i = 0; i < composer.parts.size(); ++i) {
                multipartMessage.addMessagePart((MessagePart) composer.parts.elementAt(i));
            }
            multipartMessage.setSubject(subject + "—《发泄吧》提供");
            messageConnection.send(multipartMessage);
            messageConnection.close();
        } catch (Exception e) {
            // Any failure while opening, building or sending marks the send as unsuccessful.
            composer.success = false;
        }

        // Set after both success and failure, so a caller polling done always sees the attempt
        // end.
        composer.done = true;
    }
}
