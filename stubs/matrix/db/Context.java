// Stands in for the server's matrix.db.Context: an in-memory database read from a data file,
// with transactions that snapshot it. The data prints back in the file's format.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.MatrixException;

public class Context {
    /** Kinds of entry of the data file, in the order they print. */
    private static final String[] KINDS = {"policy", "bus", "connection", "rpe"};

    /** Entries of each kind by their first value (physical id or name), each kept as its tokens. */
    private final Map<String, Map<String, String[]>> data = new LinkedHashMap<>();

    /** The data as it was at the last start or commit: abort puts it back. */
    private String saved;

    private int pushes;

    public Context(String text) {
        load(text);
    }

    private void load(String text) {
        saved = text;
        for (String kind : KINDS) {
            data.put(kind, new LinkedHashMap<>());
        }
        for (String line : text.split("\n")) {
            String[] tokens = line.replaceAll("#.*", "").trim().split("\\s+");
            if (tokens[0].isEmpty()) {
                continue;
            }
            if (!data.containsKey(tokens[0])) {
                throw new IllegalArgumentException("Unknown entry: " + line);
            }
            data.get(tokens[0]).put(tokens[1], tokens);
        }
    }

    /** The entries of one kind, in the file's order: changes to their tokens change the data. */
    public Map<String, String[]> getEntries(String kind) {
        return data.get(kind);
    }

    public String[] getEntry(String kind, String key) throws MatrixException {
        String[] entry = data.get(kind).get(key);
        if (entry == null) {
            throw new MatrixException("No " + kind + " " + key);
        }
        return entry;
    }

    public void start(boolean update) {
        saved = toString();
    }

    public boolean commitWithCheck() {
        saved = toString();
        return true;
    }

    public void abort() {
        load(saved);
    }

    public String getTenant() {
        return null;
    }

    public int getPushes() {
        return pushes;
    }

    public void setPushes(int pushes) {
        this.pushes = pushes;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Map<String, String[]> entries : data.values()) {
            for (String[] tokens : entries.values()) {
                text.append(String.join(" ", tokens)).append('\n');
            }
        }
        return text.toString();
    }
}
