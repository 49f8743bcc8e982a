/*
 * Writes report parameters to XML and parses them back into a fresh instance. It checks that
 * values keep their declared types, that markup inside a value survives, and that a parameter
 * whose value can't be read is skipped.
 */
package com.dorviza.webcenter.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ReportParameterValueXmlTest
{
	private static ReportParameter param(String name, String type, Object value)
	{
		ReportParameter param = new ReportParameter(name);
		param.setType(type);
		param.setValue(value);
		return param;
	}

	@Test
	void parametersWrittenToXmlAreReadBackWithTheirTypes() throws Exception
	{
		// A fixed instant, so the equality check does not depend on the clock.
		Date date = new Date(1700000000000L);
		ReportParameterValueXml written = new ReportParameterValueXml(Arrays.asList(param("title", "String", "Q4 <report>"),
			param("count", "Integer", 12), param("from", "Date", date), param("empty", "String", "")));

		ReportParameterValueXml read = new ReportParameterValueXml();
		read.parseReportParametersFromXml(written.transformReportParametersToXml());

		assertEquals("Q4 <report>", read.getReportParameterValue("title").getValue());
		assertEquals(12, read.getReportParameterValue("count").getValue());
		assertEquals("Integer", read.getReportParameterValue("count").getType());
		assertEquals(date, read.getReportParameterValue("from").getValue());
		// an empty value is not written
		assertNull(read.getReportParameterValue("empty"));
	}

	@Test
	void parameterWhoseValueDoesNotFitItsTypeIsSkipped() throws Exception
	{
		// There are three params: the value of n does not parse as an Integer, ok holds a valid
		// Boolean, and the last one has no name attribute.
		String xml = "<wc_report_params><param name=\"n\"><type>Integer</type><value>twelve</value></param>"
			+ "<param name=\"ok\"><type>Boolean</type><value>true</value></param><param><type>String</type><value>x</value></param></wc_report_params>";
		ReportParameterValueXml read = new ReportParameterValueXml();
		read.parseReportParametersFromXml(xml.getBytes(StandardCharsets.UTF_8));

		// The unreadable Integer is dropped, while the rest of the document is still read.
		assertNull(read.getReportParameterValue("n"));
		assertEquals(Boolean.TRUE, read.getReportParameterValue("ok").getValue());
	}
}
