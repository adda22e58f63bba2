package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PaymentClient
        implements Runnable {
    public static final byte IDLE = 0, TO_REDIRECT = 1, SENT_REDIRECT = 2, WAIT_REDIRECT = 3, RECV_REDIRECT = 4;
    public static final byte TO_CONFIRM = 5, SENT_CONFIRM = 6, RECV_CONFIRM = 7, DONE = 8;
    private byte state;
    private static String lineSeparator = "\n";
    private String baseUrl, requestPath, payHost, payPath, message = "";
    private boolean ready = false;

    public PaymentClient() {
        this.state = IDLE;
    }

    public final String getMessage() {
        if (this.message == null) {
            return "";
        }

        return this.message;
    }

    public final byte getState() {
        return this.state;
    }

    private static boolean isBlank(String string) {
        return ((string == null) || string.equals("") || string.equals("null"));
    }

    public final void requestPayment(String itemCode, String channelID, String cchannel, String eif) {
        if (this.state != IDLE) {
            this.message = "正在支付。。。";
            System.out.println(this.message);
            return;
        }
        this.clearFields();
        this.state = TO_REDIRECT;
        String domain = "http://fee.example:8018/";
        StringBuffer sb = new StringBuffer();
        sb.append("ChargeCenter/clientReq.do?");
        {
            StringBuffer fieldName = new StringBuffer("productCode=");
            fieldName.append(itemCode);
            sb.append(fieldName.toString());
        }
        {
            StringBuffer fieldName = new StringBuffer("&channel=");
            fieldName.append(channelID);
            sb.append(fieldName.toString());
        }
        {
            StringBuffer fieldName = new StringBuffer("&cchannel=");
            fieldName.append(cchannel);
            sb.append(fieldName.toString());
        }
        {
            StringBuffer fieldName = new StringBuffer("&eif=");
            fieldName.append(eif);
            sb.append(fieldName.toString());
        }

        this.requestPath = sb.toString();
        this.baseUrl = domain;
        this.message = domain;
        this.state = SENT_REDIRECT;
        if (this.state == SENT_REDIRECT) {
            this.state = WAIT_REDIRECT;
            new Thread(this).start();
        }
    }

    public final void confirmPayment() {
        if (this.state != TO_CONFIRM) {
            return;
        }
        this.state = SENT_CONFIRM;
        new Thread(this).start();
    }

    public final void run() {
        try {
            if (this.state == WAIT_REDIRECT) {
                String redirectUrl = this.fetchRedirectUrl();
                if (!PaymentClient.isBlank(redirectUrl)) {
                    this.state = RECV_REDIRECT;
                    HttpConnection conn = null;
                    DataInputStream dis = null;
                    String pageUrl = redirectUrl, pageBody;
                    int pos = pageUrl.indexOf("http:"), p2 = pageUrl.indexOf("/", pos + "http://".length());
                    String host = pageUrl.substring(pos, p2 + 1), path = pageUrl.substring(p2 + 1, pageUrl.length());
                    conn = PaymentClient.openConnection(host, path, false);
                    dis = new DataInputStream(conn.openInputStream());
                    pageBody = PaymentClient.readUtf8((int) conn.getLength(), dis);
                    dis.close();
                    conn.close();
                    this.parsePayPage(pageBody);
                } else {
                    this.message = "请求订单失败，请稍后再试！";
                    this.state = DONE;
                }
            }
            if (this.state != SENT_CONFIRM) {
                return;
            }
            if (PaymentClient.isBlank(this.payHost) || PaymentClient.isBlank(this.payPath)) {
                return;
            }
            {
                HttpConnection conn = null;
                DataInputStream dis = null;
                String pageUrl = this.payHost, pageBody;
                conn = PaymentClient.openConnection(this.payHost, this.payPath, false);
                dis = new DataInputStream(conn.openInputStream());
                pageBody = PaymentClient.readUtf8((int) conn.getLength(), dis);
                dis.close();
                conn.close();
                this.message = PaymentClient.buildRequestUrl(pageBody);
                if (!PaymentClient.isBlank(this.message)) {
                    pageUrl = this.message;
                    int pos = pageUrl.indexOf("http:"), p2 = pageUrl.indexOf("/", pos + "http://".length());
                    String host = pageUrl.substring(pos, p2 + 1), path = pageUrl.substring(p2 + 1, pageUrl.length());
                    conn = PaymentClient.openConnection(host, path, false);
                    dis = new DataInputStream(conn.openInputStream());
                    pageBody = PaymentClient.readUtf8((int) conn.getLength(), dis);
                    dis.close();
                    conn.close();
                    this.message = pageBody;
                }
            }
            this.state = RECV_CONFIRM;
        } catch (IOException e) {
            this.message = "IOException...";
            this.state = DONE;
        } catch (SecurityException e) {
            this.message = "SecurityException...";
            this.state = DONE;
        } catch (IllegalArgumentException e) {
            this.message = "IllegalArgumentException...";
            this.state = DONE;
        }
    }

    //return: string of redirect url, empty if error
    private String fetchRedirectUrl()
            throws IOException {
        HttpConnection conn = null;
        DataInputStream dis = null;
        String ret = "";
        this.message = new StringBuffer("pageUrl:").append(this.baseUrl).append(this.requestPath).toString();
        System.out.println(this.message);
        try {
            conn = PaymentClient.openConnection(this.baseUrl, this.requestPath, true);
            conn.getResponseCode();
            dis = new DataInputStream(conn.openInputStream());
            String page = PaymentClient.readUtf8((int) conn.getLength(), dis);
            int pos;
            if (!PaymentClient.isBlank(page)) {
                if (page.startsWith("1|")) {
                    this.state = DONE;
                    this.message = "网络连接失败，请稍后再试！";
                } else if ((pos = page.indexOf("http://")) == -1) //not an url
                {
                    this.state = DONE;
                    this.message = "网络连接失败，请稍后再试！";
                } else {
                    ret = page.substring(pos, page.length());
                    this.message = ret;
                }
            }
        } catch (ClassCastException cce) {
            this.message = "Not an HTTP URL";
            this.state = DONE;
        } finally {
            if (dis != null) {
                dis.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        System.out.println(this.message);
        return ret;
    }

    private static String readUtf8(int length, DataInputStream dis)
            throws IOException {
        if (length > 0) {
            int readCount = 0, read = 0;
            byte[] data = new byte[length];
            //continuously read until data array is filled.
            while ((readCount != length) && (read != -1)) {
                read = dis.read(data, readCount, length - readCount);
                readCount += read;
            }
            return new String(data, "UTF-8");
        }
        return "";
    }

    private static HttpConnection openConnection(String host, String path, boolean wap)
            throws IOException {
        String url = HttpUtil.toLocal(new StringBuffer("http://10.0.0.172:80/").append(path).toString());
        HttpConnection conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true); //proxy
        conn.setRequestProperty("x-online-host", host);

        conn.setRequestProperty("Accept", "*/*");
        String contentType = conn.getHeaderField("Content-Type");
        if (wap) {
            if (contentType != null) {
                if (contentType.indexOf("text/vnd.wap.wml") != -1
                        || contentType.indexOf("application/vnd.wap.wmlc") != -1) {
                    url = HttpUtil.toLocal(new StringBuffer("http://10.0.0.172:80/").append(path).toString());
                    conn = (HttpConnection) Connector.open(url, Connector.READ, true); //proxy
                    conn.setRequestProperty("x-online-host", host);
                    conn.setRequestProperty("Accept", "*/*");
                }
            }
        }
        return conn;
    }

    /*
     * Parses the payment page: keeps the confirm link and the text lines of the page.
     */
    private void parsePayPage(String s) {
        final String rawPage = s, beginMark = "<!--", endMark = "-->";
        int pos = s.indexOf(beginMark), p2 = s.indexOf(endMark), endMarkLen = endMark.length();
        while (pos != -1 && p2 > pos) //comment begin idx found
        {
            //remove comment
            {
                String s1 = new StringBuffer(s.substring(0, pos)).append(s.substring(p2 + endMarkLen, s.length())).toString();
                s = s1;
            }
            pos = s.indexOf(beginMark);
            p2 = s.indexOf(endMark);
        }
        //remove all <a href tags
        {
            final String beginMark1 = "<a href", endMark1 = "</a>";
            pos = s.indexOf(beginMark1);
            p2 = s.indexOf(endMark1);
            int endMark1Len = endMark1.length(), beginMark1Len = beginMark1.length();
            StringBuffer sb = new StringBuffer();
            while (pos > 0 && p2 > pos) {
                String content = s.substring(pos + beginMark1Len, p2);
                String s1 = new StringBuffer(s.substring(0, pos)).append(s.substring(p2 + endMark1Len, s.length())).toString();
                s = s1;
                pos = s.indexOf(beginMark1);
                p2 = s.indexOf(endMark1);
                sb.append(PaymentClient.stripWhitespace(content));
            }
            String payContent = sb.toString();
            if (PaymentClient.isBlank(payContent)) {
                this.message = new StringBuffer("页面无信息").append(rawPage).toString();
                this.state = DONE;
                return;
            }
            String confirmBeginMark = "确认支付";
            int confirmBeginIdx = payContent.indexOf(confirmBeginMark);
            if (confirmBeginIdx == -1) {
                String errMark = "错误";
                int errIdx = s.indexOf(errMark);
                String report = "";
                if (errIdx >= 0) {
                    report = payContent.substring(errIdx, payContent.length() - 1);
                }
                this.message = new StringBuffer("无支付链接 ").append(report).append(payContent).toString();
                this.state = DONE;
                return;
            }
            String linkPart = payContent.substring(0, confirmBeginIdx);
            pos = linkPart.indexOf("http:");
            p2 = linkPart.indexOf("\">", pos);
            if (pos == -1 || p2 <= pos) {
                this.message = new StringBuffer("页面中支付链接错误").append(payContent).toString();
                this.state = DONE;
                return;
            }
            {
                String link = linkPart.substring(pos, p2);
                int pos2 = link.indexOf("http://"), p3 = link.indexOf("/", pos2 + "http://".length());
                String host = link.substring(pos2, p3 + 1), path = link.substring(p3 + 1, link.length());
                this.payHost = host;
                this.payPath = path;
                sb.delete(0, sb.length());
                final String lineMark = "<br/>";
                int lineBeginIdx = s.indexOf(lineMark), lineEndIdx = (lineBeginIdx != -1) ? s.indexOf(lineMark, lineBeginIdx + lineMark.length()) : -1, markLen = lineMark.length();
                final String sepLineMark = "------";
                while (lineBeginIdx != -1 && lineEndIdx > lineBeginIdx) {
                    String subLine = s.substring(lineBeginIdx + markLen, lineEndIdx);
                    lineBeginIdx = lineEndIdx;
                    lineEndIdx = s.indexOf(lineMark, lineBeginIdx + markLen);
                    String s1 = PaymentClient.stripWhitespace(subLine).trim();
                    boolean isSepLine = s1.startsWith(sepLineMark);
                    if (isSepLine) {
                        continue;
                    }
                    sb.append(s1);
                    if (s1.length() > 0) {
                        sb.append(lineSeparator);
                    }
                }
                this.message = sb.toString();
                this.state = TO_CONFIRM;
            }
        }
    }

    // builds the request url from the <go> element and its postfield entries
    private static String buildRequestUrl(String s) {
        final String beginMark = "<!--", endMark = "-->";
        int pos = s.indexOf(beginMark), p2 = s.indexOf(endMark), endMarkLen = endMark.length();
        while (pos != -1 && p2 > pos) //comment begin idx found
        {
            //remove comment
            String s1 = new StringBuffer(s.substring(0, pos)).append(s.substring(p2 + endMarkLen, s.length())).toString();
            s = s1;
            pos = s.indexOf(beginMark);
            p2 = s.indexOf(endMark);
        }
        StringBuffer sb = new StringBuffer();
        final String beginMark1 = "<go", endMark1 = "</go>";
        pos = s.indexOf(beginMark1);
        p2 = s.indexOf(endMark1);
        String cont = s.substring(pos + beginMark1.length(), p2);
        pos = cont.indexOf("http://");
        p2 = cont.indexOf("\"", pos);
        String baseUrl = cont.substring(pos, p2);
        sb.append(new StringBuffer(baseUrl).append("?").toString());
        final String startMatch = "postfield name=\"", end2Match = "value=\"";
        final int startMatchLen = startMatch.length(), end2MatchLen = end2Match.length();
        pos = cont.indexOf(startMatch);
        p2 = cont.indexOf("\"", pos + startMatchLen);
        while (pos != -1 && p2 > pos) {
            String fieldName = cont.substring(pos + startMatchLen, p2);
            sb.append(new StringBuffer(fieldName).append("=").toString());
            pos = cont.indexOf(end2Match, p2);
            p2 = cont.indexOf("\"", pos + end2MatchLen);
            if (pos != -1 && p2 > pos) {
                sb.append(cont.substring(pos + end2MatchLen, p2));
            }
            pos = cont.indexOf(startMatch, p2);
            p2 = cont.indexOf("\"", pos + startMatchLen);
            if (pos != -1) {
                sb.append('&');
            }
        }
        return sb.toString();
    }

    private static String stripWhitespace(String s) {
        int pos = s.indexOf("\n");
        if (pos == -1) {
            pos = s.indexOf("\r");
        }
        pos = (pos == -1) ? s.indexOf(" ") : pos;
        while (pos != -1) {
            if (pos == 0) {
                s = s.substring(1, s.length() - 0);
            } else if (pos == s.length() - 1) {
                s = s.substring(0, s.length() - 1);
            } else //\n pos in middle
            {
                String s1 = new StringBuffer(s.substring(0, pos)).append(s.substring(pos + 1, s.length())).toString();
                s = s1;
            }
            pos = s.indexOf("\n");
            if (pos == -1) {
                pos = s.indexOf("\r");
            }
            pos = (pos == -1) ? s.indexOf(" ") : pos;
        }
        return s;
    }

    public final void reset() {
        this.state = IDLE;
        this.clearFields();
    }

    private void clearFields() {
        this.baseUrl = null;
        this.requestPath = null;
        this.payHost = null;
        this.payPath = null;
        this.message = null;
    }
}
