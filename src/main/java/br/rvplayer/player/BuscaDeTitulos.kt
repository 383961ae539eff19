package br.rvplayer.player

import java.text.Normalizer
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

const val CASAMENTO_MINIMO = 75

/** Numerais romanos comuns, trocados pelo número. */
private val ROMANOS = mapOf(
    "ii" to "2", "iii" to "3", "iv" to "4", "v" to "5", "vi" to "6",
    "vii" to "7", "viii" to "8", "ix" to "9", "xi" to "11", "xii" to "12",
    "xiii" to "13",
)

/** Palavras de enfeite, que não contam na comparação de títulos. */
val ENFEITE = setOf(
    "dub", "dubbed", "dublado", "dublagem", "nacional", "nac",
    "leg", "legendado", "legendas", "sub",
    "4k", "uhd", "2160p", "fhd", "1080p", "hd", "720p", "sd", "480p",
)

/** Palavras de ligação, descartadas dos dois lados da comparação. */
val LIGACAO = setOf(
    "a", "o", "as", "os", "um", "uma", "e",
    "de", "do", "da", "dos", "das", "em", "no", "na", "nos", "nas", "com", "por", "para",
    "the", "an", "of", "and", "in", "on",
)

/**
 * Reduz um título a palavras comparáveis: minúsculas, só letras e dígitos,
 * separadas por um espaço; numerais romanos viram número.
 */
