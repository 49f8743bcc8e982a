/*
 * Converts byte counts to and from powers-of-1024 units.
 */
package com.dorviza.util.unit;

/**
 * Binary units of data size.
 */
public enum ByteUnit
{
	B(1L),
	KiB(1L << 10),
	MiB(1L << 20),
	GiB(1L << 30),
	TiB(1L << 40);

	private final long _bytes;

	ByteUnit(long bytes)
	{
		_bytes = bytes;
	}

	/**
	 * @return bytes in this unit, with fractions
	 */
	public double fromBytes(long bytes)
	{
		// Example: MiB.fromBytes(1572864) is 1.5.
		return (double) bytes / _bytes;
	}

	/**
	 * @return amount of this unit in bytes
	 */
	public long toBytes(long amount)
	{
		// long multiplication wraps without warning: TiB.toBytes(amount) wraps once amount is
		// above 8388607.
		return amount * _bytes;
	}
}
