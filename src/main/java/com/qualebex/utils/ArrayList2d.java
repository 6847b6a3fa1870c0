package com.qualebex.utils;

import java.util.ArrayList;

/**
 * A two-dimensional list: a list of rows, each row a list of values.
 */
public class ArrayList2d<T> extends ArrayList<ArrayList<T>> {

	private static final long serialVersionUID = 1L;

}