fun normalizarBusca(texto: String): String {
    val minusculo = texto.lowercase()
    val decomposto = Normalizer.normalize(minusculo, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")
    return buildString(decomposto.length + 8) {
        for (c in decomposto) {
            when {
                c in 'a'..'z' || c in '0'..'9' -> append(c)
                c == '&' -> append(" e ")
                else -> append(' ')
            }
        }
    }.split(' ')
        .filter { it.isNotEmpty() }
        .joinToString(" ") { ROMANOS[it] ?: it }
}

/** Os termos da pesquisa, já nas mesmas regras em que o nome foi normalizado. */
fun termosDaBusca(consulta: String): List<String> =
    normalizarBusca(consulta).split(' ').filter { it.isNotEmpty() }

/** Verdadeiro quando o texto contém todos os termos, ou quando não há termos. */
fun casaBusca(buscaNormal: String, termos: List<String>): Boolean =
    termos.isEmpty() || termos.all { it in buscaNormal }

/**
 * Quanto o cartão serve à pesquisa: cada termo encontrado vale mais no início
 * do título (30) ou de uma palavra (20) do que no meio (8); títulos curtos
 * ganham um bônus.
 */
fun relevanciaDaBusca(buscaNormal: String, termos: List<String>): Int {
    if (termos.isEmpty()) return 0
    var pontos = 0
    for (termo in termos) {
        val achado = buscaNormal.indexOf(termo)
        if (achado < 0) continue
        pontos += when {
            achado == 0 -> 30
            buscaNormal[achado - 1] == ' ' -> 20
            else -> 8
        }
    }
    return pontos + maxOf(0, 12 - buscaNormal.length / 8)
}

private fun ehAno(palavra: String) =
    palavra.length == 4 && palavra.all { it.isDigit() } && (palavra.startsWith("19") || palavra.startsWith("20"))

private fun anoDe(palavras: List<String>): Int? = palavras.lastOrNull(::ehAno)?.toIntOrNull()

/**
 * A palavra está entre as candidatas por inteiro ou, com cinco letras ou mais
 * dos dois lados, uma é prefixo da outra.
 */
private fun presente(palavra: String, candidatas: List<String>): Boolean =
    palavra in candidatas ||
        (palavra.length >= 5 && candidatas.any { it.length >= 5 && (it.startsWith(palavra) || palavra.startsWith(it)) })

/**
 * Quanto o cartão do catálogo se parece com o nome procurado, de 0 a 100.
 *
 *  - Anos que diferem em mais de um dão 0.
 *  - Sem ligações, anos e enfeites, as palavras do nome têm de estar no
 *    cartão: todas até quatro palavras, 80% acima disso.
 *  - Palavra a mais no cartão conta contra, com peso maior nos nomes curtos,
 *    até um desconto de 60.
 */
fun semelhancaDeTitulo(alvoNormal: String, candidatoNormal: String): Int {
    val alvo = alvoNormal.split(' ').filter { it.isNotEmpty() }
    val cand = candidatoNormal.split(' ').filter { it.isNotEmpty() }
    if (alvo.isEmpty() || cand.isEmpty()) return 0
    val anoAlvo = anoDe(alvo)
    val anoCand = anoDe(cand)
    if (anoAlvo != null && anoCand != null && abs(anoAlvo - anoCand) > 1) return 0

    val nomeAlvo = alvo.filter { it !in LIGACAO && !ehAno(it) && it !in ENFEITE }
    val nomeCand = cand.filter { it !in LIGACAO }
    if (nomeAlvo.isEmpty()) return 0
    val comum = nomeAlvo.count { presente(it, nomeCand) }.toDouble() / nomeAlvo.size
    val piso = if (nomeAlvo.size <= 4) 1.0 else 0.8
    if (comum < piso - 0.001) return 0

    // Cada palavra do cartão que não corresponde a nenhuma do nome desconta;
    // quanto mais curto o nome, mais pesa cada uma.
    val pesoPalavra = when (nomeAlvo.size) { 1 -> 26.0; 2 -> 16.0; 3 -> 9.0; else -> 4.0 }
    // Quando o cartão começa pelo nome inteiro (três palavras ou mais), a sobra custa metade.
    val cauda = if (nomeAlvo.size >= 3 && candidatoNormal.startsWith(alvoNormal)) 0.5 else 1.0
    val sobra = min(nomeCand.count { it !in ENFEITE && !ehAno(it) && nomeAlvo.none { palavra -> presente(palavra, listOf(it)) } } * pesoPalavra * cauda, 60.0)
    return (comum * 100 - sobra).roundToInt().coerceIn(0, 100)
}

/**
 * Para cada nome, o cartão do catálogo mais parecido, com semelhança de pelo
 * menos [minimo]. Cartões ao vivo ficam de fora e [tipo] restringe a filmes ou
 * séries; um cartão só entra uma vez.
 */
fun encontrarPorNome(
    nomes: List<String>,
    catalogo: List<Cartao>,
    tipo: String = "qualquer",
    minimo: Int = CASAMENTO_MINIMO,
): List<Cartao> {
    if (nomes.isEmpty() || catalogo.isEmpty()) return emptyList()
    val noCatalogo = catalogo.filter { it.tipo != "live" && (tipo != "filme" || it.tipo == "movie") && (tipo != "serie" || it.tipo == "series") }
    val porChave = LinkedHashMap<String, Cartao>()
    for (nome in nomes) {
        val procurado = normalizarBusca(nome)
        if (procurado.isEmpty()) continue
        // A palavra mais longa do nome (sem ligações, anos e enfeites), cortada em
        // cinco letras, separa de antemão os cartões que valem a comparação.
        val raiz = procurado
            .split(' ')
            .filter { it !in LIGACAO && !ehAno(it) && it !in ENFEITE }
            .maxByOrNull { it.length }
            ?.let { if (it.length >= 5) it.take(5) else it }
        var melhor = minimo - 1
        var casado: Cartao? = null
        for (cartao in noCatalogo) {
            if (raiz != null && raiz !in cartao.busca) continue
            val s = semelhancaDeTitulo(procurado, cartao.busca)
            if (s > melhor) {
                melhor = s
                casado = cartao
                if (s == 100) break
            }
        }
        casado?.let { porChave.putIfAbsent(it.chave, it) }
    }
    return porChave.values.toList()
}
