package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// 发送短信（WMA）：进度以 onValueChanged(id, 0 开始 / -1 发送中 / 1 成功 / 2 失败) 告诉监听者
public final class SmsSender implements Runnable {
    private ByteActionListener listener;
    private byte id;
    private String text;
    private String number;
    private int count;

    public final void setListener(ByteActionListener listener, byte id) {
        this.listener = listener;
        this.id = id;
    }

    public final void send(String text, String number, int count) {
        this.text = text;
        this.number = number;
        this.count = count;
        report((byte) 0);
        new Thread(this).start();
    }

    public final void run() {
        MessageConnection conn = null;
        byte result = 1;
        try {
            conn = (MessageConnection) Connector.open("sms://" + number);
            for (int i = 0; i < count; i++) {
                report((byte) -1);
                TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                msg.setPayloadText(text);
                conn.send(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 2;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
        report(result);
    }

    private void report(byte value) {
        if (listener != null) {
            listener.onValueChanged(id, value);
        }
    }
}
