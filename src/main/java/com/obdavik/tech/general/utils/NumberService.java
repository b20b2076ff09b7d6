package com.obdavik.tech.general.utils;

import java.util.ArrayList;
import java.util.List;

public class NumberService {

	/**
	 * i_from to i_to, both included: range(1, 3) is {1, 2, 3}.
	 */
	public static Integer[] range(int i_from, int i_to) {
		Integer[] numbers = new Integer[i_to - i_from + 1];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = i_from + i;
		}
		return numbers;
	}

	/**
	 * A copy of the array without i_number.
	 */
	public static Integer[] removeNumber(Integer[] i_numbers, Integer i_number) {
		List<Integer> numbers = new ArrayList<Integer>();
		for (Integer number : i_numbers) {
			if (!number.equals(i_number)) {
				numbers.add(number);
			}
		}
		return numbers.toArray(new Integer[numbers.size()]);
	}

	/**
	 * The remainder of i_number by i_modulus, never negative: mod(-1, 3) is 2.
	 */
	public static int mod(int i_number, int i_modulus) {
		return ((i_number % i_modulus) + i_modulus) % i_modulus;
	}
}
