<?xml version="1.0" encoding="UTF-8"?>
<!-- Subject of a project notification mail, made from the project_notification XML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>Project </xsl:text>
		<xsl:value-of select="normalize-space(project/project_name)"/>
		<xsl:if test="project/action_subtype">
			<xsl:text>: </xsl:text>
			<xsl:value-of select="normalize-space(project/action_subtype)"/>
		</xsl:if>
	</xsl:template>
</xsl:stylesheet>
