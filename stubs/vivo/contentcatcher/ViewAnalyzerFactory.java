package vivo.contentcatcher;

/** Stand-in for the vendor framework's screen-content analyser: version 0 means it is absent, as on an ordinary phone. */
public class ViewAnalyzerFactory {

    public static int versionCode = 0;
}
