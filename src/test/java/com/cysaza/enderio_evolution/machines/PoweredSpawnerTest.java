/*
 * Tests for the powered spawner. A spawner item bound to a soul is placed, given a stellar
 * capacitor and charged, then ticked to spawn mobs in a box around it or, in capture mode, to fill
 * empty soul vials. Other tests use the client screen's settings popup, mode widget and range
 * button, and they send the config payload straight to the server to check the clamping. The
 * blocked machine states are checked for too many mobs, an unknown mob, a denied mob and a full
 * output, along with what the broken block's components keep. The constructor adds the spawner
 * data and the deny-list tag that every test relies on.
 */
package com.cysaza.enderio_evolution.machines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.ModPoweredSpawnerScreen;
import com.cysaza.enderio_evolution.common.blockentity.ModPoweredSpawnerBlockEntity;
import com.cysaza.enderio_evolution.network.SpawnerConfigPayload;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.SpawnerDef;
import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.soul.Soul;
import com.enderio.enderio.api.soul.binding.SoulBindable;
import com.enderio.enderio.content.machines.powered_spawner.MobSpawnMode;
import com.enderio.enderio.content.machines.powered_spawner.PoweredSpawnerBlockEntity.SpawnerBlockedReason;
import com.enderio.enderio.content.machines.powered_spawner.PoweredSpawnerMode;
import com.enderio.enderio.content.tools.vials.SoulVialItem;
import com.enderio.enderio.foundation.souldata.SpawnerSoul;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.foundation.state.MachineStateType;
import com.enderio.enderio.foundation.tag.EIOTags;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOItems;

