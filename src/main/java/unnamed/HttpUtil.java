package unnamed;

/**
 * HTTP网络交互辅助类.
 *
 *<p>目前仅支持POST操作.</p>
 */
public final class HttpUtil
{
    private static Logger log = Logger.getLogger( "SdkHttplUtil" );

    /** 本机的 HTTP 地址（如 "http://127.0.0.1:8080"），由 config.txt 设置；为 null 时按原网址连接. */
    public static String localHost = null;

    public HttpUtil()
    {
    }

    /**
     * Starts one new thread per call and returns at once.
     */
    public static void postAsync(final String url, final String requestJson, final LoginCallback callback, final long recentSid)
    {
        final AsyncHttpRequest request = new AsyncHttpRequest(url, requestJson, callback, recentSid);
        (new Thread(request)).start();
    }

    /**
     *
     * @param url a full url starting with http://, or a path on the default host.
     * @param requestJson a jsonobject represent in string form.
     * @return response object, or null on failure
     */
    public static JsonObject post(final String url, final String requestJson)
    {
        String host;
        String path;

        SdkConfig.getInstance();
        if (url.startsWith("http://") == false)
        {
            host = "sdk.vendor.example";
            path = url;
        }
        else
        {
            final int pathIndex = url.indexOf("/", 7);
            host = url.substring(7, pathIndex);
            path = url.substring(pathIndex);
        }

        JsonObject responseObject = null;
        log.log(2, "msg=req`url=" + url + "`data=" + requestJson);

        try
        {
            // The request body is encrypted and the response decrypted before parsing. Any
            // exception here is logged and yields null.
            final byte[] bytesRequest = StringCipher.encrypt(requestJson);
            final byte[] bytesResponse = NetUtil.post(host, path, bytesRequest);
            if (bytesResponse == null)
            {
                log.log(2, "msg=no response`url=" + url + "`data=" + requestJson);
                return responseObject;
            }

            responseObject = new JsonObject(StringCipher.decryptA(bytesResponse));
            log.log(2, "msg=res`url=" + url + "`data=" + responseObject);
        }
        catch (final Exception e)
        {
            log.log(2, "msg=err in network!`url=" + url + "`err=" + e.toString());
        }

        return responseObject;
    }

    static Logger getLogger()
    {
        return log;
    }

    /** 设置了 localHost 时，把网址的 http://主机[:端口] 换成 localHost. */
    public static String toLocal(final String url)
    {
        if (localHost == null || !url.startsWith("http://"))
        {
            return url;
        }
        final int pathIndex = url.indexOf("/", 7);
        return pathIndex < 0 ? localHost : localHost + url.substring(pathIndex);
    }
}
