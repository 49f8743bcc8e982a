/*
 * Holds one column value with its type code and turns it into SQL text. getValueAsString picks the
 * literal form by type code and hands strings, timestamps, the current time and bytes to the
 * dialect's abstract methods. getUpdateSql wraps that text in an assignment. The static helpers
 * give every dialect the same text form to embed.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * A field of an insert or update statement: column name, value and type code as
 * SqlUpdateFormatter sets them (1 int, 2 float, 3 double, 4 string, 5 timestamp, 6 short,
 * 7 statement, 8 id, 10 bytes, 11 prepared bytes, 12 prepared clob). The database dialect
 * writes the literals.
 */
public abstract class FormatterField extends SimpleField {

	/**
	 * As a timestamp value, this text stands for SQL NULL just as a null object does.
	 */
	private static final String NULL = "NULL";
	/**
	 * A timestamp value equal to this text is replaced by the dialect's current-time function
	 * instead of a literal.
	 */
	private static final String NOW = "now";

	protected Object _object = null;
	protected short _type = 0;
	protected boolean _isUpper = false;

	public FormatterField() {
		super();
	}

	public FormatterField(String dbCharset) {
		super(dbCharset);
	}

	//================================================================
	// dialect
	//================================================================
	/** string literal of a value whose quotes are already doubled */
	protected abstract String formatString(String value);

	protected abstract String formatTimestamp(Timestamp value);

	/** the database's current date and time */
	protected abstract String getNowFunction();

	protected abstract String formatBytes(byte[] value);

	/**
	 * A new SimpleDateFormat is made on each call, so no formatter instance is shared between
	 * threads. The text uses the JVM default time zone and keeps milliseconds.
	 */
	protected static String formatTimestampText(Timestamp value) {
		return(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(value));
	}

	protected static String toHex(byte[] value) {
		StringBuilder buf = new StringBuilder();
		for (byte b : value) {
			// Masking with 0xF undoes sign extension of negative bytes: (byte)0xFF shifts to -1,
			// which masks to 15 and gives 'f'. So {0x0A, (byte)0xFF} becomes "0AFF" after
			// upper-casing.
			buf.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return(buf.toString().toUpperCase());
	}

	//================================================================
	// accessors
	//================================================================
	public void setObject(Object value) {
		_object = value;
	}

	public Object getObject() {
		return(_object);
	}

	public void setType(short type) {
		_type = type;
	}

	public short getType() {
		return(_type);
	}

	public void setIsUpper(boolean isUpper) {
		_isUpper = isUpper;
	}

	public boolean isUpper() {
		return(_isUpper);
	}

	//================================================================
	// sql
	//================================================================
	/**
	 * The value as it stands in the SQL text.
	 */
	public String getValueAsString() {
		switch (_type) {
			case 4:
				if (null == _object) {
					return(NULL);
				}
				String value = _object.toString();
				// The string goes to formatString unchanged, so its single quotes must already be
				// doubled by whoever set it. Upper-casing happens before the literal is made.
				return(formatString(_isUpper ? value.toUpperCase() : value));
			case 5:
				if ((null == _object) || NULL.equals(_object)) {
					return(NULL);
				}
				if (NOW.equals(_object)) {
					return(getNowFunction());
				}
				// Any other object must be a Timestamp, or the cast throws ClassCastException.
				return(formatTimestamp((Timestamp) _object));
			case 7:
				// Statement text goes into the SQL exactly as given.
				return(null == _object ? "" : _object.toString());
			case 8:
				if (null == _object) {
					return("");
				}
				// Ids get their quotes doubled here, so a raw O'X becomes 'O''X'. A null id gives
				// "" rather than NULL, and getUpdateSql turns that "" into NULL.
				return("'" + _object.toString().replace("'", "''") + "'");
			case 10:
				return(null == _object ? NULL : formatBytes((byte[]) _object));
			case 11:
			case 12:
				// Prepared types write only a placeholder, so the value has to be bound to the
				// statement separately.
				return("?");
			default:
				// Numbers and other codes use toString; for example, an Integer 5 gives 5.
				return(null == _object ? NULL : _object.toString());
		}
	}

	/**
	 * "field = value" of an update; a statement field (type 7) stands as it is.
	 */
	public String getUpdateSql() {
		if (7 == _type) {
			return(getValueAsString());
		}
		String value = getValueAsString();
		// Empty text, as from a null id, becomes "Field = NULL" instead of a dangling "Field = ".
		if (value.length() == 0) {
			value = NULL;
		}
		return(_field + " = " + value);
	}
} //FormatterField
