// Stand-in for Fabric Loader's FabricLoaderImpl: the mods found on the class path plus the stand-in mods.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.class_5250;

/**
 * {@code -Dcydaro.stubs.absentMods=goety,zenith} leaves stand-in (or real) mods out; it is read on every call.
 * The game folder is {@code -Dcydaro.stubs.runDir}, else {@code ./run}; {@link #setGameDir} changes it.
 */
public final class FabricLoaderImpl implements FabricLoader {
    /** Mods whose stand-ins live in the stubs (or that the mod only asks about). */
    public static final List<String> STAND_IN_MODS = List.of(
            "minecraft", "java", "fabricloader", "fabric-api", "zenith", "placebo", "goety", "goety_rei", "trinkets",
            "roughlyenoughitems", "architectury", "weaponleveling", "improvedmobs", "things", "cardinal-components",
            "roughlyenoughtrades", "roughlyenoughprofessions", "carryon", "enchantmentlevelbreak", "anvilrepairing",
            "fixedanvilrepaircost");
    /** The "main" entrypoints of stand-in mods; they run before those of the class path's mods. */
    private static final Map<String, String> STAND_IN_INITIALIZERS = Map.of(
            "zenith", "dev.shadowsoffire.apotheosis.adventure.Adventure",
            "goety", "com.Polarice3.Goety.Goety",
            "trinkets", "dev.emi.trinkets.TrinketsMain",
            "improvedmobs", "io.github.flemmli97.improvedmobs.ImprovedMobs",
            "weaponleveling", "net.weaponleveling.WeaponLevelingMod");

    /** Made after the lists above, which its constructor reads. */
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, List<Object>> entrypoints = new LinkedHashMap<>();
    private final Set<String> invoked = new HashSet<>();
    private Path gameDir = Path.of(System.getProperty("cydaro.stubs.runDir", "run")).toAbsolutePath();
    private EnvType environment = "client".equalsIgnoreCase(System.getProperty("cydaro.stubs.side")) ? EnvType.CLIENT : EnvType.SERVER;

    private FabricLoaderImpl() {
        for (ModJsons.ModJson json : ModJsons.all()) {
            mods.put(json.id(), new Container(json.id(), json.name(), List.of(rootOf(json))));
        }
        for (String id : STAND_IN_MODS) {
            mods.putIfAbsent(id, new Container(id, id, List.of()));
        }
        loadLanguages();
    }

    /** As Fabric API does on a server too: each mod's en_us lang file fills the translations. */
    private void loadLanguages() {
        for (ModContainer mod : mods.values()) {
            for (Path root : mod.getRootPaths()) {
                Path lang = root.resolve("assets/" + mod.getMetadata().getId() + "/lang/en_us.json");
                if (!Files.exists(lang)) continue;
                try {
                    JsonParser.parseString(Files.readString(lang)).getAsJsonObject().entrySet()
                            .forEach(entry -> class_5250.TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
    }

    private static Path rootOf(ModJsons.ModJson json) {
        try {
            URI uri = json.location().toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    return FileSystems.newFileSystem(uri, Map.of()).getPath("/");
                } catch (FileSystemAlreadyExistsException exception) {
                    return FileSystems.getFileSystem(uri).getPath("/");
                }
            }
            return Path.of(uri).getParent();
        } catch (URISyntaxException | IOException exception) {
            throw new IllegalStateException("Cannot open mod " + json.id(), exception);
        }
    }

    private static Set<String> absent() {
        return new HashSet<>(Arrays.asList(System.getProperty("cydaro.stubs.absentMods", "").split("\\s*,\\s*")));
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id) && !absent().contains(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return isModLoaded(id) ? Optional.of(mods.get(id)) : Optional.empty();
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        List<ModContainer> loaded = new ArrayList<>();
        mods.forEach((id, container) -> { if (isModLoaded(id)) loaded.add(container); });
        return loaded;
    }

    /** One instance per entrypoint class and key, made on first use. */
    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<Object> instances = entrypoints.get(key);
        if (instances == null) {
            instances = new ArrayList<>();
            if (key.equals("main")) {
                for (String id : STAND_IN_MODS) {
                    String className = STAND_IN_INITIALIZERS.get(id);
                    if (className == null || !isModLoaded(id)) continue;
                    if (ClassLoader.getSystemClassLoader().getResource(className.replace('.', '/') + ".class") != null) {
                        instances.add(create(className));
                    }
                }
            }
            for (ModJsons.ModJson json : ModJsons.all()) {
                if (!isModLoaded(json.id())) continue;
                for (String className : json.entrypoints().getOrDefault(key, List.of())) {
                    instances.add(create(className));
                }
            }
            entrypoints.put(key, instances);
        }
        List<T> typed = new ArrayList<>();
        for (Object instance : instances) typed.add(type.cast(instance));
        return typed;
    }

    private static Object create(String className) {
        try {
            // Only a no-argument constructor is used, while Fabric Loader's default language
            // adapter also accepts Class::method and Class::field references, which fail here as
            // unknown class names.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create entrypoint " + className, exception);
        }
    }

    /** Calls each entrypoint of {@code key} once per JVM; false when they already ran. */
    public synchronized <T> boolean invokeEntrypoints(String key, Class<T> type, Consumer<? super T> call) {
        if (!invoked.add(key)) return false;
        // The first entrypoint that throws stops the rest, while Fabric Loader runs them all and
        // throws the gathered exceptions afterwards.
        getEntrypoints(key, type).forEach(call);
        return true;
    }

    /** The loader's start: "main", then "server" or "client" as the environment says. */
    public void initializeMods() {
        invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        if (environment == EnvType.SERVER) {
            invokeEntrypoints("server", DedicatedServerModInitializer.class, DedicatedServerModInitializer::onInitializeServer);
        } else {
            invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        }
    }

    public void setEnvironmentType(EnvType environment) {
        this.environment = environment;
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        Path config = gameDir.resolve("config");
        try {
            java.nio.file.Files.createDirectories(config);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return config;
    }

    private record Container(String id, String name, List<Path> getRootPaths) implements ModContainer, ModMetadata {
        @Override public ModMetadata getMetadata() { return this; }
        @Override public String getId() { return id; }
    }
}
