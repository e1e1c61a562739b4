// Stand-in for Minecraft's ResourceType (net.minecraft.resource.ResourceType).
package net.minecraft;

public enum class_3264 {
    /** SERVER_DATA */
    field_14190("data");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    /** getDirectory */
    public String method_14413() {
        return directory;
    }
}
