// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.neoforged.bus.api.Event;

/** Posted on the game bus at each stage of drawing the world in a frame. */
public abstract class RenderLevelStageEvent extends Event {
    private final PoseStack poseStack;

    protected RenderLevelStageEvent(PoseStack poseStack) {
        this.poseStack = poseStack;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** After the particles are drawn. */
    public static class AfterParticles extends RenderLevelStageEvent {
        public AfterParticles(PoseStack poseStack) {
            super(poseStack);
        }
    }

    /** After the weather is drawn, the last stage of the world. */
    public static class AfterWeather extends RenderLevelStageEvent {
        public AfterWeather(PoseStack poseStack) {
            super(poseStack);
        }
    }
}
