package minelio.norderia.com.internal.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads text from files.
 */
public class StreamUtils {

    /**
     * The first maxLines lines of the file at the path, joined with "\n".
     */
    public static String readStreamAsText(String path, int maxLines) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            StringBuilder text = new StringBuilder();
            String line;
            for (int i = 0; i < maxLines && (line = reader.readLine()) != null; i++) {
                if (i > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }
}
