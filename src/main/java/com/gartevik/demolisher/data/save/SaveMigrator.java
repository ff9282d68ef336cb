package com.gartevik.demolisher.data.save;

import com.gartevik.demolisher.data.migration.ChemistryMigration;
import com.gartevik.demolisher.data.migration.ChestMigration;
import com.gartevik.demolisher.data.migration.RecipeBotBayMigration;
import com.gartevik.demolisher.data.migration.SaveMigration;
import com.gartevik.demolisher.data.migration.SmeltingMigration;
import com.gartevik.demolisher.data.vo.SaveData;

import java.util.HashMap;

/**
 * Migrations are keyed by the version they upgrade from, and they are applied in order until
 * dataVersion reaches 4.
 */
public class SaveMigrator {

    private HashMap<String, SaveMigration> migrations = new HashMap<>();

    public SaveMigrator() {
        migrations.put("0", new RecipeBotBayMigration());
        migrations.put("1", new ChestMigration());
        migrations.put("2", new SmeltingMigration());
        migrations.put("3", new ChemistryMigration());
    }

    public boolean migrate(SaveData saveData) {
        int dataVersion = saveData.dataVersion;

        // For example, a save at version 2 runs "2" and then "3" and ends at 4. Versions without
        // an entry are only incremented. A save at version 4 or above is left alone, and false is
        // returned.
        while (saveData.dataVersion < 4) {
            String key = "" + saveData.dataVersion;
            if (migrations.containsKey(key)) {
                SaveMigration migration = migrations.get(key);
                migration.migrate(saveData);
            }
            saveData.dataVersion++;
        }

        return dataVersion != saveData.dataVersion;
    }

    public String migrateJson(String data) {
        // The version is read from the raw text up to the next comma, or up to the closing brace
        // when it is the last field.
        String version = substringBetween(data, "dataVersion:", ",");
        if (version == null || !version.matches("[-+]?\\d*\\.?\\d+")) {
            version = substringBetween(data, "dataVersion:", "}");
        }

        if (version == null || !version.matches("[-+]?\\d*\\.?\\d+")) {
            return data;
        }

        Integer versionN = Integer.parseInt(version);

        // A version of 0 or below skips text migration, but the object-level pass in migrate()
        // still runs.
        if (versionN <= 0) return data;

        // This method does not rewrite the version number in the text.
        while (versionN < 4) {
            String key = "" + versionN;
            if (migrations.containsKey(key)) {
                SaveMigration migration = migrations.get(key);
                String newData = migration.transformText(data);
                // A null result keeps the previous text.
                if (newData != null) {
                    data = newData;
                }
            }
            versionN++;
        }

        return data;
    }

    /**
     * Extracts a substring inbetween a range defined by two strings.
     *
     * @param s     The string to extract the substring from.
     * @param start The string that signals the start of the substring extraction.
     * @param end   The string that signals the end of the substring extraction.
     * @return The substring contained between the provided starting and ending points or null if
     * input is invalid.
     */
    public static String substringBetween(String s, String start, String end) {
        if (s == null || start == null || end == null) {
            return null;
        }

        int i = s.indexOf(start);

        // Only the first occurrence of start is used. For example, "{dataVersion:3,x:1}" with
        // "dataVersion:" and "," gives "3".
        if (i != -1) {
            int j = s.indexOf(end, i + start.length());

            if (j != -1) {
                return s.substring(i + start.length(), j);
            }
        }

        return null;
    }

    /**
     * Replaces a substring inbetween a range defined by two strings.
     *
     * @param s           The string to replace the substring in.
     * @param replacement The text put between the starting and ending points.
     * @param start       The string that signals the start of the replaced range.
     * @param end         The string that signals the end of the replaced range.
     * @return The string with the range replaced, or the input unchanged if either point is not found
     * or an argument is null.
     */
    public static String replaceBetween(String s, String replacement, String start, String end) {
        if (s == null || start == null || end == null) {
            return s;
        }

        int i = s.indexOf(start);

        if (i != -1) {
            int j = s.indexOf(end, i + start.length());

            if (j != -1) {
                // Both markers are kept. For example, ("a:1,b", "2", "a:", ",") gives "a:2,b".
                return s.substring(0, i + start.length()) + replacement + s.substring(j, s.length());
            }
        }

        return s;
    }
}
