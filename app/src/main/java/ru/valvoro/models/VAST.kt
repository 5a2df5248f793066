/*
 * Builds VAST models from XML text, a DOM node or a VMAP ad list. An Ad element with a parseable
 * sequence attribute goes into pods, which are sorted by that number. All other ads stay in
 * document order in ads.
 */
package ru.valvoro.models

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Node
import org.xml.sax.InputSource
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

/**
 * A VAST document: its stand-alone ads and its ad pod (the ads with a sequence number, in
 * sequence order).
 */
class VAST(val ads: List<Ad>, val pods: List<Pair<Int, Ad>>) {
    companion object {
        fun createFromXml(node: Node): VAST {
            val ads = arrayListOf<Ad>()
            val pods = arrayListOf<Pair<Int, Ad>>()
            node.xpath("Ad").forEach { adNode ->
                val ad = Ad.createFromXml(adNode) ?: return@forEach
                // A missing, blank or non-integer sequence (e.g. "1a") yields null, so that ad is
                // treated as stand-alone.
                val sequence = adNode.atXPath("@sequence")?.text()?.trim()?.toIntOrNull()
                if (sequence != null) pods += sequence to ad else ads += ad
            }
            // sortedBy is stable, so pod ads that share a sequence number keep their document
            // order.
            return VAST(ads, pods.sortedBy { it.first })
        }

        /**
         * Entity references are not expanded and every external entity resolves to empty text, so
         * the document's DOCTYPE pulls in no outside content. Malformed XML throws from parse.
         */
        fun createFromXml(xml: String): VAST = createFromXml(
            DocumentBuilderFactory.newInstance().apply { isExpandEntityReferences = false }
                .newDocumentBuilder()
                .apply { setEntityResolver { _, _ -> InputSource(StringReader("")) } }
                .parse(InputSource(StringReader(xml))).documentElement
        )

        /**
         * Each VMAP ad becomes an InLine with no id, impressions or error URLs. Creatives that
         * createFromCreative rejects are dropped, and no pods are produced.
         */
        fun createFromVmap(adList: List<YandexAd>): VAST = VAST(adList.map {
            Ad.InLine(
                null,
                Extension.createFromMediaFile(it.mediaFile).toMutableList(),
                mutableListOf(),
                mutableListOf(),
                it.videoAds.creatives.mapNotNull { creative -> Creative.createFromCreative(creative) }
            )
        }, emptyList())
    }
}
