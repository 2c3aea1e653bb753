/*
 * Measures wall-clock intervals for ad hoc profiling through static state that every caller
 * shares. startTimer sets both the running mark and the overall start and clears the totals.
 * recordTimer adds the seconds since the running mark to a named total, and logTimer prints them
 * instead; either may move the mark forward. printTimes reports the time since startTimer and
 * every named total.
 */
package com.lorriro.scribbler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DebugUtils {
    /**
     * Stays 0 until startTimer runs, so readings taken before that count from the epoch.
     */
    private static long startTime = 0;
    private static long initialStartTime = 0;

    private static HashMap<String, Float> times = new HashMap<String, Float>();

    public static void startTimer() {
        startTime = System.currentTimeMillis();
        initialStartTime = startTime;
        times.clear();
    }

    public static void recordTimer(String timerName, boolean restart) {
        long currenttime = System.currentTimeMillis();
        // Milliseconds become seconds, so a gap of 1500 ms records 1.5.
        float elapsedTime = (currenttime - startTime) / 1000.0f;

        if (times.containsKey(timerName)) {
            // Repeated names add up: 0.5 then 0.25 under one name gives 0.75.
            times.put(timerName, times.get(timerName) + elapsedTime);
        } else {
            times.put(timerName, elapsedTime);
        }

        if (restart) {
            startTime = System.currentTimeMillis();
        }
    }

    public static void printTimes() {
        Iterator it = times.entrySet().iterator();

        long currenttime = System.currentTimeMillis();
        float overallTime = (currenttime - initialStartTime) / 1000.0f;

        String result = "overall time: " + overallTime + "; ";

        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();

            result += pairs.getKey() + ": " + pairs.getValue() + "; ";
        }

        System.out.println("Debug times: " + result);
    }

    public static void logTimer(String timerName, boolean restart) {
        long currenttime = System.currentTimeMillis();
        float elapsedTime = (currenttime - startTime) / 1000.0f;

        System.out.println("Debug timer (" + timerName + "): " + elapsedTime + "s");

        if (restart) {
            startTime = System.currentTimeMillis();
        }
    }
}
