package dev.cydaro.rebalance.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/** The content digests of the accepted data-pack snapshots. */
public final class Digests {
    private Digests() {
    }

    /** Lower-case hex SHA-256 of the UTF-8 bytes of {@code content}. */
    public static String sha256Hex(String content) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException exception) {
            // Every Java platform is required to provide SHA-256.
            throw new IllegalStateException(exception);
        }
    }
}
