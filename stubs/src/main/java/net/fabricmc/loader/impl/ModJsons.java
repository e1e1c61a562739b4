// Stand-in for Fabric Loader's mod discovery: reads every fabric.mod.json on the class path.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ModJsons {
    /** One fabric.mod.json: id, name, entrypoint class names by key, mixin config -> environment, where it was found. */
    public record ModJson(String id, String name, Map<String, List<String>> entrypoints,
                          Map<String, String> mixins, URL location) {}

    private static List<ModJson> all;

    public static synchronized List<ModJson> all() {
        if (all != null) return all;
        List<ModJson> found = new ArrayList<>();
        try {
            // Only fabric.mod.json files at the top of the class path are found, so mods nested in
            // another mod's jars list are not read, unlike in Fabric Loader.
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    found.add(parse(JsonParser.parseReader(reader).getAsJsonObject(), url));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        all = List.copyOf(found);
        return all;
    }

    /** Mixin config names of every mod; one marked "client" or "server" only on that side. */
    public static List<String> mixinConfigs(boolean client) {
        List<String> configs = new ArrayList<>();
        for (ModJson mod : all()) {
            mod.mixins().forEach((config, environment) -> {
                if (environment.equals("*") || environment.equals(client ? "client" : "server")) configs.add(config);
            });
        }
        return configs;
    }

    private static ModJson parse(JsonObject json, URL url) {
        String id = json.get("id").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : id;
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    // Object entries keep only their value, and the adapter key is ignored, while
                    // Fabric Loader uses it to choose the language adapter.
                    classes.add(element.isJsonObject()
                            ? element.getAsJsonObject().get("value").getAsString() : element.getAsString());
                }
                entrypoints.put(entry.getKey(), classes);
            }
        }
        Map<String, String> mixins = new LinkedHashMap<>();
        if (json.has("mixins")) {
            for (JsonElement element : json.getAsJsonArray("mixins")) {
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    mixins.put(object.get("config").getAsString(),
                            object.has("environment") ? object.get("environment").getAsString() : "*");
                } else {
                    mixins.put(element.getAsString(), "*");
                }
            }
        }
        return new ModJson(id, name, entrypoints, mixins, url);
    }
}
