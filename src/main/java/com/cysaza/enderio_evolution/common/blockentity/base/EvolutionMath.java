/*
 * Static helpers that clamp long and double results into the non-negative int range, returning 0
 * or Integer.MAX_VALUE at the ends instead of wrapping.
 */
package com.cysaza.enderio_evolution.common.blockentity.base;

public final class EvolutionMath {
	private EvolutionMath() {
	}

	public static int satInt(long value) {
		if (value <= 0L) {
			return 0;
		}
		if (value >= Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		return (int) value;
	}

	public static int mulSatInt(long a, long b) {
		// Each product is computed in long before satInt clamps it, so negative products map to 0.
		return satInt(a * b);
	}

	public static int mulSatInt(long a, long b, long c) {
		return satInt(a * b * c);
	}

	public static int mulSatInt(long a, long b, long c, long d) {
		return satInt(a * b * c * d);
	}

	public static int satIntFromDouble(double value) {
		if (Double.isNaN(value) || value <= 0.0D) {
			return 0;
		}
		if (value >= Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		return (int) value;
	}

	/**
	 * Caps only from above: negative values pass through unchanged, while NaN becomes 0.
	 */
	public static float clampFloat(float value, float max) {
		if (Float.isNaN(value)) {
			return 0.0f;
		}
		return Math.min(value, max);
	}
}
