package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PostRequest
        implements Runnable {

    private String url;
    private ByteReceiver callback;
    private byte[] requestBody;
    private byte[] response;
    private int status;

    public final void send(String url, byte[] requestBody, ByteReceiver callback, int id) {
        this.status = 1;
        this.requestBody = requestBody;
        this.url = url;
        this.callback = callback;
        Thread t;
        (t = new Thread(this)).start();
    }

    public final void run() {
        doPost(this.requestBody);
        if (this.callback != null) {
            this.callback.onBytesReceived(this.response, this.status);
        }
    }

    private boolean doPost(byte[] data) {
        DataOutputStream output = null;
        DataInputStream dis = null;
        HttpConnection conn = null;
        try {
            conn = (HttpConnection) Connector.open(HttpUtil.toLocal(this.url), Connector.READ_WRITE, true);
            conn.setRequestMethod(HttpConnection.POST);
            conn.setRequestProperty("accept", "application/octet-stream");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Content-Length", new StringBuffer().append(data == null ? 0 : data.length).toString());
            if (data != null && data.length > 0) {
                output = conn.openDataOutputStream();
                output.write(data);
            }
            dis = conn.openDataInputStream();
            final int code = conn.getResponseCode();
            if (code == HttpConnection.HTTP_OK) {
                this.response = PostRequest.readAll(dis);
            } else {
                System.out.println(new StringBuffer("ResponseCode=").append(code).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    private static byte[] readAll(DataInputStream dis)
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int rlen = 0, _l;
        while (rlen < 300 && (_l = dis.read(buf)) != -1) {
            rlen++;
            baos.write(buf, 0, _l);
        }
        dis.close();
        return baos.toByteArray();
    }
}
