/*
 * Runs this mod outside a normal game launch and reports what it registered. main passes the
 * argument mod ids to load, which builds the shared state once and caches it in host, and then
 * hands the result to printSummary. startWorld goes through the same load before it builds a
 * server, a player and a joined client, so every entry point shares one loaded set of mods.
 * registerSubscribers, addListener and modClasses back load: they find the mod's annotated
 * listeners by scanning its class files and attach each one to the mod bus or the game bus.
 */
package example;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.buuz135.industrial.block.SettingsMachine;
import com.enderio.enderio.EnderIOMod;

import mekanism.common.MekanismMod;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.CapabilityHooks;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The start: does the loader's part for this mod, as a client with its integrated server, and
 * prints what the mod registered. Mods named in the arguments are reported as loaded too.
 */
public final class EvolutionExample {
    /**
     * Stays null until a load call finishes, and every later call returns it. A run therefore
     * loads its mods at most once, and a failure partway through leaves it null so the next call
     * starts again.
     */
    private static Host host;

    private EvolutionExample() {
    }

    /** What loading left behind: the buses and the mods' containers. */
    public record Host(IEventBus modBus, IEventBus gameBus, ModContainer mod, ModContainer enderio) {
    }

    /**
     * Each argument is a mod id that is treated as loaded. Set.of throws IllegalArgumentException
     * when the same id is given twice.
     */
    public static void main(String[] args) {
        Host loaded = load(Set.of(args));
        printSummary(loaded);
    }

