/*
 * Parses a text resource into TextLayout entries: a header count, then for each entry a line
 * starting with '$', a line of box digits and text lines up to the next '$'. loadText walks the
 * characters with one cursor and hands each entry's text to parseLines for the lines and readEntry
 * for the line count; parseDigits turns collected digit characters into numbers. Line breaks are
 * expected as two characters, carriage return then newline. Errors are caught and printed with the
 * progress value held in code.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

public final class GameText {

    /**
     * Number of entries, taken from the digits before the first '$'.
     */
    public int count;

    public TextLayout[] entries;

    public TextProgress firstLineProgress;

    public TextProgress secondLineProgress;


    public GameText()
    {
        firstLineProgress = new TextProgress();
        secondLineProgress = new TextProgress();
    }

    public final void loadText(String fileName)
    {
        System.out.println("Called initText");
        // Starts at 1, so the buffer is one char longer than the byte count; the resource is read
        // twice, once to count bytes and once to decode it in the platform default encoding.
        int fileLength = 1;
        int code = 0;
        try
        {
            InputStream inputstream = getClass().getResourceAsStream(fileName);
            // Calculate total file length by reading through the stream
            while(inputstream.read() != -1)
                fileLength++;

            inputstream.close();
            InputStreamReader inputreader = new InputStreamReader(getClass().getResourceAsStream(fileName));
            code = 1;
            char chars[] = new char[fileLength];
            code = 2;
            int read = 0;
            int readCount;
            while(read < fileLength && (readCount = inputreader.read(chars, read, fileLength - read)) > 0)
                read += readCount;
            code = 3;
            inputreader.close();
            // Header: the digits before the first '$' give the entry count, at most 3 of them
            // since countDigits holds 3; other characters are skipped. The cursor is left on that
            // '$', which also opens the first entry.
            int pos = 0;
            int digitIndex = 0;
            char countDigits[] = new char[3];
            while(chars[pos] != '$')
            {
                if(chars[pos] >= '0' && chars[pos] <= '9')
                {
                    countDigits[digitIndex] = chars[pos];
                    digitIndex++;
                }
                pos++;
            }

            code = 3;
            count = parseDigits(countDigits);
            code = 7;
            entries = new TextLayout[count];
            for(int n = 0; n < count; n++)
                entries[n] = new TextLayout();

            // Each pass uses up one entry slot, even when the cursor is not on '$' and only moves
            // one character on.
            int entry = 0;
            while(entry < count) 
            {
                int length = 0;
                int start = 0;
                if(chars[pos] == '$')
                {
                    // Skips the rest of the '$' line, then collects up to two digits from the next
                    // line, ignoring '\r' and other non-digits. A line '12' gives box indexes 1
                    // and 2; a line '3' gives 3 and 0.
                    for(; chars[pos] != '\n'; pos++);
                    char boxDigits[] = new char[2];
                    int boxDigitIndex = 0;
                    do
                    {
                        pos++;
                        if(chars[pos] == '\n')
                            break;
                        if(chars[pos] >= '0' && chars[pos] <= '9')
                        {
                            boxDigits[boxDigitIndex] = chars[pos];
                            boxDigitIndex++;
                        }
                    } while(true);
                    code = 8;
                    char firstBoxDigits[] = {boxDigits[0]};
                    entries[entry].firstBoxIndex = (byte)parseDigits(firstBoxDigits);
                    if(boxDigits[1] != 0)
                    {
                        char secondBoxDigits[] = String.valueOf(boxDigits[1]).toCharArray();
                        entries[entry].secondBoxIndex = (byte)parseDigits(secondBoxDigits);
                    } else
                    {
                        entries[entry].secondBoxIndex = (byte)boxDigits[1];
                    }
                    code = 9;
                    // Counts characters from the start of the text lines up to the next '$',
                    // leaving pos on that '$'.
                    do
                    {
                        pos++;
                        if(chars[pos] == '$')
                            break;
                        code = 10;
                        length++;
                    } while(true);
                    if(length > 0)
                    {
                        // body runs from the text start to the end of the file; parseLines stops
                        // at the '$' itself, and readEntry gets length - 2 so the final carriage
                        // return and newline are left out. start + length is the '$', where the
                        // next entry begins.
                        start = pos - length;
                        code = 11;
                        int remaining = chars.length - start;
                        String body = new String(chars, start, remaining);
                        entries[entry].lines = parseLines(body);
                        Object parsed[] = readEntry(body, length - 2);
                        entries[entry].lineCount = (byte)Integer.parseInt((String)parsed[1]);
                        pos = start + length;
                        code = 12;
                    }
                } else
                {
                    pos++;
                }
                entry++;
            }
            code = 14;
            code = 15;
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("Error in gametext file reading. :").append(exception.getMessage()).append(" line: ").append(code).toString());
        }
    }

    /**
     * Turns '\r', '\n' and zero chars into 0 in place, parses the leading digits and returns 0
     * when there are none: {'4','2','\0'} gives 42.
     */
    private static int parseDigits(char ac[])
    {
        int len = 0;
        for(int j = 0; j < ac.length; j++)
        {
            if(ac[j] == '\r' || ac[j] == 0 || ac[j] == '\n')
            {
                ac[j] = 0;
                System.out.println("Found dabba added 0 !!");
            }
        }
        // count the leading digits only
        for(int j = 0; j < ac.length && ac[j] >= '0' && ac[j] <= '9'; j++)
            len++;

        String s = new String(ac, 0, len);
        s = s.trim();
        if(s.length() == 0)
            {
            System.out.println("string found empty returning 0");
            return 0;
            }
        return Integer.parseInt(s);
    }

    /**
     * Splits the first length characters of s into lines, skipping two characters at each carriage
     * return or newline, and returns {last line, line count as text}; loadText uses only the
     * count. Example: "Hi\r\nYo" with length 6 gives {"Yo", "2"}. An exception prints and returns
     * null.
     */
    private Object[] readEntry(String s, int length)
    {
        int lineCount = 0;
        int outIndex = 0;
        int pos = 0;
        char source[] = null;
        char buffer[] = null;
        char lines[][] = null;
        Object result[] = null;
        String text = null;
        try
        {
            source = s.toCharArray();
            buffer = new char[source.length];
            lines = new char[length+1][];
            result = new Object[2];
            while(source[pos] != '\0' && pos < length)
            {
                outIndex = 0;
                for(; source[pos] != '\0' && pos < length; pos++)
                    if(source[pos] == '\n' || source[pos] == '\r')
                    {
                        pos++;
                        pos++;
                        break;
                    } else
                    {
                        buffer[outIndex] = source[pos];
                        outIndex++;
                    }

                buffer[outIndex] = '\0';
                char line[] = trimNull(buffer);
                lines[lineCount] = line;
                text = new String(line);
                result[0] = text;
                lineCount++;
            }
            text = String.valueOf(lineCount);
            result[1] = text;
            return result;
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("Exception in getString : ").append(exception.getMessage()).toString());
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the chars before the first zero char, or all of them when there is none.
     */
    private static char[] trimNull(char ac[])
    {
        int count = 0;
        for(int i = 0; i < ac.length && ac[i] != 0; i++)
            count++;

        String s = new String(ac, 0, count);
        return s.toCharArray();
    }

    /**
     * Splits s up to its first '$' into one array per newline, dropping the char just before each
     * newline, the carriage return in CRLF text: "Hi\r\nYo\r\n$" gives "Hi" and "Yo". Text after
     * the last newline is dropped, no newline gives an empty array, and a missing '$' or other
     * failure prints and returns null.
     */
    private static char[][] parseLines(String s)
    {
        char lines[][] = null;
        try
        {
            int i = 0;
            int pos = s.indexOf("$");
            String s2 = s.substring(0, pos);
            for(int k = 0; k < s2.length(); k++)
                if(s2.charAt(k) == '\n')
                    i++;

            lines = new char[i][0];
            int lineCount = 0;
            int y = 0;
            String s1;
            if(i == 1)
            {
                int idx = s2.indexOf("\n");
                s1 = s2.substring(0, idx-1);
                lines[0] = s1.toCharArray();
            } else
            if(i > 1)
            {
                int len = s2.length();
                int indexes[] = new int[i];
                int indexCount = 0;
                for(int l = 0; l < len; l++)
                    if(s2.charAt(l) == '\n')
                    {
                        indexes[indexCount] = l;
                        indexCount++;
                    }

                int first = 0;
                for(; y < len; y++)
                    if(s2.charAt(y) == '\n')
                    {
                        int last = y;
                        s1 = s2.substring(first, last-1);
                        lines[lineCount] = s1.toCharArray();
                        lineCount++;
                        first = last+1;
                    }
            }
            return lines;
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("In parse string ").append(exception).toString());
        }
        return null;
    }
}
