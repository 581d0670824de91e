// Stand-in for the Minecraft host, not its code.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the client views the world from: its player's eyes. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    public Vec3 position() {
        return position;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
