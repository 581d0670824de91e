/*
 * Draws a vertical energy bar that fills from the bottom in proportion to stored over max energy,
 * and shows "stored/max" as a tooltip while m_274382_ returns true. The storage is fetched from
 * the supplier on every render and again for the tooltip, so the bar follows live values without
 * caching them. Both reads go through the static getters, which prefer the long-valued methods of
 * large storages.
 */
package com.cysaza.enderio_evolution.client.gui.widget;

import com.enderio.base.common.lang.EIOLang;
import com.enderio.core.client.gui.widgets.EIOWidget;
import com.enderio.core.common.util.TooltipUtil;
import com.enderio.machines.common.io.energy.ILargeMachineEnergyStorage;
import com.enderio.machines.common.io.energy.IMachineEnergyStorage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.resources.ResourceLocation;

/**
 * Energy bar widget that draws its fill texture with depth testing enabled
 * and shows the stored/max energy as a tooltip.
 */
public class EvolutionEnergyWidget extends EIOWidget  {
    protected static final ResourceLocation ENERGY_BAR_FILL_SPRITE = new ResourceLocation("enderio_evolution", "textures/gui/widget/energy_bar_fill.png");

    private final Supplier<IMachineEnergyStorage> storageSupplier;

    /**
     * Set from the widget size, so the fill texture is sampled one texel per pixel.
     */
    private final int textureWidth;
    private final int textureHeight;

    public EvolutionEnergyWidget(int pX, int pY, int pWidth, int pHeight, Supplier<IMachineEnergyStorage> storageSupplier) {
        super(pX, pY, pWidth, pHeight);
        this.storageSupplier = storageSupplier;
        this.textureWidth = pWidth;
        this.textureHeight = pHeight;
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float p_282542_) {
        var storage = this.storageSupplier.get();
        // With a max of zero or less nothing is drawn, tooltip included, which keeps the ratio
        // below from dividing by zero.
        if (storage.getMaxEnergyStored() > 0) {
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableDepthTest();
            // The ratio is computed in double and capped at 1: for example 250 of 1000 gives 0.25,
            // and an overfull storage still gives a full bar rather than overflowing the widget.
            float filledVolume = Math.min(1, (float) (getEnergyStored(storage) / (double) getMaxEnergyStored(storage)));
            int renderableHeight = (int) (filledVolume * height);
            // Continuing that example with a height of 40, renderableHeight is 10 and hiddenHeight
            // is 30.
            int hiddenHeight = height - renderableHeight;
            // Both the screen y and the texture v are shifted by hiddenHeight, so only the bottom
            // renderableHeight rows of the texture appear, lined up with the bottom of the widget.
            guiGraphics.m_280163_(ENERGY_BAR_FILL_SPRITE, this.m_252754_(), this.m_252907_() + hiddenHeight,
                    0, hiddenHeight, this.width, renderableHeight, this.textureWidth, this.textureHeight);
            // Depth testing is turned back off right after the blit, so it is enabled only for the
            // fill.
            RenderSystem.disableDepthTest();
            renderToolTip(guiGraphics, mouseX, mouseY);
        }
    }

    /**
     * Left empty, so the widget adds nothing to narration.
     */
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
    }

    public void renderToolTip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (this.m_274382_()) {
            Minecraft minecraft = Minecraft.m_91087_();
            var storage = this.storageSupplier.get();

            // English grouping, so 1234567 is shown as 1,234,567 whatever the client locale is.
            NumberFormat fmt = NumberFormat.getInstance(Locale.ENGLISH);
            String currentStr = fmt.format(getEnergyStored(storage));
            String maxStr = fmt.format(getMaxEnergyStored(storage));

            graphics.m_280557_(minecraft.f_91062_, TooltipUtil.withArgs(EIOLang.ENERGY_AMOUNT, currentStr + "/" + maxStr), mouseX, mouseY);
        }

    }
    /**
     * Large storages are read through their long getters, so values beyond the int range are shown
     * and scaled correctly.
     */
    protected static long getEnergyStored(IMachineEnergyStorage storage) {
            if (storage instanceof ILargeMachineEnergyStorage largeStorage) {
                return largeStorage.getLargeEnergyStored();
            }
            return storage.getEnergyStored();
        }

        protected static long getMaxEnergyStored(IMachineEnergyStorage storage) {
            if (storage instanceof ILargeMachineEnergyStorage largeStorage) {
                return largeStorage.getLargeMaxEnergyStored();
            }
            return storage.getMaxEnergyStored();
        }
}
