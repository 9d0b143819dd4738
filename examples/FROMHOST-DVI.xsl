<?xml version="1.0"?>
<!-- Turns the host extract into one device line per record, grouped under its site. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output indent="yes"/>
  <xsl:template match="/hostExtract">
    <devices count="{count(record)}">
      <xsl:for-each select="record[not(site = preceding-sibling::record/site)]">
        <xsl:sort select="site"/>
        <xsl:variable name="site" select="site"/>
        <site name="{$site}">
          <xsl:for-each select="../record[site = $site]">
            <device id="{@id}" kind="{@kind}" status="{status}" rack="{location/@rack}"><xsl:value-of select="name"/></device>
          </xsl:for-each>
        </site>
      </xsl:for-each>
    </devices>
  </xsl:template>
</xsl:stylesheet>
