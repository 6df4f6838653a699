package net.galdero.dev.magic_cinema_viewfinder_free;

/** Tells which build this is: the universal build, or the free one (flavour "film"). */
public class Which {
    public boolean getWhich() {
        // Any flavour other than "universal" gives false.
        return "universal".equals(BuildConfig.FLAVOR);
    }
}
