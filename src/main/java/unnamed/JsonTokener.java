package unnamed;

// JSON 文本的读取器（J2ME 版 org.json 的 JSONTokener）
public final class JsonTokener {
    private int index;
    private String text;

    public JsonTokener(String s) {
        index = 0;
        text = s;
    }

    public final void back() {
        if (index > 0) {
            index--;
        }
    }

    public final boolean more() {
        return index < text.length();
    }

    public final char next() {
        char c = more() ? text.charAt(index) : 0;
        index++;
        return c;
    }

    public final char nextClean() {
        for (;;) {
            char c = next();
            if (c == 0 || c > ' ') {
                return c;
            }
        }
    }

    public final String nextString(char quote) throws GameException {
        StringBuffer sb = new StringBuffer();
        for (;;) {
            char c = next();
            switch (c) {
                case 0:
                case '\n':
                case '\r':
                    throw syntaxError("Unterminated string");
                case '\\':
                    c = next();
                    switch (c) {
                        case 'b':
                            sb.append('\b');
                            break;
                        case 't':
                            sb.append('\t');
                            break;
                        case 'n':
                            sb.append('\n');
                            break;
                        case 'f':
                            sb.append('\f');
                            break;
                        case 'r':
                            sb.append('\r');
                            break;
                        case 'u':
                            if (index + 4 > text.length()) {
                                throw syntaxError("Substring bounds error");
                            }
                            sb.append((char) Integer.parseInt(text.substring(index, index + 4), 16));
                            index += 4;
                            break;
                        default:
                            sb.append(c);
                    }
                    break;
                default:
                    if (c == quote) {
                        return sb.toString();
                    }
                    sb.append(c);
            }
        }
    }

    public final Object nextValue() throws GameException {
        char c = nextClean();
        switch (c) {
            case '"':
            case '\'':
                return nextString(c);
            case '{':
                back();
                return new JsonObject(this);
            case '[':
                back();
                return new JsonArray(this);
        }
        StringBuffer sb = new StringBuffer();
        char first = c;
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = next();
        }
        back();
        String s = sb.toString().trim();
        if (s.length() == 0) {
            throw syntaxError("Missing value");
        }
        if (s.equals("true")) {
            return new Boolean(true);
        }
        if (s.equals("false")) {
            return new Boolean(false);
        }
        if (s.equals("null")) {
            return JsonObject.NULL;
        }
        if ((first >= '0' && first <= '9') || first == '-' || first == '+' || first == '.') {
            try {
                return new Integer(Integer.parseInt(s));
            } catch (Exception e) {
            }
            try {
                return new Long(Long.parseLong(s));
            } catch (Exception e) {
            }
            try {
                return new Double(Double.parseDouble(s));
            } catch (Exception e) {
            }
        }
        return s;
    }

    public final GameException syntaxError(String message) {
        return new GameException(message + " at character " + index);
    }
}
