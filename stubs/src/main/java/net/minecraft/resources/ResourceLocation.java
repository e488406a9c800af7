// Stand-in for Minecraft's ResourceLocation (not the real class): a namespaced id "namespace:path"; the namespace may hold
// a-z 0-9 _ - . and the path also /, other characters throw IllegalArgumentException.
package net.minecraft.resources;

import java.util.Objects;

/**
 * Unlike Minecraft's ResourceLocation, this class is not Comparable.
 */
public class ResourceLocation {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = Objects.requireNonNull(namespace);
        this.path = Objects.requireNonNull(path);
        validate();
    }

    /** "ns:path"; without a colon the namespace is "minecraft". */
    public ResourceLocation(String id) {
        int colon = id.indexOf(':');
        if (colon >= 0) {
            this.namespace = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
            this.path = id.substring(colon + 1);
        } else {
            this.namespace = DEFAULT_NAMESPACE;
            this.path = id;
        }
        validate();
    }

    /**
     * Bad characters throw IllegalArgumentException here, whereas Minecraft throws its own
     * ResourceLocationException, so code catching that type would not catch this one.
     */
    private void validate() {
        for (char c : namespace.toCharArray()) {
            if (!isAllowed(c, false)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + this);
        }
        for (char c : path.toCharArray()) {
            if (!isAllowed(c, true)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + this);
        }
    }

    private static boolean isAllowed(char c, boolean inPath) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || inPath && c == '/';
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
