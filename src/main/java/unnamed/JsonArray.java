/*
 * Holds an ordered Vector of values, either parsed from JSON array text through JsonTokener or
 * appended with put, and writes them back as comma-separated JSON. Empty slots are kept as null
 * elements, and get treats those as missing.
 */
package unnamed;

import java.util.Vector;

public final class JsonArray {
    public Vector items;

    public JsonArray() {
        items = new Vector();
    }

    /**
     * Parsing is lenient: a comma with no value before it stores null, so "[,1]" gives null then
     * 1. A semicolon works like a comma, and a separator right before the closing bracket is
     * allowed, so "[1,]" gives one element.
     */
    public JsonArray(JsonTokener json) throws GameException {
        this();
        if (json.nextClean() != '[') {
            throw json.syntaxError("A JSONArray text must start with '['");
        }
        if (json.nextClean() == ']') {
            return;
        }
        json.back();
        while (true) {
            if (json.nextClean() == ',') {
                json.back();
                items.addElement(null);
            } else {
                json.back();
                items.addElement(json.nextValue());
            }
            switch (json.nextClean()) {
                default:
                    throw json.syntaxError("Expected a ',' or ']'");
                case ';':
                case ',':
                    if (json.nextClean() == ']') {
                        return;
                    }
                    json.back();
                    continue;
                case ']':
                    return;
            }
        }
    }

    public JsonArray(String string) throws GameException {
        this(new JsonTokener(string));
    }

    /**
     * Both an out-of-range index and a stored null throw, so callers never receive null.
     */
    public final Object get(int index) throws GameException {
        Object ret;
        if (index < 0 || index >= items.size()) {
            ret = null;
        } else {
            ret = items.elementAt(index);
        }
        if (ret == null) {
            throw new GameException(new StringBuffer("JSONArray[").append(
                    index).append("] not found.").toString());
        }
        return ret;
    }

    public final JsonObject getJsonObject(int index) throws GameException {
        Object object = get(index);
        if (object instanceof JsonObject) {
            return (JsonObject) object;
        }
        throw new GameException(new StringBuffer("JSONArray[").append(index)
                .append("] is not a JSONObject.").toString());
    }

    /**
     * Each element is converted with JsonObject.valueToString, and the separator goes only between
     * elements.
     */
    private String join(String string) throws GameException {
        int len = items.size();
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                stringbuffer.append(string);
            }
            stringbuffer.append(JsonObject.valueToString(items.elementAt(i)));
        }

        return stringbuffer.toString();
    }

    public final JsonArray put(Object object) {
        items.addElement(object);
        return this;
    }

    /**
     * Any failure while serialising makes this return null instead of throwing.
     */
    public final String toString() {
        try {
            return new StringBuffer(String.valueOf('[')).append(join(","))
                    .append(']').toString();
        } catch (Exception e) {
        }
        return null;
    }
}
