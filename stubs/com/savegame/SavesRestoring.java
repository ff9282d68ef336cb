// Stands in for com.savegame.SavesRestoring, which restores saves shipped beside the app at start: none are
// shipped here, so there is nothing to restore.
package com.savegame;

import android.content.Context;

public class SavesRestoring {
    public static void DoSmth(Context context) {
    }
}
