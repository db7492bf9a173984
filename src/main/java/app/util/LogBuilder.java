package app.util;

/**
 * Class Name : LogBuilder.
 * Description : Builds a log line by chained appends.
 */
public class LogBuilder {
    public final StringBuilder builder = new StringBuilder();

    public static LogBuilder start(Object value) {
        return new LogBuilder().append(value);
    }

    public LogBuilder append(Object value) {
        builder.append(value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
