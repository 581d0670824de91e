package com.cysaza.enderio_evolution.util.item;

/**
 * A def that names one registry entry, with its Chinese display name.
 */
public interface IModDefinition {
    /**
     * Both values come from the implementing def; this interface checks neither.
     */
    String getRegistryName();

    String getZhName();
}
