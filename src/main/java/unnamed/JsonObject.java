package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

// JSON 对象（J2ME 版 org.json 的 JSONObject）：SDK 请求与应答的内容
public final class JsonObject {
    public static final Object NULL = new JsonNull();

    private Hashtable map;

    public JsonObject() {
        map = new Hashtable();
    }

    public JsonObject(JsonTokener x) throws GameException {
        this();
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        for (;;) {
            char c = x.nextClean();
            if (c == 0) {
                throw x.syntaxError("A JSONObject text must end with '}'");
            }
            if (c == '}') {
                return;
            }
            x.back();
            String key = x.nextValue().toString();
            c = x.nextClean();
            if (c == '=') {
                if (x.next() != '>') {
                    x.back();
                }
            } else if (c != ':') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            put(key, x.nextValue());
            switch (x.nextClean()) {
                case ';':
                case ',':
                    if (x.nextClean() == '}') {
                        return;
                    }
                    x.back();
                    break;
                case '}':
                    return;
                default:
                    throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    public JsonObject(String string) throws GameException {
        this(new JsonTokener(string));
    }

    public final Object get(String key) throws GameException {
        Object o = key == null ? null : map.get(key);
        if (o == null) {
            throw new GameException("JSONObject[" + quote(key) + "] not found.");
        }
        return o;
    }

    public final String getString(String key) throws GameException {
        return get(key).toString();
    }

    public final int getInt(String key) throws GameException {
        return (int) getLong(key);
    }

    public final long getLong(String key) throws GameException {
        Object o = get(key);
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        }
        if (o instanceof Long) {
            return ((Long) o).longValue();
        }
        if (o instanceof Double) {
            return (long) ((Double) o).doubleValue();
        }
        try {
            return Long.parseLong(o.toString());
        } catch (Exception e) {
            throw new GameException("JSONObject[" + quote(key) + "] is not a number.");
        }
    }

    public final JsonObject getJsonObject(String key) throws GameException {
        Object o = get(key);
        if (o instanceof JsonObject) {
            return (JsonObject) o;
        }
        throw new GameException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    public final JsonArray getJsonArray(String key) throws GameException {
        Object o = get(key);
        if (o instanceof JsonArray) {
            return (JsonArray) o;
        }
        throw new GameException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    public final JsonObject put(String key, Object value) throws GameException {
        if (key == null) {
            throw new GameException("Null key.");
        }
        if (value != null) {
            map.put(key, value);
        } else {
            map.remove(key);
        }
        return this;
    }

    public final JsonObject put(String key, int value) throws GameException {
        return put(key, new Integer(value));
    }

    public final JsonObject put(String key, long value) throws GameException {
        return put(key, new Long(value));
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer("{");
        Enumeration keys = map.keys();
        while (keys.hasMoreElements()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            Object key = keys.nextElement();
            sb.append(quote(key.toString()));
            sb.append(':');
            sb.append(valueToString(map.get(key)));
        }
        sb.append('}');
        return sb.toString();
    }

    public static String valueToString(Object value) {
        if (value == null || value == NULL) {
            return "null";
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Double || value instanceof Boolean
                || value instanceof JsonObject || value instanceof JsonArray) {
            return value.toString();
        }
        return quote(value.toString());
    }

    public static String quote(String string) {
        if (string == null || string.length() == 0) {
            return "\"\"";
        }
        StringBuffer sb = new StringBuffer(string.length() + 4);
        sb.append('"');
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\').append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ') {
                        String t = "000" + Integer.toHexString(c);
                        sb.append("\\u").append(t.substring(t.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    // JSON 的 null
    private static final class JsonNull {
        public final String toString() {
            return "null";
        }
    }
}
