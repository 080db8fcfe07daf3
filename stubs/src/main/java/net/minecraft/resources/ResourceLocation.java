// Stand-in for Minecraft 1.20.1's ResourceLocation, so this project runs here without the game.
package net.minecraft.resources;

import javax.annotation.Nullable;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException with the path message for a bad namespace too, where the
        // game throws ResourceLocationException and names the namespace.
        if (!valid(namespace, "[a-z0-9_.-]*") || !valid(path, "[a-z0-9/._-]*"))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String location) { this(split(location)[0], split(location)[1]); }

    private static boolean valid(String s, String re) { return s != null && s.matches(re); }

    private static String[] split(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new String[] { "minecraft", s } : new String[] { i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1) };
    }

    @Nullable
    public static ResourceLocation m_135820_(String location) {
        try {
            // Any runtime exception gives null, so a null string returns null here, while the game
            // catches only ResourceLocationException and lets null throw.
            return new ResourceLocation(location);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String m_135827_() { return namespace; }

    public String m_135815_() { return path; }

    public String getPath() { return path; }

    @Override
    public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
