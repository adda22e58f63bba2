/*
 * Stand-in for the phone's SMS service (WMA, JSR-120), which MicroEmulator does not serve.
 * MicroEmulator's Connector opens "sms://<number>[:port]" through this class. Nothing goes out: every message sent
 * is recorded as one line "<number>\t<text>" appended to the file named by the system property "wma.sms.log"
 * (default "sms-sent.txt" in the working directory), and the last one is also kept in the system property
 * "wma.sms.last" ("<number>\t<text>") where a run can read it.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        SmsText msg = new SmsText();
        msg.setAddress(address);
        return msg;
    }

    public void send(Message msg) throws IOException {
        if (address == null) {
            throw new IOException("connection closed");
        }
        String number = msg.getAddress();
        if (number.startsWith("sms://")) {
            number = number.substring(6);
        }
        String text = ((TextMessage) msg).getPayloadText();
        try {
            Thread.sleep(500); // a send returns once the message is on the air, as a phone's does: not before the screen that started it moves on
        } catch (InterruptedException e) {
            throw new IOException("interrupted");
        }
        String line = number + "\t" + (text == null ? "" : text);
        synchronized (Connection.class) {
            Writer w = new OutputStreamWriter(new FileOutputStream(System.getProperty("wma.sms.log", "sms-sent.txt"), true), "UTF-8");
            try {
                w.write(line + "\n");
            } finally {
                w.close();
            }
            System.setProperty("wma.sms.last", line);
        }
    }

    public void close() throws IOException {
        address = null;
    }

    static final class SmsText implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
