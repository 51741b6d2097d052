// Stand-in for NeoForge's mod container: the mod's information.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModContainer {
    private final IModInfo modInfo;

    ModContainer(final IModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }
}
