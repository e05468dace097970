// Stand-in for the Wireless Messaging API (JSR 205), which no registry serves: the members this project calls.
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
