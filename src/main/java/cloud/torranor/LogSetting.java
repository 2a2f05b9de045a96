/*
 * Wraps the config's log value. It rejects null or whitespace-only input and keeps the value
 * trimmed, so "  abc " is stored as "abc" and "   " throws InvalidLogException.
 */
package cloud.torranor;

import androidx.annotation.NonNull;

public final class LogSetting {
    
    public static final class InvalidLogException extends Exception {}

    @NonNull
    public final String log;

    public LogSetting(@NonNull final String log) throws InvalidLogException {
        if (log == null) {
            throw new InvalidLogException();
        }

        final String trimmedLog = log.trim();
        if (trimmedLog.isEmpty()) {
            throw new InvalidLogException();
        }

        this.log = trimmedLog;
    }

}
