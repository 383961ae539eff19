package br.rvplayer.player

import java.io.BufferedInputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.zip.GZIPInputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Guia XMLTV: um arquivo só com a grade de todos os canais, com hora em
 * "yyyyMMddHHmmss Z" ou sem fuso.
 *
 * A busca de um canal é por id, com recurso ao display-name normalizado.
 */
class GuiaXmltv(private val programas: Map<String, List<NoAr>>, private val idPorNome: Map<String, String>) {

  val vazio get() = programas.isEmpty()

  /** Grade de um canal; aceita o tvg-id cru da lista ou o display-name.
   *  Some o que já acabou, para o "no ar" não mostrar um programa que já saiu. */
  fun grade(canal: String, quantos: Int, agora: Long = System.currentTimeMillis()): List<NoAr> {
    // An exact id wins; otherwise the normalized display-name is looked up. A channel matching
    // neither gives an empty grid.
    val id = if (canal in programas) canal else idPorNome[normalizarBusca(canal)] ?: return emptyList()
    // The lists are sorted by start in ler, so take returns the next [quantos] shows. A negative
    // [quantos] throws.
    return programas[id].orEmpty().filter { it.fim > agora }.take(quantos)
  }

  /**
   * Grade de um canal nos próximos [dias], sem corte na contagem.
   * Some o que já acabou e o que começa depois da janela.
   */
  fun semana(canal: String, dias: Int, agora: Long = System.currentTimeMillis()): List<NoAr> {
    val id = if (canal in programas) canal else idPorNome[normalizarBusca(canal)] ?: return emptyList()
    // Int times Long gives a Long, so there is no overflow. With dias = 7 the limit is agora +
    // 604,800,000 ms.
    val limite = agora + dias * DIA_MS
    // This is an overlap test. A show already running at [agora] stays, and one starting exactly
    // at the limit is dropped.
    return programas[id].orEmpty().filter { it.fim > agora && it.inicio < limite }
  }

  companion object {
    // A janela dos programas guardados na leitura.
    private const val ANTES_MS = 60 * 60_000L                 // programa que começou antes de agora, ainda no ar
    private const val DEPOIS_MS = 7L * 24 * 60 * 60_000L       // até uma semana à frente
    // Só os programas que começam em até um dia carregam a sinopse, para a semana inteira
    // não segurar um <desc> de cada texto longo na memória.
    private const val SINOPSE_ATE_MS = 24 * 60 * 60_000L
    private const val DIA_MS = 24 * 60 * 60_000L

    /** Lê um XMLTV (texto puro ou com GZIP) e mantém só a janela vizinha de [agora].
     *  [agora] e o parser são injetáveis; por padrão saem o relógio e o
     *  XmlPullParserFactory da plataforma. */
    fun ler(
        entrada: InputStream,
        agora: Long = System.currentTimeMillis(),
        novoParser: () -> XmlPullParser = { XmlPullParserFactory.newInstance().newPullParser() },
    ): GuiaXmltv {
        // Detecta GZIP pelos bytes mágicos 1F 8B.
        val bruto = BufferedInputStream(entrada)
        // mark(2) lets reset rewind after the two peeked bytes. On an empty stream read gives -1,
        // so the input is treated as plain text.
        bruto.mark(2)
        val gz = bruto.read() == 0x1F && bruto.read() == 0x8B
        bruto.reset()
        // After reset, either reader sees the stream from its first byte.
        val fluxo = if (gz) GZIPInputStream(bruto) else bruto

        val parser = novoParser()
        // A null encoding lets the parser take the charset from the XML declaration.
        parser.setInput(fluxo, null)
        val fmtOffset = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        // SimpleDateFormat keeps mutable state, so each call creates its own pair. This one reads
        // times in the device's default zone.
        val fmtSemFuso = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        val porCanal = HashMap<String, MutableList<NoAr>>()
        val idPorNome = HashMap<String, String>()

        var canalId: String? = null          // <channel> corrente (id)
        var dentro = false                   // dentro de um <programme> mantido
        var canalProg: String? = null
        var inicio = 0L; var fim = 0L
        var titulo: String? = null; var desc: String? = null
        var ultimoTag: String? = null        // p/ casar o texto solto com title/desc/display-name

        var ev = parser.eventType
        while (ev != XmlPullParser.END_DOCUMENT) {
          when (ev) {
            XmlPullParser.START_TAG -> when (parser.name) {
              "channel" -> canalId = parser.getAttributeValue(null, "id")
              "display-name" -> ultimoTag = "nome"
              "programme" -> {
                val c = parser.getAttributeValue(null, "channel")
                val s = hora(fmtOffset, fmtSemFuso, parser.getAttributeValue(null, "start"))
                val e = hora(fmtOffset, fmtSemFuso, parser.getAttributeValue(null, "stop"))
                // A show is kept only if it ends after agora - 1 h and starts before agora + 7
                // days. A missing or unparsable channel, start or stop drops it.
                dentro = c != null && s != null && e != null && e > agora - ANTES_MS && s < agora + DEPOIS_MS
                if (dentro) { canalProg = c; inicio = s!!; fim = e!! }
                // These are cleared even for dropped shows, so text never carries over from the
                // previous programme.
                titulo = null; desc = null
              }
              "title" -> if (dentro) ultimoTag = "titulo"
              "desc" -> if (dentro) ultimoTag = "descricao"
            }
            XmlPullParser.TEXT -> {
              // Whitespace-only text between tags is ignored.
              val t = parser.text?.trim().orEmpty()
              if (t.isNotEmpty()) when (ultimoTag) {
                "nome" -> if (canalId != null) idPorNome.putIfAbsent(normalizarBusca(t), canalId!!)
                "titulo" -> if (titulo == null) titulo = t
                "descricao" -> if (desc == null) desc = t
              }
            }
            XmlPullParser.END_TAG -> when (parser.name) {
              "channel" -> canalId = null
              "title", "desc", "display-name" -> ultimoTag = null
              "programme" -> {
                if (dentro) {
                  // Só os que começam dentro de um dia ganham sinopse; os demais entram sem ela.
                  val conteudo = if (inicio < agora + SINOPSE_ATE_MS) desc else null
                  // canalProg is always set whenever dentro is true.
                  porCanal.getOrPut(canalProg!!) { mutableListOf() }
                    .add(NoAr(titulo ?: "Sem título", conteudo, inicio, fim))
                }
                dentro = false
              }
            }
          }
          ev = parser.next()
        }
        // Ordena cada canal por início.
        return GuiaXmltv(porCanal.mapValues { (_, v) -> v.sortedBy { it.inicio } }, idPorNome)
      }

    /** "yyyyMMddHHmmss Z" (com fuso) ou "yyyyMMddHHmmss". null se o formato não bate. */
    private fun hora(comFuso: SimpleDateFormat, semFuso: SimpleDateFormat, raw: String?): Long? {
      val s = raw?.trim().orEmpty()
      // Anything shorter than the 14 digits of yyyyMMddHHmmss is rejected.
      if (s.length < 14) return null
      // The offset format is tried first. If it fails, the first 14 characters are read without a
      // zone.
      return runCatching { comFuso.parse(s)?.time }.getOrNull()
        ?: runCatching { semFuso.parse(s.take(14))?.time }.getOrNull()
    }
  }
}
