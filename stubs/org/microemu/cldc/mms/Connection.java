/*
 * Stand-in for an MMS network, which cannot be had here. MicroEmulator's Connector loads this class
 * for "mms://" addresses. send() delivers on this machine: a summary line on standard output and
 * each part's bytes as a file in <outbox>/<number>/, where the outbox is the system property
 * mms.outbox (default target/outbox).
 */
package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    /**
     * The type is ignored and a multipart message is always returned, unlike the Wireless
     * Messaging API, where the type chooses a text, binary or multipart message and an unknown
     * type throws IllegalArgumentException.
     */
    public Message newMessage(String type) {
        return new Multipart();
    }

    public void send(Message message) throws IOException {
        MultipartMessage mms = (MultipartMessage) message;
        String address = mms.getAddress();
        if (address == null || !address.matches("mms://\\+?[0-9]+")) {
            throw new IOException("not a phone number: " + address);
        }
        File folder = new File(System.getProperty("mms.outbox", "target/outbox"), address.substring(6));
        folder.mkdirs();
        StringBuffer summary = new StringBuffer("MMS to " + address + ", subject " + mms.getSubject());
        MessagePart[] parts = mms.getMessageParts();
        for (int i = 0; i < parts.length; i++) {
            String mime = parts[i].getMIMEType();
            byte[] content = parts[i].getContent();
            summary.append("; " + parts[i].getContentID() + " " + mime + " " + content.length + " bytes");
            FileOutputStream out = new FileOutputStream(
                    new File(folder, parts[i].getContentID() + "." + mime.substring(mime.indexOf('/') + 1)));
            out.write(content);
            out.close();
        }
        System.out.println(summary);
    }

    public void close() {
    }

    private static class Multipart implements MultipartMessage {
        private String address;
        private String subject;
        private final Vector parts = new Vector();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void addMessagePart(MessagePart part) {
            parts.addElement(part);
        }

        public MessagePart[] getMessageParts() {
            MessagePart[] all = new MessagePart[parts.size()];
            parts.copyInto(all);
            return all;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }
}
