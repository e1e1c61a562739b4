// Stand-in for Minecraft's VertexFormat (net.minecraft.client.render.VertexFormat): a name only.
package net.minecraft;

public record class_293(String name) {
    /** VertexFormat$DrawMode */
    public enum class_5596 {
        /** LINES */ field_27377,
        /** TRIANGLES */ field_27379,
        /** QUADS */ field_27382
    }
}
