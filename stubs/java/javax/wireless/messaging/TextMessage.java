/*
 * Stand-in for the WMA (JSR-120) type javax.wireless.messaging.TextMessage, which MicroEmulator does not serve.
 * Only what the game's SmsSender needs.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
