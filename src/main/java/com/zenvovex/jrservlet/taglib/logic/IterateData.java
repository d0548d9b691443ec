package com.zenvovex.jrservlet.taglib.logic;

import java.util.Iterator;

/**
 * Supplies, for each name, the elements that the iterate tag repeats its body for.
 */
public interface IterateData {
	public Iterator getIterator(String name);
}
