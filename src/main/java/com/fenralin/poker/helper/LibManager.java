/*
 * Works from three places in the files area: the downloaded zip, a folder named after this
 * device's ABI, and the private lib dir. Call unzipSOFiles first, then applyAndroidAPILevel30Fix,
 * then hasAllRequiredSOFiles, then loadSoFiles. Every later step re-reads the zip to learn which
 * .so names belong to this ABI. locate lets the checks and the loading work whether or not a file
 * has moved.
 */
package com.fenralin.poker.helper;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Native .so libraries that the app downloads as a zip (one folder per ABI): unzips this device's
 * folder into the files dir, checks and loads them.
 */
public class LibManager {
    /**
     * Set by the constructor, so getInstance returns the last LibManager built, or null before the
     * first one.
     */
    private static LibManager instance;
    private final Application application;

    public LibManager(Application application) {
        this.application = application;
        instance = this;
    }

    public static LibManager getInstance() {
        return instance;
    }

    private File zipFile() {
        return new File(application.getFilesDir(), Constants.SO_LIBS_ZIP_FILE_NAME);
    }

    private File architectureDir() {
        return new File(application.getFilesDir(), Constants.DEVICE_ARCHITECTURE);
    }

    private File privateLibDir() {
        return application.getDir("lib", Context.MODE_PRIVATE);
    }

    /** The .so names that the zip holds for this device's architecture. */
    private List<String> requiredNames() throws IOException {
        List<String> names = new ArrayList<>();
        // Opening the zip throws IOException if it is missing or unreadable, and that error
        // reaches the public callers.
        try (ZipFile zip = new ZipFile(zipFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(Constants.DEVICE_ARCHITECTURE + "/") && name.endsWith(".so")) {
                    // Only the base name is kept; for example, "arm64-v8a/libfoo.so" becomes
                    // "libfoo.so".
                    names.add(new File(name).getName());
                }
            }
        }
        return names;
    }

    /** Where a library stands: the private lib dir once the API 30 fix moved it there. */
    private File locate(String name) {
        File moved = new File(privateLibDir(), name);
        // A moved copy wins over the unzipped one, so a mix of moved and unmoved files still
        // resolves.
        return moved.exists() ? moved : new File(architectureDir(), name);
    }

    public boolean unzipSOFiles() {
        File target = architectureDir();
        try (ZipFile zip = new ZipFile(zipFile())) {
            // The folder is created before any entry is written, and an existing folder is reused,
            // so older files are overwritten.
            target.mkdirs();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Entries of other ABIs are skipped. Non-.so files in this ABI's folder are still
                // copied, though requiredNames ignores them.
                if (entry.isDirectory() || !name.startsWith(Constants.DEVICE_ARCHITECTURE + "/")) continue;
                File out = new File(target, new File(name).getName());
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    in.transferTo(os);
                }
            }
            return true;
        } catch (IOException e) {
            // Any I/O failure gives false, and files already written stay in place.
            return false;
        }
    }

    public boolean hasAllRequiredSOFiles() throws IOException {
        List<String> names = requiredNames();
        for (String name : names) {
            if (!locate(name).isFile()) return false;
        }
        // A zip with no .so for this ABI counts as not ready, even though the loop found nothing
        // missing.
        return !names.isEmpty();
    }

    public void loadSoFiles() throws IOException {
        for (String name : requiredNames()) {
            // System.load needs an absolute path. Libraries load in the order the zip lists them.
            System.load(locate(name).getAbsolutePath());
        }
    }

    /** From API 30 the libraries are loaded from the app's private lib dir, so they move there. */
    public void applyAndroidAPILevel30Fix() throws IOException {
        // Below API 30 nothing moves, so locate falls back to the ABI folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        for (String name : requiredNames()) {
            File from = new File(architectureDir(), name);
            // Files already moved are skipped, so repeating the call is harmless. A failed rename
            // throws, and the files moved before it stay moved.
            if (from.exists() && !from.renameTo(new File(privateLibDir(), name))) {
                throw new IOException("Cannot move " + from);
            }
        }
    }
}
