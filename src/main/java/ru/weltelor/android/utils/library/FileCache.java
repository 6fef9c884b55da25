/*
 * Reads cached text files named by a prefix plus a numeric code, kept in a given directory or,
 * when that is null, the context's cache directory. exists lists only prefixed names before
 * matching the exact name, and readEntry returns the file's lines joined with newlines.
 */
package ru.weltelor.android.utils.library;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

public final class FileCache {
    private Context context;
    private File directory;
    String prefix;


    public FileCache(Context context, String prefix, File directory) {
        this.context = context;
        this.prefix = prefix;
        this.directory = directory;
    }


    public String readEntry(long code) throws IOException {
        // Example: prefix "p" and code 42 read the file "p42"; a missing file makes FileReader
        // throw FileNotFoundException.
        File engine = new File(getDirectory(), fileNameFor(code));

        FileReader reader = new FileReader(engine);
        BufferedReader buf = new BufferedReader(reader);

        StringBuilder b = new StringBuilder();
        String line;

        while ((line = buf.readLine()) != null) {
            // The newline goes in only once the builder has text, so there is no trailing newline
            // and leading empty lines add nothing.
            b.append(b.length() == 0 ? "" : "\n").append(line);
        }

        buf.close();
        reader.close();

        return b.toString();
    }

    public String fileNameFor(long code) {
        return prefix + code;
    }

    public boolean exists(long code) {
        String[] names = getDirectory().list(new PrefixFilter());
        // list returns null when the directory cannot be read, which counts as absent.
        return names != null && Arrays.asList(names).contains(fileNameFor(code));
    }

    public File getDirectory() {
        return this.directory == null ? context.getCacheDir() : directory;
    }

    private final class PrefixFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(prefix);
        }
    }
}
