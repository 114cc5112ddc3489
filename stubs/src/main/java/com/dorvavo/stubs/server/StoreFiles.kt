package com.dorvavo.stubs.server

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/** The stand-in store's files: solid-colour placeholder PNGs for covers, pages and logos, and a small ePub per issue. */
object StoreFiles {

    private val pngs = HashMap<String, ByteArray>()

    /** A [width] x [height] PNG filled with [colour] ("#RRGGBB") lightened by [lighten] (0 to 1). */
    @Synchronized
    fun png(colour: String, lighten: Float, width: Int, height: Int): ByteArray = pngs.getOrPut("$colour/$lighten/$width/$height") {
        val base = Color.decode(colour)
        fun mix(c: Int) = (c + (255 - c) * lighten).toInt()
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color(mix(base.red), mix(base.green), mix(base.blue))
        graphics.fillRect(0, 0, width, height)
        graphics.dispose()
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** An EPUB (zip) holding one chapter with the issue's name and synopsis. */
    fun epub(id: Int, titleName: String, name: String, synopsis: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            val mimetype = "application/epub+zip".toByteArray()
            zip.putNextEntry(ZipEntry("mimetype").apply {
                method = ZipEntry.STORED
                size = mimetype.size.toLong()
                crc = CRC32().apply { update(mimetype) }.value
            })
            zip.write(mimetype)
            fun add(path: String, text: String) {
                zip.putNextEntry(ZipEntry(path))
                zip.write(text.toByteArray())
            }
            add("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            add("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">issue-$id</dc:identifier><dc:title>${xml("$titleName - $name")}</dc:title><dc:language>en</dc:language></metadata><manifest><item id="c1" href="chapter1.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="c1"/></spine></package>""")
            add("OEBPS/chapter1.xhtml", """<?xml version="1.0"?><html xmlns="http://www.w3.org/1999/xhtml"><head><title>${xml(name)}</title></head><body><h1>${xml(name)}</h1><p>${xml(synopsis)}</p></body></html>""")
        }
        return out.toByteArray()
    }

    private fun xml(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
