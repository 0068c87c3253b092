package com.android.notes.vcd;

/**
 * The name under which part of the code reaches the data reporter: the same static reports and
 * priorities as VivoDataReporter.
 */
public class DataReporter extends VivoDataReporter {
}
