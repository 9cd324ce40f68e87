package com.stealthcopter.networktools.ping;

/** Stand-in for the ping library's end-of-run report. */
public class PingStats {
}
