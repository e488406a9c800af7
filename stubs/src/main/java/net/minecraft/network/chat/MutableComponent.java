// Stand-in for Minecraft's MutableComponent (not the real class): a literal text or a translation key with arguments,
// plus a style and siblings. Translations come from every assets/<namespace>/lang/en_us.json on the class path, read
// on the first getString; "%s", "%1$s" and "%%" are filled in as the game does, an unknown key shows the key, and a
// text whose arguments are missing is shown as written.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** Literal text, or null for a translation. */
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "null" : text, null, null);
    }

    public static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    /** This component's own text, without its siblings. */
    public String getContentsString() {
        if (text != null) return text;
        String format = Translations.get(key);
        String formatted = format(format, args);
        return formatted != null ? formatted : format;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        // Read-only here; the game hands out its own sibling list, which callers can change.
        return Collections.unmodifiableList(siblings);
    }

    /** withStyle: adds a colour or format to the style. */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    /** withStyle: adds each colour or format to the style. */
    public MutableComponent m_130944_(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The format with "%s" (in turn), "%<n>$s" (the n-th argument) and "%%" filled in; null when an argument is missing
     *  or the format has another "%" sequence. */
    static String format(String format, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%') {
                sb.append(c);
                continue;
            }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            Integer index = null;
            if (j > i + 1) {
                if (j >= format.length() || format.charAt(j) != '$') return null;
                index = Integer.parseInt(format.substring(i + 1, j)) - 1;
                j++;
            }
            if (j >= format.length()) return null;
            char type = format.charAt(j);
            if (type == '%' && index == null) {
                sb.append('%');
            } else if (type == 's') {
                int argIndex = index != null ? index : next++;
                if (argIndex < 0 || argIndex >= args.length) return null;
                Object arg = args[argIndex];
                // An argument component is flattened to plain text here; the game keeps it as a
                // part with its own style.
                sb.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            } else {
                return null;
            }
            i = j;
        }
        return sb.toString();
    }

    /** The en_us translations of every namespace on the class path, read when first needed. */
    private static final class Translations {
        private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
        private static final Map<String, String> TABLE = load();

        static String get(String key) {
            return TABLE.getOrDefault(key, key);
        }

        private static Map<String, String> load() {
            Set<String> files = new LinkedHashSet<>();
            Set<ClassLoader> loaders = new LinkedHashSet<>();
            if (Thread.currentThread().getContextClassLoader() != null) loaders.add(Thread.currentThread().getContextClassLoader());
            loaders.add(MutableComponent.class.getClassLoader());
            for (ClassLoader loader : loaders) {
                try {
                    Enumeration<URL> roots = loader.getResources("assets");
                    while (roots.hasMoreElements()) findLangFiles(roots.nextElement(), files);
                    // Jars without directory entries are not found through "assets"; every jar has a manifest.
                    Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
                    while (manifests.hasMoreElements()) {
                        URL manifest = manifests.nextElement();
                        if ("jar".equals(manifest.getProtocol())) findLangFiles(manifest, files);
                    }
                } catch (IOException e) {
                    System.err.println("Could not list assets: " + e);
                }
            }
            Map<String, String> table = new HashMap<>();
            for (String file : files) {
                try (InputStream in = new URL(file).openStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (Exception e) {
                    System.err.println("Could not read translations " + file + ": " + e);
                }
            }
            return table;
        }

        /** Adds the URLs of assets/<namespace>/lang/en_us.json under an "assets" folder (on disk or in a jar). */
        private static void findLangFiles(URL assets, Set<String> files) throws IOException {
            if ("file".equals(assets.getProtocol())) {
                File[] namespaces;
                try {
                    namespaces = new File(assets.toURI()).listFiles(File::isDirectory);
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                if (namespaces == null) return;
                for (File ns : namespaces) {
                    File lang = new File(ns, "lang/en_us.json");
                    if (lang.isFile()) files.add(lang.toURI().toURL().toString());
                }
            } else if ("jar".equals(assets.getProtocol())) {
                String url = assets.toString();
                String jarUrl = url.substring(0, url.indexOf("!/") + 2);
                URLConnection connection = new URL(jarUrl).openConnection();
                if (!(connection instanceof JarURLConnection jarConnection)) return;
                jarConnection.setUseCaches(false);
                try (JarFile jar = jarConnection.getJarFile()) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (LANG_FILE.matcher(entry.getName()).matches()) files.add(jarUrl + entry.getName());
                    }
                }
            }
        }
    }
}
