/*
 * Both methods widen to long before multiplying, so pageNumber * pageSize cannot overflow int.
 */
package com.dorviza.webcenter.src.util;

/**
 * Sizes of a page of a list of total rows; pageNumber counts from 1.
 */
public class PagingUtility
{
	/**
	 * @return the number of rows up to and including the page, at most total
	 */
	public static int calculateMaxRecord(long total, int pageNumber, int pageSize)
	{
		return (int) Math.max(0, Math.min((long) pageNumber * pageSize, total));
	}

	/**
	 * @return the number of rows on the page: pageSize, less on the last page, 0 past it
	 */
	public static int calculatePageSize(long total, int pageNumber, int pageSize)
	{
		// With total 25 and pageSize 10, page 3 gives 25 - 20 = 5 rows. Page 4 gives 25 - 30 = -5,
		// which is clamped to 0.
		return (int) Math.max(0, calculateMaxRecord(total, pageNumber, pageSize) - (long) (pageNumber - 1) * pageSize);
	}
}
