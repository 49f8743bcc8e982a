<?xml version="1.0" encoding="UTF-8"?>
<!-- Body of a project notification mail (HTML), made from the project_notification XML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<html>
			<body>
				<h3>Project <a href="{normalize-space(project/project_link)}"><xsl:value-of select="normalize-space(project/project_name)"/></a></h3>
				<p><xsl:value-of select="normalize-space(project/project_description)"/></p>
				<table>
					<tr><td>Manager</td><td><xsl:value-of select="normalize-space(project/project_manager)"/></td></tr>
					<tr><td>Customer</td><td><xsl:value-of select="normalize-space(project/project_customer)"/></td></tr>
					<tr><td>Status</td><td><xsl:value-of select="normalize-space(project/project_status)"/></td></tr>
					<tr><td>Due date</td><td><xsl:value-of select="normalize-space(project/project_due_date)"/></td></tr>
				</table>
				<xsl:apply-templates select="*[not(self::project or self::host_url or self::language or self::source_action_user)]"/>
				<p>By <xsl:value-of select="normalize-space(source_action_user/user_name)"/></p>
			</body>
		</html>
	</xsl:template>
	<!-- Every other section is shown as its name and the text of its fields. -->
	<xsl:template match="*">
		<div>
			<b><xsl:value-of select="translate(local-name(), '_', ' ')"/></b>
			<xsl:for-each select="*">
				<div><xsl:value-of select="translate(local-name(), '_', ' ')"/>: <xsl:value-of select="normalize-space(.)"/></div>
			</xsl:for-each>
			<xsl:if test="not(*)"><xsl:text> </xsl:text><xsl:value-of select="normalize-space(.)"/></xsl:if>
		</div>
	</xsl:template>
</xsl:stylesheet>
