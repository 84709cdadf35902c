/*
 * Exposes FileFunctions.pathOf under this class, delegating the call unchanged.
 */
package app.storage;

import java.io.File;

public abstract class FileHelper extends FileFunctions {

    public static String pathOf(File file) {
        return FileFunctions.pathOf(file);
    }
}
