/*
 * Holds one call-log row as four display strings, which the constructor sets once and the getters
 * hand back unchanged.
 */
package gmin.app.libcalllog;

/**
 * One row of the call log as the list shows it: the texts are already formatted.
 */
public class CallLogEntry {

    private final String name;
    private final String number;
    private final String duration;
    private final String date;

    /**
     * Arguments are stored as given, with no null check, so a null comes back from the matching
     * getter.
     */
    public CallLogEntry(String name, String number, String duration, String date) {
        this.name = name;
        this.number = number;
        this.duration = duration;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }
}
