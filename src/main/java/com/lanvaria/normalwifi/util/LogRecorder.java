/*
 * The static running field points at the active recorder, and Dbug's record call hands each
 * message to that instance's synchronized write. Each kept line holds a timestamp, the pid, a
 * level letter, the tag and the message, and is flushed at once. A file is opened on the first
 * kept line and rotated by counting the UTF-8 bytes written to it. Build a recorder with Builder
 * and call start before any message is kept.
 */
package com.lanvaria.normalwifi.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Records the app's log (the messages Dbug hands on) into files in a folder while it runs:
 * <prefix>_<yyyyMMdd_HHmmss>_<n>.txt, a new file once one passes the size limit (KB). Only
 * messages at or above the log level are kept, and only those of the filter tags when any are
 * given. One recorder runs at a time.
 */
public class LogRecorder {
    /**
     * Set by start and cleared by stop only while it still points at the same recorder; starting a
     * second recorder takes over from the first.
     */
    private static volatile LogRecorder running;
    private final String folderPath, fileNamePrefix;
    private final int fileSizeLimitation, logLevel, pid;
    private final Set<String> filterTags;
    /**
     * Used only inside the synchronized write, since SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private Writer writer;
    private long fileSize;
    /**
     * Keeps growing across files, so two files opened in the same second still get different
     * names.
     */
    private int fileCount;

    private LogRecorder(Builder builder) {
        folderPath = builder.folderPath;
        fileNamePrefix = builder.fileNamePrefix;
        fileSizeLimitation = builder.fileSizeLimitation;
        logLevel = builder.logLevel;
        pid = builder.pid;
        filterTags = builder.filterTags;
    }

    /**
     * Hands one message to the running recorder, if any.
     */
    public static void record(int priority, String tag, String msg) {
        // Read once into a local, so a concurrent stop can't null it between the check and the
        // call.
        LogRecorder recorder = running;
        if (recorder != null) recorder.write(priority, tag, msg);
    }

    public synchronized void start() {
        new File(folderPath).mkdirs();
        running = this;
    }

    public synchronized void stop() {
        if (running == this) running = null;
        closeFile();
    }

    public boolean isRunning() {
        return running == this;
    }

    private synchronized void write(int priority, String tag, String msg) {
        // Running is checked again inside the lock, so a message that arrives after stop is
        // dropped. The level letter is "VDIWEA" indexed by priority minus VERBOSE (2); for
        // example, WARN (5) gives index 3, which is 'W'.
        if (running != this || priority < logLevel || (!filterTags.isEmpty() && !filterTags.contains(tag))) return;
        String line = timeFormat.format(new Date()) + " " + pid + " " + "VDIWEA".charAt(priority - Log.VERBOSE)
                + "/" + tag + ": " + msg + "\n";
        try {
            // With the default 2048 KB, the limit is 2,097,152 bytes; once fileSize reaches it,
            // the next line opens a new file, so a file can pass the limit by up to one line.
            if (writer == null || fileSize >= fileSizeLimitation * 1024L) {
                closeFile();
                String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                File file = new File(folderPath, fileNamePrefix + "_" + stamp + "_" + (++fileCount) + ".txt");
                writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                fileSize = 0;
            }
            writer.write(line);
            writer.flush();
            fileSize += line.getBytes(StandardCharsets.UTF_8).length;
        } catch (IOException e) {
            // Goes straight to Log rather than through Dbug, so the failure is not fed back into
            // record.
            Log.e("LogRecorder", "write failed: " + e.getMessage());
        }
    }

    private void closeFile() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            // Cleared even when close throws, so the next write opens a fresh file.
            writer = null;
        }
    }

    public static class Builder {
        private String folderPath;
        private String fileNamePrefix = "log";
        private int fileSizeLimitation = 2 * 1024;
        private int logLevel = Log.INFO;
        private int pid = android.os.Process.myPid();
        /**
         * An empty set lets every tag pass.
         */
        private final Set<String> filterTags = new HashSet<>();

        public Builder(Context context) {
            folderPath = context.getFilesDir().getPath() + "/logs";
        }

        public Builder setLogFolderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder setLogFileNamePrefix(String fileNamePrefix) {
            this.fileNamePrefix = fileNamePrefix;
            return this;
        }

        /**
         * In KB.
         */
        public Builder setLogFileSizeLimitation(int fileSizeLimitation) {
            this.fileSizeLimitation = fileSizeLimitation;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * A null tag adds no filter.
         */
        public Builder addLogFilterTag(String tag) {
            if (tag != null) filterTags.add(tag);
            return this;
        }

        public Builder setPID(int pid) {
            this.pid = pid;
            return this;
        }

        public LogRecorder build() {
            return new LogRecorder(this);
        }
    }
}
