package com.cysaza.enderio_evolution.client.gui;

import com.enderio.enderio.client.content.machines.gui.widget.NewCapacitorEnergyWidget;
import com.cysaza.enderio_evolution.common.menu.EvolutionCapacitorBankMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Capacitor bank screen: the energy of the bank's whole graph above the player inventory.
 */
public class EvolutionCapacitorBankScreen extends AbstractContainerScreen<EvolutionCapacitorBankMenu> {

    public EvolutionCapacitorBankScreen(EvolutionCapacitorBankMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos, so the widget has to be added after it.
        super.init();

        // A bank needs no capacitor, so the widget always shows the energy.
        addRenderableOnly(new NewCapacitorEnergyWidget(leftPos + 7, topPos + 15, menu.getBlockEntity()::getExposedEnergyStorage, () -> true));
    }
}
