package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class StringUtil
{
    private static Logger log = Logger.getLogger("StrUtil");

    static
    {
        System.getProperty("microedition.encoding");
    }

    public static String nullToEmpty(final String src)
    {
        if (src == null)
        {
            return "";
        }

        return src;
    }

    public static boolean isBlank(final String string)
    {
        return (string == null || string.trim().length() == 0);
    }

    static boolean isEmpty(final String string)
    {
        return (string == null || string.length() == 0);
    }

    static String ensureSuffix(final String string, final String suffix)
    {
        if (string == null || string.endsWith(suffix))
        {
            return string;
        }
        return string + suffix;
    }

    public static String concat(final String part1, final String part2)
    {
        return concatAll(part1, part2, null, null, null);
    }

    public static String concat(final String part1, final String part2, final String part3, final String part4)
    {
        return concatAll(part1, part2, part3, part4, null);
    }

    public static String concat(final String part1, final String part2, final String part3, final String part4, final String part5)
    {
        return concatAll(part1, part2, part3, part4, part5);
    }

    private static String concatAll(final String a, final String b, final String c, final String d, final String e)
    {
        int size = 0;
        if (a != null)
        {
            size += a.length();
        }
        if (b != null)
        {
            size += b.length();
        }
        if (c != null)
        {
            size += c.length();
        }
        if (d != null)
        {
            size += d.length();
        }
        if (e != null)
        {
            size += e.length();
        }
        final StringBuffer buffer = new StringBuffer(size);
        appendIfNotEmpty(buffer, a);
        appendIfNotEmpty(buffer, b);
        appendIfNotEmpty(buffer, c);
        appendIfNotEmpty(buffer, d);
        appendIfNotEmpty(buffer, e);
        appendIfNotEmpty(buffer, null);
        return buffer.toString();
    }

    private static void appendIfNotEmpty(final StringBuffer buffer, final String string)
    {
        final boolean isNotEmpty = !isEmpty(string);

        if (isNotEmpty)
        {
            buffer.append(string);
        }
    }

    /**
     * 字符串分割方法.
     *
     * @param src  原串
     * @param sign 分隔符
     * @return 分割后的字符串数组
     */
    public static String[] split(final String src, final String sign)
    {
        final String source = src;

        if (isEmpty(source))
        {
            return new String[0];
        }

        if (isEmpty(sign))
        {
            return new String[]{source};
        }

        int n = 0;
        int lastIndex = source.length();

        for (int off = source.indexOf(sign, 0); off != -1 && off < lastIndex; off = source.indexOf(sign, off + sign.length()))
        {
            n++;
        }

        final int total = n + 1;
        final String result[] = new String[total];
        int index = 0;
        int start = 0;

        for (int k = source.indexOf(sign, start); k != -1 && k < lastIndex; k = source.indexOf(sign, start))
        {
            result[index++] = source.substring(start, k);
            start = k + sign.length();
        }

        result[total - 1] = source.substring(start);
        return result;
    }

    public static long dateDiff(String date1, String date2)
    {
        Calendar cal1 = parseCalendar(date1);
        Calendar cal2 = parseCalendar(date2);

        if (cal1 == null || cal2 == null)
        {
            return -1;
        }

        Date date1Date = cal1.getTime();
        Date date2Date = cal2.getTime();

        long date1Millis = date1Date.getTime();
        long date2Millis = date2Date.getTime();
        long millis = date1Millis - date2Millis;

        return millis;
    }

    private static Calendar parseCalendar(final String date)
    {
        Calendar cal = null;
        try
        {
            cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
            cal.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(8, 10)));
            cal.set(Calendar.MINUTE, Integer.parseInt(date.substring(10, 12)));
        }
        catch (final Exception e)
        {
            log.log(0, "method=genCalender`date=" + date + "`err=" + e.toString());
            cal = null;
        }

        return cal;
    }
}
