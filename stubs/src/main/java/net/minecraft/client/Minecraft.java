// Stand-in for the Minecraft host, not its code.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/**
 * The integrated client: its player and level, the open screen, and the keys held. It is joined
 * to a server player; menus the server opens for that player are built here with their screens.
 */
public class Minecraft implements ServerPlayer.Connection {
    private static Minecraft instance;

    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /** What the player looks at. */
    @Nullable
    public HitResult hitResult;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    @Nullable
    private ServerPlayer serverPlayer;
    @Nullable
    private AbstractContainerMenu serverMenu;
    private boolean shiftDown;
    /**
     * Fixed GUI size; Minecraft reads it from the window's scaled size.
     */
    private final int windowWidth = 427;
    private final int windowHeight = 240;

    public static Minecraft getInstance() {
        return instance;
    }

    public static void setInstance(Minecraft minecraft) {
        instance = minecraft;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /**
     * Draws one frame of the world: the camera stands at the player's eyes and the world stages'
     * events go out on the game bus, particles then weather.
     */
    public void renderLevel() {
        if (player != null) {
            // Fixed standing eye height; Minecraft uses the entity's current eye height, which is
            // lower when crouching.
            gameRenderer.getMainCamera().setPosition(new Vec3(player.getX(), player.getY() + 1.62, player.getZ()));
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterParticles(new PoseStack()));
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterWeather(new PoseStack()));
    }

    /**
     * One client tick: the client level's block entities tick, and the blocks around the player
     * show their effects.
     */
    public void tick() {
        if (level != null) {
            level.tick();
            if (player != null) {
                level.animateTick((int) Math.floor(player.getX()), (int) Math.floor(player.getY()), (int) Math.floor(player.getZ()));
            }
        }
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public void setShiftDown(boolean down) {
        this.shiftDown = down;
    }

    /** Joins the client to the server player: the client player shares its inventory. */
    public void join(ServerPlayer server) {
        this.serverPlayer = server;
        this.level = new ClientLevel(server.level());
        this.player = new LocalPlayer(level, server.position(), server.getInventory());
        this.gameMode = new MultiPlayerGameMode(this);
        server.connection = this;
    }

    public ServerPlayer getServerPlayer() {
        if (serverPlayer == null) {
            throw new IllegalStateException("No server player joined");
        }
        return serverPlayer;
    }

    @Nullable
    public AbstractContainerMenu getServerMenu() {
        return serverMenu;
    }

    @Override
    public void openMenu(AbstractContainerMenu menu, MenuType<?> type, Component title, RegistryFriendlyByteBuf extraData) {
        this.serverMenu = menu;
        AbstractContainerMenu clientMenu = type.create(menu.containerId, player.getInventory(), extraData);
        player.containerMenu = clientMenu;
        menu.broadcastChanges();
        setScreen(MenuScreens.create(type, clientMenu, player.getInventory(), title));
    }

    @Override
    public void syncMenu(AbstractContainerMenu menu) {
        if (player != null && player.containerMenu != null && player.containerMenu.containerId == menu.containerId) {
            menu.copyDataTo(player.containerMenu);
        }
    }

    public void setScreen(@Nullable Screen next) {
        this.screen = next;
        if (next != null) {
            next.init(this, windowWidth, windowHeight);
        }
    }
}
