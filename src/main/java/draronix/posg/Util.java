package draronix.posg;

import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;

public class Util {

    public static String[] wrapText(String text, int width) {

        if (text == null) return new String[0];

        if (width <= 0)
            return new String[]{text};

        if (text.length() <= width)
            return new String[]{text};

        int i;
        char char_array[] = text.toCharArray();
        Vector buffer = new Vector();		// temporary storage
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();

        for (i=0;i<char_array.length;i++) {

            word.append(char_array[i]);

            if (char_array[i] == ' ') {			// word ended (assume words are separated by space)
                if (line.length() > 0 && (line.length() + word.length()) > width) {	// if current line + the current word exceeds the max width..
                    buffer.add(line.toString());	// save the current line
                    line.delete(0, line.length());	// start a new line
                }
                line.append(word);	// append word to current line
                word.delete(0, word.length());	// start building the next word
            }
        }

        if (word.length() > 0) {			// if there are remaining words..
            if (line.length() > 0 && (line.length() + word.length()) > width) {	// if current line + the words shoots the max width..
                buffer.add(line.toString());	// save the current line
                line.delete(0, line.length());	// start a new line
            }
            line.append(word);	// append words to current line
        }

        if (line.length() > 0) {			// if there are remaining characters in the new line..
            buffer.add(line.toString());	// save this line
        }

        // copy to string array..
        String[] out = new String[buffer.size()];
        i = 0;

        Enumeration e = buffer.elements();
        while(e.hasMoreElements()) {
            out[i] = (String)e.nextElement();
            i++;
        }

        return out;     // return the multi-line string in string array form
    }

    public static String createTransactionID() {
        UUID uuid;

        uuid = UUID.randomUUID();
        return(uuid.toString().replaceAll("-", "").toUpperCase());
    }
}
