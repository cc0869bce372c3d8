package com.jaltatia.sce.runtime.perf;

import java.util.TreeMap;

/**
 * Performance counters of the runtime: for each section ("key|label") and servlet, the number of
 * samples, the total and the longest time in milliseconds.
 */
public class Performance
{
    /**
     * Per key: [0] number of samples, [1] total ms, [2] longest ms. TreeMap is not thread-safe, so
     * every access holds its lock.
     */
    private static final TreeMap<String, long[]> counters = new TreeMap<String, long[]>();

    public static void update(String section, long elapsedTime, String servletName)
    {
        // The key is "section|servlet", so the same section timed in two servlets is counted
        // apart.
        String key = section + "|" + servletName;
        synchronized (counters)
        {
            long[] counter = counters.get(key);
            if (counter == null)
            {
                counter = new long[3];
                counters.put(key, counter);
            }
            counter[0]++;
            counter[1] += elapsedTime;
            counter[2] = Math.max(counter[2], elapsedTime);
        }
    }
}
