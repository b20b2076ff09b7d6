package com.obdavik.tech.general.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class RandomService {

	private static final Random s_random = new Random();

	/**
	 * A whole number from i_min to i_max, both included.
	 */
	public static int rand(int i_min, int i_max) {
		return i_min + s_random.nextInt(i_max - i_min + 1);
	}

	/**
	 * Shuffles the array in place.
	 */
	public static <T> void shuffle(T[] i_array) {
		Collections.shuffle(Arrays.asList(i_array), s_random);
	}
}
