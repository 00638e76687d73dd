/*
 * Builds one hash string for each signature that the package manager reports for this app, by
 * passing each signature through the private hash step. A failed package lookup or a missing
 * digest algorithm is thrown to the caller.
 */
package com.fenralin.poker.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app hash strings that an SMS for the SMS retriever ends with: per signing certificate, the
 * first 11 Base64 characters of SHA-256("packageName certificate-hex").
 */
public class AppSignatureHelper extends ContextWrapper {
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * If no signatures are reported, the result is an empty list, not an error.
     */
    public ArrayList<String> getAppSignatures() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        ArrayList<String> appCodes = new ArrayList<>();
        String packageName = getPackageName();
        Signature[] signatures = getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        if (signatures == null) return appCodes;
        for (Signature signature : signatures) {
            // toCharsString gives the certificate bytes as lowercase hex text, which is the second
            // word of the hashed input.
            appCodes.add(hash(packageName, signature.toCharsString()));
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
        // The 32-byte SHA-256 digest is cut to its first 9 bytes. Nine bytes Base64-encode to
        // exactly 12 characters with no padding, and the next lines keep the first 11 of them.
        byte[] hashed = Arrays.copyOfRange(digest.digest(), 0, NUM_HASHED_BYTES);
        String base64 = Base64.encodeToString(hashed, Base64.NO_PADDING | Base64.NO_WRAP);
        return base64.substring(0, NUM_BASE64_CHAR);
    }
}
