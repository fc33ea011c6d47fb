/*
 * Reads a resource of key=value lines, each stored with two bytes per character, into a table of
 * lowercased keys and answers lookups on it. The constructor loads at once, and lookup loads again
 * only if the table is null. getString, getInt, getStringArray and getIntArray all pass through
 * lookup and differ in how they parse the value and in what a missing key yields: null, -1, {"-1"}
 * and {-1}.
 */
import java.io.InputStream;
import java.util.Hashtable;

public class ConfigTable
{
    private Hashtable entries;
    private String resourcePath;

    public ConfigTable(String path)
    {
        resourcePath = path;
        load(resourcePath);
    }

    public String getString(String key)
    {
        return lookup(key.toLowerCase());
    }

    /**
     * Parts go to Integer.parseInt untrimmed, so a value such as "1, 2" throws
     * NumberFormatException on " 2".
     */
    public int[] getIntArray(String key)
    {
        int[] result;
        int i;
        String[] parts = getStringArray(key);
        result = new int[parts.length];
        for (i = 0; i < parts.length; i++) result[i] = Integer.parseInt(parts[i]);
        return result;
    }

    /**
     * Commas are counted first to size the array, and then the string is cut at each one. For
     * "a,b,c" the count is 3, the cuts give "a" and "b", and at 'c' the last slot is reached, so
     * the rest is taken whole.
     */
    public String[] getStringArray(String key)
    {
        String[] parts = null;
        var s = lookup(key.toLowerCase());
        if (s != null)
        {
            int j;
            char[] chars;
            int count = 0;
            chars = s.toCharArray();
            count = 1;
            for (j = 0; j < chars.length; j++)
            {
                if (chars[j] == ',') count++;
            }
            parts = new String[count];
            int start = 0;
            int i = 0;
            count = 0;
            int c;
            while (i < s.length())
            {
                c = s.charAt(i);
                if (c == ',')
                {
                    parts[count] = s.substring(start, i);
                    count++;
                    i++;
                    start = i;
                }
                else if (count == parts.length - 1)
                {
                    parts[count] = s.substring(start, s.length());
                    return parts;
                }
                else
                {
                    i++;
                }
            }
        }
        else parts = new String[]{ "-1" };
        return parts;
    }

    private String lookup(String key)
    {
        // load always leaves a table behind, even after a failed read, so a reload happens here
        // only while the table is null.
        if (entries == null) load(resourcePath);
        return (String)entries.get(key.toLowerCase());
    }

    public int getInt(String key)
    {
        String value = lookup(key.toLowerCase());
        // A stored -1 and a missing key both return -1.
        if (value != null) return Integer.parseInt(value);
        return -1;
    }

    public void load(String path)
    {
        byte readByte[];
        int length;
        InputStream is = null;
        // The table is replaced before reading, so a reload drops earlier entries. A missing
        // resource leaves it empty: getResourceAsStream then returns null, and both the read and
        // the close throw into the handlers below.
        entries = new Hashtable();
        try 
        {
            is = getClass().getResourceAsStream(path);
            boolean endOfStream = false;
            readByte = new byte[1];
            StringBuffer lineBuffer = new StringBuffer();
            do
            {
                // Bytes are gathered until a newline byte, so a last line with no newline after it
                // is never stored.
                if (endOfStream)
                {
                    break;
                }
                length = is.read(readByte);
                if (length != -1)
                {
                    if (readByte[0] == '\n')
                    {
                        String line = lineBuffer.toString().trim();
                        StringBuffer decoded = new StringBuffer("");
                        char[] chars = new char[line.length()];
                        byte[] bytes = new byte[line.length()];
                        line.getChars(0, line.length(), chars, 0);
                        int i;
                        // Casting back to byte restores each byte that was widened to char when it
                        // was appended.
                        for (i = 0; i < chars.length; i++) bytes[i] = (byte)chars[i];
                        try
                        {
                            // every two bytes form one char, low byte first
                            for (i = 0; i < bytes.length; )
                            {
                                int lo = bytes[i++];
                                if (lo < 0) lo += 256;
                                int hi = 0;
                                // An odd byte count, as when trim has cut the zero high byte from
                                // a final ASCII character, decodes that last byte with high byte
                                // 0.
                                if (i < bytes.length)
                                {
                                    hi = bytes[i++];
                                    if (hi < 0) hi += 256;
                                }
                                decoded.append((char)(lo + (hi << 8)));
                            }
                            line = decoded.toString();
                        }
                        catch (Exception e) 
                        {
                            System.out.println(e);
                        }
                        // Lines starting with '#' are skipped, and at least three decoded
                        // characters plus an '=' are needed, so "a=b" is the shortest entry kept.
                        // Only the first '=' splits, the value keeps its case, and a repeated key
                        // replaces the earlier value.
                        if
                        (
                            !line.startsWith("#") &&
                            decoded.length() > 2 &&
                            line.indexOf('=') != -1
                        )
                        {
                            String key = line.substring(0, line.indexOf('=')).trim().toLowerCase();
                            String value = line.substring(line.indexOf('=') + 1).trim();
                            entries.put(key, value);
                        }
                        lineBuffer.setLength(0);
                    }
                    else
                    {
                        lineBuffer.append((char)readByte[0]);
                    }
                }
                else endOfStream = true;
            }
            while (true);
        }
        catch (Exception e)
        {
            System.out.println("Error loading " + path + e);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (Exception e)
            {
                System.out.println("Error closing " + path + e);
            }
        }
    }
}
