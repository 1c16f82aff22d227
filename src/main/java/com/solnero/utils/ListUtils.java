package com.solnero.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListUtils {
	/** A shuffled copy; the given list stays as it is. */
	public static List shuffle(List list) {
		List copy = new ArrayList(list);
		Collections.shuffle(copy);
		return copy;
	}
}
