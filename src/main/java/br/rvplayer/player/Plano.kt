package br.rvplayer.player

import java.time.OffsetDateTime
import org.json.JSONObject

/** Limite da Sua lista no plano básico. */
const val LIMITE_SUA_LISTA_BASICO = 30

/** Dias do Guia de Programação no plano básico. */
const val DIAS_DO_GUIA_BASICO = 2

/** Dias do Guia de Programação no premium. */
const val DIAS_DO_GUIA_PREMIUM = 7

/** Um dia em milissegundos. */
private const val DIA_MS = 24 * 60 * 60 * 1000L

/** Opções da tela de planos: só mensal, anual e vitalício com preço positivo, nessa ordem. */
fun opcoesDosPlanos(linhas: List<LinhaDePlano>): List<OpcaoDePlano> {
    // Position in this list sets the display order; ids not in it are dropped by the filter.
    val ordem = listOf("mensal", "anual", "vitalicio")
    // A zero or negative price hides an option. sortedBy is stable, so repeated ids keep their
    // input order.
    return linhas
        .filter { it.id in ordem && it.precoCentavos > 0 }
        .sortedBy { ordem.indexOf(it.id) }
        .map { linha ->
            val destaque = linha.destaque?.takeIf { it.isNotBlank() }?.lowercase()
            // After the filter, only "vitalicio" reaches else, and its subtitle ignores destaque.
            when (linha.id) {
                "mensal" -> OpcaoDePlano("Mensal", reais(linha.precoCentavos),
                    listOfNotNull("por mês", destaque).joinToString(" · "))
                "anual" -> OpcaoDePlano("Anual", reais(linha.precoCentavos),
                    listOfNotNull("por ano", destaque).joinToString(" · "))
                else -> OpcaoDePlano("Vitalício", reais(linha.precoCentavos),
                    "uma vez · para sempre")
            }
        }
}

/** Opções montadas com preços fixos. */
val OPCOES_PADRAO: List<OpcaoDePlano> = opcoesDosPlanos(
    listOf(
        LinhaDePlano("mensal", "mes", 399),
        LinhaDePlano("anual", "ano", 3990, "2 meses grátis"),
        LinhaDePlano("vitalicio", "vitalicio", 5990, "Para sempre"),
    ),
)

/** Endereço do site de planos. */
const val ENDERECO_DOS_PLANOS = "https://loja.example/planos"

/** O estado do plano do usuário. `BASICO` é o plano sem assinatura. */
data class Plano(
    val premium: Boolean = false,
    val rotulo: String = "Básico",
    val ate: String? = null,   // ISO-8601 com offset
    val vitalicio: Boolean = false,
    val emTeste: Boolean = false,
    val cancelada: Boolean = false,
    val testeDisponivel: Boolean = false,
) {
    /** Premium de verdade (não contando o período de teste). */
    val pago get() = premium && !emTeste

    /** Dias que faltam até o fim, arredondando pra cima: no último dia aparece "1", não "0".
     *  null no básico, no vitalício ou sem data válida. */
    fun diasRestantes(agoraMs: Long = System.currentTimeMillis()): Int? {
        // Lifetime plans have no end date, so there is nothing to count.
        if (!premium || vitalicio) return null
        val fim = ate?.let(::instanteEmMs) ?: return null
        val restante = fim - agoraMs
        // Ceiling division: 1 ms left gives 1, exactly 86,400,000 ms gives 1, and one ms more
        // gives 2. Past the end it returns 0, never a negative number.
        return if (restante <= 0) 0 else ((restante + DIA_MS - 1) / DIA_MS).toInt()
    }

    /** Texto do selo do plano; no teste, mostra os dias que faltam. */
    fun selo(agoraMs: Long = System.currentTimeMillis()): String = when {
        // This is checked first, so a non-premium plan shows "Básico" even when emTeste or rotulo
        // say otherwise.
        !premium -> "Básico"
        vitalicio -> "Premium · vitalício"
        emTeste -> when (val dias = diasRestantes(agoraMs)) {
            // null (no date or an unparseable one) and 0 (already past the end) both read as the
            // last day.
            null, 0 -> "Teste grátis · último dia"
            1 -> "Teste grátis · falta 1 dia"
            else -> "Teste grátis · faltam $dias dias"
        }
        else -> rotulo
    }

    /** Formato lido de volta por [Companion.doCache]. */
    fun paraJson(): String =
        JSONObject()
            .put("premium", premium)
            .put("rotulo", rotulo)
            .put("ate", ate ?: JSONObject.NULL)
            .put("vitalicio", vitalicio)
            .put("emTeste", emTeste)
            .put("cancelada", cancelada)
            .put("testeDisponivel", testeDisponivel)
            .toString()

    companion object {
        val BASICO = Plano()

        /** Lê a resposta do servidor. Qualquer erro de formato cai em `BASICO`, nunca em premium:
         *  na dúvida, o plano básico. */
        fun daResposta(texto: String): Plano = runCatching {
            // Malformed text makes JSONObject throw, and runCatching turns that into BASICO.
            val json = JSONObject(texto)
            // Server keys are snake_case and the tier is a string. Any value other than exactly
            // "premium" gives the basic plan.
            Plano(
                premium = json.optString("nivel") == "premium",
                rotulo = json.optString("rotulo").ifBlank { "Básico" },
                ate = json.takeUnless { it.isNull("ate") }?.optString("ate")?.ifBlank { null },
                vitalicio = json.optBoolean("vitalicio"),
                emTeste = json.optBoolean("em_teste"),
                cancelada = json.optBoolean("cancelada"),
                testeDisponivel = json.optBoolean("teste_disponivel"),
            )
        }.getOrDefault(BASICO)

        /** Lê o cache. Corrompido ou ausente cai em `BASICO`, mesmo critério de `daResposta`. */
        fun doCache(texto: String?): Plano {
            if (texto == null) return BASICO
            return runCatching {
                val json = JSONObject(texto)
                // Keys must match paraJson, which writes camelCase and a boolean premium, unlike
                // the server format.
                Plano(
                    premium = json.optBoolean("premium"),
                    rotulo = json.optString("rotulo").ifBlank { "Básico" },
                    ate = json.takeUnless { it.isNull("ate") }?.optString("ate")?.ifBlank { null },
                    vitalicio = json.optBoolean("vitalicio"),
                    emTeste = json.optBoolean("emTeste"),
                    cancelada = json.optBoolean("cancelada"),
                    testeDisponivel = json.optBoolean("testeDisponivel"),
                )
            }.getOrNull() ?: BASICO
        }
    }
}

