/*
 * Wraps the values of a Collada_ROMD in an XML declaration and a root element. ARD_ROMDXml writes
 * the body, as stored metadata under a metadata root or as index fields under a Lucene root.
 */
package com.dorviza.webcenter.doctypes;

/**
 * Writes the ROMD of a Collada file as XML and as the field list of its Lucene perspective.
 */
public class Collada_ROMDXml
{
	public String getInXml(Collada_ROMD romd)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><metadata>");
		ARD_ROMDXml.appendValues(sb, romd.getValues());
		return sb.append("</metadata>").toString();
	}

	/**
	 * Follows the same steps as getInXml. Only the root element and the ARD_ROMDXml helper differ.
	 */
	public String getInLuceneXml(Collada_ROMD romd)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Lucene>");
		ARD_ROMDXml.appendFields(sb, romd.getValues());
		return sb.append("</Lucene>").toString();
	}
}
