// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg (library not available): runs the system's ffmpeg program.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong();
    private static final Map<Long, Process> processes = new ConcurrentHashMap<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();
    private static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    public static long executeAsync(String command, ExecuteCallback callback) {
        return executeAsync(parseArguments(command), callback);
    }

    /**
     * Unlike mobile-ffmpeg, which runs its bundled ffmpeg inside the app process, this stub needs
     * an ffmpeg program on the system path and puts -nostdin before the given arguments.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        final long executionId = executionIds.incrementAndGet();
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        // Without -nostdin ffmpeg reads the (unused) standard input for key presses and prompts.
        command.add("-nostdin");
        for (String argument : arguments) {
            command.add(argument);
        }
        new Thread(() -> {
            int returnCode;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                processes.put(executionId, process);
                if (cancelled.contains(executionId)) {
                    process.destroy();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    LogCallback logCallback = Config.logCallback;
                    if (logCallback != null) {
                        logCallback.apply(new LogMessage(line));
                    }
                    StatisticsCallback statisticsCallback = Config.statisticsCallback;
                    Statistics statistics = parseStatistics(line);
                    if (statisticsCallback != null && statistics != null) {
                        statisticsCallback.apply(statistics);
                    }
                }
                returnCode = process.waitFor();
            } catch (Exception e) {
                returnCode = 1;
            }
            processes.remove(executionId);
            if (cancelled.remove(executionId)) {
                returnCode = 255;
            }
            final int rc = returnCode;
            new Handler(Looper.getMainLooper()).post(() -> callback.apply(executionId, rc));
        }).start();
        return executionId;
    }

    public static void cancel(long executionId) {
        cancelled.add(executionId);
        Process process = processes.get(executionId);
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Splits on whitespace outside quotes. A double- or single-quoted part stays in one argument
     * and its quotes are dropped; a quote inside the other kind of quotes, or right after a
     * backslash, is kept as a character. Backslashes are always kept, so ffmpeg gets the app's
     * filter escaping (e.g. \\\: and \") as written.
     */
    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingle = false;
        boolean inDouble = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            boolean escaped = i > 0 && command.charAt(i - 1) == '\\';
            if (Character.isWhitespace(c) && !inSingle && !inDouble) {
                if (current.length() > 0) {
                    arguments.add(current.toString());
                    current.setLength(0);
                }
            } else if (c == '"' && !escaped && !inSingle) {
                inDouble = !inDouble;
            } else if (c == '\'' && !escaped && !inDouble) {
                inSingle = !inSingle;
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }

    /** Reads a progress line such as "frame=  123 fps=... time=00:00:04.12 ..."; null for other lines. */
    private static Statistics parseStatistics(String line) {
        if (!line.startsWith("frame=") && !line.startsWith("size=")) {
            return null;
        }
        Matcher time = TIME.matcher(line);
        if (!time.find()) {
            return null;
        }
        String fraction = time.group(5);
        long millis = (Long.parseLong(time.group(2)) * 3600 + Long.parseLong(time.group(3)) * 60
                + Long.parseLong(time.group(4))) * 1000
                + Long.parseLong(fraction) * 1000 / (long) Math.pow(10, fraction.length());
        if (!time.group(1).isEmpty()) {
            millis = -millis;
        }
        Matcher frame = FRAME.matcher(line);
        int frameNumber = frame.find() ? Integer.parseInt(frame.group(1)) : 0;
        return new Statistics(frameNumber, (int) millis);
    }
}
