/*
 * Maps a content URI path of the form /tag/path to a file under the root that roots registers for
 * that tag, and throws when the path resolves outside that root.
 */
package com.vivo.upgradelibrary.utils;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class UriFileResolver {
    public final String authority;
    public final HashMap<String, File> roots = new HashMap();

    public UriFileResolver(String authority) {
        this.authority = authority;
    }

    public final File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        // 47 is the '/' character, and searching from index 1 skips the leading slash:
        // "/cache/a/b.apk" splits into tag "cache" and path "a/b.apk". A path with no second slash
        // gives -1, and substring then throws.
        int splitIndex = path.indexOf(47, 1);
        String tag = Uri.decode(path.substring(1, splitIndex));
        String filePath = Uri.decode(path.substring(splitIndex + 1));
        File root = this.roots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        } else {
            File file = new File(root, filePath);
            String rootPath;

            try {
                // Canonical forms resolve "..", so "/cache/../x" ends up outside the root and is
                // caught by the check below.
                file = file.getCanonicalFile();
                rootPath = root.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }

            // Adding the separator stops a sibling path from passing the check, such as
            // "/data/cache" under the root "/data/c".
            String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            if (!file.getPath().equals(rootPath) && !file.getPath().startsWith(rootPrefix)) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            } else {
                return file;
            }
        }
    }
}