    /**
     * Loads the mod once per run: finds it in its mods.toml, builds its bus and container,
     * constructs it, registers its event bus subscribers, fires the registry events in the game's
     * order, loads the configs and fires the capability, payload, client setup and screen events.
     */
    public static synchronized Host load(Set<String> otherMods) {
        // Because of this early return, the otherMods of any call after the first are ignored. For
        // example, the empty set that startWorld passes has no effect after main has loaded with
        // its arguments.
        if (host != null) {
            return host;
        }
        // The side must be set before registerSubscribers runs, because that method keeps only
        // subscriber classes that list the current dist.
        FMLEnvironment.setDist(Dist.CLIENT);
        FMLPaths.GAMEDIR.set(Path.of("run"));
        // The LinkedHashSet keeps insertion order and drops repeats, so an id found both here and
        // in the toml or the arguments appears once.
        Set<String> mods = new LinkedHashSet<>(List.of("minecraft", "neoforge", EnderIOMod.MODID));
        mods.addAll(modIdsFromToml());
        mods.addAll(otherMods);
        // The mod list is filled before any mod is constructed, so the checks below and any
        // lookups a constructor makes see the full set.
        ModList.setLoaded(mods);

        // The game's own content exists before any mod is constructed.
        Blocks.AIR.defaultBlockState();
        Items.AIR.getDefaultInstance();
        Fluids.EMPTY.toString();
        EntityType.PIG.toString();
        NeoForgeRegistries.CONDITION_SERIALIZERS.key();

        IEventBus gameBus = NeoForge.EVENT_BUS;
        // Each mod gets its own bus, marked for IModBusEvent, and its ModContainer is bound to
        // that bus.
        IEventBus enderioBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer enderio = new ModContainer(EnderIOMod.MODID, enderioBus);
        // EnderIO is constructed before this mod, so its registrations are already on its bus when
        // EnderIOEvolution's constructor runs.
        new EnderIOMod(enderioBus, enderio);

        // Optional mods this mod works with, when they are in the mod list.
        List<IEventBus> others = new ArrayList<>();
        // Mekanism is constructed only when its id is in the list, and its bus joins others so
        // that it receives the same events as the other two buses.
        if (mods.contains(MekanismMod.MODID)) {
            IEventBus mekanismBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            new MekanismMod(mekanismBus);
            others.add(mekanismBus);
        }
        if (mods.contains("industrialforegoing")) {
            // Industrial Foregoing gets no bus. Reading this static field only forces the
            // SettingsMachine class to initialize.
            SettingsMachine.BLOCK.defaultBlockState();
        }

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer mod = new ModContainer(EnderIOEvolution.MODID, modBus);
        new EnderIOEvolution(modBus, mod);
        // Annotated subscribers are attached after the constructor, so listeners the constructor
        // adds come first at equal priority.
        registerSubscribers(modBus, gameBus);

        // The bus order is EnderIO, then any optional mods, then this mod, and every event below
        // reaches the buses in that order.
        List<IEventBus> buses = new ArrayList<>(List.of(enderioBus));
        buses.addAll(others);
        buses.add(modBus);
        // Every bus receives a registry's event before the next registry is posted, following the
        // iteration order of BuiltInRegistries.REGISTRY.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            buses.forEach(bus -> bus.post(new RegisterEvent(registry.key(), registry)));
        }
        // Configs load after all registration, and only the configs of EnderIO and this mod are
        // loaded.
        Stream.of(enderio, mod).flatMap(c -> c.getConfigs().stream()).forEach(config -> config.spec().load());
        // All buses share one capabilities event, so its registrations add up, with the vanilla
        // providers first.
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        CapabilityHooks.registerVanillaProviders(capabilities);
        buses.forEach(bus -> bus.post(capabilities));
        buses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        for (IEventBus bus : buses) {
            // Each bus's queued setup work runs right after that bus's event and before the next
            // bus is posted.
            FMLClientSetupEvent setup = bus.post(new FMLClientSetupEvent());
            setup.runQueuedWork();
        }
        buses.forEach(bus -> bus.post(new RegisterMenuScreensEvent()));
        // host is assigned only here, after every step has succeeded.
        host = new Host(modBus, gameBus, mod, enderio);
        return host;
    }

    /**
     * Collects the value of every modId = "..." in the mod's toml. Because the regex ignores
     * sections, an id under a dependency block is collected too. A missing file throws
     * IllegalStateException and a read error throws UncheckedIOException.
     */
    private static List<String> modIdsFromToml() {
        try (InputStream in = EnderIOEvolution.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) {
                throw new IllegalStateException("No META-INF/neoforge.mods.toml");
            }
            // As an example, the text modId = "enderio" matches and its first group gives enderio.
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<String> ids = new ArrayList<>();
            while (matcher.find()) {
                ids.add(matcher.group(1));
            }
            return ids;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Registers the static @SubscribeEvent methods of the mod's @EventBusSubscriber classes that
     * are meant for this side: mod bus events on the mod bus, the rest on the game bus.
     */
    private static void registerSubscribers(IEventBus modBus, IEventBus gameBus) {
        for (Class<?> type : modClasses()) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // A class without the annotation, or one whose sides leave out the current dist, is
            // skipped completely.
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.getDist())) {
                continue;
            }
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // A method is attached only if it is annotated, static and takes exactly one
                // parameter. Other methods are skipped without notice.
                if (subscribe != null && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1) {
                    // asSubclass throws ClassCastException when that parameter is not an Event
                    // type.
                    Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
                    // Events that implement IModBusEvent go to the mod bus and all others go to
                    // the game bus, so a method's parameter type alone decides where it listens.
                    IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : gameBus;
                    addListener(bus, subscribe.priority(), subscribe.receiveCanceled(), eventType, method);
                }
            }
        }
    }

    /**
     * setAccessible lets private handler methods be called. An exception a handler throws is
     * rethrown unchanged if it is a RuntimeException, and anything else, Errors included, is
     * wrapped in IllegalStateException.
     */
    private static <T extends Event> void addListener(IEventBus bus, EventPriority priority, boolean receiveCanceled, Class<T> eventType, Method method) {
        method.setAccessible(true);
        Consumer<T> listener = event -> {
            try {
                method.invoke(null, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            }
        };
        bus.addListener(priority, receiveCanceled, eventType, listener);
    }

    /** The mod's classes, found where its entry class was loaded from. */
    private static List<Class<?>> modClasses() {
        try {
            // The code source location is turned into a path and walked as a directory tree under
            // the mod's package.
            Path root = Path.of(EnderIOEvolution.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path pkg = root.resolve("com/cysaza/enderio_evolution");
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(pkg)) {
                // Sorting makes the listing order, and with it the order listeners are attached,
                // the same on every run.
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    // A file path becomes a binary class name, for example
                    // com/cysaza/enderio_evolution/client/Foo.class becomes
                    // com.cysaza.enderio_evolution.client.Foo. Nested classes keep their $ in the
                    // name, and both kinds of separator are handled.
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    // Passing false loads the class without initializing it, so only the
                    // annotations are read and no static code runs.
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, EnderIOEvolution.class.getClassLoader()));
                }
            }
            return classes;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot list the mod's classes", e);
        }
    }

    /** A running world: the integrated server and its level, its one player, and the joined client. */
    public record World(MinecraftServer server, ServerLevel level, ServerPlayer player, Minecraft client) {
        /**
         * Each tick runs the server before the client, and a count of zero or less does nothing.
         */
        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                server.tick();
                client.tick();
            }
        }

        /** A right click on the block's face, tried with the main hand, then the off hand. */
        public InteractionResult use(BlockPos pos, Direction face) {
            // The click lands at the center of the block on the given face, with inside set to
            // false.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
            // InteractionHand.values() yields the main hand before the off hand. The first result
            // that consumes the action is returned, and PASS is returned when neither hand's
            // result does.
            for (InteractionHand hand : InteractionHand.values()) {
                InteractionResult result = ServerPlayerGameMode.useItemOn(player, level, hand, hit);
                if (result.consumesAction()) {
                    return result;
                }
            }
            return InteractionResult.PASS;
        }

        /** Puts the stack in the player's main hand. */
        public void hold(ItemStack stack) {
            // This replaces whatever the main hand held before.
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        }
    }

    /**
     * Starts a world after loading: the server's registries with the game's enchantments, an empty
     * recipe manager for runs to fill as a data pack would, the game's fuels, a player and the
     * client joined to it.
     */
    public static World startWorld() {
        // If main already loaded, this reuses that load with its mods. Otherwise it loads with no
        // extra mods, so Mekanism is not constructed.
        load(Set.of());
        RegistryAccess registries = new RegistryAccess();
        Registry<Enchantment> enchantments = registries.add(new Registry<>(Registries.ENCHANTMENT));
        enchantments.register(Enchantments.EFFICIENCY, new Enchantment(5));
        enchantments.register(Enchantments.UNBREAKING, new Enchantment(3));
        MinecraftServer server = new MinecraftServer(registries, new RecipeManager(), FuelValues.vanilla(), 0L);
        // The player stands at the middle of the column at x 0, z 0, at height 1.0.
        ServerPlayer player = new ServerPlayer(server.overworld(), new Vec3(0.5, 1.0, 0.5));
        server.getPlayers().add(player);
        Minecraft client = new Minecraft();
        // The instance is set before join, so code that asks Minecraft for its instance during the
        // join finds this client.
        Minecraft.setInstance(client);
        client.join(player);
        return new World(server, server.overworld(), player, client);
    }

    /**
     * Blocks, items, block entity types, menus, creative tabs and recipe serializers are filtered
     * to this mod's namespace. Capabilities, payloads, condition codecs and screen factories are
     * printed for every mod, and configs are printed only for this mod.
     */
    static void printSummary(Host loaded) {
        String ns = EnderIOEvolution.MODID;
        print("Blocks", BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(ns)).map(Identifier::toString).toList());
        print("Items", BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(ns)).map(Identifier::toString).toList());
        print("Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals(ns))
                .map(id -> id + " on " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id).getValidBlocks().stream()
                        .map(b -> String.valueOf(BuiltInRegistries.BLOCK.getKey(b))).sorted().toList()).toList());
        print("Menus", BuiltInRegistries.MENU.keySet().stream().filter(id -> id.getNamespace().equals(ns)).map(Identifier::toString).toList());
        for (Identifier id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            if (id.getNamespace().equals(ns)) {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
                print("Creative tab " + id + " (" + tab.getDisplayName() + ", icon " + tab.getIconItem() + ")",
                        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false)).stream().map(s -> String.valueOf(s.getItem())).toList());
            }
        }
        print("Capability registrations", RegisterCapabilitiesEvent.REGISTERED);
        print("Payloads (to server)", PayloadRegistrar.TO_SERVER.keySet().stream().map(Identifier::toString).toList());
        print("Recipe serializers", BuiltInRegistries.RECIPE_SERIALIZER.keySet().stream().filter(id -> id.getNamespace().equals(ns)).map(Identifier::toString).toList());
        List<String> configs = new ArrayList<>();
        for (ModConfig config : loaded.mod().getConfigs()) {
            // This cast assumes that each of the mod's configs uses a ModConfigSpec.
            for (Map.Entry<String, ModConfigSpec.ConfigValue<?>> value : ((ModConfigSpec) config.spec()).getValues().entrySet()) {
                configs.add(config.type() + " " + value.getKey() + " = " + value.getValue().get());
            }
        }
        print("Configs", configs);
        print("Condition codecs", NeoForgeRegistries.CONDITION_SERIALIZERS.keySet().stream().map(Identifier::toString).toList());
        print("Screen factories", MenuScreens.SCREENS.keySet().stream().map(String::valueOf).toList());
    }

    private static void print(String title, List<String> lines) {
        // The count is printed even for an empty list, for example "Menus (0):" with no lines
        // under it.
        System.out.println(title + " (" + lines.size() + "):");
        lines.forEach(line -> System.out.println("  " + line));
    }
}
