package com.vivo.aisdk.model;

/**
 * Stand-in for the AI SDK's statistics of a request (timings the service reports); the stand-in
 * reports none.
 */
public class ApiStat {
}
