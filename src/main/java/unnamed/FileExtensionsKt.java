/*
 * Gives the text after the last dot of a file's name, or "" if there is none, so "a.tar.gz" gives
 * "gz".
 */
package unnamed;

import java.io.File;

import kotlin.text.StringsKt;

public class FileExtensionsKt extends FileUtilsBase {
    public static final String getFileExtension(File file) {
        String name = file.getName();
        return StringsKt.substringAfterLast(name, '.', "");
    }
}