/** O instante em milissegundos, ou null se o texto não é um ISO-8601 válido com offset. */
fun instanteEmMs(iso: String): Long? =
    runCatching { OffsetDateTime.parse(iso).toInstant().toEpochMilli() }.getOrNull()

/** Formata centavos como "R$ 3,99", com a vírgula brasileira. */
fun reais(centavos: Int): String =
    "R$ ${centavos / 100},${(centavos % 100).toString().padStart(2, '0')}"

/** Hoje todo recurso é liberado só pelo premium. */
fun liberado(plano: Plano, recurso: Recurso): Boolean = plano.premium

/** Quantos dias o Guia puxa, conforme o plano. */
fun diasDoGuia(plano: Plano): Int =
    if (plano.premium) DIAS_DO_GUIA_PREMIUM else DIAS_DO_GUIA_BASICO

/** Se `quantos` itens ainda cabem na Sua lista do plano. */
fun cabeEmSuaLista(plano: Plano, quantos: Int): Boolean = plano.premium || quantos < LIMITE_SUA_LISTA_BASICO

/** Se a passagem de `anterior` para `novo` encerra um teste grátis sem virar premium. */
fun testeAcabou(anterior: Plano, novo: Plano): Boolean =
    anterior.emTeste && !novo.premium

/** Quais perfis ficam travados no básico: todos menos `mantido`. Premium, um perfil só,
 *  ou `mantido` nulo ou fora da lista não travam nada. */
fun perfisTravados(ids: List<String>, plano: Plano, mantido: String?): Set<String> {
    // A missing or unknown mantido locks nothing rather than every profile.
    if (plano.premium || ids.size <= 1 || mantido == null || mantido !in ids) return emptySet()
    // This removes every occurrence of mantido, and toSet drops repeated ids.
    return (ids - mantido).toSet()
}

/** Tema premium escolhido cai pro padrão sem plano premium, sem tocar na escolha guardada. */
fun temaEfetivo(escolhido: TemaDoApp, plano: Plano): TemaDoApp =
    if (escolhido.premium && !plano.premium) TemaDoApp.ESCURO else escolhido

/** Mesmo princípio do [temaEfetivo], com [Acento.MENTA] de padrão. */
fun acentoEfetivo(escolhido: Acento, plano: Plano): Acento =
    if (escolhido.premium && !plano.premium) Acento.MENTA else escolhido

/** Sem plano pago, o avatar fica sem moldura; a escolha guardada não muda. */
fun molduraEfetiva(escolhida: MolduraDoAvatar, plano: Plano): MolduraDoAvatar =
    if (plano.pago) escolhida else MolduraDoAvatar.NENHUMA
