package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetUtil
{
    private static Logger log = Logger.getLogger("NetUtil");

    /**
     * Set by the probe in request. 6 means direct, 5 means through the cmwap gateway, 4 means the
     * gateway probe is running, 3 means both probes failed, and 0 means reset. Only 6 and 5 lead
     * to a real request.
     */
    private static int mode = 0;

    /**
     * Constructor
     */
    public NetUtil()
    {
    }

    /**
     * Returns null on IOException. request itself returns null for other failures and for non-200
     * replies.
     */
    public static byte[] post(final String host, final String path, final byte[] request)
    {
        try
        {
            return request(host, path, request, "POST");
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            log.log(0, "msg=post err`err="+e.getMessage());
        }
        return null;
    }

    /**
     * 发送HTTP请求，并返回请求结果
     * CMWAP先发齐数据再读取再断开的同步模式
     *
     * @param data 输入的数据
     * @return 返回服务器端的结果
     */
    private static byte[] request(final String serverIp, final String serverPort, final byte[] data, final String send_way) throws IOException
    {
        // Every call probes again, first direct and then through the gateway. Each probe
        // connection is closed before the real request is opened.
        mode = 0;
        try
        {
            HttpConnection side = null;
            DataInputStream dis = null;
            try
            {
                String url = HttpUtil.toLocal("http://www.vendor.example/");
                side = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                dis = side.openDataInputStream();
                mode = 6;
            }
            catch (final Exception eConnect)
            {
                System.out.println(">>> direct connect failed: " + eConnect.getMessage());
                if (dis != null)
                {
                    dis.close();
                    dis = null;
                }
                if (side != null)
                {
                    side.close();
                    side = null;
                }
                // 判断 cmwap
                mode = 4; // cmwap
                System.out.println("cmwap checking");
                try
                {
                    String url = HttpUtil.toLocal("http://" + "10.0.0.172" + "/");
                    side = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                    // The gateway forwards to the host named in this header.
                    side.setRequestProperty("x-online-host", "www.vendor.example");
                    dis = side.openDataInputStream();
                    mode = 5;
                }
                catch (final Exception eProxy)
                {
                    eProxy.printStackTrace();
                    mode = 3;
                }
                finally
                {
                    if (dis != null)
                    {
                        dis.close();
                        dis = null;
                    }
                    if (side != null)
                    {
                        side.close();
                        side = null;
                    }
                }
            }
            finally
            {
                if (dis != null)
                {
                    dis.close();
                }
                if (side != null)
                {
                    side.close();
                }
            }
        }
        catch (final Exception eConnect)
        {
            eConnect.printStackTrace();
        }

        Runtime.getRuntime().gc();

        if (mode == 6 || mode == 5)
        {
            InputStream is = null;
            OutputStream os = null;
            HttpConnection side = null;

            String path = "";
            if (mode == 6)
            {
                path = HttpUtil.toLocal("http://" + serverIp + serverPort);
            }
            else
            {
                // Through the gateway, the request goes to its port 80, and X-Online-Host names
                // the real host.
                path = HttpUtil.toLocal("http://" + "10.0.0.172" + ":" + 80 + serverPort);
            }

            try
            {
                // 1. connect server
                side = (HttpConnection) Connector.open(path, Connector.READ_WRITE, true);
                if (mode == 5)
                {
                    side.setRequestProperty("X-Online-Host", serverIp);
                }
                // 2. write request data
                side.setRequestMethod(send_way);
                // This compares references. The literal "POST" passed by post matches
                // HttpConnection.POST because equal string constants are interned.
                if (send_way == HttpConnection.POST)
                {
                    os = side.openOutputStream();
                    os.write(data);
                }

                // 网关返回WML页面时重新连接
                String rawContentType = side.getHeaderField("Content-Type");
                if (rawContentType != null)
                {
                    if (rawContentType.indexOf("text/vnd.wap.wml") != -1)
                    {

                        if (side != null)
                        {
                            side.close();
                            side = null;
                        }
                        if (os != null)
                        {
                            os.close();
                            os = null;
                        }

                        side = (HttpConnection) Connector.open(path, Connector.READ_WRITE, true);
                        if (mode == 5)
                        {
                            side.setRequestProperty("X-Online-Host", serverIp);
                            side.setRequestMethod(send_way);
                            if (send_way == HttpConnection.POST)
                            {
                                os = side.openOutputStream();
                                os.write(data);
                            }
                            side.getHeaderField("Content-Type");
                        }
                    } // if no redirect, just skip
                }
                // 3. read response data
                int httpCode = side.getResponseCode();
                // Any status other than 200 returns null without reading the body. The finally
                // block still closes the connection.
                if (httpCode != 200)
                {
                    return null;
                }
                is = side.openInputStream();
                ByteArrayOutputStream result = null;
                result = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count = 0;
                // Reads in 1024-byte chunks until end of stream, so the body is read in full
                // whether or not a length is sent.
                while ((count = is.read(buffer, 0, buffer.length)) != -1)
                {
                    result.write(buffer, 0, count);
                }
                byte[] readData = result.toByteArray();
                result.close();
                is.close();
                is = null;
                side.close();
                side = null;
                return readData;

            }
            catch (final Exception e)
            {
                e.printStackTrace();
                return null;
            }
            finally
            {
                // Closes whatever is still open. Errors while closing are only printed, and gc
                // runs afterwards.
                try
                {
                    if (os != null)
                    {
                        os.close();
                    }
                    if (side != null)
                    {
                        side.close();
                    }
                    if (is != null)
                    {
                        is.close();
                    }
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
                Runtime.getRuntime().gc();
            }
        }
        else
        {
            return null;
        }
    }
}
