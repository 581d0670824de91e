// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.sag_mill;

import com.enderio.core.common.recipes.OutputStack;
import com.enderio.enderio.api.components.GrindingBallData;
import com.enderio.enderio.init.EIORecipeTypes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One input ground into outputs, each with a chance, for an amount of energy. A grinding ball
 * multiplies the outputs or their chances, as the bonus type says.
 */
public record SagMillingRecipe(Ingredient input, List<OutputItem> outputs, int energy, BonusType bonusType) implements Recipe<SagMillingRecipe.Input> {
    private static final Random RANDOM = new Random();

    @Override
    public boolean matches(Input recipeInput, Level level) {
        return input.test(recipeInput.item());
    }

    public int getBaseEnergyCost() {
        return energy;
    }

    /** The outputs that always come out, at their base counts. */
    public List<OutputStack> getResultStacks(RegistryAccess registryAccess) {
        List<OutputStack> results = new ArrayList<>();
        for (OutputItem output : outputs) {
            if (output.chance() >= 1f) {
                results.add(OutputStack.of(output.stack().copy()));
            }
        }
        return results;
    }

    /**
     * Rolls the outputs for one input. With a multiplying ball, each output's count is multiplied
     * and its chance raised by the ball's bonus; with a chance-only bonus only the chance rises.
     */
    public List<OutputStack> craft(Input recipeInput, RegistryAccess registryAccess) {
        GrindingBallData ball = recipeInput.ballData();
        List<OutputStack> results = new ArrayList<>();
        for (OutputItem output : outputs) {
            float chance = output.chance() * (bonusType.useGrindingBall() ? ball.bonusMultiplier() : 1f);
            float countScale = bonusType == BonusType.MULTIPLY_OUTPUT ? ball.outputMultiplier() : 1f;
            int count = 0;
            for (int i = 0; i < output.stack().getCount(); i++) {
                if (chance >= 1f || RANDOM.nextFloat() < chance) {
                    count++;
                }
            }
            count = (int) (count * countScale);
            if (count > 0) {
                results.add(OutputStack.of(output.stack().copyWithCount(count)));
            }
        }
        return results;
    }

    @Override
    public RecipeType<SagMillingRecipe> getType() {
        return EIORecipeTypes.SAG_MILLING.get();
    }

    /** One output: the stack and the chance of each of its items. */
    public record OutputItem(ItemStack stack, float chance) {
    }

    public enum BonusType {
        NONE(false),
        MULTIPLY_OUTPUT(true),
        CHANCE_ONLY(true);

        private final boolean useGrindingBall;

        BonusType(boolean useGrindingBall) {
            this.useGrindingBall = useGrindingBall;
        }

        public boolean useGrindingBall() {
            return useGrindingBall;
        }
    }

    public record Input(ItemStack item, GrindingBallData ballData) implements RecipeInput {
        @Override
        public ItemStack getItem(int index) {
            return index == 0 ? item : ItemStack.EMPTY;
        }

        @Override
        public int size() {
            return 1;
        }
    }
}
