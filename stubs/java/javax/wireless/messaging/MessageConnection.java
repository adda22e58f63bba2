/*
 * Stand-in for the WMA (JSR-120) type javax.wireless.messaging.MessageConnection, which MicroEmulator does not serve.
 * Connector.open("sms://<number>") returns one (org.microemu.cldc.sms.Connection); each message sent is recorded,
 * number and text, instead of going out over the air: see that class.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
