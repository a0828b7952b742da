// Stand-in for the ad service (com.appodeal.ads), which no registry serves: its log levels.
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel {
        none, debug, verbose
    }
}
