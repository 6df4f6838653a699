package net.galdero.dev.magic_cinema_viewfinder_free;

/** The main screen is always the material layout, layout_2_0. */
public class MaterialDesign {
    /**
     * Always true, so checks on this never turn the material layout off.
     */
    public boolean isEnabled() {
        return true;
    }
}
