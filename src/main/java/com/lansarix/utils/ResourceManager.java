/*
 * Copies a classpath resource into a temporary file and returns that file's absolute path, for
 * code that needs a real path on disk.
 */
package com.lansarix.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies classpath resources to files on disk for code that needs a real path.
 */
public class ResourceManager {

    public static String extract(String classpathPath) throws IOException {
        try (InputStream in = ResourceManager.class.getResourceAsStream(classpathPath)) {
            // getResourceAsStream yields null when the resource is absent.
            if (in == null) {
                throw new IOException("Resource not found: " + classpathPath);
            }
            // For "/reports/pay.jrxml" the temp file is named like "pms-<random
            // digits>-pay.jrxml".
            String name = new File(classpathPath).getName();
            File file = File.createTempFile("pms-", "-" + name);
            file.deleteOnExit();
            // createTempFile has already made an empty file, so without REPLACE_EXISTING the copy
            // would fail.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file.getAbsolutePath();
        }
    }
}
