/*
 * Wraps SDK service calls in one JSON envelope and posts it asynchronously. sendRequest stamps the
 * envelope with the current time as its id, adds the service name, the game and client parameter
 * blocks and the caller's data, then hands the text to HttpUtil.postAsync with the callback. The
 * same timestamp is passed to postAsync and returned to the caller.
 */
package unnamed;

public class ServiceRequest {
    private static Logger logger = Logger.getLogger("SdkRequest");

    /**
     * Encoding errors are logged and the partly filled object is returned, so a failure here does
     * not stop the request.
     */
    private static JsonObject getClientParams() {
        JsonObject json = new JsonObject();
        try {
            json.put("", "");
            json.put("", "java");
            json.put("", "");
            json.put("", "");
            json.put("", SdkCoreStore.getSdkVersion());
        } catch (Exception e) {
            logger.log(0, "msg=json encode err`method=getClientParams");
        }
        return json;
    }

    private static JsonObject getGameParams() {
        JsonObject json = new JsonObject();
        try {
            json.put("", SdkConfig.getInstance().screenHeight);
            json.put("gameId", SdkConfig.getInstance().screenWidth);
            // channelId comes from ConfigLoader, which falls back to SdkConfig's appId.
            json.put("channelId", ConfigLoader.getChannelId());
            json.put("serverId", SdkConfig.getInstance().channel);
        } catch (Exception e) {
            logger.log(0, "msg=json encode err`method=getGameParams");
        }
        return json;
    }

    public static long sendRequest(String url, JsonObject paramsJson, String service, LoginCallback callback) {
        long time;
        JsonObject json = new JsonObject();
        time = System.currentTimeMillis();
        try {
            json.put("id", time);
            json.put("service", service);
            json.put("game", getGameParams());
            json.put("client", getClientParams());
            json.put("data", paramsJson);
        } catch (Exception e) {
            // If building the envelope throws, the error is logged, the callback gets a
            // parameter-error event and nothing is posted; the timestamp is still returned.
            logger.log(0, new StringBuffer("msg=json encode err`url=").append(url).append("`jsonStr=").append(paramsJson.toString()).append("`service=").append(service).toString());
            callback.onResult(SdkEvent.paramError());
            return time;
        }

        HttpUtil.postAsync(url, json.toString(), callback, time);
        return time;
    }
}
