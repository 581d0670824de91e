// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * How a recipe is read from a data pack and sent to clients, registered under the name recipe
 * files give as their type. The stand-in's data packs hold recipe objects, so the game's own
 * serializers are never asked to read or write one.
 */
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped");

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name) {
        String what = "RecipeSerializer " + name;
        RecipeSerializer<T> serializer = new RecipeSerializer<>() {
            @Override
            public MapCodec<T> codec() {
                // Every codec here throws on use, where the game's shaped serializer reads recipe
                // files and syncs recipes to clients.
                return new MapCodec<>() {
                    @Override
                    public <O> DataResult<T> decode(DynamicOps<O> ops, O map) {
                        throw new UnsupportedOperationException(what + " codec decode");
                    }

                    @Override
                    public <O> DataResult<O> encode(T value, DynamicOps<O> ops, O map) {
                        throw new UnsupportedOperationException(what + " codec encode");
                    }
                };
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
                return StreamCodec.of((buffer, value) -> {
                    throw new UnsupportedOperationException(what + " streamCodec encode");
                }, buffer -> {
                    throw new UnsupportedOperationException(what + " streamCodec decode");
                });
            }
        };
        BuiltInRegistries.RECIPE_SERIALIZER.register(Identifier.withDefaultNamespace(name), serializer);
        return serializer;
    }
}
