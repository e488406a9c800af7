// The game stand-in's start (not the real game): loads the mods on the classpath as Forge does. For each
// META-INF/mods.toml it reads the mod ids, finds among the classes of the same jar or folder the @Mod class of each id
// and the @Mod.EventBusSubscriber classes, builds the mod, registers the subscribers and fires the loading events.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*[\"']([^\"']+)[\"']");

    /** The creative tabs whose contents the game builds. */
    private static final List<ResourceKey<CreativeModeTab>> TABS = List.of(CreativeModeTabs.f_256869_);

    private static boolean loaded;
    private static List<ItemStack> toolsAndUtilities = List.of();

    private ModLoader() {
    }

    /** Loads the mods once per process (Forge loads mods once); later calls do nothing. */
    public static synchronized void loadOnce() {
        if (loaded) return;
        loaded = true;
        try {
            load();
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    /** The contents of the Tools & Utilities creative tab. */
    public static synchronized List<ItemStack> getToolsAndUtilitiesTab() {
        return toolsAndUtilities;
    }

    private static void load() throws IOException, ReflectiveOperationException, URISyntaxException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<IEventBus> modBuses = new ArrayList<>();
        Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            List<String> ids = readModIds(toml);
            List<Class<?>> classes = classesBeside(toml, loader);
            for (String modId : ids) {
                modBuses.add(constructMod(modId, classes));
            }
        }
        if (modBuses.isEmpty()) throw new IllegalStateException("No META-INF/mods.toml with a mod on the classpath");

        // Registries, in the order the game fills them.
        for (ResourceKey<? extends Registry<?>> key : List.of(Registries.f_256747_, Registries.f_256922_, Registries.f_256913_)) {
            RegisterEvent event = new RegisterEvent(key, BuiltInRegistries.byKey(key));
            for (IEventBus bus : modBuses) bus.post(event);
        }
        // Forge fires more lifecycle events on the mod buses, such as the inter-mod messaging and
        // load-complete events; only these two are fired here.
        for (IEventBus bus : modBuses) bus.post(new FMLCommonSetupEvent());
        for (IEventBus bus : modBuses) bus.post(new FMLClientSetupEvent());
        // Forge builds the contents of every creative tab; here only the tabs in TABS are built.
        for (ResourceKey<CreativeModeTab> tab : TABS) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            for (IEventBus bus : modBuses) bus.post(event);
            if (tab.equals(CreativeModeTabs.f_256869_)) toolsAndUtilities = event.getEntries();
        }
    }

    /** Builds the @Mod class of modId (with its own mod bus) and registers the mod's EventBusSubscriber classes. */
    private static IEventBus constructMod(String modId, List<Class<?>> classes) throws ReflectiveOperationException {
        Class<?> modClass = null;
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = c;
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside its mods.toml");

        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
        try {
            modClass.getDeclaredConstructor().newInstance();
        } finally {
            FMLJavaModLoadingContext.setCurrent(null);
        }

        for (Class<?> c : classes) {
            Mod.EventBusSubscriber subscriber = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null) continue;
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(modId)) continue;
            // This game is a client.
            if (!Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
            IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS;
            bus.register(c);
        }
        return modBus;
    }

    /** The modId entries of the [[mods]] tables. */
    private static List<String> readModIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String table = "";
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // A line scan stands in for Forge's TOML parser: only a single-line modId under a [[mods]]
        // header is read.
        for (String line : text.split("\\R")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                table = trimmed;
                continue;
            }
            Matcher m = MOD_ID.matcher(line);
            if (table.equals("[[mods]]") && m.find()) ids.add(m.group(1));
        }
        return ids;
    }

    /** The classes of the jar or folder that holds the mods.toml, loaded without being initialised. */
    private static List<Class<?>> classesBeside(URL toml, ClassLoader loader) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            File jar = new File(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI());
            try (JarFile file = new JarFile(jar)) {
                Enumeration<JarEntry> entries = file.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.endsWith(".class")) names.add(name);
                }
            }
        } else {
            // .../META-INF/mods.toml: the folder two levels up holds the classes.
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith("module-info.class") || name.endsWith("package-info.class")) continue;
            String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(className, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // A class that cannot be loaded here (e.g. one needing a library that is absent) is skipped, as its
                // annotations can't be read.
            }
        }
        return classes;
    }
}