import example.EvolutionExample;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class PoweredSpawnerTest {
    private final EvolutionExample.World world = EvolutionExample.startWorld();
    private final BlockPos pos = new BlockPos(0, 1, 0);
    private static final Identifier ZOMBIE = Identifier.withDefaultNamespace("zombie");
    private static final Identifier PIG = Identifier.withDefaultNamespace("pig");

    /**
     * Runs before every test, because JUnit makes a new instance for each one.
     */
    PoweredSpawnerTest() {
        // What a data pack gives: spawner data for both mobs, and pigs on the deny list.
        SpawnerSoul.SPAWNER.add(new SpawnerSoul(ZOMBIE, 1000, MobSpawnMode.NEW));
        // The pig entry uses COPY and the zombie entry uses NEW. The capture test relies on the
        // zombie's NEW mode.
        SpawnerSoul.SPAWNER.add(new SpawnerSoul(PIG, 1000, MobSpawnMode.COPY));
        // Putting pigs on the deny list makes a pig-bound spawner report DISABLED in the last
        // test.
        BuiltInRegistries.ENTITY_TYPE.addToTag(EIOTags.EntityTypes.SPAWNER_DENY_LIST, ResourceKey.create(Registries.ENTITY_TYPE, PIG));
    }

    /**
     * Binds the soul through the item's soul-bindable capability. The assert stops the test early
     * if the soul is refused.
     */
    private ItemStack boundItem(SpawnerDef tier, Soul soul) {
        ItemStack stack = new ItemStack(ModMachines.SPAWNER_ITEMS.get(tier).get());
        SoulBindable bindable = stack.getCapability(EnderIOCapabilities.SOUL_BINDABLE_ITEM);
        assertTrue(bindable.isSoulValid(soul));
        bindable.bindSoul(soul);
        return stack;
    }

    /**
     * Each test starts with the spawner placed, a stellar capacitor in its slot and 100,000 energy
     * inserted through the north face.
     */
    private ModPoweredSpawnerBlockEntity place(ItemStack item) {
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(item);
        world.use(pos.below(), Direction.UP);
        world.hold(ItemStack.EMPTY);
        ModPoweredSpawnerBlockEntity spawner = (ModPoweredSpawnerBlockEntity) world.level().getBlockEntity(pos);
        spawner.getInventory().setStack(ModPoweredSpawnerBlockEntity.CAPACITOR, new ItemStack(EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get()));
        try (Transaction t = Transaction.openRoot()) {
            world.level().getCapability(Capabilities.Energy.BLOCK, pos, Direction.NORTH).insert(100_000, t);
            t.commit();
        }
        return spawner;
    }

    private List<Zombie> zombiesIn(AABB box) {
        return world.level().getEntitiesOfClass(Zombie.class, box);
    }

    /**
     * This is the error state the spawner lists when it is blocked for the given reason, built so
     * it can be found with contains.
     */
    private static MachineState blocked(SpawnerBlockedReason reason) {
        return new MachineState(MachineStateType.ERROR, reason.getComponent());
    }

    @Test
    void aBoundSpawnerSpawnsItsMobInTheBoxAndAMindKillerTakesTheirAi() {
        ModPoweredSpawnerBlockEntity spawner = place(boundItem(SpawnerDef.BASIC, Soul.of(EntityType.ZOMBIE)));
        // A new basic spawner starts at its defaults: 4 x 2 batches per spawn, range 4 x 1.
        assertEquals(8, spawner.customSpawnAmount);
        // Three ticks allow one spawn of up to eight zombies.
        world.tick(3);
        AABB box = new AABB(pos).inflate(4, 1, 4);
        List<Zombie> zombies = zombiesIn(box);
        // The test accepts anywhere from 6 to 8 zombies instead of an exact count.
        assertTrue(zombies.size() >= 6 && zombies.size() <= 8, "spawned " + zombies.size());
        // Every zombie in the world is inside the box.
        assertEquals(zombies.size(), world.level().getAllEntities().stream().filter(Zombie.class::isInstance).count());
        // Zombies spawned without a mind killer keep their AI.
        assertFalse(zombies.get(0).isNoAi());
        // One spawn costs 1000 for 4 mobs, so 2000 for 8, paid at the capacitor's 1960 a tick.
        assertEquals(100_000 - 2000, spawner.getEnergyStorage().getAmountAsInt());

        // Bedrock joins the mind-killer tag and is placed right above the spawner.
        BuiltInRegistries.BLOCK.addToTag(EIOTags.Blocks.MIND_KILLER, ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("bedrock")));
        world.level().setBlock(pos.above(), Blocks.BEDROCK.defaultBlockState(), 3);
        world.tick(3);
        List<Zombie> later = zombiesIn(box);
        // The zombies spawned last, with the bedrock in place, have no AI and carry the
        // enderio:movable flag.
        assertTrue(later.size() > zombies.size());
        assertTrue(later.get(later.size() - 1).isNoAi());
        assertTrue(later.get(later.size() - 1).getPersistentData().getBooleanOr("enderio:movable", false));
    }

    @Test
    void theSettingsPopupAndThePayloadAreClampedAndTheRangeButtonShowsTheBox() {
        ModPoweredSpawnerBlockEntity spawner = place(boundItem(SpawnerDef.STELLAR, Soul.of(EntityType.ZOMBIE)));
        // A plain use opens the menu, and the tick lets the screen receive the server's values.
        world.use(pos, Direction.NORTH);
        ModPoweredSpawnerScreen screen = (ModPoweredSpawnerScreen) world.client().screen;
        world.tick(1);
        // The settings button opens the popup filled with the current values; the client clamps 500 to the tier's max.
        screen.mouseClicked(screen.getGuiLeft() - 20, screen.getGuiTop() + 40);
        List<EditBox> fields = screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        // The first field holds the stellar tier's current spawn amount, 40.
        assertEquals("40", fields.get(0).getValue());
        fields.get(0).setValue("500");
        // The third field is the XZ range, as the check below shows.
        fields.get(2).setValue("3");
        // The confirm click applies the values: 500 is clamped to 40 and the range of 3 is kept.
        screen.mouseClicked(screen.getGuiLeft() + 60, screen.getGuiTop() + 160);
        assertEquals(40, spawner.customSpawnAmount);
        assertEquals(3, spawner.customRangeXZ);

        // The server clamps what a client sends: out of 1..max gives the max; another menu's id is ignored.
        int id = world.player().containerMenu.containerId;
        // The payload carries amount, max entities, XZ range and Y range. 500 and 0 are outside
        // 1..max, so they become the maxima 40 and 160. 2 stays as it is, and 99 becomes the Y
        // max, which is 2.
        ClientPacketDistributor.sendToServer(new SpawnerConfigPayload(id, 500, 0, 2, 99));
        assertEquals(List.of(40, 160, 2, 2), List.of(spawner.customSpawnAmount, spawner.customMaxEntities, spawner.customRangeXZ, spawner.customRangeY));
        // A payload with another container's id changes nothing.
        ClientPacketDistributor.sendToServer(new SpawnerConfigPayload(id + 1, 1, 1, 1, 1));
        assertEquals(40, spawner.customSpawnAmount);

        // Menu button 0 shows the range: the client ticks register the box, and the frame draws it.
        world.client().gameMode.handleInventoryButtonClick(id, 0);
        assertTrue(spawner.isRangeVisible());
        world.tick(1);
        world.client().renderLevel();
        var drawn = world.client().renderBuffers().bufferSource().drawn;
        // The last batch has 24 vertices, which is two for each of a box's 12 edges.
        assertEquals(24, drawn.get(drawn.size() - 1).vertices().size());
    }

    @Test
    void captureFillsEmptyVialsWithTheKindOnlyAndTakesThemOnlyInCaptureMode() {
        CompoundTag named = new CompoundTag();
        named.putString("CustomName", "Bob");
        // The soul carries a custom name, so the test can show that capture drops it.
        ModPoweredSpawnerBlockEntity spawner = place(boundItem(SpawnerDef.BASIC, new Soul(ZOMBIE, named)));
        world.use(pos, Direction.NORTH);
        ModPoweredSpawnerScreen screen = (ModPoweredSpawnerScreen) world.client().screen;
        // In spawn mode the spawner refuses empty vials.
        assertEquals(0, insertVials(3));
        // The mode widget switches to capture; now empty vials go in.
        screen.mouseClicked(screen.getGuiLeft() + 137, screen.getGuiTop() + 7);
        assertEquals(PoweredSpawnerMode.CAPTURE, spawner.getMode());
        // A copy still in capture mode is told of a switch back to spawn by what the spawner sends.
        spawner.setMode(PoweredSpawnerMode.SPAWN);
        CompoundTag sent = spawner.saveWithoutMetadata(world.level().registryAccess());
        spawner.setMode(PoweredSpawnerMode.CAPTURE);
        spawner.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, world.level().registryAccess(), sent));
        assertEquals(PoweredSpawnerMode.SPAWN, spawner.getMode());
        spawner.setMode(PoweredSpawnerMode.CAPTURE);
        // Back in capture mode, all three vials go in.
        assertEquals(3, insertVials(3));
        world.tick(6);
        // Two vials (the batches), then the last one; the soul's mode is NEW, so the vials hold the kind only.
        assertEquals(new ItemStack(EIOItems.SOUL_VIAL.get(), 3).toString(), spawner.getInventory().getStack(ModPoweredSpawnerBlockEntity.OUTPUT).toString());
        // The output vials hold the bare zombie soul, without the custom name.
        assertEquals(Soul.of(EntityType.ZOMBIE), spawner.getInventory().getStack(ModPoweredSpawnerBlockEntity.OUTPUT).get(EIODataComponents.SOUL));
        assertTrue(spawner.getInventory().getStack(ModPoweredSpawnerBlockEntity.INPUT).isEmpty());
        // 3000 was spent for the three vials.
        assertEquals(100_000 - 3000, spawner.getEnergyStorage().getAmountAsInt());

        // A vial of another soul in the output blocks the capture.
        spawner.getInventory().setStack(ModPoweredSpawnerBlockEntity.OUTPUT, SoulVialItem.forSoul(Soul.of(EntityType.PIG)));
        assertEquals(1, insertVials(1));
        world.tick(2);
        assertTrue(spawner.getMachineStates().contains(blocked(SpawnerBlockedReason.OUTPUT_FULL)));
        // The empty vial stays in the input.
        assertEquals(1, spawner.getInventory().getStack(ModPoweredSpawnerBlockEntity.INPUT).getCount());
    }

    private int insertVials(int count) {
        try (Transaction t = Transaction.openRoot()) {
            int inserted = world.level().getCapability(Capabilities.Item.BLOCK, pos, Direction.NORTH).insert(ItemResource.of(EIOItems.SOUL_VIAL.get()), count, t);
            t.commit();
            return inserted;
        }
    }

    @Test
    void blockedStatesShowAndTheSettingsTravelOnTheItem() {
        // Settings on the item: one zombie a spawn, at most two around.
        ItemStack item = boundItem(SpawnerDef.BASIC, Soul.of(EntityType.ZOMBIE));
        CompoundTag settings = new CompoundTag();
        // These are the custom-data keys the placed spawner reads its settings from.
        settings.putInt("EvoCustomSpawnAmount", 1);
        settings.putInt("EvoCustomMaxEntities", 2);
        item.set(DataComponents.CUSTOM_DATA, CustomData.of(settings));
        ModPoweredSpawnerBlockEntity spawner = place(item);
        // Ten ticks of spawning one zombie at a time stop at the limit of two.
        world.tick(10);
        assertEquals(2, zombiesIn(new AABB(pos).inflate(4, 1, 4)).size());
        assertTrue(spawner.getMachineStates().contains(blocked(SpawnerBlockedReason.TOO_MANY_MOB)));

        // What the broken block's item keeps: the soul and the settings.
        DataComponentMap kept = spawner.collectComponents();
        assertEquals(Soul.of(EntityType.ZOMBIE), kept.get(EIODataComponents.SOUL));
        // The max-entities setting comes back under the same custom-data key.
        assertEquals(2, kept.get(DataComponents.CUSTOM_DATA).copyTag().getIntOr("EvoCustomMaxEntities", 0));
        // The block is removed without drops, which frees pos for the next placement.
        world.level().destroyBlock(pos, false);

        // A mob the game does not know, and a mob on the deny list.
        ItemStack unknown = new ItemStack(ModMachines.SPAWNER_ITEMS.get(SpawnerDef.BASIC).get());
        // The soul is set straight on the item, which skips the validity check that boundItem
        // makes.
        unknown.set(EIODataComponents.SOUL, new Soul(Identifier.withDefaultNamespace("creeper"), new CompoundTag()));
        spawner = place(unknown);
        world.tick(1);
        assertTrue(spawner.getMachineStates().contains(blocked(SpawnerBlockedReason.UNKNOWN_MOB)));
        world.level().destroyBlock(pos, false);
        // The pig passes the bind check but is on the deny list from the constructor.
        spawner = place(boundItem(SpawnerDef.BASIC, Soul.of(EntityType.PIG)));
        world.tick(1);
        assertTrue(spawner.getMachineStates().contains(blocked(SpawnerBlockedReason.DISABLED)));
    }
}
