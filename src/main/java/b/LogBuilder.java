package b;

/**
 * Builds a string from parts (log lines, SQL): {@code LogBuilder.of(a).append(b).toString()}
 * ({@code create} is the same as {@code of}).
 */
public class LogBuilder {
    private final StringBuilder builder;

    private LogBuilder(String start) {
        builder = new StringBuilder(start == null ? "" : start);
    }

    public static LogBuilder of(String start) {
        return new LogBuilder(start);
    }

    public static LogBuilder create(String start) {
        return new LogBuilder(start);
    }

    public LogBuilder append(Object part) {
        builder.append(part);
        return this;
    }

    public LogBuilder append(char part) {
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
