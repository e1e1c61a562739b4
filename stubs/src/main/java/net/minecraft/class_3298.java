// Stand-in for Minecraft's Resource (net.minecraft.resource.Resource): one file of one pack.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_3298 {
    private final String packName;
    private final Path path;

    public class_3298(String packName, Path path) {
        this.packName = packName;
        this.path = path;
    }

    @Override
    public String toString() {
        return packName + ": " + path;
    }

    /** getInputStream */
    public InputStream method_14482() throws IOException {
        return Files.newInputStream(path);
    }

    /** getReader */
    public BufferedReader method_43039() throws IOException {
        return new BufferedReader(new InputStreamReader(method_14482(), StandardCharsets.UTF_8));
    }
}
