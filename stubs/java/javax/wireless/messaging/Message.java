/*
 * Stand-in for the WMA (JSR-120) type javax.wireless.messaging.Message, which MicroEmulator does not serve.
 * Only what the game's SmsSender needs.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
