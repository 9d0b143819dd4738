<?xml version="1.0"?>
<!-- Copies the document, renaming each book to a volume numbered by its id. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="book">
    <volume number="{@id}"><xsl:apply-templates select="@*|node()"/></volume>
  </xsl:template>
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
