// Stand-in for the Minecraft host, not its code.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The game's sounds that the mod plays. */
public final class SoundEvents {
    private SoundEvents() {
    }

    public static final Holder<SoundEvent> ARMOR_EQUIP_GOLD = BuiltInRegistries.SOUND_EVENT.register(Identifier.withDefaultNamespace("item.armor.equip_gold"), event("item.armor.equip_gold"));
    public static final SoundEvent COPPER_BULB_TURN_OFF = register("block.copper_bulb.turn_off");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = BuiltInRegistries.SOUND_EVENT.register(Identifier.withDefaultNamespace("block.note_block.hat"), event("block.note_block.hat"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = BuiltInRegistries.SOUND_EVENT.register(Identifier.withDefaultNamespace("ui.button.click"), event("ui.button.click"));

    private static SoundEvent event(String name) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
    }

    private static SoundEvent register(String name) {
        return BuiltInRegistries.SOUND_EVENT.register(Identifier.withDefaultNamespace(name), event(name)).value();
    }
}
