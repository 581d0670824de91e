/*
 * Mixin hooked onto the end of Ender IO's powered crafting task constructor. It finds the task's
 * machine inventory and level by reflection and reads the stack in the capacitor slot. On the
 * server, it passes that stack to onMachineUsed when the stack's item implements
 * IConsumableCapacitor. The two fields are looked up once, cached statically, and read again for
 * every later task. Any exception during lookup or access is swallowed, so task creation goes on
 * unchanged.
 */
package com.cysaza.enderio_evolution.mixin;

import com.enderio.machines.common.io.item.MachineInventory;
import com.enderio.machines.common.io.item.MachineInventoryLayout;
import com.cysaza.enderio_evolution.util.item.IConsumableCapacitor;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.enderio.machines.common.blockentity.task.PoweredCraftingMachineTask")
public abstract class MixinPoweredCraftingMachineTask {

    // reflection cache
    private static Field inventoryFieldCache = null;
    /**
     * Static, so the fields found for the first task class seen are reused for every later
     * instance.
     */
    private static Field levelFieldCache = null;

    /**
     * TAIL runs after the constructor body, so the fields already hold their values when read.
     */
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void onTaskCreatedDeductDurability(CallbackInfo ci) {
        try {
            // look up the inventory and level fields through the class hierarchy
            if (inventoryFieldCache == null || levelFieldCache == null) {
                Class<?> clazz = this.getClass();
                // Walks from the runtime class up through its superclasses until both fields are
                // found or the chain ends at null past Object.
                while (clazz != null && (inventoryFieldCache == null || levelFieldCache == null)) {
                    for (var f : clazz.getDeclaredFields()) {
                        // The first field whose type is MachineInventory or a subtype wins; the
                        // else-if keeps one field from filling both caches.
                        if (inventoryFieldCache == null && MachineInventory.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            inventoryFieldCache = f;
                        } else if (levelFieldCache == null && Level.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            levelFieldCache = f;
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            }

            // If either field is never found, the hook does nothing.
            if (inventoryFieldCache != null && levelFieldCache != null) {
                MachineInventory inv = (MachineInventory) inventoryFieldCache.get(this);
                Level level = (Level) levelFieldCache.get(this);

                // Client-side levels are skipped, so the capacitor is only used up on the server.
                if (level instanceof ServerLevel serverLevel && inv != null) {
                    MachineInventoryLayout layout = inv.getLayout();
                    if (layout != null && layout.supportsCapacitor()) {
                        int capSlot = layout.getCapacitorSlot();
                        // Guards against an index outside 0 to getSlots() - 1, for example -1, or
                        // 5 when there are five slots.
                        if (capSlot >= 0 && capSlot < inv.getSlots()) {
                            ItemStack capStack = inv.getStackInSlot(capSlot);
                            // Stacks whose m_41720_ value does not implement IConsumableCapacitor
                            // are left untouched.
                            if (capStack.m_41720_() instanceof IConsumableCapacitor consumable) {
                                consumable.onMachineUsed(capStack, serverLevel);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
