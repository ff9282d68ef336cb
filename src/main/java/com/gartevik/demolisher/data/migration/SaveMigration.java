package com.gartevik.demolisher.data.migration;

import com.gartevik.demolisher.data.vo.SaveData;

/**
 * Each migration can rewrite the raw save text and adjust the parsed save data.
 */
public interface SaveMigration {

    /** Rewrites the raw save text. */
    String transformText(String text);

    /** Migrates the save data in place. */
    void migrate(SaveData data);
}
