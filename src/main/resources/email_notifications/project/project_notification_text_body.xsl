<?xml version="1.0" encoding="UTF-8"?>
<!-- Body of a project notification mail (plain text), made from the project_notification XML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>Project: </xsl:text><xsl:value-of select="normalize-space(project/project_name)"/><xsl:text>&#10;</xsl:text>
		<xsl:text>Link: </xsl:text><xsl:value-of select="normalize-space(project/project_link)"/><xsl:text>&#10;</xsl:text>
		<xsl:for-each select="*[not(self::project or self::host_url or self::language or self::source_action_user)]//*[not(*)]">
			<xsl:value-of select="translate(local-name(), '_', ' ')"/><xsl:text>: </xsl:text><xsl:value-of select="normalize-space(.)"/><xsl:text>&#10;</xsl:text>
		</xsl:for-each>
		<xsl:text>By: </xsl:text><xsl:value-of select="normalize-space(source_action_user/user_name)"/><xsl:text>&#10;</xsl:text>
	</xsl:template>
</xsl:stylesheet>
